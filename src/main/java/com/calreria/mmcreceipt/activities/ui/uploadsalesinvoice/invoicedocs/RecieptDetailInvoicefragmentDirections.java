/*
 * Supplies two navigation actions from the receipt detail screen, one back to the upload view and
 * one to account settings. Each wraps only its action id, so no bundle values travel with it.
 */
package com.calreria.mmcreceipt.activities.ui.uploadsalesinvoice.invoicedocs;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.calreria.mmcreceipt.R;

public class RecieptDetailInvoicefragmentDirections {
  private RecieptDetailInvoicefragmentDirections() {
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
