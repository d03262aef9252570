package com.tf.thinkdroid.show;

/**
 * Builds the find/replace manager, then starts the keyword search when the activity was opened
 * with a search key. The search needs the manager, so this order must hold.
 */
final class FindReplaceSetupTask implements Runnable {

  final ShowActivity activity;


  FindReplaceSetupTask(ShowActivity activity) {
    this.activity = activity;
  } // end ctor


  @Override
  public final void run() {
    this.activity.createFindReplaceManager();

    // For find text
    if (this.activity.searchKey != null) {
      this.activity.startKeywordSearch();
    }
  } // end run()


} // end FindReplaceSetupTask
