/*
 * Unchecked exception for the PDF code; the static of factories build it from a message, a cause,
 * or both.
 */
package io.bratalin.core.exception;

public class CubePdfException extends RuntimeException {

	public CubePdfException(String message) {
		super(message);
	}

	public CubePdfException(String message, Throwable cause) {
		super(message, cause);
	}

	public static CubePdfException of(String message) {
		return new CubePdfException(message);
	}

	public static CubePdfException of(String message, Throwable cause) {
		return new CubePdfException(message, cause);
	}

	/**
	 * Reuses the wrapped exception's own message and keeps it as the cause.
	 */
	public static CubePdfException of(Exception e) {
		return new CubePdfException(e.getMessage(), e);
	}
}
