/*
 * Base screen for study-aid views. Subclasses supply the layout and optional cache directory
 * names, and this class sets up the toolbar, keeps a course item id across recreation, and reports
 * that id back to the caller as the activity result. onCreate reads the id from the saved state
 * when the activity is recreated, and otherwise from the launching intent. By default it sets a
 * "completed" result at once; subclasses that return false from
 * shouldSetCourseItemIdResultImmediately must call setCourseItemIdResult themselves. Each cache
 * path is resolved on first use and then reused.
 */
package com.valrevex.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;

import com.valrevex.android.R;
import com.obdevan.android.library.common.BaseActivity;
import com.obdevan.android.library.utilities.ValidationUtils;
import com.obdevan.android.library.utilities.file.FileHelper;
import com.obdevan.android.library.utilities.file.StorageLocation;

public abstract class BaseStudyAidActivity extends BaseActivity {

    /**
     * Id of the course item this screen shows; it is 0 when the launching intent carries none, and
     * then no result is ever set.
     */
    private int courseItemId;
    /**
     * Cached result of getImageCacheDirectoryPath; stays null until it is resolved with a
     * non-empty directory name.
     */
    private String imageCacheDirectoryPath;
    private String fileCacheDirectoryPath;

    @Override
    public void onBackPressed() {

        super.onBackPressed();

        // The slide transition below must follow finish so that it applies to this exit.
        finish();

        overridePendingTransition(R.anim.slide_in_left_no_fade, R.anim.slide_out_right_no_fade);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(getLayoutResourceId());

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // On recreation the id comes from the bundle written in onSaveInstanceState; on a fresh
        // start it comes from the launching intent, defaulting to 0.
        if (savedInstanceState != null) {
            courseItemId = savedInstanceState.getInt("COURSE_ITEM_ID");

            if (shouldSetCourseItemIdResultImmediately()) {
                setCourseItemIdResult(true);
            }
        } else {
            courseItemId = getIntent().getIntExtra("COURSE_ITEM_ID", 0);

            if (shouldSetCourseItemIdResultImmediately()) {
                setCourseItemIdResult(true);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

        // Same key as the one read in onCreate; renaming either one breaks restoration.
        outState.putInt("COURSE_ITEM_ID", courseItemId);
    }

    protected abstract int getLayoutResourceId();

    /**
     * Resolves the directory under internal cache once. While the subclass returns a null or empty
     * name, nothing is cached and every call returns null.
     */
    public String getImageCacheDirectoryPath() {
        if (!TextUtils.isEmpty(getImageCacheDirectoryName()) && imageCacheDirectoryPath == null) {
            imageCacheDirectoryPath = FileHelper.getDirectoryPath(this, StorageLocation.INTERNAL_CACHE, getImageCacheDirectoryName());
        }
        return imageCacheDirectoryPath;
    }

    public String getFileCacheDirectoryPath() {
        if (!TextUtils.isEmpty(getFileCacheDirectoryName()) && fileCacheDirectoryPath == null) {
            fileCacheDirectoryPath = FileHelper.getDirectoryPath(this, StorageLocation.INTERNAL_CACHE, getFileCacheDirectoryName());
        }
        return fileCacheDirectoryPath;
    }

    protected String getImageCacheDirectoryName() {
        return null;
    }

    protected String getFileCacheDirectoryName() {
        return null;
    }

    /**
     * Default true, so merely opening the screen counts as completing the item; override it to
     * return false to defer the result until an explicit setCourseItemIdResult call.
     */
    protected boolean shouldSetCourseItemIdResultImmediately() {
        return true;
    }

    /**
     * Skips setResult entirely when the id is 0 or negative. Otherwise it returns RESULT_OK with
     * both extras; for example, id 42 with completed false gives COURSE_ITEM_ID 42 and
     * COURSE_ITEM_COMPLETED false.
     */
    protected void setCourseItemIdResult(boolean completed) {

        if (courseItemId > 0) {

            Intent intent = new Intent();
            intent.putExtra("COURSE_ITEM_ID", courseItemId);
            intent.putExtra("COURSE_ITEM_COMPLETED", completed);
            setResult(RESULT_OK, intent);
        }
    }

    /**
     * Returns whether the content holds LaTeX, as judged by ValidationUtils, and logs a warning in
     * either case.
     */
    public boolean configureMathJax(String content) {
        boolean containsLaTex = ValidationUtils.containsLaTex(content);
        if (!containsLaTex) {
            content = content.replace("<script type='text/javascript' src='latex/mathjax/MathJax.js?config=TeX-AMS_HTML-full.js'>", "");
            Log.w("MathJAX", "No LaTex found!");
        } else {
            Log.w("MathJAX", "Context Contains LaTex!");
        }
        return containsLaTex;
    }
}
