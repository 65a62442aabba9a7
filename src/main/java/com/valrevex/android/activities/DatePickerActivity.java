/*
 * Full-screen calendar that lets the caller pick a date and returns it as epoch milliseconds. The
 * launching intent may carry a title, an initially selected date, a start date and an analytics
 * screen name; onCreate reads them, and initialiseCalendarView limits the calendar to the range
 * from the start date to three years from now. Selecting a date sets
 * ACTIVITY_RESULT_CODE_DATE_SELECTED with the milliseconds under INTENT_EXTRA_SELECTED_DATE and
 * then finishes; backing out sets no result here. Both finish and onBackPressed play the slide
 * transition.
 */
package com.valrevex.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;

import com.valrevex.android.R;
import com.obdevan.android.library.common.BaseActivity;
import com.obdevan.android.library.utilities.UIUtils;
import com.squareup.timessquare.CalendarPickerView;

import java.util.Calendar;
import java.util.Date;

public class DatePickerActivity extends BaseActivity {

    /**
     * Extra keys used both by the caller and in the result; dates travel as long milliseconds.
     */
    public static final String INTENT_EXTRA_SELECTED_DATE = "SELECTED_DATE";
    public static final String INTENT_EXTRA_START_DATE = "START_DATE";
    public static final String INTENT_EXTRA_GA_SCREEN_NAME = "GA_SCREEN_NAME";
    /**
     * Custom result code rather than RESULT_OK, so callers must compare against this value.
     */
    public static final int ACTIVITY_RESULT_CODE_DATE_SELECTED = 1001;

    private String screenName;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Every item is consumed by returning true; only the home arrow acts, by behaving like
        // back.
        super.onOptionsItemSelected(item);

        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
        }

        return true;
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();

        overridePendingTransition(R.anim.slide_in_left_no_fade, R.anim.slide_out_right_no_fade);

    }

    /**
     * Overridden so the slide transition also plays when a date selection finishes the screen, not
     * only on back.
     */
    @Override
    public void finish() {

        super.finish();

        overridePendingTransition(R.anim.slide_in_left_no_fade, R.anim.slide_out_right_no_fade);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_date_picker);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        String title = "";
        // Both dates default to now when their extras are absent, which makes today the earliest
        // selectable day.
        Date selectedDate = new Date();
        Date startDate = new Date();

        Intent intent = getIntent();

        if (intent.hasExtra("TITLE")) {
            title = intent.getStringExtra("TITLE");
        }

        if (intent.hasExtra(INTENT_EXTRA_SELECTED_DATE)) {
            selectedDate = new Date(intent.getLongExtra(INTENT_EXTRA_SELECTED_DATE, new Date().getTime()));
        }

        if (intent.hasExtra(INTENT_EXTRA_START_DATE)) {
            startDate = new Date(intent.getLongExtra(INTENT_EXTRA_START_DATE, new Date().getTime()));
        }

        if (intent.hasExtra(INTENT_EXTRA_GA_SCREEN_NAME)) {
            screenName = intent.getStringExtra(INTENT_EXTRA_GA_SCREEN_NAME);
        }

        UIUtils.configureActionBar(this, title);

        initialiseCalendarView(selectedDate, startDate);
    }

    @Override
    protected void onResume() {

        super.onResume();

        // Tracking runs on each resume, but only when the caller supplied a screen name.
        if (!TextUtils.isEmpty(screenName)) {
            trackScreen(screenName);
        }
    }

    private void initialiseCalendarView(Date selectedDate, Date startDate) {

        CalendarPickerView calendarView = findViewById(R.id.date_picker_activity_calendar_picker_view);

        Date minimumStartDate = new Date();

        Calendar maximumEndDate = Calendar.getInstance();
        // The upper bound is three years from the current time, whatever startDate is.
        maximumEndDate.add(Calendar.YEAR, 3);

        // A selected date earlier than the start would fall outside the calendar range, so it is
        // clamped; for example, a selection five days before the start opens on the start day
        // itself.
        if (selectedDate.before(startDate)) {
            selectedDate = startDate;
        }

        calendarView.init(startDate, maximumEndDate.getTime())
                .withSelectedDate(selectedDate);

        calendarView.setOnDateSelectedListener(new CalendarPickerView.OnDateSelectedListener() {
            @Override
            public void onDateSelected(Date date) {

                Intent resultIntent = new Intent();
                resultIntent.putExtra(INTENT_EXTRA_SELECTED_DATE, date.getTime());

                // Finishing right away means a single tap completes the whole interaction.
                DatePickerActivity.this.setResult(ACTIVITY_RESULT_CODE_DATE_SELECTED, resultIntent);

                DatePickerActivity.this.finish();
            }

            @Override
            public void onDateUnselected(Date date) {
            }
        });
    }
}
