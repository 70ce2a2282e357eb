/*
 * Provides two navigation actions with no arguments that leave the receipt detail screen, one to
 * the upload view and one to account settings. Each wraps a fixed action resource id.
 */
package com.calreria.mmcreceipt.activities.ui.receipt_detail;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.calreria.mmcreceipt.R;

public class ReceiptDetailFragmentDirections {
  private ReceiptDetailFragmentDirections() {
  }

  @NonNull
  public static NavDirections actionNavReceiptDetailToNavViewUpload() {
    return new ActionOnlyNavDirections(R.id.action_nav_receipt_detail_to_nav_view_upload);
  }

  @NonNull
  public static NavDirections actionNavReceiptDetailToNavAccountSetting() {
    return new ActionOnlyNavDirections(R.id.action_nav_receipt_detail_to_nav_account_setting);
  }
}
