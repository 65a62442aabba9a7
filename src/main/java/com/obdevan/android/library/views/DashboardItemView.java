/*
 * A dashboard tile that inflates its own layout and shows an icon, a label and a count badge, with
 * the badge shown only for a positive count. The label and icon can come from XML attributes. All
 * three values are saved into a Bundle and restored through the same setters, so the child views
 * are refreshed too.
 */
package com.obdevan.android.library.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdevan.android.library.R;

public class DashboardItemView extends LinearLayout {

	public DashboardItemView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DashboardItemView(Context context) {
		this(context, null);
	}

	public DashboardItemView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		LayoutInflater inflater = LayoutInflater.from(context);
		// attachToRoot is true, so the children sit directly under this view, which the
		// findViewById lookups below rely on.
		inflater.inflate(R.layout.view_dashboard_item, this, true);

		itemCountLayout = (FrameLayout) findViewById(R.id.dashboard_item_count_layout);
		itemCountTextView = (TextView) findViewById(R.id.dashboard_item_count_text_view);
		labelTextView = (TextView) findViewById(R.id.dashboard_item_text_view);
		iconIamgeView = (ImageView) findViewById(R.id.dashboard_item_icon_view);
		
		// attrs is null when the one-argument constructor is used, and then the label and icon
		// stay unset until their setters are called.
		if (attrs != null) {
			// Attribute initialization
			TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.DashboardItemView, 0, 0);
			setLabel(a.getString(R.styleable.DashboardItemView_label));
			// If the attribute is absent, the resource id defaults to 0.
			setIconResId(a.getResourceId(R.styleable.DashboardItemView_iconResId, 0));
			a.recycle();
		}
		// This hides the badge at start, because 0 takes the GONE branch.
		setCount(0);
	}

	public void setIconResId(int iconResId) {
		this.iconResId = iconResId;
		iconIamgeView.setImageResource(iconResId);
	}

	public int getIconResId() {
		return iconResId;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
		labelTextView.setText(label);
	}

	public void setCount(int count) {
		this.count = count;
		// Zero and negative counts both hide the badge: setCount(3) shows "3", while setCount(-1)
		// hides it, though the field still stores -1.
		if(count > 0)
		{
			itemCountTextView.setText(String.valueOf(count));
			itemCountLayout.setVisibility(View.VISIBLE);
		}
		else
		{	
			// The badge text is left as it was while hidden, and the next positive count
			// overwrites it.
			itemCountLayout.setVisibility(View.GONE);
		}
	}

	public int getCount() {
		return count;
	}

	@Override
	public Parcelable onSaveInstanceState() {
		Bundle bundle = new Bundle();
		bundle.putParcelable(SUPERSTATE, super.onSaveInstanceState());
		bundle.putString(LABEL, getLabel());
		bundle.putInt(COUNT, getCount());
		bundle.putInt(ICON, getIconResId());
		return bundle;
	}

	@Override
	public void onRestoreInstanceState(Parcelable state) {
		// This expects the Bundle built by onSaveInstanceState; any other Parcelable type would
		// throw ClassCastException on this cast.
		Bundle bundle = (Bundle) state;
		super.onRestoreInstanceState(bundle.getParcelable(SUPERSTATE));
		setLabel(bundle.getString(LABEL));
		setCount(bundle.getInt(COUNT));
		setIconResId(bundle.getInt(ICON));
	}

	/**
	 * These are the Bundle keys, and save and restore must use the same key for each value.
	 */
	private static final String SUPERSTATE = "superState";
	private static final String LABEL = "label";
	private static final String COUNT = "count";
	private static final String ICON = "icon";

	FrameLayout itemCountLayout;
	TextView itemCountTextView;
	TextView labelTextView;
	ImageView iconIamgeView;
	String label;
	int count;
	int iconResId;
}
