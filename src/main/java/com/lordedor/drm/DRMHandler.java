/*
 * Lets the viewer reach an optional DRM handler by reflection: getInstance builds the named
 * subclass with its no-argument constructor. The abstract methods cover the agent, the log-in
 * state and opening a protected path as a DRMFile.
 */
package com.lordedor.drm;

import android.app.Activity;
import android.content.Context;

/**
 * A DRM vendor's handler, plugged in by class name (the string drm_handler): it knows its
 * protected files, runs its agent (the user's log-in) and decrypts for the viewer.
 */
public abstract class DRMHandler {

    /** The handler of the named class, or null when it is not in the build. */
    public static DRMHandler getInstance(String className) {
        if (className == null || className.length() == 0) {
            return null;
        }
        try {
            // Only a null or empty name, a missing class, a class that can't be instantiated or an
            // inaccessible constructor yield null.
            return (DRMHandler) Class.forName(className).newInstance();
        } catch (ClassNotFoundException e) {
            return null;
        } catch (InstantiationException e) {
            return null;
        } catch (IllegalAccessException e) {
            return null;
        }
    }

    public abstract boolean isAgentInstalled(Context context);

    /** Starts the agent; its result comes back to the activity under requestCode. */
    public abstract void runAgent(Activity activity, int requestCode);

    public abstract boolean isLoggedIn();

    public abstract boolean isDRMFile(String path);

    public abstract DRMFile createDRMFile(String path) throws DRMException;
}
