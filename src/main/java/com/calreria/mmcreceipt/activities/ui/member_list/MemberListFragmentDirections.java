/*
 * Holds two navigation actions with no arguments that leave the member list, one to the upload
 * view and one to the invite-members screen. Each wraps a fixed action resource id.
 */
package com.calreria.mmcreceipt.activities.ui.member_list;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.calreria.mmcreceipt.R;

public class MemberListFragmentDirections {
  private MemberListFragmentDirections() {
  }

  @NonNull
  public static NavDirections actionNavMemberListToNavViewUpload() {
    return new ActionOnlyNavDirections(R.id.action_nav_member_list_to_nav_view_upload);
  }

  @NonNull
  public static NavDirections actionNavMemberListToNavInviteMembers() {
    return new ActionOnlyNavDirections(R.id.action_nav_member_list_to_nav_invite_members);
  }
}
