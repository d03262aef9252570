package com.tf.thinkdroid.common.spopup.v2;

/**
 * The manager of a screen's s-popups (the pop-up panels of actions). The write viewer's UI manager
 * hands it out; it has no s-popup of its own here.
 */
public class SPopupManager {
}
