package com.garlevel.security;

/**
 * The checked exception thrown by CredentialManagement and Cryptography; it carries one of the
 * error codes listed in CredentialManagement's class comment.
 */
public class NGCRException extends Exception {
	private final int code;

	public NGCRException(int code) {
		super("error code " + code);
		this.code = code;
	}

	public int getException() {
		return code;
	}
}
