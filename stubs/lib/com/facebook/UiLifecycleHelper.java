/*
 * Stand-in for the Facebook SDK's UiLifecycleHelper (Facebook sign-in can't be reached here). The
 * code only declares a field of this type and never builds one, so the stand-in has no members.
 */
package com.facebook;

public class UiLifecycleHelper {
}
