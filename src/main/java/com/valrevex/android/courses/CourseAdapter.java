/*
 * Turns a flat list of Course items into two kinds of rows, chosen per item by whether it has a
 * header title. Rows are built in code in onCreateViewHolder, and each holder keeps direct
 * references to its views. onBindViewHolder fills a row and attaches its listeners. Taps go to
 * CourseFragment.onCourseClicked. The unenroll popup reports the row's current position to
 * onUnenrollClicked, and the fragment can then call removeItem with it.
 */
package com.valrevex.android.courses;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valrevex.android.R;
import com.obdevan.android.library.model.courses.Course;

import java.util.ArrayList;

/**
 * Rows of a course list: section headers (a Course holding only a header title) and courses with
 * their author and progress. A tap opens the course; with unenrolling allowed, a long press on a
 * started course offers to unenroll. No row layout exists, so the rows are built in code.
 */
public class CourseAdapter extends RecyclerView.Adapter<CourseAdapter.CourseViewHolder> {

    /**
     * View types returned by getItemViewType; MENU_ITEM_UNENROLL is the id of the only item in the
     * long-press popup.
     */
    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_COURSE = 1;
    private static final int MENU_ITEM_UNENROLL = 1;

    private Context context;
    private CourseFragment courseFragment;
    /**
     * The caller's own list object: removeItem changes it in place, and udpdateList swaps in
     * another. A null list counts as empty in getItemCount.
     */
    private ArrayList<Course> courses;
    /**
     * When false, no row gets a long-press menu, whatever its progress.
     */
    private boolean unenrollEnabled;

    public CourseAdapter(Context context, CourseFragment courseFragment, ArrayList<Course> courses, boolean unenrollEnabled) {
        this.context = context;
        this.courseFragment = courseFragment;
        this.courses = courses;
        this.unenrollEnabled = unenrollEnabled;
    }

    public void udpdateList(ArrayList<Course> courses) {
        this.courses = courses;
        notifyDataSetChanged();
    }

    public Course getItem(int position) {
        return courses.get(position);
    }

    public void removeItem(int position) {
        // Out-of-range positions are ignored, including -1, which getAdapterPosition returns for a
        // row no longer in the list.
        if (position >= 0 && position < courses.size()) {
            courses.remove(position);
            // Rebinds every row, so the positions read later by the popup reflect the removal.
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return courses == null ? 0 : courses.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Any non-null header title, even an empty one, makes the row a header.
        return courses.get(position).getHeaderTitle() != null ? VIEW_TYPE_HEADER : VIEW_TYPE_COURSE;
    }

    @Override
    public CourseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Padding is given in dp and converted to pixels, for example 16dp at density 2 is 32px.
        int padding = dp(16);
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.VERTICAL);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        row.setPadding(padding, dp(12), padding, dp(12));

        TextView titleTextView = new TextView(context);
        // Header rows use 14sp bold titles, course rows 18sp.
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, viewType == VIEW_TYPE_HEADER ? 14 : 18);
        row.addView(titleTextView);

        // Header rows get no author view or progress bar, and onBindViewHolder returns before
        // touching them for headers.
        TextView authorTextView = null;
        ProgressBar progressBar = null;
        if (viewType == VIEW_TYPE_HEADER) {
            titleTextView.setTypeface(Typeface.DEFAULT_BOLD);
            titleTextView.setTextColor(context.getResources().getColor(R.color.app_primary));
        } else {
            titleTextView.setTextColor(context.getResources().getColor(R.color.grey_black));
            authorTextView = new TextView(context);
            authorTextView.setTextColor(context.getResources().getColor(R.color.grey_darker));
            row.addView(authorTextView);
            progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
            // A maximum of 100 makes the bar a percentage of the course's progress fraction.
            progressBar.setMax(100);
            row.addView(progressBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return new CourseViewHolder(row, titleTextView, authorTextView, progressBar);
    }

    @Override
    public void onBindViewHolder(final CourseViewHolder holder, int position) {
        final Course course = courses.get(position);

        if (course.getHeaderTitle() != null) {
            holder.titleTextView.setText(course.getHeaderTitle());
            // Headers take no taps or long presses.
            holder.itemView.setOnClickListener(null);
            holder.itemView.setOnLongClickListener(null);
            return;
        }

        holder.titleTextView.setText(course.getTitle());
        holder.authorTextView.setText(context.getString(R.string.by) + " " + course.getAuthorName());
        // Progress is a fraction: 1 is a completed course.
        double progress = Double.isNaN(course.getProgress()) ? 0 : course.getProgress();
        // A progress of 0.375 gives 37.5, rounded to 38; NaN was turned into 0 above.
        holder.progressBar.setProgress((int) Math.round(progress * 100));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                courseFragment.onCourseClicked(course);
            }
        });

        // Only started courses (progress above 0) offer unenroll, so a course at 0 or with NaN
        // progress has no menu.
        if (unenrollEnabled && progress > 0) {
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    PopupMenu popupMenu = new PopupMenu(context, v);
                    popupMenu.getMenu().add(Menu.NONE, MENU_ITEM_UNENROLL, Menu.NONE, "Unenroll");
                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // The position is read when the menu item is clicked rather than at
                            // bind time, so it reflects rows removed since the bind.
                            courseFragment.onUnenrollClicked(course, holder.getAdapterPosition());
                            return true;
                        }
                    });
                    popupMenu.show();
                    return true;
                }
            });
        } else {
            // Holders are reused across rows, so a listener left from a started course has to be
            // cleared here.
            holder.itemView.setOnLongClickListener(null);
        }
    }

    private int dp(int value) {
        // applyDimension returns a float and the cast truncates, for example 12dp at density 1.5
        // is 18px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }

    /**
     * Holds the views built in code; authorTextView and progressBar are null in header holders.
     */
    static class CourseViewHolder extends RecyclerView.ViewHolder {
        final TextView titleTextView;
        final TextView authorTextView;
        final ProgressBar progressBar;

        CourseViewHolder(View itemView, TextView titleTextView, TextView authorTextView, ProgressBar progressBar) {
            super(itemView);
            this.titleTextView = titleTextView;
            this.authorTextView = authorTextView;
            this.progressBar = progressBar;
        }
    }
}
