/*
 * Viewer activity that builds on RenderScreen around the page view renderView2. onCreate finds the
 * view and switches to preview mode for the PREVIEW action. It also sets up the action bar,
 * creates an ALC helper wired to messageHandler2, and sets up beam sharing only where
 * DeviceUtils.isSbeamSupported() is true. Each lifecycle, touch and result callback then forwards
 * to that helper, whose messages turn pages or close the screen. Menu visibility rules are applied
 * in both menu callbacks, and onOptionsItemSelected handles preview confirmation, extra intent
 * actions, sharing the file or page images, help and about.
 */
package com.tf.thinkdroid.pdf.app;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.tf.base.DebugFlags;
import com.tf.thinkdroid.common.dialog.ShareImagesDialog;
import com.tf.thinkdroid.common.helper.ALCHelperFactory;
import com.tf.thinkdroid.common.helper.BaseALCHelper;
import com.tf.thinkdroid.common.helper.BeamStateObserver;
import com.tf.thinkdroid.common.helper.HelperCallbacks;
import com.tf.thinkdroid.common.helper.SbeamHelper;
import com.tf.thinkdroid.common.provider.TFFileProvider;
import com.tf.thinkdroid.common.util.DeviceUtils;
import com.tf.thinkdroid.common.util.FileProviderUtils;
import com.tf.thinkdroid.common.util.IntentUtils;
import com.tf.thinkdroid.pdf.lib.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Locale;

public class UnifiedRenderScreen extends RenderScreen implements HelperCallbacks
{
  /**
   * True only when the launching intent's action is PREVIEW. The menu is then reduced to one item
   * with id 1, which returns RESULT_OK with the launching intent and finishes.
   */
  private boolean previewMode = false;
  
  /**
   * Set in onCreate; the message handler, key handling and page getters dereference it, so they
   * must not run before onCreate.
   */
  RenderView renderView2 = null;
  /**
   * Created in onCreate and called without null checks from every lifecycle method, so onCreate
   * must have completed first.
   */
  private BaseALCHelper activityHelper = null;
  
  /**
   * sBeamHelper and directShareHelper exist only on devices where isSbeamSupported() is true;
   * every use is guarded by that same check.
   */
  private SbeamHelper sBeamHelper = null;
  private BeamStateObserver directShareHelper = null;
  /**
   * Once set it is never cleared, so the two save-to items stay hidden for the life of the
   * activity.
   */
  private boolean collectionMenuAdded = false;
  
  // add callback handler for activityHelper.
  private Handler messageHandler2 = new Handler()
  {
    @Override
    public final void handleMessage(Message msg)
    {
      // Codes 1 and 3 go back one page only above page 1, and codes 2 and 4 go forward only below
      // the last page; code 12 finishes the activity. On page 5 of 5, code 2 does nothing, and
      // unknown codes are ignored.
      int currentPageNumber = renderView2.getPageNum();
      int endPageNumber = renderView2.getNumPages();
      switch (msg.what)
      {
        case 12:
          if (DebugFlags.isEnabled())
            Log.v("MotionDetection", "Handle TYPE_Z_COVER_LONG");
          finish();
          break;
        case 1:
          if (currentPageNumber > 1)
          {
            if (DebugFlags.isEnabled())
              Log.v("MotionDetection", "Handle TYPE_LEFT_TO_RIGHT");
            renderView2.gotoPage(currentPageNumber - 1, null, false, true);
          }
          break;
        case 2:
          if (currentPageNumber < endPageNumber)
          {
            if (DebugFlags.isEnabled())
              Log.v("MotionDetection", "Handle TYPE_RIGHT_TO_LEFT");
            renderView2.gotoPage(currentPageNumber + 1, null, false, true);
          }
          break;
        case 3:
          if (currentPageNumber > 1)
          {
            if (DebugFlags.isEnabled())
              Log.v("MotionDetection", "Handle TYPE_BOTTOM_TO_TOP");
            renderView2.gotoPage(currentPageNumber - 1, null, false, true);
          }
          break;
        case 4:
          if (currentPageNumber < endPageNumber)
          {
            if (DebugFlags.isEnabled())
              Log.v("MotionDetection", "Handle TYPE_TOP_TO_BOTTOM");
            renderView2.gotoPage(currentPageNumber + 1, null, false, true);
          }
          break;
      }
    }
  };
  
