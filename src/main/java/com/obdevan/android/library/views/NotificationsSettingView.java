/*
 * A settings row with a title, a description and a checkbox. Clicking the row layout flips its
 * boolean value and reports the new value to an optional listener. The value field holds the
 * state: setChecked copies it to the checkbox, and title, description and value are saved to a
 * Bundle and restored through the setters. setEnabled passes the flag to each child view.
 */
package com.obdevan.android.library.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdevan.android.library.R;

public class NotificationsSettingView extends LinearLayout implements
		View.OnClickListener {

	TextView tvTitle;
	TextView tvDescription;
	CheckBox cbSetting;
	LinearLayout layout_2;
	String title;
	String description;
	boolean value;
	private OnSettingChangedListener listener;

	public NotificationsSettingView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public NotificationsSettingView(Context context) {
		this(context, null);
	}

	public NotificationsSettingView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.view_notifications_setting, this, true);

		tvTitle = (TextView) findViewById(R.id.tv_subject);
		tvDescription = (TextView) findViewById(R.id.tv_description);
		cbSetting = (CheckBox) findViewById(R.id.cb_setting);
		layout_2 = (LinearLayout) findViewById(R.id.notifications_settings_layout);
		// Clicks on this inner layout, not on the whole view, drive onClick.
		layout_2.setOnClickListener(this);

		if (attrs != null) {
			// Attribute initialization
			TypedArray a = getContext().obtainStyledAttributes(attrs,
					R.styleable.NotificationsSettingView, 0, 0);
			// When absent, checked defaults to false, and title and description come back as null.
			setChecked(a
					.getBoolean(R.styleable.NotificationsSettingView_checked,
							false));
			setTitle(a.getString(R.styleable.NotificationsSettingView_title));
			setDescription(a
					.getString(R.styleable.NotificationsSettingView_description));
			a.recycle();
		}
	}

	public void setDescription(String description) {
		this.description = description;
		tvDescription.setText(this.description);
	}

	public String getDescription() {
		return description;
	}

	public void setTitle(String title) {
		this.title = title;
		tvTitle.setText(this.title);
	}

	public String getTitle() {
		return title;
	}

	public void setChecked(boolean value) {
		this.value = value;
		cbSetting.setChecked(this.value);
	}

	public boolean isChecked() {
		return this.value;
	}

	public OnSettingChangedListener getOnSettingChangedListener() {
		return this.listener;
	}

	public void setOnSettingChangedListener(OnSettingChangedListener listener) {
		this.listener = listener;
	}

	/**
	 * Because super is not called, only the four child views change their enabled state, and this
	 * view's own enabled flag is left as it was.
	 */
	@Override
	public void setEnabled(boolean value) {
		tvTitle.setEnabled(value);
		tvDescription.setEnabled(value);
		cbSetting.setEnabled(value);
		layout_2.setEnabled(value);
	}

	@Override
	public Parcelable onSaveInstanceState() {
		Bundle bundle = new Bundle();
		bundle.putParcelable(SUPERSTATE, super.onSaveInstanceState());
		bundle.putString(TITLE, getTitle());
		bundle.putString(DESCRIPTION, getDescription());
		bundle.putBoolean(VALUE, isChecked());
		return bundle;
	}

	@Override
	public void onRestoreInstanceState(Parcelable state) {
		// This expects the Bundle built by onSaveInstanceState; any other Parcelable type would
		// throw ClassCastException on this cast.
		Bundle bundle = (Bundle) state;
		super.onRestoreInstanceState(bundle.getParcelable(SUPERSTATE));
		setTitle(bundle.getString(TITLE));
		setDescription(bundle.getString(DESCRIPTION));
		setChecked(bundle.getBoolean(VALUE));
	}

	@Override
	public void onClick(View v) {
		// The stored value is flipped first, and both calls that follow apply that same value to
		// the checkbox. For example, false becomes true, the checkbox is checked, and the listener
		// receives true.
		this.value = !this.value;
		cbSetting.setChecked(this.value);
		setChecked(this.value);

		// With no listener set, the toggle still happens but nothing is notified.
		if (this.listener != null) {
			this.listener.onSettingChange(this.value);
		}
	}

	private static final String SUPERSTATE = "superState";
	private static final String TITLE = "title";
	private static final String VALUE = "value";
	private static final String DESCRIPTION = "description";

	/**
	 * This receives the value after a click only; setChecked and state restore do not fire it.
	 */
	public interface OnSettingChangedListener {
		public void onSettingChange(boolean value);
	}

}
