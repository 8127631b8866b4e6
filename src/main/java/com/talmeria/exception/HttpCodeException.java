/*
 * A checked exception carrying a message and an optional integer code, which stays 0 when omitted.
 */
package com.talmeria.exception;

public class HttpCodeException extends Exception {

	private static final long serialVersionUID = 8616432737217902021L;
	public int code;

	public HttpCodeException(String msg) {
		super(msg);
	}

	public HttpCodeException(int code, String msg) {
		super(msg);
		this.code = code;
	}
}
