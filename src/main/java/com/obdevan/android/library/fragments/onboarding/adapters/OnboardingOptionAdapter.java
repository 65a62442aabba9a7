/*
 * Generic list adapter over a list of onboarding options. getView inflates a row from
 * getLayoutResourceId and passes it, with the item at that position, to populateRow, which
 * subclasses extend to bind more fields. A null list is treated as empty.
 */
package com.obdevan.android.library.fragments.onboarding.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdevan.android.library.R;
import com.obdevan.android.library.model.onboarding.OnboardingOption;

import java.util.ArrayList;
import java.util.Date;

public abstract class OnboardingOptionAdapter<TOnboardingOption extends OnboardingOption> extends BaseAdapter {

    private Context context;
    private ArrayList<TOnboardingOption> options;

    public OnboardingOptionAdapter(Context context, ArrayList<TOnboardingOption> option) {
        this.context = context;
        this.options = option;
    }

        @Override
    public int getCount() {
        // A null list counts as zero rows.
        return options != null ? options.size() : 0;
            }

    @Override
    public TOnboardingOption getItem(int position) {
        return options != null ? options.get(position) : null;
    }

    @Override
    public long getItemId(int i) {
        // Returns the current time in milliseconds, so the id reported for a position changes
        // between calls and has no link to the option itself.
        return new Date().getTime();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // A fresh row is inflated on every call and convertView is not reused, so populateRow
        // always starts from the layout's default state.
        View row = inflater.inflate(getLayoutResourceId(), null);
        TOnboardingOption option = getItem(position);
        populateRow(row, option);
        return row;
    }

    protected Context getContext() {
        return context;
    }

    protected int getLayoutResourceId() {
        return R.layout.list_item_onboarding_option;
    }

    /**
     * Subclasses that override this should call super so the name text is still filled.
     */
    protected void populateRow(View row, TOnboardingOption option) {
        TextView nameTextView = (TextView)row.findViewById(R.id.onboarding_option_list_item_text_view);
        nameTextView.setText(option.getName());
            }
        }
