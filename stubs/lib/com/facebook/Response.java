/*
 * Stand-in for the Facebook SDK's Response (Facebook's graph service can't be reached here). The
 * callers read only the GraphUser handed over beside it (null when the request failed), so the
 * stand-in Response carries nothing.
 */
package com.facebook;

public class Response {

	Response() {
	}
}
