/*
 * Carries the receipt detail screen's single argument, a title string that may not be null,
 * between a Bundle or SavedStateHandle and typed access. The receiving fragment calls fromBundle
 * or fromSavedStateHandle. Each copies the title into a private map, or stores the default
 * "Receipt Details" when the key is absent, so instances made this way always hold a title.
 * toBundle and toSavedStateHandle write the title back out. Builder creates a new instance or
 * copies an existing one and changes its title.
 */
package com.calreria.mmcreceipt.activities.ui.receipt_detail;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.lifecycle.SavedStateHandle;
import androidx.navigation.NavArgs;

import java.util.HashMap;

public class ReceiptDetailFragmentArgs implements NavArgs {
  /**
   * The static factories and Builder both write into this map, and every getter and serializer
   * reads from it.
   */
  private final HashMap arguments = new HashMap();

  private ReceiptDetailFragmentArgs() {
  }

  /**
   * Copies the entries of the Builder's map, so later Builder changes do not reach an instance
   * that is already built.
   */
  @SuppressWarnings("unchecked")
  private ReceiptDetailFragmentArgs(HashMap argumentsMap) {
    this.arguments.putAll(argumentsMap);
  }

  @NonNull
  @SuppressWarnings("unchecked")
  public static ReceiptDetailFragmentArgs fromBundle(@NonNull Bundle bundle) {
    ReceiptDetailFragmentArgs __result = new ReceiptDetailFragmentArgs();
    // Sets the class loader used to unparcel the Bundle's contents before any key is read.
    bundle.setClassLoader(ReceiptDetailFragmentArgs.class.getClassLoader());
    if (bundle.containsKey("dynamicTitle")) {
      String dynamicTitle;
      dynamicTitle = bundle.getString("dynamicTitle");
      // A key that is present but maps to null is rejected, not treated as absent. Only a missing
      // key gets the default title.
      if (dynamicTitle == null) {
        throw new IllegalArgumentException("Argument \"dynamicTitle\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("dynamicTitle", dynamicTitle);
    } else {
      __result.arguments.put("dynamicTitle", "Receipt Details");
    }
    return __result;
  }

  @NonNull
  @SuppressWarnings("unchecked")
  public static ReceiptDetailFragmentArgs fromSavedStateHandle(
      @NonNull SavedStateHandle savedStateHandle) {
    ReceiptDetailFragmentArgs __result = new ReceiptDetailFragmentArgs();
    // Follows the same rules as fromBundle: a missing key gives the default title, and a stored
    // null throws.
    if (savedStateHandle.contains("dynamicTitle")) {
      String dynamicTitle;
      dynamicTitle = savedStateHandle.get("dynamicTitle");
      if (dynamicTitle == null) {
        throw new IllegalArgumentException("Argument \"dynamicTitle\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("dynamicTitle", dynamicTitle);
    } else {
      __result.arguments.put("dynamicTitle", "Receipt Details");
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public String getDynamicTitle() {
    // Returns null for an instance built from an empty Builder. Instances from the static
    // factories always have a value here.
    return (String) arguments.get("dynamicTitle");
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public Bundle toBundle() {
    Bundle __result = new Bundle();
    if (arguments.containsKey("dynamicTitle")) {
      String dynamicTitle = (String) arguments.get("dynamicTitle");
      __result.putString("dynamicTitle", dynamicTitle);
    } else {
      // Reached only for an instance built without a title. That instance is written out with the
      // default title.
      __result.putString("dynamicTitle", "Receipt Details");
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public SavedStateHandle toSavedStateHandle() {
    SavedStateHandle __result = new SavedStateHandle();
    if (arguments.containsKey("dynamicTitle")) {
      String dynamicTitle = (String) arguments.get("dynamicTitle");
      __result.set("dynamicTitle", dynamicTitle);
    } else {
      __result.set("dynamicTitle", "Receipt Details");
    }
    return __result;
  }

  @Override
  public boolean equals(Object object) {
    if (this == object) {
        return true;
    }
    if (object == null || getClass() != object.getClass()) {
        return false;
    }
    ReceiptDetailFragmentArgs that = (ReceiptDetailFragmentArgs) object;
    // Compares the presence of the key first, so an instance with the title set never equals one
    // without it.
    if (arguments.containsKey("dynamicTitle") != that.arguments.containsKey("dynamicTitle")) {
      return false;
    }
    if (getDynamicTitle() != null ? !getDynamicTitle().equals(that.getDynamicTitle()) : that.getDynamicTitle() != null) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int result = 1;
    // Hashes only the title, matching equals, which compares only the title.
    result = 31 * result + (getDynamicTitle() != null ? getDynamicTitle().hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "ReceiptDetailFragmentArgs{"
        + "dynamicTitle=" + getDynamicTitle()
        + "}";
  }

  /**
   * Mutable builder for creating or changing arguments. Calling build takes a snapshot of its
   * current map.
   */
  public static final class Builder {
    private final HashMap arguments = new HashMap();

    public Builder() {
    }

    @SuppressWarnings("unchecked")
    public Builder(@NonNull ReceiptDetailFragmentArgs original) {
      // Starts from the entries of the given instance, so only the values set afterwards differ.
      this.arguments.putAll(original.arguments);
    }

    @NonNull
    public ReceiptDetailFragmentArgs build() {
      ReceiptDetailFragmentArgs result = new ReceiptDetailFragmentArgs(arguments);
      return result;
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public Builder setDynamicTitle(@NonNull String dynamicTitle) {
      // Rejects null at run time, which the annotation alone does not do.
      if (dynamicTitle == null) {
        throw new IllegalArgumentException("Argument \"dynamicTitle\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("dynamicTitle", dynamicTitle);
      return this;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public String getDynamicTitle() {
      return (String) arguments.get("dynamicTitle");
    }
  }
}
