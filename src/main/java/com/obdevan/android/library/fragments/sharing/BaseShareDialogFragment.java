/*
 * Shows a dialog listing share options that a subclass supplies. Picking one starts that option's
 * intent, lets the subclass react, then closes the dialog. onCreateView builds the base dialog
 * view, loads the options from the fragment arguments and only then wires up the list, so
 * getShareOptions runs before any adapter exists.
 */
package com.obdevan.android.library.fragments.sharing;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obdevan.android.library.R;
import com.obdevan.android.library.fragments.BaseDialogFragment;
import com.obdevan.android.library.model.ShareOption;
import com.obdevan.android.library.utilities.PackageAdapter;

import java.util.List;

public abstract class BaseShareDialogFragment extends BaseDialogFragment {
	
	private ListView packagesListView;
	private List<ShareOption> shareOptions;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View dialog = super.onCreateView(inflater, container, savedInstanceState);
		// Options must be loaded before populateFragment, which reads this field. A null or empty
		// list leaves the list view with no adapter, so the dialog offers no choices.
		this.shareOptions = getShareOptions(getArguments());
		this.packagesListView = (ListView) dialog.findViewById(R.id.custom_list);
		populateFragment();
		
		return dialog;
	}

	@Override
	protected int getTitleResourceId() {
		return R.string.share;
	}

	@Override
	protected int getLayoutResourceId() {
		return R.layout.dialog_list;
	}
	
	private void populateFragment() {
		
		if (shareOptions != null && shareOptions.size() > 0) {
			PackageAdapter adapter = new PackageAdapter(getActivity(), shareOptions);
			packagesListView.setAdapter(adapter);
			packagesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					
					// The position comes from the adapter built over this same list, so it indexes
					// the matching option.
					ShareOption selectedOption = shareOptions.get(position);
					startActivity(selectedOption.getIntent());
					// The subclass hook runs after the share activity is started and before the
					// dialog is dismissed.
					afterShareOptionSelected(selectedOption);
					dismiss();
				}
			});
		}
	}
	
	protected abstract List<ShareOption> getShareOptions(Bundle arguments);
	
	protected abstract void afterShareOptionSelected(ShareOption shareOption);

}
