package com.tf.thinkdroid.show;

import com.tf.thinkdroid.common.widget.ActionBarHelper;

/**
 * The Show viewer's action bar helper.
 */
final class ShowActionBarHelper extends ActionBarHelper {
}
