package com.android.vending.licensing;

/**
 * Stand-in for the store's licence library (License Verification Library): hides the cached
 * licence answers in the preferences.
 */
public interface Obfuscator {

    String obfuscate(String original);

    String unobfuscate(String obfuscated);
}
