package com.android.vending.licensing;

/**
 * Stand-in for the store's licence library (License Verification Library): the obfuscator keyed by
 * a salt, the package and the device that the policy is made with. The stand-in's policy keeps no
 * licence answers, so nothing is ever obfuscated with it.
 */
public class AESObfuscator implements Obfuscator {

    /**
     * The arguments are ignored; the library derives its AES key from them.
     */
    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
    }
}
