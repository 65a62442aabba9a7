/*
 * Exposes an Android Handler that the implementer supplies for study aid work.
 */
package com.obdevan.android.library.interfaces;

import android.os.Handler;

public interface HasStudyAidHandler {
	
	Handler getStudyAidHandler();
}
