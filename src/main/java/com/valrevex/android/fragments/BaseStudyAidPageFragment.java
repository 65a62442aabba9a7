/*
 * Base for page fragments hosted in a BaseWebViewStudyAidActivity. When the view is created, it
 * records the host activity and the page index passed as the "pos" argument, then inflates the
 * layout the subclass names. Subclasses then use the stored position and parent, a cache directory
 * for flashcard images that is computed on first use, and a LaTeX check made before MathJax is set
 * up.
 */
package com.valrevex.android.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valrevex.android.activities.BaseWebViewStudyAidActivity;
import com.obdevan.android.library.utilities.ValidationUtils;
import com.obdevan.android.library.utilities.file.FileHelper;
import com.obdevan.android.library.utilities.file.StorageLocation;

public abstract class BaseStudyAidPageFragment<TParentActivity extends BaseWebViewStudyAidActivity> extends Fragment {

    private int position;
    private TParentActivity parentActivity;
    private String cacheDirectoryPath;

    public BaseStudyAidPageFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A null container means there is nothing to attach to, so no view is built, and
        // parentActivity and position stay unset.
        if (container == null) {
            return null;
        }

        parentActivity = (TParentActivity) getActivity();
        position = getArguments().getInt("pos");

        return inflater.inflate(getRootLayoutResourceId(), container, false);
    }

    protected abstract int getRootLayoutResourceId();

    protected int getPosition() {
        return position;
    }

    protected void setPosition(int position) {
        this.position = position;
    }

    protected TParentActivity getParentActivity() {
        return parentActivity;
    }

    protected String getCacheDirectoryPath() {
        // The path is computed on the first call and reused after that. It depends on
        // parentActivity, so onCreateView must already have run.
        if (cacheDirectoryPath == null) {
            cacheDirectoryPath = FileHelper.getDirectoryPath(parentActivity, StorageLocation.INTERNAL_CACHE,  "flashcard_images");
        }

        return cacheDirectoryPath;
    }

    protected boolean configureMathJax(String context) {
        // The result is whatever ValidationUtils.containsLaTex reports for the content. The log
        // lines only record that outcome.
        boolean containsLatex = ValidationUtils.containsLaTex(context);

        if (!containsLatex) {
            //remove the start tag for the script if there is no LaTex found
            context.replace("<script type='text/javascript' src='latex/mathjax/MathJax.js?config=TeX-AMS_HTML-full.js'>", "");
            Log.w("MathJAX", "No LaTex found!");
        } else {
            Log.w("MathJAX", "Context Contains LaTex!");
        }

        return containsLatex;
    }
}
