/*
 * Callback the view-all button calls with the whole aggregated status update it belongs to.
 */
package com.valrevex.android.utilities.activityfeed.aggregated;

import com.obdevan.android.library.model.activityfeed.AggregatedStatusUpdate;

public interface ViewAllChildUpdatesClickListener {
    void onViewAllChildUpdatesClick(AggregatedStatusUpdate aggregatedStatusUpdate);
}
