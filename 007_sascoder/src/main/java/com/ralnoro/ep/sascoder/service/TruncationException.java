package com.ralnoro.ep.sascoder.service;

/**
 * Thrown after a file was written with lines shortened to fit the record length of its target.
 */
public class TruncationException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * Message only; there is no cause, since the write itself succeeded.
	 */
	public TruncationException(String message) {
		super(message);
	}
}