  protected void onStop()
  {
    if (DebugFlags.isEnabled())
      Log.d("UnifiedRenderScreen", "onStop");
    super.onStop();
    
    // The helper is stopped after the superclass has run its own onStop.
    activityHelper.onStop();
  }
  
  @TargetApi(14)
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    
    Intent intent = this.getIntent();
    // Looked up after super.onCreate, since the view is only found once the layout holding
    // tfp_render_view is in place.
    renderView2 = (RenderView) findViewById(R.id.tfp_render_view);
    
    // equalsIgnoreCase on a null action returns false, so intents without an action never enter
    // preview mode.
    if ("com.tf.intent.action.PREVIEW".equalsIgnoreCase(intent.getAction()))
    {
      previewMode = true;
    }
    
    // Only the title is shown; home and up are disabled, and a stray android.R.id.home selection
    // is consumed without effect.
    getActionBar().setDisplayShowTitleEnabled(true);
    getActionBar().setDisplayHomeAsUpEnabled(false);
    getActionBar().setDisplayShowHomeEnabled(false);
    getActionBar().setHomeButtonEnabled(false);
    
    // ALC Helper
    activityHelper = ALCHelperFactory.getHelper(this, messageHandler2);
    // Passing messageHandler2 routes the helper's messages into handleMessage above.
    activityHelper.onCreate(savedInstanceState);
    
    if (DeviceUtils.isSbeamSupported())
    {
      sBeamHelper = new SbeamHelper(this, "text/" + "DirectSharePolarisViewer");
      directShareHelper = new BeamStateObserver(new Handler(), this);
      
    }
    // show gallery views unless full screen was requested
    
    if (intent.getBooleanExtra("fullscreen", false) == false)
    {
      showGalleryViews(true);
    }
    else
    {
      showGalleryViews(false);
    }

