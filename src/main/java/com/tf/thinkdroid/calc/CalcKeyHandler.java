/*
 * Handles key presses for the spreadsheet viewer, turning the search key into the find menu
 * action.
 */
package com.tf.thinkdroid.calc;

import android.util.Log;
import android.view.KeyEvent;

import com.tf.base.DebugFlags;
import com.tf.thinkdroid.calc.viewer.R;
import com.tf.thinkdroid.common.app.KeyHandler;

public final class CalcKeyHandler extends KeyHandler
{
    public CalcKeyHandler(CalcViewerActivity activity)
    {
      super(activity);
    }
    
    @Override
    protected final boolean onKeyDown(int keyCode, KeyEvent event)
    {
       if (DebugFlags.isEnabled()) {
          Log.d("Calcdroid", "onKeyDown: event=" + event);   
       }
       
        switch (keyCode) {
        case KeyEvent.KEYCODE_SEARCH:
            // Only the first press opens find. Auto-repeat events while the key is held return
            // false, so the action is not re-run on each repeat.
            if(event.getRepeatCount() == 0)
            {
            	((CalcViewerActivity) activity).runAction(R.id.calc_menu_find, null);
            	return true;
            }
        	return false;
        default:
            return false;
        }
    }
}
