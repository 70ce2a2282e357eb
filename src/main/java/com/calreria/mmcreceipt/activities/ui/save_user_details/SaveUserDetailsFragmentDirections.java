/*
 * Supplies one navigation action with no arguments from saving user details to the upload view,
 * wrapping its action resource id for a NavController.
 */
package com.calreria.mmcreceipt.activities.ui.save_user_details;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.calreria.mmcreceipt.R;

public class SaveUserDetailsFragmentDirections {
  private SaveUserDetailsFragmentDirections() {
  }

  @NonNull
  public static NavDirections actionNavSaveUserDetailToNavViewUpload() {
    return new ActionOnlyNavDirections(R.id.action_nav_save_user_detail_to_nav_view_upload);
  }
}
