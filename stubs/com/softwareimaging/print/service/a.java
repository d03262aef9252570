package com.softwareimaging.print.service;

/**
 * Stand-in for a print job of the Software Imaging print service (a separate printer app, named
 * here as its client library names it), which can't be had. No job is ever handed out: the
 * stand-in client never connects.
 */
public class a {
    /** Starts the job. */
    public void a() {
        throw new IllegalStateException("no print service");
    }

    /** Adds a page image of the given kind (0 PNG, 1 Skia picture). */
    public void a(String path, int kind) {
        throw new IllegalStateException("no print service");
    }

    /** Ends the job. */
    public void b() {
    }
}
