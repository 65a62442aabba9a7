package com.valrevex.android;

import com.obdevan.android.library.common.BaseApplication;

/**
 * The app's Application class.
 */
public class MyApplication extends BaseApplication {
}
