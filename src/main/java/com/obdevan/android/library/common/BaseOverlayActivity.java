package com.obdevan.android.library.common;

import android.content.Intent;
import android.os.Bundle;

import com.obdevan.android.library.R;

/**
 * Base of the screens shown over another one (upgrade, create, likers, image...). It reads the
 * launch intent through getParametersFromIntent before the layout of getLayoutResourceId is set.
 * While not cancellable, Back is ignored.
 */
public abstract class BaseOverlayActivity extends BaseActivity {

    /**
     * Subclasses set this to false to make Back do nothing, for example while work must not be
     * abandoned.
     */
    protected boolean cancellable = true;

    protected abstract int getLayoutResourceId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before the layout is set, so getLayoutResourceId and the views can depend on the
        // extras.
        getParametersFromIntent(getIntent());
        setContentView(getLayoutResourceId());
    }

    /**
     * Reads the extras of the launch intent; subclasses add their own.
     */
    protected void getParametersFromIntent(Intent intent) {
    }

    /**
     * Fills the screen once its data is there; subclasses call it when ready.
     */
    protected void populateActivity() {
    }

    @Override
    public void onBackPressed() {
        if (cancellable) {
            super.onBackPressed();
            // The reverse of showOverlayActivity's slide_up and fade_out: this screen slides down
            // while the one below fades in.
            overridePendingTransition(R.anim.fade_in, R.anim.slide_down);
        }
    }

    protected String humanReadableByteCount(long bytes, boolean si) {
        return com.obdevan.android.library.utilities.StringUtils.humanReadableByteCount(bytes, si);
    }
}
