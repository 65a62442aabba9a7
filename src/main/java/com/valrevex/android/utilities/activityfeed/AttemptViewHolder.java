/*
 * Attempt-specific half of BaseAttemptViewHolder. The attempted resource is the attempt's own
 * resource. The description line combines that resource's type label with the attempt's score as a
 * whole percentage.
 */
package com.valrevex.android.utilities.activityfeed;

import android.content.Context;
import android.view.View;

import com.valrevex.android.R;
import com.obdevan.android.library.model.StudyAidListing;
import com.obdevan.android.library.model.activityfeed.AttachedResource;
import com.obdevan.android.library.model.activityfeed.AttemptStatusUpdate;

public class AttemptViewHolder extends BaseAttemptViewHolder<AttemptStatusUpdate> {

    public AttemptViewHolder(View v) {
        super(v);
    }

    @Override protected AttachedResource getAttemptedResource(AttemptStatusUpdate statusItem) {
        return statusItem.getAttempt().getResource();
    }

    @Override protected String getDescriptionText(Context context, AttemptStatusUpdate statusItem) {
        String descriptionText;

        String descriptionFormat =
                context.getString(R.string.status_update_attempted_resource_label_format);

        // The (int) cast drops any fraction of the percentage, so 66.67 becomes 66.
        int scorePercentage = (int) ((statusItem.getAttempt().getTotalScore()
                / statusItem.getAttempt().getTotalPossible()) * 100d);

        // The format string must take the type label first and the percentage second, in that
        // order.
        descriptionText = String.format(descriptionFormat,
                StudyAidListing.getTypeString(context, statusItem
                        .getAttempt().getResource().getType()),
                scorePercentage);

        return descriptionText;
    }
}
