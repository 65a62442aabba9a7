package com.obdevan.android.library.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;

import com.applidium.shutterbug.cache.LruCache;
import com.obdevan.android.library.utilities.cache.disk.image.DiskLruImageCache;

/**
 * This fragment is used to retain objects within the Activity across configuration changes
 * (such as screen orientation).
 */
public class RetainFragment extends Fragment {
	/**
	 * Tag used both to look up and to add the fragment, so only one instance is looked up per
	 * manager.
	 */
	public static final String TAG = "RetainFragment";
    public LruCache<String, Bitmap> mRetainedMemoryCache;
	public DiskLruImageCache mRetainedDiskCache;

	/**
	 * Empty constructor as per the Fragment docs
	 */
	public RetainFragment() {
		// Retain this fragment across configuration changes.
		setRetainInstance(true);
	}

	/**
	 * Find the retained fragment, or create and add a new one if none exists.
	 *
	 * @param fm The {@link FragmentManager} for interaction with fragments
	 * associated with this fragment's activity.
	 * @return the existing or newly created retained fragment
	 */
	public static RetainFragment findOrCreateRetainFragment(FragmentManager fm) {
		// Finds the retained instance that kept its caches across the configuration change.
		RetainFragment fragment = (RetainFragment) fm.findFragmentByTag(TAG);
		if (fragment == null) {
            // A new instance means any earlier caches are gone and must be rebuilt.
            Log.w(RetainFragment.class.getSimpleName(), "instantiating new fragment - therefore memory cache has been destroyed");
			fragment = new RetainFragment();
			// The commit is asynchronous, so a second lookup before it runs may not find this
			// fragment.
			fm.beginTransaction().add(fragment, TAG).commit();
		}
		return fragment;
	}

	// ----------------------------------------------------------------------------
	// Fragment overrides
	// ----------------------------------------------------------------------------

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Retain this fragment across configuration changes.
		setRetainInstance(true);
	}
}
