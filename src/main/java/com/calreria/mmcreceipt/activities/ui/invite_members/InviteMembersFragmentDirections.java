/*
 * Offers one navigation action with no arguments from the invite-members screen to the member
 * list, wrapping its action resource id for a NavController.
 */
package com.calreria.mmcreceipt.activities.ui.invite_members;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.calreria.mmcreceipt.R;

public class InviteMembersFragmentDirections {
  private InviteMembersFragmentDirections() {
  }

  @NonNull
  public static NavDirections actionNavInviteMembersToNavMemberList() {
    return new ActionOnlyNavDirections(R.id.action_nav_invite_members_to_nav_member_list);
  }
}
