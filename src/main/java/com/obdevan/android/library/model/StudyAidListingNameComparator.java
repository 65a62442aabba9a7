/*
 * Sorts listings by title through getName, using case-sensitive String.compareTo.
 */
package com.obdevan.android.library.model;

import java.util.Comparator;

public class StudyAidListingNameComparator implements Comparator<StudyAidListing> {
	
	public StudyAidListingNameComparator() {
	}
	
	@Override
	public int compare(StudyAidListing o1, StudyAidListing o2) {
		return o1.getName().compareTo(o2.getName());
	}
}
