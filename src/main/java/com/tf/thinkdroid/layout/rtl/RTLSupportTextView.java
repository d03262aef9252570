/*
 * Text view whose setGravity mirrors the horizontal part of the gravity when RtlUtils.isRtl
 * reports right-to-left; otherwise the gravity is passed through unchanged.
 */
package com.tf.thinkdroid.layout.rtl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.tf.thinkdroid.common.util.RtlUtils;

public class RTLSupportTextView extends TextView {

    public RTLSupportTextView(Context context) {
        super(context);
    }

    public RTLSupportTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RTLSupportTextView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }
    
    @Override
    public void setGravity(int gravity) {
    	if(RtlUtils.isRtl(getContext())) {
    		// Example: LEFT|TOP (0x33) has LEFT cleared to 0x30 and becomes RIGHT|TOP (0x35).
    		// CENTER_HORIZONTAL (0x01) matches neither side mask and is not zero, so it stays as
    		// it is.
    		if((gravity & Gravity.LEFT) == Gravity.LEFT) {
    			gravity = gravity & (~Gravity.LEFT);
    			gravity = gravity | Gravity.RIGHT;
    		} else if((gravity & Gravity.RIGHT) == Gravity.RIGHT) {
    			gravity = gravity & (~Gravity.RIGHT); 
    			gravity = gravity | Gravity.LEFT;
    		} else if((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == 0) {
    			gravity = gravity | Gravity.RIGHT;
    		}
    	}
    	super.setGravity(gravity);
    }
}
