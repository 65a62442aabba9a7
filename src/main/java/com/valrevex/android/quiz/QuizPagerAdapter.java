/*
 * Pages a fixed number of QuizFragments, one per question, and keeps the QuizActivity's buttons,
 * page number and timer in step with the selected page. On selection it finds the already created
 * fragment by FragmentPagerAdapter's tag, registers that fragment's drag listener again, and then
 * updates the activity.
 */
package com.valrevex.android.quiz;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.obdevan.android.library.views.CustomViewPager;

/**
 * Handles creation of new fragments for each question
 */
public class QuizPagerAdapter extends FragmentPagerAdapter implements CustomViewPager.OnPageChangeListener {

    private QuizActivity context;
    private FragmentManager fm;
    private int size;
    private int previousPosition;

    public QuizPagerAdapter(QuizActivity quizActivity, FragmentManager fm, int size) {
        super(fm);
        this.fm = fm;
        this.context = quizActivity;
        this.size = size;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        // Any scroll movement clears the activity-wide restoreTimer flag.
        QuizActivity.restoreTimer = false;
    }

    @Override
    public void onPageSelected(int position) {
        // The tag follows FragmentPagerAdapter's "android:switcher:<pager id>:<position>" scheme,
        // so the lookup finds only fragments the adapter has already added.
        QuizFragment fragment = (QuizFragment) context.getSupportFragmentManager().findFragmentByTag(getFragmentTag(position));
        fragment.setDragListenerOnActivity();

        // The last page shows Submit, or End Review in review mode; every other page hides both
        // buttons.
        if (position == size - 1) {
            if (!context.isReview()) {
                context.showSubmitButton(true);
            } else {
                context.showEndReviewButton(true);
            }
        } else {
            context.showSubmitButton(false);
            context.showEndReviewButton(false);
        }

        previousPosition = position;
        // Page numbers are shown 1-based, so position 2 displays as page 3.
        context.setPageNumber(position + 1);

        // always reset the timer if quiz is timed per question
        if (context.isTimed() && context.getTimerType() == QuizTimerType.PER_QUESTION && !context.isReview()) {
            // When the timer restarts for a per-question quiz, the Previous button is left as it
            // was. Otherwise the button shows on every page after the first.
            context.restartTimer();
        } else if (position > 0) {
            context.showPreviousButton(true);
        } else {
            context.showPreviousButton(false);
        }
    }

    @Override
    public Fragment getItem(int position) {
        return QuizFragment.newInstance(context, position);
    }

    @Override
    public int getCount() {
        return size;
    }

    private String getFragmentTag(int position) {
        return "android:switcher:" + context.pager.getId() + ":" + position;
    }

}
