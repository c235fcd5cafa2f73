package com.lannoren.appmakerstorenative.gcm;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static methods to get cross-context {@link SharedPreferences}.
 */
public final class Prefs {
  /**
   * All gcm classes read and write the same "CTP_PREFS" file.
   */
  public static SharedPreferences get(final Context context) {
    // Make sure all reads and writes happen in MODE_PRIVATE (the default).
    return context.getSharedPreferences("CTP_PREFS", Context.MODE_PRIVATE);
  }
}
