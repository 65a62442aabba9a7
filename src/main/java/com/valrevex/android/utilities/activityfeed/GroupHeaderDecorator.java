/*
 * Rebuilds a status header inside a FlowLayout, one TextView per word, so the header wraps word by
 * word. It clears the container and adds the caller's profile name view, which opens the user.
 * When a group is present and shouldShowGroupName is true, it adds the caller's in-the-group view.
 * It then adds each word of the group name, which opens the group and is styled like the profile
 * name. Any description words follow in grey and are not clickable.
 */
package com.valrevex.android.utilities.activityfeed;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.valrevex.android.R;
import com.obdevan.android.library.model.activityfeed.User;
import com.obdevan.android.library.model.groups.Group;
import com.obdevan.android.library.utilities.PlatformHelper;

import org.apmem.tools.layouts.FlowLayout;

/**
 * Helper for group header formatting.
 */
public class GroupHeaderDecorator {
    public static void decorate(final Context context,
            final User user,
            final Group group,
            FlowLayout headerTextContainer,
            TextView profileNameTextView,
            TextView inTheGroupTextView,
            final StatusUpdateClickListener listener,
            boolean shouldShowGroupName,
            String description) {
        // One listener instance each for the user and the group is shared by every view it is set
        // on.
        View.OnClickListener userClickListener = new View.OnClickListener() {
            @Override public void onClick(View v) {
                listener.onUserClicked(user.getProfileId());
            }
        };

        View.OnClickListener groupClickListener = new View.OnClickListener() {
            @Override public void onClick(View v) {
                listener.onGroupClicked(group);
            }
        };

        // remove any previously added views
        headerTextContainer.removeAllViews();

        // The two caller-owned views are re-added on every call. Clearing the container first
        // matters, because adding a view that already has a parent throws.
        headerTextContainer.addView(profileNameTextView);
        profileNameTextView.setText(user.getDisplayName());
        profileNameTextView.setOnClickListener(userClickListener);

        // A null group skips the group name even when shouldShowGroupName is true.
        if (group != null && shouldShowGroupName) {
            headerTextContainer.addView(inTheGroupTextView);

            // Splitting on single spaces turns "Maths Club" into "Maths " and "Club ". Each word,
            // including the last, gets a trailing space. Two spaces in a row give an empty word
            // whose view shows only a space.
            String[] groupName = group.getName().split(" ");

            for (int i = 0; i < groupName.length; ++i) {
                TextView wordTextView = new TextView(context);
                wordTextView.setText(groupName[i] + " ");
                wordTextView.setOnClickListener(groupClickListener);

                wordTextView.setTextColor(profileNameTextView.getCurrentTextColor());
                // Pixel units are used because getTextSize returns pixels; passing that value as
                // sp would scale it a second time.
                wordTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, profileNameTextView.getTextSize());
                wordTextView.setTypeface(profileNameTextView.getTypeface());
                // setBackground exists from API 16; earlier devices fall back to
                // setBackgroundDrawable with the same selector.
                if (PlatformHelper.isJellyBeanOrAbove()) {
                    wordTextView.setBackground(
                            context.getResources().getDrawable(R.drawable.selector_resource));
                } else {
                    wordTextView.setBackgroundDrawable(
                            context.getResources().getDrawable(R.drawable.selector_resource));
                }

                headerTextContainer.addView(wordTextView);
            }
        }

        // TextUtils.isEmpty treats both null and "" as empty, so neither adds any description
        // views.
        if(!TextUtils.isEmpty(description)) {
            String[] words = description.split(" ");
            for (int i = 0; i < words.length; ++i) {
                // When the group name is shown, its last word already ends with a space. Otherwise
                // the first description word gets a leading space to separate it from the profile
                // name.
                if(i==0 && !shouldShowGroupName) {
                    words[i] = " " + words[i];
                }
                TextView wordTextView = new TextView(context);
                // Every word but the last gets a trailing space, so "posted a quiz" becomes
                // "posted ", "a " and "quiz".
                wordTextView.setText(words[i] + (i < words.length - 1? " " : ""));
                wordTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, profileNameTextView.getTextSize());
                // The colour is fixed grey rather than copied from the profile name, and no click
                // listener is set.
                wordTextView.setTextColor(context.getResources().getColor(R.color.grey_black));
                headerTextContainer.addView(wordTextView);
            }
        }
    }
}
