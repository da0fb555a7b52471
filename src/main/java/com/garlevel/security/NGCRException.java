package com.garlevel.security;

/**
 * The checked exception thrown by CredentialManagement and Cryptography; it carries one of the
 * error codes listed in CredentialManagement's class comment.
 */
public class NGCRException extends Exception {
	private final int exception;

	public NGCRException(int exception) {
		super("error code " + exception);
		this.exception = exception;
	}

	public int getException() {
		return exception;
	}
}
