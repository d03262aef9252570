package com.tf.thinkdroid.common.concurrent;

/**
 * Task callback.
 */
public interface TaskCallback<Progress, Result> {
    /**
     * Called before execution.
     */
    public void onPreExecute();

    /**
     * Called on progress update.
     * 
     * @param values The values indicating progress.
     */
    public void onProgressUpdate(final Progress... values);

    /**
     * Called after execution is completed normally.
     * @param result Result of the execution.
     */
    public void onPostExecute(final Result result);
    
    /**
     * Called after execution is cancelled.
     */
    public void onCancelled();
    
    /**
     * No-op implementation of every callback, so a subclass overrides only the hooks it needs.
     * onPostExecute and onCancelled do nothing unless overridden.
     */
    public static class SimpleTaskCallback<Progress, Result> implements TaskCallback<Progress, Result> {
        @Override
        public void onPreExecute(){}
        @Override
        public void onProgressUpdate(final Progress... values){}
        @Override
        public void onPostExecute(final Result result){}
        @Override
        public void onCancelled(){}
    }
    
}
