/*
 * Reports a caught exception to Crashlytics only when the environment is production. It starts
 * Fabric with the given context on first use, so the call works before any other setup.
 */
package com.obdevan.android.library.utilities;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.obdevan.android.library.utilities.environment.Environment;
import com.obdevan.android.library.utilities.environment.EnvironmentHelper;

import io.fabric.sdk.android.Fabric;

public class CrashlyticsHelper {

    public static void logNonFatalException(Context context, Exception ex) {

        if (EnvironmentHelper.ENVIRONMENT == Environment.PRODUCTION) {

            if (!Fabric.isInitialized()) {

                Fabric.with(context, new Crashlytics());

            }

            Crashlytics.logException(ex);

        }

    }

}