    if (DeviceUtils.isSbeamSupported())
    {
      // Runs after the render view is set up because it reads the file path from renderView2's
      // render state.
      setSBeamUris(); 
    }
  }

  @Override
  protected void onPostCreate(Bundle savedInstanceState)
  {
    super.onPostCreate(savedInstanceState);
    
    // An Intent passed in EXTRA_INTENT is started 500 ms after creation, but only if
    // isLaunchableFromExtra accepts it.
    Bundle extras = getIntent().getExtras();
    
    if (extras != null)
    {
      final Intent extraIntent = (Intent) extras.get(Intent.EXTRA_INTENT);
      if(extraIntent!=null && isLaunchableFromExtra(extraIntent))
      {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable(){

          @Override
          public void run()
          {
            startActivity(extraIntent);
            
          }}, 500);
        
      }
    }
  }
  
  private boolean isLaunchableFromExtra(Intent target)
  {
    // Removes the read and write URI grant flags from the passed intent itself, so the caller's
    // intent is changed even when this returns false.
    target.setFlags(target.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
    ResolveInfo info = getPackageManager().resolveActivity(target, 0);
    if (info == null || info.activityInfo == null)
    {
      return false;
    }
    // Accepts exported activities and any activity of another package. A non-exported activity
    // inside this app is refused, as is an intent that resolves to nothing.
    return info.activityInfo.exported || !getPackageName().equals(info.activityInfo.packageName);
  }
  
  protected void onDestroy()
  {
    if (DebugFlags.isEnabled())
      Log.d("UnifiedRenderScreen", "onDestory");
    super.onDestroy();
    
    // Forwards to the helper after the superclass has torn down.
    activityHelper.onDestory();
  }
  
  public void finish()
  {
    if (DebugFlags.isEnabled())
      Log.d("UnifiedRenderScreen", "finish");
    
    super.finish();
  }
  
  protected void onPause()
  {
    if (DebugFlags.isEnabled())
      Log.d("UnifiedRenderScreen", "onPause");
    super.onPause();
    
    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    // Hides the soft keyboard tied to the render view's window before pausing the helper.
    imm.hideSoftInputFromWindow(renderView2.getWindowToken(), 0);
    
    activityHelper.onPause();
    
    if (DeviceUtils.isSbeamSupported())
    {
      // Unregisters the observer that onResume registers, keeping the two calls paired.
      directShareHelper.unregister();
    }
  }
  
  @Override
  public void onBackPressed()
  {
    if (DebugFlags.isEnabled())
      Log.d("UnifiedRenderScreen", "onBackPressed");
    super.onBackPressed();
  }
  
  protected void onResume()
  {
    if (DebugFlags.isEnabled())
      Log.d("UnifiedRenderScreen", "onResume");
    super.onResume();
    
    activityHelper.onResume();
    
    if (DeviceUtils.isSbeamSupported())
    {
      directShareHelper.register();
      // sbeamOn is the helper's stored state; if the current state differs, onChange(true) is
      // triggered so the observer handles a change made while the activity was paused.
      if (sBeamHelper.sbeamOn != sBeamHelper.isSbeamOn())
      {
        directShareHelper.onChange(true);
      }
    }
  }
  
  @TargetApi(11)
  private void addIntentMenuItem(Menu menu, int itemId, int order, final Intent retIntent)
  {
    // A null intent adds no item.
    if (retIntent == null)
    {
      return;
    }
    
    String intentAction = retIntent.getAction();
    // The query uses a fresh intent with only the action, restricted to this package. The first
    // match supplies the icon and label, while the item itself launches the original retIntent
    // with its extras. If nothing in this package handles the action, no item is added.
    Intent realIntent = new Intent(intentAction);
    realIntent.setPackage(getPackageName());
    
    PackageManager pm = getPackageManager();
    List<ResolveInfo> acts = pm.queryIntentActivities(realIntent, 0);
    if (acts.size() > 0)
    {
      final ResolveInfo resolve = acts.get(0);
      Drawable icon = resolve.activityInfo.loadIcon(pm);
      MenuItem item = menu.add(0, itemId, 0, (String) resolve.activityInfo.loadLabel(pm));
      item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
      item.setIcon(icon);
      item.setIntent(retIntent);
    }
  }
  
  @TargetApi(11)
  @Override
  public boolean onCreateOptionsMenu(final Menu menu)
  {
    // In preview mode the superclass menu is never built; the single item uses id 1, which
    // onOptionsItemSelected checks together with previewMode.
    if (previewMode)
    {
      MenuItem item = menu.add(0, 1, 0, R.string.btn_email_attach_preview);
      item.setIcon(R.drawable.btn_attach);
      item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
      return true;
    }
    
    super.onCreateOptionsMenu(menu);
    
    final Intent intent = getIntent();
    if (intent.getBooleanExtra("add_collection_menu", false))
    {
      collectionMenuAdded = true;
      // getExtras() is non-null here because the boolean extra was just found true.
      Intent action1Intent = (Intent) intent.getExtras().get("collection_menu_intent");
      addIntentMenuItem(menu, R.id.menu_extra_action_1, MenuItem.SHOW_AS_ACTION_ALWAYS, action1Intent);
    }
    
    if (collectionMenuAdded)
    {
      // These two items are hidden without a null check, so the menu built by the superclass must
      // contain both ids.
      menu.findItem(R.id.tfp_menu_save_to_seltatec_online).setVisible(false);
      menu.findItem(R.id.tfp_menu_save_to_local_folder).setVisible(false);
    }
    
    if (menu.findItem(R.id.tfp_menu_about) != null)
      menu.findItem(R.id.tfp_menu_about).setVisible(false);
    
    if (menu.findItem(R.id.tfp_menu_about_viewer) != null)
      menu.findItem(R.id.tfp_menu_about_viewer).setVisible(true);
    
    if (menu.findItem(R.id.tfp_menu_help) != null)
      menu.findItem(R.id.tfp_menu_help).setVisible(false);
    
    if (menu.findItem(R.id.tfp_menu_save_as) != null)
      menu.findItem(R.id.tfp_menu_save_as).setVisible(false);
    
    // Printing is hidden below API 19.
    if ((android.os.Build.VERSION.SDK_INT < 19) && (menu.findItem(R.id.tfp_menu_print) != null))
      menu.findItem(R.id.tfp_menu_print).setVisible(false);
    
    return true;
  }
  
  @Override
  public boolean onPrepareOptionsMenu(Menu menu)
  {
    if (previewMode)
    {
      return true;
    }
    
    // Runs the same visibility rules again on every prepare. The extra item is added only when it
    // is not already in the menu, so repeated prepares do not duplicate it.
    super.onPrepareOptionsMenu(menu);
    
    final Intent intent = getIntent();
    if (intent.getBooleanExtra("add_collection_menu", false) && menu.findItem(R.id.menu_extra_action_1) == null)
    {
      collectionMenuAdded = true;
      Intent action1Intent = (Intent) intent.getExtras().get("collection_menu_intent");
      addIntentMenuItem(menu, R.id.menu_extra_action_1, MenuItem.SHOW_AS_ACTION_ALWAYS, action1Intent);
    }
    
    if (collectionMenuAdded)
    {
      menu.findItem(R.id.tfp_menu_save_to_seltatec_online).setVisible(false);
      menu.findItem(R.id.tfp_menu_save_to_local_folder).setVisible(false);
    }
    
    if (menu.findItem(R.id.tfp_menu_about) != null)
      menu.findItem(R.id.tfp_menu_about).setVisible(false);
    
    if (menu.findItem(R.id.tfp_menu_about_viewer) != null)
      menu.findItem(R.id.tfp_menu_about_viewer).setVisible(true);
    
    if (menu.findItem(R.id.tfp_menu_help) != null)
      menu.findItem(R.id.tfp_menu_help).setVisible(false);
    
    if (menu.findItem(R.id.tfp_menu_save_as) != null)
      menu.findItem(R.id.tfp_menu_save_as).setVisible(false);
    
    if ((android.os.Build.VERSION.SDK_INT < 19) && (menu.findItem(R.id.tfp_menu_print) != null))
      menu.findItem(R.id.tfp_menu_print).setVisible(false);
    
    //search ui 
    if (menu.findItem(R.id.tfp_menu_search).isActionViewExpanded())
    {
      // While search is expanded, only the search item stays visible.
      super.showOnlySearchMenuItem();
    }
    
    //SDKMode
    if (isSDKMode())
    {
      //Readonly Mode
      if (mActionController.isReadOnlyMode())
      {
        // Read-only mode hides both save actions; the checks below can hide share, save and save
        // as on their own.
        menu.findItem(R.id.tfp_menu_save).setVisible(false);
        menu.findItem(R.id.tfp_menu_save_as).setVisible(false);
      }
      
      //Menu Visibility Control
      if (!mActionController.isShareVisible())
        menu.findItem(R.id.tfp_menu_send).setVisible(false);
      if (!mActionController.isSaveVisible())
        menu.findItem(R.id.tfp_menu_save).setVisible(false);
      if (!mActionController.isSaveAsVisible())
        menu.findItem(R.id.tfp_menu_save_as).setVisible(false);
    }
    
    return true;
  }
  
  public boolean onOptionsItemSelected(MenuItem item)
  {
    final int id = item.getItemId();
    
    // Id 1 means the preview confirm item only when previewMode is set; otherwise the id falls
    // through to the other checks.
    if (previewMode && (id == 1))
    {
      setResult(Activity.RESULT_OK, getIntent());
      finish();
      return true;
    }
    
    if (item.getItemId() == android.R.id.home)
    {
      return true;
    }
    
    if (id == R.id.menu_extra_action_1)
    {
      // The first extra action passes through isLaunchableFromExtra, which also strips grant
      // flags, before it is started; the second extra action is started directly.
      if (isLaunchableFromExtra(item.getIntent()))
        IntentUtils.startActivity(this, item.getIntent());
      return true;
    }
    
    if (id == R.id.menu_extra_action_2)
    {
      IntentUtils.startActivity(this, item.getIntent());
      return true;
    }
    
    if (id == R.id.tfp_menu_send)
    {
      AlertDialog.Builder dialog = new AlertDialog.Builder(this);
      dialog.setTitle(R.string.share);
      // Choice index 0 shares the document file and index 1 shares pages as images.
      dialog.setItems(new String[] { getString(R.string.original_file), getString(R.string.image) }, new DialogInterface.OnClickListener()
        {
          public void onClick(DialogInterface dialog, int which)
          {
            if (which == 0)
            {
              Uri fileUri = null;
              RenderState renderState = renderView2.getRenderState();
              if (renderState != null)
              {
                // When a temp file exists, the document is copied into a new temp file, modified
                // annotations are saved into that copy, and the copy is shared. This needs mounted
                // external storage, and any failure clears fileUri and shows an error.
                fileUri = Uri.fromFile(new File(renderState.filePath));
                if (renderState.tempFile != null)
                {
                  if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
                  {
                    AppUtils.showMessageRes(UnifiedRenderScreen.this, R.string.tfp_err_send_storage, false, false);
                    fileUri = null;
                  }
                  else
                  {
                    try
                    {
                      File f = copyUriToFile(fileUri, renderState.fileName);
                      renderView2.saveModifiedAnnots(f.getPath(), true, false);
                      fileUri = Uri.fromFile(f);
                    }
                    catch (Exception e)
                    {
                      AppUtils.showMessageRes(UnifiedRenderScreen.this, R.string.tfp_err_operation_failed, false, false);
                      fileUri = null;
                    }
                  }
                }
                else if (renderState.document.annotationStore != null)
                {
                  // Without a temp file, unsaved annotation changes block sharing, and the user is
                  // asked to save first.
                  if (renderState.document.annotationStore.isDirty())
                  {
                    AppUtils.showMessageRes(UnifiedRenderScreen.this, R.string.tfp_save_to_continue, false, false);
                    fileUri = null;
                  }
                }
                if (fileUri != null)
                {
                  File f = new File(fileUri.getPath());
                  if (f.exists())
                  {
                    if ("file".equals(fileUri.getScheme()))
                    {  
                      // The file is wrapped in a TFFileProvider content URI, and the receiver gets
                      // read access through FLAG_GRANT_READ_URI_PERMISSION.
                      Intent sendIntent = IntentUtils.createSendIntent(UnifiedRenderScreen.this, TFFileProvider.getUriForFile(UnifiedRenderScreen.this, FileProviderUtils.getAuthority(UnifiedRenderScreen.this),f), f.getName());
                      
                      sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                      
                      try
                      {
                        IntentUtils.startActivity(UnifiedRenderScreen.this, sendIntent);
                      }
                      catch (Exception ex)
                      {
                        Log.e("SEND", ex.getMessage());
                      }
                    }
                    else
                    {
                      IntentUtils.startActivity(UnifiedRenderScreen.this, IntentUtils.createSendIntent(UnifiedRenderScreen.this, fileUri, renderState.fileName));
                    }
                  }
                }
              }
            }
            else if (which == 1)
            {
              final ShareImagesDialog d = new ShareImagesDialog(UnifiedRenderScreen.this);
              d.optionsListener = new ShareImagesDialog.OptionsListener()
              {
                public void onOk(DialogInterface dialog, int type, int quality)
                {
                  // Type 1 exports JPG and any other type does not; quality 0 gives 72 dpi, 1
                  // gives 150, and any other value stays at 72.
                  boolean bAsJPG = false;
                  if (type != 0)
                  {
                    if (type == 1)
                    {
                      bAsJPG = true;
                    }
                  }
                  
                  int dpi = 72;
                  if (quality == 0)
                  {
                    dpi = 72;
                  }
                  else
                  {
                    if (quality == 1)
                    {
                      dpi = 150;
                    }
                  }
                  
                  RenderState renderState = renderView2.getRenderState();
                  if (renderState != null)
                  {
                    String path = renderState.filePath;
                    SaveCopyTask task = new SaveCopyTask(UnifiedRenderScreen.this, path, renderState.docType, bAsJPG, dpi);
                    // On API 11 and later the task uses the thread pool executor instead of the
                    // default execute path.
                    if (Build.VERSION.SDK_INT >= 11)
                    {
                      task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});
                    }
                    else
                    {
                      task.execute(new Void[] {});
                    }
                  }
                }
              };
              
              d.show();
            }
          }
        });
      
      AlertDialog alertDialog = dialog.create();
      ListView listView = alertDialog.getListView();
      listView.setSelector(com.tf.thinkdroid.pdf.lib.R.drawable.actionbar_item_bg);
      
      alertDialog.setCanceledOnTouchOutside(true);
      alertDialog.show();
      
      return true;
    }
    else if (id == R.id.tfp_menu_help)
    {
      Intent intent = new Intent(Intent.ACTION_VIEW);
      String urlToOpen = getString(R.string.url_help);
      // Korean locales get the url_help_ko address, and all others get url_help.
      if (Locale.getDefault().getLanguage().equals("ko"))
      {
        urlToOpen = getString(R.string.url_help_ko);
      }
      intent.setData(Uri.parse(urlToOpen));
      startActivity(intent);
      return true;
    }
    else if (id == R.id.tfp_menu_about_viewer || id == R.id.tfp_menu_about)
    {
      Intent intent = IntentUtils.createAboutIntent(this);
      // The title extra holds the string resource id as an int, not the text.
      intent.putExtra("title", R.string.tfpdf);
      IntentUtils.startActivity(this, intent);
      return true;
    }
    
    return super.onOptionsItemSelected(item);
  }
  
  private File copyUriToFile(Uri sourceUri, String fileName) throws IOException
  {
    File destFile = null;
    
    // Reads through the content resolver, copies in 16 KB chunks into a temp file named after
    // fileName, and returns that file. I/O errors propagate to the caller, where the send handler
    // catches them.
    InputStream is = getContentResolver().openInputStream(sourceUri);
    
    destFile = FileUtils.createTempFile(this, fileName);
    FileOutputStream fos = new FileOutputStream(destFile);
    byte[] b = new byte[16384];
    int length;
    while ((length = is.read(b)) != -1)
    {
      fos.write(b, 0, length);
    }
    fos.close();
    
    is.close();
    
    return destFile;
  }
  
  public void onWindowFocusChanged(boolean hasFocus)
  {
    super.onWindowFocusChanged(hasFocus);
    activityHelper.onWindowFocusChanged(hasFocus);
  }
  
  public boolean onTouchEvent(final MotionEvent event)
  {
    // The helper sees each touch first; if it consumes the touch, the superclass never does.
    if (activityHelper.onTouchEvent(event))
      return true;
    else
      return super.onTouchEvent(event);
  }
  
  public void startActivityForResult(Intent intent, int requestCode)
  {
    String action = intent.getAction();
    // For SAVE_AS, this activity's launch extras are copied onto the outgoing intent before it is
    // resolved.
    if ("com.tf.intent.action.SAVE_AS".equals(action))
    {
      Intent myIntent = getIntent();
      if (myIntent != null)
      {
        Bundle e = myIntent.getExtras();
        if (e != null)
        {
          intent.putExtras(e);
        }
      }
    }
    
    ComponentName name = intent.resolveActivity(getPackageManager());
    
    // Starts only when some activity resolves the intent; otherwise it shows msg_failed.
    if (name != null)
    {
      super.startActivityForResult(intent, requestCode);
    }
    else
    {
      Toast.makeText(this, R.string.msg_failed, Toast.LENGTH_SHORT).show();
    }
  }
  
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    
    // Forwards to the helper after the superclass has handled the result.
    activityHelper.onActivityResult(requestCode, resultCode, data);
  }
  
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    if (keyCode == KeyEvent.KEYCODE_TAB)
    {
      // Tab shows the full-screen controls with auto-hide off, then falls through to the checks
      // below.
      if (fullScreener != null && !fullScreener.isShowing())
      {
        fullScreener.setAutoHide(false);
        fullScreener.show();
      }
    }
    
    if (renderView2 != null)
    {
      if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_UP)
      {
        if (renderView2 != null)
        {
          // Left or up moves to the previous page, and right or down to the next. The key is
          // consumed even at the ends: on page 1, tempPage is 0, so nothing scrolls but true is
          // returned.
          int tempPage = renderView2.getPageNum() - 1;
          if (tempPage > 0)
          {
            renderView2.scrollPageIntoView(tempPage, true);
          }
          return true;
        }
      }
      
      if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
      {
        if (renderView2 != null)
        {
          int tempPage = renderView2.getPageNum() + 1;
          if (tempPage <= renderView2.getNumPages())
          {
            renderView2.scrollPageIntoView(tempPage, true);
          }
          return true;
        }
      }
    }
    
    if (event.isAltPressed())
    {
      // Any key with Alt held shows the full-screen controls.
      if (fullScreener != null)
      {
        fullScreener.setAutoHide(false);
        fullScreener.show();
      }
      
      int keyCode2 = event.getKeyCode();
      // Win key processing(Alt + A)
      if (keyCode2 == KeyEvent.KEYCODE_A)
      {
        View view = null;
        int id = -1;
        
        if (menu != null)
        {
          // Picks the first visible, enabled menu item. If none exists, id stays -1 and the view
          // lookup decides whether focus moves.
          for (int i = 0; i < menu.size(); i++)
          {
            MenuItem item = menu.getItem(i);
            if (item.isVisible() == false || item.isEnabled() == false)
            {
              continue;
            }
            else
            {
              id = item.getItemId();
              break;
            }
          }
          
          view = findViewById(id);
          if (view != null)
          {
            ViewParent parent = view.getParent();
            // Action item
            if (parent instanceof FrameLayout)
            {
              view = (ViewGroup) parent.getParent();
              if (!(view instanceof LinearLayout))
              {
                view = (View) parent;
              }
            }
            view.setFocusable(true);
            view.setFocusableInTouchMode(true);
          }
        }
        
        if (view != null)
        {
          view.requestFocus();
          return true;
        }
      }
    }
    
    return super.onKeyDown(keyCode, event);
  }
  
  public void setSBeamUris()
  {
    if (sBeamHelper != null)
    {
      // A missing file only triggers a warning toast; its URI is still handed to the beam helper.
      File file = new File(renderView2.getRenderState().filePath);
      
      if (!file.exists())
      {
        Toast.makeText(this, "File doesn't exist. Please change proper file path ;-)", 5000).show();
      }
      
      Uri[] uriArray = new Uri[1];
      uriArray[0] = Uri.fromFile(file);
      sBeamHelper.setBeamUris(uriArray, this);
    }
  }

	public int getCurrentPage() {
		// Delegates to renderView2, so it is only valid after onCreate.
		return renderView2.getPageNum();
	}

	public int getNumberOfPages() {
		return renderView2.getNumPages();
	}

	public void setShowPageToast(boolean state) {
		  // The page and zoom toast switches are passed straight through to renderView2.
		  this.renderView2.setShowPageToast(state);
	}

	public void setShowZoomToast(boolean state) {
		 this.renderView2.setShowZoomToast(state);
	}
}
