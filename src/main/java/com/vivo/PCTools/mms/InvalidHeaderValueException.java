/*
 * Checked exception for an invalid header value; a subtype of this package's MmsException.
 */
package com.vivo.PCTools.mms;

public class InvalidHeaderValueException extends MmsException {
	private static final long serialVersionUID = -2053384496042052262L;

	public InvalidHeaderValueException() {
        super();
    }

    public InvalidHeaderValueException(String message) {
        super(message);
    }
}
