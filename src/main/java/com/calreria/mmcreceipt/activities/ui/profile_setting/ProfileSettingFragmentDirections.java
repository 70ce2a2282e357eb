/*
 * Supplies one navigation action with no arguments from profile settings to the upload view,
 * wrapping a fixed action resource id for a NavController.
 */
package com.calreria.mmcreceipt.activities.ui.profile_setting;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.calreria.mmcreceipt.R;

public class ProfileSettingFragmentDirections {
  private ProfileSettingFragmentDirections() {
  }

  @NonNull
  public static NavDirections actionNavProfileSettingToNavViewUpload() {
    return new ActionOnlyNavDirections(R.id.action_nav_profile_setting_to_nav_view_upload);
  }
}
