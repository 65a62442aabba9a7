/*
 * An adapter that shows a list of Subjects by name in a chooser. Each row is inflated from the
 * given layout, which must contain the subject title and overflow views; the overflow button is
 * hidden because a chooser offers no row actions.
 */
package com.obdevan.android.library.utilities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdevan.android.library.R;
import com.obdevan.android.library.model.Subject;

import java.util.List;

public class SubjectChooserDialogAdapter extends BaseAdapter {
  private final Context context;
  private final List<Subject> items;
  private LayoutInflater inflater;
  private int layout;

  public SubjectChooserDialogAdapter(Context context, int layoutResourceId, List<Subject> items) {
    this.context = context;
    this.items = items;
    inflater = (LayoutInflater.from(context));
    layout = layoutResourceId;
  }

  @SuppressLint("ViewHolder") //Rows are inflated without a parent and without reusing convertView
  @Override
  public View getView(int position, View view, ViewGroup viewGroup) {
    Subject subject = items.get(position);
    // Inflating with a null parent ignores the row layout's own layout parameters.
    View itemView = inflater.inflate(layout, null);

    TextView title = (TextView) itemView.findViewById(R.id.subject_list_item_title_text_view);
    title.setText(subject.getName());

    //Hide overflow button
    ImageView overFlowImageView = (ImageView) itemView.findViewById(R.id.subject_list_item_overflow_image_view);
    overFlowImageView.setVisibility(View.GONE);

    return itemView;
  }

  @Override
  public int getCount() {
    // A null list counts as empty, but getItem and getView still read the list directly.
    return items != null ? items.size() : 0;
  }

  @Override
  public long getItemId(int position) {
    // The position doubles as the id, so ids are not stable if the list changes.
    return position;
  }

  @Override
  public Object getItem(int position) {
    return items.get(position);
  }
}
