/*
 * Builds the navigation action from the bank statement upload screen to receipt detail, with an
 * optional title argument. A caller gets a new action from the static factory, may call
 * setDynamicTitle, and passes the action to a NavController. The NavController then reads the
 * action id and the argument Bundle. Until getArguments runs, the title lives only in a private
 * map. The Bundle gets "Receipt Details" when no title was set.
 */
package com.calreria.mmcreceipt.activities.ui.upload_bank_statement;

import android.os.Bundle;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import com.calreria.mmcreceipt.R;

import java.util.HashMap;

public class UploadBankStatementFragmentDirections {
  private UploadBankStatementFragmentDirections() {
  }

  @NonNull
  public static ActionNavViewUploadToNavReceiptDetail2 actionNavViewUploadToNavReceiptDetail2() {
    return new ActionNavViewUploadToNavReceiptDetail2();
  }

  public static class ActionNavViewUploadToNavReceiptDetail2 implements NavDirections {
    /**
     * Contains the key only after setDynamicTitle has run, which is how getArguments tells a set
     * title from an unset one.
     */
    private final HashMap arguments = new HashMap();

    private ActionNavViewUploadToNavReceiptDetail2() {
    }

    @NonNull
    public ActionNavViewUploadToNavReceiptDetail2 setDynamicTitle(@NonNull String dynamicTitle) {
      // Guards against null at run time, which the annotation alone does not prevent.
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
      // For example, with no setDynamicTitle call the Bundle holds "Receipt Details". After
      // setDynamicTitle("March") it holds "March".
      if (arguments.containsKey("dynamicTitle")) {
        String dynamicTitle = (String) arguments.get("dynamicTitle");
        __result.putString("dynamicTitle", dynamicTitle);
      } else {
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
      // Returns null when no title was set, because the default is applied only in getArguments.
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
      // An action with the title set never equals one without it, even when the set value matches
      // the default text.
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
      result = 31 * result + (getDynamicTitle() != null ? getDynamicTitle().hashCode() : 0);
      // Combines the title hash and the action id with the usual 31 multiplier. Instances that are
      // equal share both values, so their hashes agree with equals.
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
