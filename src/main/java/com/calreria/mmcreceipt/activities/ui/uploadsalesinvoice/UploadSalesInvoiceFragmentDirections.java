/*
 * Builds the navigation request that moves from the upload screen to the receipt detail screen,
 * carrying one optional string argument, dynamicTitle. A caller gets the action from the static
 * factory, may set the title, and passes it to a navigation controller, which reads getActionId
 * and getArguments. When no title was set, the bundle carries "Receipt Details".
 */
package com.calreria.mmcreceipt.activities.ui.uploadsalesinvoice;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import com.calreria.mmcreceipt.R;

import java.util.HashMap;

public class UploadSalesInvoiceFragmentDirections {
  private UploadSalesInvoiceFragmentDirections() {
  }

  @NonNull
  public static ActionNavViewUploadToNavReceiptDetail3 actionNavViewUploadToNavReceiptDetail3() {
    return new ActionNavViewUploadToNavReceiptDetail3();
  }

  public static class ActionNavViewUploadToNavReceiptDetail3 implements NavDirections {
    /**
     * Holds only values set explicitly; a missing key means the default is used when the bundle is
     * built.
     */
    private final HashMap arguments = new HashMap();

    private ActionNavViewUploadToNavReceiptDetail3() {
    }

    @NonNull
    public ActionNavViewUploadToNavReceiptDetail3 setDynamicTitle(@NonNull String dynamicTitle) {
      // Rejects null at run time as well, since the annotation alone does not stop a caller from
      // passing null.
      if (dynamicTitle == null) {
        throw new IllegalArgumentException("Argument \"dynamicTitle\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("dynamicTitle", dynamicTitle);
      return this;
    }

    @Override
    @NonNull
    public Bundle getArguments() {
      Bundle __result = new Bundle();
      if (arguments.containsKey("dynamicTitle")) {
        String dynamicTitle = (String) arguments.get("dynamicTitle");
        __result.putString("dynamicTitle", dynamicTitle);
      }
      else {
        __result.putString("dynamicTitle", "Receipt Details");
      }
      return __result;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public String getDynamicTitle() {
      return (String) arguments.get("dynamicTitle");
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionNavViewUploadToNavReceiptDetail3 that = (ActionNavViewUploadToNavReceiptDetail3) object;
      // A title that was set explicitly and an unset one count as different, even when the set
      // title equals the default text.
      if (arguments.containsKey("dynamicTitle") != that.arguments.containsKey("dynamicTitle")) {
        return false;
      }
      if (getDynamicTitle() != null ? !getDynamicTitle().equals(that.getDynamicTitle()) : that.getDynamicTitle() != null) {
        return false;
      }
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      int result = 1;
      // For title "A" (hash 65) this gives 31 + 65 = 96, then 31 × 96 plus the action id.
      result = 31 * result + (getDynamicTitle() != null ? getDynamicTitle().hashCode() : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    @NonNull
    public String toString() {
      return "ActionNavViewUploadToNavReceiptDetail3(actionId=" + getActionId() + "){"
          + "dynamicTitle=" + getDynamicTitle()
          + "}";
    }

    @Override
    public int getActionId() {
      return R.id.action_nav_view_upload_to_nav_receipt_detail3;
    }
  }
}
