/*
 * Gives one navigation action with no arguments from pending invitations back to the invite-client
 * screen, wrapping its action resource id for use with a NavController.
 */
package com.calreria.mmcreceipt.activities.ui.pending_invitation;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.calreria.mmcreceipt.R;

public class PendingInvitationFragmentDirections {
  private PendingInvitationFragmentDirections() {
  }

  @NonNull
  public static NavDirections actionNavPendingInvitationToNavInviteClient() {
    return new ActionOnlyNavDirections(R.id.action_nav_pending_invitation_to_nav_invite_client);
  }
}
