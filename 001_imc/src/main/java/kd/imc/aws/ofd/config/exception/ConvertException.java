/*
 * Unchecked exception that carries an OfdErrorType and takes that type's description as its
 * message.
 */
package kd.imc.aws.ofd.config.exception;

import kd.imc.aws.ofd.util.OfdErrorType;

public class ConvertException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	private OfdErrorType errorType;

	public ConvertException(OfdErrorType errorType) {
		// Passing false, false turns off suppressed exceptions and stack trace capture, so the
		// thrown exception has an empty trace.
		super(errorType.getDescription(), null, false, false);
		this.errorType = errorType;
	}

    public OfdErrorType getErrorType() {
        return errorType;
    }

    /**
     * The message stays the description set at construction, even if the type is changed here.
     */
    public void setErrorType(OfdErrorType errorType) {
        this.errorType = errorType;
    }
}
