/*
 * Builds the navigation action from this screen to the receipt detail destination, which carries
 * one optional string argument, the title. A caller gets a new action from the static factory, may
 * call setDynamicTitle, and then hands the action to a NavController, which reads getActionId and
 * getArguments. The title stays in a private map until getArguments copies it into a new Bundle.
 * When no title was set, getArguments puts a default title in the Bundle instead.
 */
package com.calreria.mmcreceipt.activities.ui.home_tab;

import android.os.Bundle;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import com.calreria.mmcreceipt.R;

import java.util.HashMap;

public class HomeFragmentDirections {
  private HomeFragmentDirections() {
  }

  @NonNull
  public static ActionNavViewUploadToNavReceiptDetail2 actionNavViewUploadToNavReceiptDetail2() {
    return new ActionNavViewUploadToNavReceiptDetail2();
  }

  public static class ActionNavViewUploadToNavReceiptDetail2 implements NavDirections {
    /**
     * Holds only the arguments the caller set. A missing key is how getArguments knows to fall
     * back to the default title.
     */
    private final HashMap arguments = new HashMap();

    private ActionNavViewUploadToNavReceiptDetail2() {
    }

    @NonNull
    public ActionNavViewUploadToNavReceiptDetail2 setDynamicTitle(@NonNull String dynamicTitle) {
      // The annotation does not block null at run time, so a null is rejected here and never
      // reaches the Bundle.
      if (dynamicTitle == null) {
        throw new IllegalArgumentException("Argument \"dynamicTitle\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("dynamicTitle", dynamicTitle);
      return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle getArguments() {
      Bundle __result = new Bundle();
      if (arguments.containsKey("dynamicTitle")) {
        String dynamicTitle = (String) arguments.get("dynamicTitle");
        __result.putString("dynamicTitle", dynamicTitle);
      } else {
        // An unset title becomes "Receipt Details", so both branches put a title into the Bundle.
        __result.putString("dynamicTitle", "Receipt Details");
      }
      return __result;
    }

    @Override
    @IdRes
    public int getActionId() {
      return R.id.action_nav_view_upload_to_nav_receipt_detail2;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public String getDynamicTitle() {
      // Returns null until setDynamicTitle has been called, because the default is applied only in
      // getArguments.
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
      ActionNavViewUploadToNavReceiptDetail2 that = (ActionNavViewUploadToNavReceiptDetail2) object;
      // An action with the title set never equals one without it, even if the set value is the
      // default text.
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
      // Combines the title hash and the action id with the usual 31 multiplier, the same fields
      // that equals compares.
      result = 31 * result + (getDynamicTitle() != null ? getDynamicTitle().hashCode() : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionNavViewUploadToNavReceiptDetail2(actionId=" + getActionId() + "){"
          + "dynamicTitle=" + getDynamicTitle()
          + "}";
    }
  }
}
