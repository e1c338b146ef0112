/*
 * Checked exception that carries a numeric server error code with its message; RequestHandler
 * passes -1 when the server names no code.
 */
package nl.taltaro.tweevoortwaalf.data.rest;

public class RequestException extends Exception {
	private final int mCode;

	public RequestException(String detailMessage, int code) {
		super(detailMessage);
		mCode = code;
	}

	public RequestException(java.lang.String detailMessage, int code, java.lang.Throwable throwable) {
		super(detailMessage, throwable);
		mCode = code;
	}

	public int getCode() {
		return mCode;
	}
}
