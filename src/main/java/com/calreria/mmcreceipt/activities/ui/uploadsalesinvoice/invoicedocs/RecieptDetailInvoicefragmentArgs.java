/*
 * Holds the single dynamicTitle argument for the receipt detail screen and converts it between a
 * Bundle, a SavedStateHandle and this object. The fromBundle and fromSavedStateHandle readers fill
 * the map: they put "Receipt Details" when the key is absent and throw when it is present but
 * null. toBundle and toSavedStateHandle write it back out the same way. Builder copies an existing
 * instance's map, so a caller can change the title and build a new object without altering the
 * original.
 */
package com.calreria.mmcreceipt.activities.ui.uploadsalesinvoice.invoicedocs;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.lifecycle.SavedStateHandle;
import androidx.navigation.NavArgs;

import java.util.HashMap;

public class RecieptDetailInvoicefragmentArgs implements NavArgs {
  /**
   * Keyed by argument name. Instances made by the readers always contain dynamicTitle, but one
   * built from an empty Builder does not.
   */
  private final HashMap arguments = new HashMap();

  private RecieptDetailInvoicefragmentArgs() {
  }

  /**
   * Copies the entries, so later changes to a Builder's map do not reach an instance already
   * built.
   */
  private RecieptDetailInvoicefragmentArgs(HashMap argumentsMap) {
    this.arguments.putAll(argumentsMap);
  }

  @NonNull
  @SuppressWarnings("unchecked")
  public static RecieptDetailInvoicefragmentArgs fromBundle(@NonNull Bundle bundle) {
    RecieptDetailInvoicefragmentArgs __result = new RecieptDetailInvoicefragmentArgs();
    // Gives the bundle this class's loader for unparcelling its values before any key is read.
    bundle.setClassLoader(RecieptDetailInvoicefragmentArgs.class.getClassLoader());
    if (bundle.containsKey("dynamicTitle")) {
      String dynamicTitle;
      dynamicTitle = bundle.getString("dynamicTitle");
      // A key that exists but maps to null is an error, unlike a missing key, which takes the
      // default below.
      if (dynamicTitle == null) {
        throw new IllegalArgumentException("Argument \"dynamicTitle\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("dynamicTitle", dynamicTitle);
    }
    else {
      __result.arguments.put("dynamicTitle", "Receipt Details");
    }
    return __result;
  }

  @NonNull
  @SuppressWarnings("unchecked")
  public static RecieptDetailInvoicefragmentArgs fromSavedStateHandle(
      @NonNull SavedStateHandle savedStateHandle) {
    RecieptDetailInvoicefragmentArgs __result = new RecieptDetailInvoicefragmentArgs();
    if (savedStateHandle.contains("dynamicTitle")) {
      String dynamicTitle;
      dynamicTitle = savedStateHandle.get("dynamicTitle");
      if (dynamicTitle == null) {
        throw new IllegalArgumentException("Argument \"dynamicTitle\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("dynamicTitle", dynamicTitle);
    }
    else {
      __result.arguments.put("dynamicTitle", "Receipt Details");
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public String getDynamicTitle() {
    // Yields null only for an instance built from a Builder with no title set.
    return (String) arguments.get("dynamicTitle");
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public Bundle toBundle() {
    Bundle __result = new Bundle();
    if (arguments.containsKey("dynamicTitle")) {
      String dynamicTitle = (String) arguments.get("dynamicTitle");
      __result.putString("dynamicTitle", dynamicTitle);
    }
    else {
      // Writes the default when the key is missing, so a bundle produced here always carries a
      // title.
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
    }
    else {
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
    RecieptDetailInvoicefragmentArgs that = (RecieptDetailInvoicefragmentArgs) object;
    // Presence is compared first, so an instance without the key differs from one holding the
    // default text.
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
    // For title "A" (hash 65) the result is 31 × 1 + 65 = 96.
    result = 31 * result + (getDynamicTitle() != null ? getDynamicTitle().hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "RecieptDetailInvoicefragmentArgs{"
        + "dynamicTitle=" + getDynamicTitle()
        + "}";
  }

  public static final class Builder {
    private final HashMap arguments = new HashMap();

    public Builder() {
    }

    public Builder(@NonNull RecieptDetailInvoicefragmentArgs original) {
      // Starts from a copy of the original's map, leaving the original unchanged when the title is
      // reset.
      this.arguments.putAll(original.arguments);
    }

    @NonNull
    public RecieptDetailInvoicefragmentArgs build() {
      RecieptDetailInvoicefragmentArgs result = new RecieptDetailInvoicefragmentArgs(arguments);
      return result;
    }

    @NonNull
    public Builder setDynamicTitle(@NonNull String dynamicTitle) {
      if (dynamicTitle == null) {
        throw new IllegalArgumentException("Argument \"dynamicTitle\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("dynamicTitle", dynamicTitle);
      return this;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public String getDynamicTitle() {
      // Null until setDynamicTitle is called on a Builder created without an original.
      return (String) arguments.get("dynamicTitle");
    }
  }
}
