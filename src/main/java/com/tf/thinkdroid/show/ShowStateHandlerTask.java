/*
 * Shows the handler activity's print dialog when run; ShowStateHandler posts it to the UI thread
 * for state 10.
 */
package com.tf.thinkdroid.show;

final class ShowStateHandlerTask implements Runnable {
    final ShowStateHandler handler;
    
    ShowStateHandlerTask(final ShowStateHandler handler){
        this.handler = handler;
    }
    
    @Override
    public final void run(){
        handler.activity.showPrintDialog();
    }
}
