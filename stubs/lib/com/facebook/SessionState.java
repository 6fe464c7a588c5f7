/*
 * Stand-in for the Facebook SDK's SessionState (Facebook sign-in can't be reached here). Only the
 * states that the stand-in Session takes and that callers compare against.
 */
package com.facebook;

public enum SessionState {
	/** New session, not opened yet. */
	CREATED,
	/** New session holding a saved token; the stand-in Session reaches it only through restoreSession. */
	CREATED_TOKEN_LOADED,
	OPENED,
	CLOSED
}
