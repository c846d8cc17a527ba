/*
 * Checked exception carrying only a message, which SlzIntegration.verify fills with the server's
 * response body; that body may be empty.
 */
package com.brinezo.iwb.exception;

/**
 * Thrown when the zone server refuses a registration. The message is the server's response body.
 */
public class VerificationFailureException extends Exception {

	private static final long serialVersionUID = -3550420571520340361L;

	public VerificationFailureException(String message) {
		super(message);
	}
}
