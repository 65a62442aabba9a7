/*
 * Callback given the Group whose detail screen should be launched.
 */
package com.valrevex.android.groups;

import com.obdevan.android.library.model.groups.Group;

public interface GroupMembershipClickListener {

    void onLaunchGroupDetailActivity(Group group);

}
