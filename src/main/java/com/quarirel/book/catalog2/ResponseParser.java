/*
 * Contract for HttpTask: parse converts a body; defaultValue answers failures.
 */
package com.quarirel.book.catalog2;

public abstract class ResponseParser {
	public ResponseParser() {
	}

	public abstract Object defaultValue();

	public abstract Object parse(Object response);
}
