package com.vivo.PCTools.mms;

/**
 * Checked exception of this package. It is separate from the platform's
 * com.google.android.mms.MmsException that MmsHelper catches.
 */
public class MmsException extends Exception {
	private static final long serialVersionUID = -7323249827281485390L;

	public MmsException() {
        super();
    }

    public MmsException(String message) {
        super(message);
    }

    public MmsException(String message, Throwable cause) {
        super(message, cause);
    }

    public MmsException(Throwable cause) {
        super(cause);
    }
}
