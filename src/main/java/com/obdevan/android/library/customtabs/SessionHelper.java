/*
 * Holds one process-wide CustomTabsSession behind a weak reference, so this holder never keeps a
 * session alive by itself.
 */
package com.obdevan.android.library.customtabs;

import android.support.annotation.Nullable;
import android.support.customtabs.CustomTabsSession;

import java.lang.ref.WeakReference;

/**
 * Helper to store the current CustomTabsSession.
 */
public class SessionHelper {
	@Nullable
	private static WeakReference<CustomTabsSession> sCurrentSession;

	@Nullable
	public static CustomTabsSession getCurrentSession() {
		// Returns null both before the first set call and after the stored session has been
		// garbage-collected.
		return sCurrentSession == null ? null : sCurrentSession.get();
	}

	public static void setCurrentSession(CustomTabsSession session) {
		sCurrentSession = new WeakReference<>(session);
	}
}
