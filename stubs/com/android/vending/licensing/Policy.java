package com.android.vending.licensing;

/**
 * Stand-in for the store's licence library (License Verification Library): the policy that
 * decides from the store's answers whether the application may run.
 */
public interface Policy {

    /** Whether the application may run; the stand-in's store never licenses it. */
    boolean allowAccess();
}
