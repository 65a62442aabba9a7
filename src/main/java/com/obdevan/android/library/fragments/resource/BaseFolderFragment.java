/*
 * Base list fragment for folder screens. It slides in an inline row for naming a new folder,
 * toggles an in-place edit field in an existing row, and supplies edit and delete overflow menu
 * entries. Subclasses provide the views through the abstract getters, and showAddView records the
 * list's Y position that hideAddView later animates back to. The nested handlers turn a server
 * reply carried in a Message bundle into success, failure or error dialogs, and the save handlers
 * close the add or edit view after every reply. The editor action listener validates a typed name
 * and locks the field until the add view is hidden.
 */
package com.obdevan.android.library.fragments.resource;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obdevan.android.library.R;
import com.obdevan.android.library.common.ObdeVanException;
import com.obdevan.android.library.fragments.RefreshableListFragment;
import com.obdevan.android.library.interfaces.HasAddEditOption;
import com.obdevan.android.library.upgrade.UpgradeOverlayActivity;
import com.obdevan.android.library.upgrade.UpgradeTrigger;
import com.obdevan.android.library.utilities.CrashlyticsHelper;
import com.obdevan.android.library.utilities.DeviceHelper;
import com.obdevan.android.library.utilities.DialogHelper;
import com.obdevan.android.library.utilities.OverflowMenuItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseFolderFragment extends RefreshableListFragment implements HasAddEditOption {

    /**
     * Ids for the two overflow entries built in populateOverflowMenuItems; subclasses match
     * selected items against them.
     */
    protected final int EDIT_OVERFLOW_ITEM_ID = 1;
    protected final int DELETE_OVERFLOW_ITEM_ID = 2;

    private ViewGroup rootView;

    private ArrayList<OverflowMenuItem> overflowMenuItems;

    /**
     * Holds the list's Y from before showAddView slid it down; it stays 0 until showAddView first
     * runs.
     */
    private float originalListViewY = 0;

    protected abstract String getTrackingLabel();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The overflow items are rebuilt each time the view is created.
        rootView = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);
        populateOverflowMenuItems();
        return rootView;
    }

    /**
     * Does nothing here; subclasses may override it.
     */
    public void refresh() {
    }

    public void hideAddView() {
        // Re-enables the name field, which the editor action listener disabled once a valid name
        // was entered.
        getNewFolderEditText().setEnabled(true);
        getSavingProgressBar().setVisibility(View.INVISIBLE);
        AnimatorSet animations = new AnimatorSet();

        // Moves the new row from the left padding to the screen's right edge, which takes it off
        // screen to the right.
        ObjectAnimator moveNewListItemAnimator = ObjectAnimator.ofFloat(getNewFolderView(), View.X, 0 + rootView.getPaddingLeft(), DeviceHelper.getScreenSize(getParentActivity()).x);
        moveNewListItemAnimator.setDuration(300);

        ObjectAnimator slideListViewUpAnimator = ObjectAnimator.ofFloat(getFoldersListView(), View.Y, getFoldersListView().getY(), originalListViewY);
        slideListViewUpAnimator.setDuration(300);


        final ObjectAnimator fadeOutNewListItemAnimator = ObjectAnimator.ofFloat(getNewFolderView(), View.ALPHA, 1, 0);
        fadeOutNewListItemAnimator.setDuration(300);

        fadeOutNewListItemAnimator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The row is hidden once the fade reaches alpha 0, and isAddViewVisible then reads
                // false.
                getNewFolderView().setVisibility(View.INVISIBLE);
                fadeOutNewListItemAnimator.removeAllListeners();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        // The slide-out and the fade run together, and the list slides back up only after the
        // slide-out ends, so the whole hide takes about 600 ms.
        animations.play(moveNewListItemAnimator).with(fadeOutNewListItemAnimator);
        animations.play(moveNewListItemAnimator).before(slideListViewUpAnimator);
        animations.start();

    }

    protected ArrayList<OverflowMenuItem> getOverflowMenuItems() {
        return overflowMenuItems;
    }

    protected abstract ListView getFoldersListView();

    protected abstract ProgressBar getSavingProgressBar();

    protected abstract EditText getNewFolderEditText();

    protected abstract View getNewFolderView();

    protected abstract int getListItemNameEditTextResourceId();

    protected abstract int getListItemNameTextViewResourceId();

    protected abstract View getListItemBeingEdited();

    @Override
    public boolean isAddEditViewVisible() {
        return isAddViewVisible() || isEditViewVisible();
    }

    protected boolean isAddViewVisible() {
        // The view counts as visible only at alpha exactly 1, so a row that is fading in or out
        // counts as hidden; a null view also counts as hidden.
        return getNewFolderView() != null && getNewFolderView().getAlpha() == 1;
    }

    protected boolean isEditViewVisible() {
        // True only while a row is being edited and its name EditText is VISIBLE; hideEditView
        // sets it INVISIBLE, which reads as not visible.
        boolean visible = false;
        if (getListItemBeingEdited() != null) {
            EditText titleEditText = (EditText) getListItemBeingEdited().findViewById(getListItemNameEditTextResourceId());
            if (titleEditText.getVisibility() == View.VISIBLE) {
                visible = true;
            } else {
                visible = false;
            }
        }
        return visible;
    }

    @Override
    public void hideAddEditView() {
        // Each view is checked and hidden on its own, so both close if both are open; the keyboard
        // is hidden even when neither was open.
        if (isAddViewVisible()) {
            hideAddView();
        }
        if (isEditViewVisible()) {
            hideEditView();
        }
        DeviceHelper.hideKeyboard(getParentActivity());
    }

    public void hideEditView() {
        if (getListItemBeingEdited() != null) {
            TextView titleTextView = (TextView) getListItemBeingEdited().findViewById(getListItemNameTextViewResourceId());
            EditText titleEditText = (EditText) getListItemBeingEdited().findViewById(getListItemNameEditTextResourceId());

            // Swaps back to the read-only name. The edit field is made INVISIBLE rather than GONE,
            // so it keeps its layout space.
            titleTextView.setVisibility(View.VISIBLE);
            titleEditText.setVisibility(View.INVISIBLE);

        }
    }

    protected void showAddView() {
        getSavingProgressBar().setVisibility(View.INVISIBLE);
        // Clears any name left from a previous add.
        getNewFolderEditText().setText("");
        AnimatorSet animations = new AnimatorSet();

        // Recorded here so hideAddView can return the list to this Y.
        originalListViewY = getFoldersListView().getY();

        // Moves the list's top to the new row's height, making room for the row above it.
        ObjectAnimator slideListViewDownAnimator = ObjectAnimator.ofFloat(getFoldersListView(), View.Y, originalListViewY, getNewFolderView().getHeight());
        slideListViewDownAnimator.setDuration(300);

        ObjectAnimator moveNewFolderListItemAnimator = ObjectAnimator.ofFloat(getNewFolderView(), View.X, DeviceHelper.getScreenSize(getParentActivity()).x, 0 + rootView.getPaddingLeft());
        moveNewFolderListItemAnimator.setDuration(300);

        final ObjectAnimator fadeInNewFolderListItemAnimator = ObjectAnimator.ofFloat(getNewFolderView(), View.ALPHA, 0, 1);
        fadeInNewFolderListItemAnimator.setDuration(300);

        fadeInNewFolderListItemAnimator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                DeviceHelper.showKeyboard(getParentActivity());
                fadeInNewFolderListItemAnimator.removeAllListeners();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        // The list slides down first; the new row then slides in from the right edge while fading
        // in, about 600 ms in all, and the keyboard opens when the fade ends.
        animations.play(moveNewFolderListItemAnimator).with(fadeInNewFolderListItemAnimator);
        animations.play(slideListViewDownAnimator).before(moveNewFolderListItemAnimator);
        // The row is made visible before the animations start so the slide-in can be seen.
        getNewFolderView().setVisibility(View.VISIBLE);
        animations.start();

        // Focus is requested right away, before the animations finish.
        getNewFolderEditText().requestFocus();
    }

    private void populateOverflowMenuItems() {
        overflowMenuItems = new ArrayList<OverflowMenuItem>();
        // Edit comes first with id 1, and delete comes second with id 2.
        overflowMenuItems.add(new OverflowMenuItem(EDIT_OVERFLOW_ITEM_ID, R.string.subject_topic_list_item_option_edit));
        overflowMenuItems.add(new OverflowMenuItem(DELETE_OVERFLOW_ITEM_ID, R.string.subject_topic_list_item_option_delete));
    }

    /**
     * Handles one server reply per Message and keeps only a weak reference to its fragment, so a
     * pending reply does not keep a destroyed fragment in memory.
     */
    protected abstract static class BaseFolderHandler<TFolderFragment extends BaseFolderFragment> extends Handler {

        private WeakReference<TFolderFragment> fragment;

        public BaseFolderHandler(TFolderFragment fragment) {
            this.fragment = new WeakReference<TFolderFragment>(fragment);
        }

        @Override
        public void handleMessage(Message message) {
            try {
                // If the fragment has been collected, the reply is dropped, but onFinish still
                // runs through the finally block.
                if (getFragment() != null) {
                    Bundle bundle = message.getData();
                    String url = bundle.getString("target_url");
                    // A response key holds the JSON body and an error key holds a connection error
                    // message; with neither key, a generic connection error is shown.
                    if (bundle.containsKey("response")) {
                        String dataString = bundle.getString("response");
                        try {

                            JSONObject json = new JSONObject(dataString);

                            // optBoolean gives false when success is missing, so such a reply goes
                            // to onUnsuccessful.
                            if (json.optBoolean("success")) {
                                onSuccess();
                            }
                            else {
                                onUnsuccessful(json);
                            }
                        } catch (JSONException ex) {
                            // Malformed JSON, or a JSONException thrown by onUnsuccessful, shows
                            // the subclass's error message and logs a non-fatal report tagged with
                            // the target URL.
                            DialogHelper.showDialog(getFragment().getParentActivity(), R.string.oops,
                                    getErrorMessageResourceId());
                            CrashlyticsHelper.logNonFatalException(getFragment().getParentActivity(), new ObdeVanException(
                                    "BaseFolderFragment.BaseFolderHandler:" + url, ex));
                        }
                    } else if (bundle.containsKey("error")) {
                        DialogHelper.showConnectionErrorDialog(getFragment().getParentActivity(),
                                bundle.getString("error"));
                    } else {
                        DialogHelper.showConnectionErrorDialog(getFragment().getParentActivity());
                    }
                }
            } finally {
                onFinish();
            }
        }

        /**
         * Runs after every message, even when the fragment is gone or handling throws.
         */
        protected void onFinish() {};

        protected abstract int getErrorMessageResourceId();

        protected abstract void onSuccess();

        protected abstract void onUnsuccessful(JSONObject json) throws JSONException;

        /**
         * Returns null once the fragment has been garbage-collected.
         */
        protected TFolderFragment getFragment() {
            return fragment.get();
        }

    }

    protected static abstract class BaseSaveFolderHandler<TFolderFragment extends BaseFolderFragment> extends BaseFolderHandler {

        public BaseSaveFolderHandler(BaseFolderFragment fragment) {
            super(fragment);
        }

        @Override
        protected int getErrorMessageResourceId() {
            // Save handlers show the could-not-save text for malformed replies too.
            return getCouldNotSaveMessageResourceId();
        }

        @Override
        protected void onFinish() {
            BaseFolderFragment folderFragment = getFragment();
            if (folderFragment != null) {
                folderFragment.hideAddEditView();
            }
        }

        protected abstract int getCouldNotSaveMessageResourceId();
    }

    protected abstract static class BaseAddFolderHandler<TFolderFragment extends BaseFolderFragment> extends BaseSaveFolderHandler {

        public BaseAddFolderHandler(BaseFolderFragment fragment) {
            super(fragment);
        }

        @Override
        protected void onUnsuccessful(JSONObject json) throws JSONException {
            // optString returns an empty string for a missing status, so the comparison always has
            // a value. A quota_reached status in any letter case opens the upgrade overlay with
            // request code 1001, and any other failure shows a toast.
            if (json.optString("status").equalsIgnoreCase("quota_reached")) {
                Intent upgradeActivityIntent = new Intent(getFragment().getParentActivity(), UpgradeOverlayActivity.class);
                upgradeActivityIntent.putExtra("UPGRADE_TRIGGER", UpgradeTrigger.CREATE_SUBJECT.name());
                getFragment().getParentActivity().showOverlayActivity(upgradeActivityIntent, 1001);
            } else {
                DialogHelper.showToast(getFragment().getParentActivity(), getCouldNotSaveMessageResourceId());
            }
        }


    }

    protected abstract static class BaseUpdateFolderHandler<TFolderFragment extends BaseFolderFragment> extends BaseSaveFolderHandler {

        public BaseUpdateFolderHandler(BaseFolderFragment fragment) {
            super(fragment);
        }

        @Override
        protected void onUnsuccessful(JSONObject json) throws JSONException {
            // Any unsuccessful update shows the could-not-save toast.
            DialogHelper.showToast(getFragment().getParentActivity(), getCouldNotSaveMessageResourceId());
        }

    }

    protected static abstract class BaseDeleteFolderHandler<TFolderFragment extends BaseFolderFragment> extends BaseFolderHandler {

        public BaseDeleteFolderHandler(BaseFolderFragment fragment) {
            super(fragment);
        }

        @Override
        protected void onUnsuccessful(JSONObject json) throws JSONException {
            // Delete handlers keep the default onFinish, so the view is not closed here.
            DialogHelper.showToast(getFragment().getParentActivity(), getErrorMessageResourceId());
        }
    }

    /**
     * The class is non-static so it can reach the fragment's getParentActivity.
     */
    protected abstract class BaseOnNewFolderNameEditorActionListener implements TextView.OnEditorActionListener {

        @Override
        public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
            // Only the Done action submits. The keyboard is hidden before validating, and a valid
            // name disables the field until hideAddView re-enables it.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                DeviceHelper.hideKeyboard(getParentActivity());
                String name = textView.getText().toString();
                if (validateName(name)) {
                    textView.setEnabled(false);
                    afterNameValidated(name);
                }
            }
            // Returns true for every action, including ones other than Done, so the editor's
            // default handling never runs.
            return true;
        }

        protected abstract boolean validateName(String name);

        protected abstract void afterNameValidated(String name);

    }

}
