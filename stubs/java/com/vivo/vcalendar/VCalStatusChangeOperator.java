/* Replacement for the vendor vCalendar library (no registry serves it): the parser's listener. */
package com.vivo.vcalendar;

/** What a VCalParser reports while it imports, in its own thread of control (the caller's). */
public interface VCalStatusChangeOperator {
    /** Before the first event, with the number of events in the file. */
    void vCalOperationStarted(int total);

    /** After each event: how many are done, of how many. */
    void vCalProcessStatusUpdate(int current, int total);

    /** After the last event: how many were written, of how many; no result object. */
    void vCalOperationFinished(int succeeded, int total, Object result);

    void vCalOperationCanceled(int current, int total);

    /** The file could not be read (type 0) or an event could not be written (type 1). */
    void vCalOperationExceptionOccured(int current, int total, int type);
}
