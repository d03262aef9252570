/*
 * Empty abstract base type for custom file cache handlers.
 */
package com.tf.io.custom.cachehandler;

public abstract class CustomFileCacheHandler {
}
