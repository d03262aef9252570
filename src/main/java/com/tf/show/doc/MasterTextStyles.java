/*
 * Declares lookup and registration of master text styles, keyed by type and level.
 */
package com.tf.show.doc;

import com.tf.show.doc.text.LogicalStyle;

public interface MasterTextStyles {
	
	public abstract LogicalStyle getMasterTextStyle(int type, int level);

	public abstract LogicalStyle addMasterTextStyle(
			int type, 
			int level, 
			LogicalStyle style);

}
