/*
 * Callback through which a liker list reports an add-friend tap for a profile id.
 */
package com.valrevex.android.activities.social.likes;

public interface AddFriendButtonClickListener {

    public void onAddFriendButtonClicked(int profileId);

}
