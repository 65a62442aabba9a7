/*
 * Receives a suggestion row's join-request tap, with that row's group id.
 */
package com.valrevex.android.groups;

public interface GroupSuggestionClickListener {

    void requestToJoinClicked(int groupId);

}
