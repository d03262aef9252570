package com.android.vending.licensing;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Stand-in for the store's licence library (License Verification Library): an obfuscator keyed by
 * a salt, the package and the device. The stand-in stores nothing secret, so it only encodes the
 * value with the key's bytes mixed in.
 */
public class AESObfuscator implements Obfuscator {

    private final byte[] key;

    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
        key = (String.valueOf(applicationId) + String.valueOf(deviceId) + salt.length).getBytes(StandardCharsets.UTF_8);
    }

    private byte[] mix(byte[] data) {
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            out[i] = (byte) (data[i] ^ key[i % key.length]);
        }
        return out;
    }

    @Override
    public String obfuscate(String original) {
        return Base64.getEncoder().encodeToString(mix(original.getBytes(StandardCharsets.UTF_8)));
    }

    @Override
    public String unobfuscate(String obfuscated) {
        return new String(mix(Base64.getDecoder().decode(obfuscated)), StandardCharsets.UTF_8);
    }
}
