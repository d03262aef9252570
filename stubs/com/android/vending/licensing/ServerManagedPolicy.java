package com.android.vending.licensing;

import android.content.Context;

/**
 * Stand-in for the store's licence library (License Verification Library): the policy that
 * follows the store's answers. There is no store here: no answer ever licenses the application.
 */
public class ServerManagedPolicy implements Policy {

    public ServerManagedPolicy(Context context, Obfuscator obfuscator) {
    }

    @Override
    public boolean allowAccess() {
        // Always false, unlike the library's, which answers from cached store responses.
        return false;
    }
}
