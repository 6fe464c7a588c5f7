/*
 * Stand-in for the Facebook SDK's SessionState (Facebook sign-in can't be reached here). Only the
 * states that the stand-in Session takes and that callers compare against.
 */
package com.facebook;

public enum SessionState {
	/** New session, not opened yet. */
	CREATED,
	/** New session holding a cached token; callers compare against it, but the stand-in keeps no token cache and never takes it. */
	CREATED_TOKEN_LOADED,
	OPENED,
	CLOSED
}
