/*
 * Provides two navigation actions with no arguments that leave the invite-client screen, one to
 * the client fragment and one to pending invitations. Each wraps a fixed action resource id for a
 * NavController.
 */
package com.calreria.mmcreceipt.activities.ui.invite_client;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.calreria.mmcreceipt.R;

public class InviteClientFragmentDirections {
  private InviteClientFragmentDirections() {
  }

  @NonNull
  public static NavDirections actionNavInviteClientToNavFragClient() {
    return new ActionOnlyNavDirections(R.id.action_nav_invite_client_to_nav_frag_client);
  }

  @NonNull
  public static NavDirections actionNavInviteClientToNavPendingInvitation() {
    return new ActionOnlyNavDirections(R.id.action_nav_invite_client_to_nav_pending_invitation);
  }
}
