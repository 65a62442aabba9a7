/*
 * Reads the slide set and theme CSS from the launching intent under SlideIndexFragment's keys, and
 * shows a new SlideIndexFragment built from them in the content_fragment container.
 */
package com.valrevex.android.slides;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.valrevex.android.R;
import com.valrevex.android.activities.BaseIndexActivity;
import com.obdevan.android.library.model.SlideSet;

/**
 * Activity that contains a SlideIndexFragment.
 */
public class SlideIndexActivity extends BaseIndexActivity
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        SlideSet slideSet = getIntent().getParcelableExtra(SlideIndexFragment.SLIDES_ARG);
        String themeCSS = getIntent().getStringExtra(SlideIndexFragment.THEME_CSS);

        // Start transactions
        SlideIndexFragment indexFragment = SlideIndexFragment.newInstance(slideSet, themeCSS);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // replace removes any fragment already in the container before adding this one, tagged
        // with the fragment's class name.
        fragmentTransaction.replace(R.id.content_fragment, indexFragment, SlideIndexFragment.class.getSimpleName());
        fragmentTransaction.commit();

    }

}
