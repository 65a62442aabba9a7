package com.obdevan.android.library.common;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdevan.android.library.R;
import com.obdevan.android.library.utilities.AppConfigStore;
import com.obdevan.android.library.utilities.CredentialStore;
import com.obdevan.android.library.utilities.Globals;
import com.obdevan.android.library.utilities.UIUtils;
import com.obdevan.android.library.utilities.profile.ProfileService;
import com.obdevan.android.library.utilities.retrofit.ObdeVanService;
import com.obdevan.android.library.utilities.retrofit.ServiceGenerator;

import java.lang.reflect.Field;

/**
 * Base of the signed-in screens that host fragments (home, profile, friends, preview): a fragment
 * container (getFragmentContainerId), the toolbar search view, the title shown by the hosted
 * fragments, the current user's profile and logout.
 */
public abstract class BaseHomeActivity extends BaseActivity implements SearchView.OnCloseListener {

    protected ObdeVanService obdeVanService;

    protected Menu menu;
    protected MenuItem searchItem;
    protected SearchView mSearchView;
    protected CharSequence mTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        obdeVanService = ServiceGenerator.getObdeVanService(this);

        // Screens showing the current user's data load the profile once per process.
        if ((usesProfile() || usesProfileImage()) && Globals.profile == null) {
            // The check is on Globals.profile only, so every screen created before a profile is
            // stored asks for it again.
            ProfileService.requestProfile(this);
        }
    }

    /**
     * Whether the screen needs the current user's profile; screens showing other users' data
     * return false.
     */
    protected boolean usesProfile() {
        return true;
    }

    /**
     * Whether the screen shows the current user's avatar, which also needs the profile.
     */
    protected boolean usesProfileImage() {
        return false;
    }

    /**
     * Whether the search view in the toolbar is always open rather than behind an icon.
     */
    protected boolean isAlwaysExpanded() {
        return false;
    }

    /**
     * Id of the container the hosted fragments are shown in.
     */
    protected int getFragmentContainerId() {
        return R.id.content_fragment;
    }

    public Fragment getCurrentFragment() {
        // Null while nothing is shown in the container.
        return getSupportFragmentManager().findFragmentById(getFragmentContainerId());
    }

    /**
     * Shows the fragment in the container. Lower-level fragments go on the back stack, so Back
     * returns to the previous one.
     */
    public void switchContent(Fragment fragment, String tag, boolean isTopLevelFragment) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        if (!isTopLevelFragment) {
            // The order is enter, exit, pop enter, pop exit: a forward move slides left, and Back
            // slides right.
            fragmentTransaction.setCustomAnimations(R.anim.slide_in_right_no_fade, R.anim.slide_out_left_no_fade,
                    R.anim.slide_in_left_no_fade, R.anim.slide_out_right_no_fade);
            // The tag also names the back stack entry.
            fragmentTransaction.addToBackStack(tag);
        }

        // Replaces whatever fragment is in the container, whether or not it is on the back stack.
        fragmentTransaction.replace(getFragmentContainerId(), fragment, tag);
        // Does not throw after onSaveInstanceState, but then the change can be lost when the
        // activity is recreated.
        fragmentTransaction.commitAllowingStateLoss();
    }

    public void openLowerLevelFragment(Fragment fragment, String tag) {
        switchContent(fragment, tag, false);
        // Rebuilds the options menu for the lower-level fragment.
        supportInvalidateOptionsMenu();
    }

    public CharSequence getmTitle() {
        return mTitle;
    }

    public void setmTitle(CharSequence title) {
        mTitle = title;
    }

    /**
     * Called by the settings screen once the caches were cleared; subclasses reload their data.
     */
    public void afterCacheCleared() {
    }

    /**
     * Forgets the signed-in user and opens the login screen in a new task.
     */
    public void logout() {
        CredentialStore.clearCredentials(this);

        Globals.profile = null;
        Globals.token = null;
        Globals.refreshToken = null;
        Globals.isLoggedIn = false;
        Globals.invites = null;
        Globals.subjects = null;
        Globals.unreadAlertsCount = 0;
        Globals.availableCoursesCount = 0;
        Globals.isLowerLevelFragment = false;

        ServiceGenerator.reset();

        Intent loginIntent = getLoginIntent();
        if (loginIntent != null) {
            // The login screen starts as the only activity of a fresh task, so Back cannot return
            // to signed-in screens.
            loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(loginIntent);
        }
        // Finishes even when no login intent was found.
        finish();
    }

    private Intent getLoginIntent() {
        // An empty or unknown class name falls back to the launcher intent. That intent can be
        // null, which logout handles.
        String loginActivityClassName = AppConfigStore.getLoginActivityClassName(this);
        if (!TextUtils.isEmpty(loginActivityClassName)) {
            try {
                return new Intent(this, Class.forName(loginActivityClassName));
            } catch (ClassNotFoundException ex) {
                Log.e("BaseHomeActivity.logout", String.format("Login activity %s not found.", loginActivityClassName));
            }
        }
        return getPackageManager().getLaunchIntentForPackage(getPackageName());
    }

    /**
     * Styles the toolbar search view (mSearchView) of the item and connects it to the searchable
     * configuration; query text goes to the screen if it listens for it.
     */
    @SuppressWarnings("unchecked")
    protected void setupSearchView(MenuItem searchItem) {
        // Until a subclass sets mSearchView, nothing is set up, including the listeners.
        if (mSearchView == null) {
            return;
        }

        // Hides the close button and uses the app's cursor; the fields are private, so a platform
        // without them keeps the default look.
        try {
            Field closeButtonField = android.widget.SearchView.class.getDeclaredField("mCloseButton");
            closeButtonField.setAccessible(true);
            ImageView closeButton = (ImageView) closeButtonField.get(mSearchView);
            // The button stays in place but shows no icon.
            closeButton.setImageDrawable(null);

            // If the close button step fails, this cursor step is skipped too.
            for (TextView textView : UIUtils.findChildrenByClass(mSearchView, TextView.class)) {
                Field cursorField = TextView.class.getDeclaredField("mCursorDrawableRes");
                cursorField.setAccessible(true);
                cursorField.set(textView, R.drawable.search_cursor);
            }
        } catch (Exception ex) {
        }

        if (isAlwaysExpanded()) {
            mSearchView.setIconifiedByDefault(false);
        } else {
            // Shown as an icon when there is room, and collapses back into it.
            searchItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        }

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        if (searchManager != null) {
            // info is null when the activity declares no searchable configuration.
            SearchableInfo info = searchManager.getSearchableInfo(getComponentName());
            mSearchView.setSearchableInfo(info);
        }

        // Only a screen that implements the support OnQueryTextListener gets query text.
        if (this instanceof SearchView.OnQueryTextListener) {
            mSearchView.setOnQueryTextListener((SearchView.OnQueryTextListener) this);
        }
        mSearchView.setOnCloseListener(this);
    }

    @Override
    public boolean onClose() {
        // false keeps the search view's own close behaviour: clearing the text and iconifying.
        return false;
    }
}
