/*
 * Supplies a navigation action with no arguments that wraps one fixed action resource id, so a
 * NavController can move from account settings to the upload view.
 */
package com.calreria.mmcreceipt.activities.ui.createbill;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.calreria.mmcreceipt.R;

public class CreateBillDirections {
  private CreateBillDirections() {
  }

  @NonNull
  public static NavDirections actionNavAccountSettingToNavViewUpload() {
    return new ActionOnlyNavDirections(R.id.action_nav_account_setting_to_nav_view_upload);
  }
}
