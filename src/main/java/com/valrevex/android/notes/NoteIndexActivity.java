/*
 * Hosts the note page index by reading the page list passed in the launching intent under "PAGES"
 * and placing a NoteIndexFragment built from it in the content container, replacing any fragment
 * already there.
 */
package com.valrevex.android.notes;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.valrevex.android.R;
import com.valrevex.android.activities.BaseIndexActivity;
import com.obdevan.android.library.model.NotePage;

import java.util.ArrayList;

public class NoteIndexActivity extends BaseIndexActivity {
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// If the intent has no such extra, this is null and is passed on unchanged.
		ArrayList<NotePage> pages = getIntent().getParcelableArrayListExtra("PAGES");
		
		NoteIndexFragment indexFragment = NoteIndexFragment.newInstance(pages);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.content_fragment, indexFragment, NoteIndexFragment.class.getSimpleName());
		ft.commit();
	}


}
