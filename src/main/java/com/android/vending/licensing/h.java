package com.android.vending.licensing;

import android.content.SharedPreferences;
import android.util.Log;

public final class h
{
  private final g c;
  private final SharedPreferences b;
  SharedPreferences.Editor a;

  public h(SharedPreferences preferences, g obfuscator)
  {
    this.b = preferences;
    this.c = obfuscator;
    // Stays null until the first write, so reads go straight to the preferences and never see puts
    // that are not yet committed.
    this.a = null;
  }

  // Stores the obfuscated value; the editor is created on first use
  public final void a(String key, String value)
  {
    if (this.a == null)
      this.a = this.b.edit();
    String str = this.c.a(value);
    this.a.putString(key, str);
  }

  // Reads and unobfuscates a stored value, falling back to the default when missing or invalid
  public final String b(String key, String defaultValue)
  {
    String stored = this.b.getString(key, null);
    // A missing key and a stored value that fails validation both yield defaultValue; only the
    // second logs a warning.
    String result = defaultValue;
    if (stored != null)
      try
      {
        result = this.c.b(stored);
      }
      catch (ValidationException e)
      {
        Log.w("PreferenceObfuscator", "Validation error while reading preference: " + key);
      }
    return result;
  }
}
