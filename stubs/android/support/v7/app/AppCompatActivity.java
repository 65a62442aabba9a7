/*
 * Stand-in for android.support.v7.app.AppCompatActivity (appcompat-v7, not served here).
 * Built on r7's FragmentActivity; the support action bar is the framework action bar, and a
 * Toolbar set as action bar is handed to Activity.setActionBar.
 */
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;

public class AppCompatActivity extends FragmentActivity {

    private ActionBar supportActionBar;

    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
        supportActionBar = null;
    }

    public ActionBar getSupportActionBar() {
        android.app.ActionBar actionBar = getActionBar();
        if (actionBar == null) {
            return null;
        }
        if (supportActionBar == null || supportActionBar.getFrameworkActionBar() != actionBar) {
            supportActionBar = new ActionBar(actionBar);
        }
        return supportActionBar;
    }
}
