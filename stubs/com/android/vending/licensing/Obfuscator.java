package com.android.vending.licensing;

/**
 * Stand-in for the store's licence library (License Verification Library): what hides the cached
 * licence answers in the preferences; the stand-in's policy caches none.
 */
public interface Obfuscator {
}
