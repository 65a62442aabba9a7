/*
 * Holds a single group membership result in public fields with no parsing code of its own.
 */
package com.obdevan.android.library.model.response.groups;

import com.obdevan.android.library.model.groups.GroupMembership;

public class GetSingleGroupMembershipResponse {

    public boolean success;
    public String status;
    public GroupMembership group_membership;

}
