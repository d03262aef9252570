package com.tf.thinkdroid.pdf.app;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tf.thinkdroid.pdf.acroform.FreeTextAnnotation;
import com.tf.thinkdroid.pdf.lib.R;

import java.util.Iterator;
import java.util.Vector;

public class CommentsScreen extends ListActivity {
    static com.tf.thinkdroid.pdf.pdf.PdfDocumentRenderer document;
    private static RenderView renderView;
    CommentAdapter adapter;
    /** The number of pages. */
    int pageCount;
    
    static Vector<com.tf.thinkdroid.pdf.acroform.Annotation2> comments = new Vector<com.tf.thinkdroid.pdf.acroform.Annotation2>();
    static int scanPage;
    Thread scanThread;
    
    // Status display (if nothing to show)
    private View emptyView;
    private ProgressBar emptyProgress;
    private TextView emptyTitle;
    private TextView emptySubtitle;
    
    // Status display footer
    private View footerView;
    private ProgressBar footerProgress;
    private TextView footerTitle, footerSubtitle;
    
    // Save list position across activities
    private static int savedPosition = -1;
    private static int savedOffset;

    // Flag to cancel scan thread
    boolean cancelScan;
    
    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.tfp_misc_comments);
        // getActionBar exists only from Honeycomb on, and returns null when the theme has no
        // action bar.
        if(getActionBar() != null) {
            this.getActionBar().setDisplayHomeAsUpEnabled(true);
            this.getActionBar().setDisplayShowTitleEnabled(true);
        }
        setContentView(R.layout.tfp_comments);
        
        if(renderView!=null) {
            this.pageCount = renderView.getNumPages();
        }
        
        ListView listView = this.getListView();
        emptyView = listView.getEmptyView();
        emptyProgress = (ProgressBar)emptyView.findViewById(R.id.tfp_status_progress);
        emptyTitle = (TextView)emptyView.findViewById(R.id.tfp_status_title);
        emptySubtitle = (TextView)emptyView.findViewById(R.id.tfp_status_subtitle);
        
        LayoutInflater inflater = (LayoutInflater)this.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        footerView = inflater.inflate(R.layout.tfp_list_status, null);
        footerProgress = (ProgressBar)footerView.findViewById(R.id.tfp_status_progress);
        footerTitle = (TextView)footerView.findViewById(R.id.tfp_status_title);
        footerSubtitle = (TextView)footerView.findViewById(R.id.tfp_status_subtitle);
        // isSelectable false keeps clicks and long presses off the footer, so positions never
        // point past the end of comments.
        listView.addFooterView(footerView, null, false);

        // Disable context menu if comment can't be edited
        this.getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Returning true consumes the long press so no context menu appears. Returning
                // false lets the menu from registerForContextMenu be built. When the edit tools
                // are unusable, the menu is still built, and onCreateContextMenu applies its own
                // checks.
                if (renderView!=null && renderView.isUsableAnnotEditTools()) {
                    // List positions map straight to comments because the footer is added after
                    // the rows and cannot be selected.
                    com.tf.thinkdroid.pdf.acroform.Annotation2 annot = comments.elementAt(position);
                    if (!document.allowsComments()) {
                        AppUtils.showMessage(adapterView.getContext(), getString(R.string.tfp_security_comments), false, false);
                        return true; // no menu
                    } else if (!annot.isEditable()) {
                        AppUtils.showMessage(adapterView.getContext(), getString(R.string.tfp_err_cant_edit_comment), false, false);
                        return true; // no menu
                    }
                }
                return false; // context menu will be created
            }
        });

        this.adapter = new CommentAdapter();
        this.setListAdapter(adapter);
        this.registerForContextMenu(this.getListView());
        
        // Restore last scroll position
        if (savedPosition != -1 && savedPosition < comments.size()) {
            listView.setSelectionFromTop(savedPosition, savedOffset);
            listView.requestFocus();
        }
        
        // Start the scan thread
        stopScan();
        comments.removeAllElements();
        this.adapter.notifyDataSetChanged();
        scanPage = 1;
        // The saved position is used once. A later back press or item click stores a new one.
        savedPosition = -1;
        this.updateStatus();
        // No thread is started when there are no pages, and updateStatus then reports the scan as
        // finished.
        if (scanPage > 0 && scanPage <= pageCount) {
            scanThread = new Thread() {
                public void run() {
                    com.tf.thinkdroid.pdf.acroform.AnnotationStore annotStore = document.annotationStore;
                    // cancelScan is checked once per page, so a cancel takes effect only after the
                    // page being fetched returns.
                    for (int i = scanPage; i <= pageCount && !cancelScan; i++) {
                        updateStatus();
                        
                        // The page fetch runs on the scan thread, but comments is only changed on
                        // the UI thread, so the adapter's count never changes between layout
                        // passes.
                        final Vector<com.tf.thinkdroid.pdf.acroform.Annotation2> pageComments = annotStore.getAnnotations(i, true);
                        if (!cancelScan) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Hidden annotations are never listed.
                                    if (pageComments.size() > 0) {
                                        Iterator<com.tf.thinkdroid.pdf.acroform.Annotation2> iter = pageComments.iterator();
                                        while (iter.hasNext()) {
                                            com.tf.thinkdroid.pdf.acroform.Annotation2 annot = iter.next();
                                            if (!annot.isHidden()) {
                                                comments.add(annot);
                                            }
                                        }
                                        adapter.notifyDataSetChanged();
                                    }
                                    // scanPage is advanced only on the UI thread after a page's
                                    // comments are added, so the "scanning" text shows the next
                                    // page still to be reported.
                                    scanPage++;
                                }
                            });
                        }
                    }
                    // Cleared before the final status update so that update reports the scan as
                    // stopped. runOnUiThread queues runnables in order, so on a full scan it runs
                    // after every page's scanPage++ and shows "completed". After a cancel,
                    // scanPage stays at or below pageCount and no finished text appears.
                    scanThread = null;
                    updateStatus();
                }
            };
            scanThread.start();
        } else {
            // No pages to scan
            this.updateStatus();
        }
        
        Window win = this.getWindow();
        // Full-screen flag, with layout-in-screen cleared.
        win.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        win.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any options item, including the home-up arrow, closes the screen.
        stopScan();
        finish();
        return true;
    }

    /** {@inheritDoc} */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            stopScan();
            // save list position for next time
            ListView view = this.getListView();
            // The first row's top offset is stored too, so a partly scrolled row comes back at the
            // same place.
            savedPosition = view.getFirstVisiblePosition();
            savedOffset = 0;
            if (savedPosition != -1 && view.getChildCount() > 0) {
                View firstRow = view.getChildAt(0);
                if (firstRow != null) {
                    savedOffset = firstRow.getTop();
                }
            }
        }
        // Still passed on so Back closes the screen as usual.
        return super.onKeyUp(keyCode, event);
    }

    /** Handles a context menu selection on the list. */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
        final com.tf.thinkdroid.pdf.acroform.Annotation2 annot = comments.elementAt(info.position);
        if (annot.isEditable()) {
            switch (item.getItemId()) {
                case 1:
                    new ColorPickerDialog(this, this.getResources().getString(R.string.tfp_misc_color),
                        annot.getColor().toArgb(), false, new ColorPickerDialog.ColorPickerListener() {
                            @Override
                            public void onColorSelected(int argb) {
                                annot.setColor(argb);
                                // Remember color for next time
                                if(annot instanceof FreeTextAnnotation) {
                                    // Free-text color is stored apart from other annotation
                                    // colors. Other colors are saved only when the annotation opts
                                    // into the color preference.
                                    AnnotationPrefs.setFreeTextColor(getBaseContext(), argb);
                                } else if(annot.usesColorPreference()) {
                                    AnnotationPrefs.saveColor(getBaseContext(), argb);
                                }

                                adapter.notifyDataSetChanged();
                                renderView.redrawAnnotations();
                            }
                        }).show();
                    break;
                case 2:
                    new ColorPickerDialog(this, this.getResources().getString(R.string.tfp_misc_fill_color),
                        ((FreeTextAnnotation)annot).getFillColor().toArgb(), true, new ColorPickerDialog.ColorPickerListener() {
                            @Override
                            public void onColorSelected(int argb) {
                                annot.setFillColor(argb);
                                // Remember color for next time
                                AnnotationPrefs.setTextBoxFillColor(getBaseContext(), argb);
                                adapter.notifyDataSetChanged();
                                renderView.redrawAnnotations();
                            }
                        }).show();
                    break;
                case 3:
                    new NoteDialog(this, annot.note, false, new NoteDialog.NoteListener() {
                        @Override
                        public void onNoteEntered(String note) {
                            annot.setNote(note);
                            adapter.notifyDataSetChanged();
                        }
                    }).show();
                    break;
                case 4: // Delete
                    AlertDialog.Builder ad = new AlertDialog.Builder(this);
                    ad.setTitle(R.string.delete);
                    ad.setMessage(this.getResources().getString(R.string.tfp_confirm_delete_comment));
                    ad.setPositiveButton(R.string.tfp_misc_yes, new android.content.DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            try
                            {
                                // If any step fails, a generic failure message is shown and the
                                // remaining steps are skipped.
                                renderView.resetMode(false);
                                annot.setVisible(false);
                                document.annotationStore.refresh(annot);
                                comments.remove(annot);
                                adapter.notifyDataSetChanged();
                                renderView.redrawAnnotations();
                                updateStatus();
                            }
                            catch(Exception e)
                            {
                                AppUtils.showMessageRes(getBaseContext(), R.string.tfp_err_operation_failed, false, false);
                            }
                        }
                    });
                    ad.setNegativeButton(R.string.tfp_misc_no, null);
                    ad.show();
                    break;
            }
        }
        return true;
    }
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        com.tf.thinkdroid.pdf.acroform.Annotation2 annot = comments.elementAt(info.position);
        if (!document.allowsComments()) {
            AppUtils.showMessageRes(this, R.string.tfp_security_comments, false, false);
            return;
        }
        if (annot.isEditable()) {
            menu.setHeaderTitle(R.string.tfp_menu_edit);
            // Menu ids 1 to 4 must match the cases in onContextItemSelected. Type 7 alone gets a
            // fill color item, and that case casts to FreeTextAnnotation. Type 8 gets no color
            // item at all.
            if(annot.getType() == 7) {
                menu.add(Menu.NONE, 1, Menu.NONE, R.string.tfp_misc_line_color);
                menu.add(Menu.NONE, 2, Menu.NONE, R.string.tfp_misc_fill_color);
            } else if(annot.getType() != 8) {
                menu.add(Menu.NONE, 1, Menu.NONE, R.string.tfp_misc_color);
            }
            menu.add(Menu.NONE, 3, Menu.NONE, R.string.tfp_misc_note);
            menu.add(Menu.NONE, 4, Menu.NONE, R.string.tfp_menu_delete);
        } else {
            AppUtils.showMessageRes(this, R.string.tfp_err_cant_edit_comment, false, false);
        }
        return;
    }
    
    /** Scrolls to the selected annotation */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Waits for the scan thread, so the scan cannot keep adding rows while this screen
        // finishes.
        stopScan();
        
        if (renderView == null || !renderView.isUsableAnnotEditTools()) {
            // don't do anything if RenderView is unavailable
            return;
        }
        

        com.tf.thinkdroid.pdf.acroform.Annotation2 annot = comments.elementAt(position);
        int page = annot.getPage();
        
        // Display the proper message
        if (!document.allowsComments()) {
            AppUtils.showMessage(this, getString(R.string.tfp_security_comments), false, false);
            return;
        } else if (!annot.isEditable()) {
            AppUtils.showMessage(this, getString(R.string.tfp_err_cant_edit_comment), false, false);
            return;
        }
        
        com.tf.thinkdroid.pdf.render.IntRect rect = annot.getBounds();
        // Zero or missing bounds mean the page's annotations are not loaded yet. The page is
        // reloaded and a fresh copy of the same annotation is looked up before scrolling to it.
        if (rect == null || (rect.x == 0 && rect.y == 0 && rect.width == 0 && rect.height == 0)) {
            // Remember the index of the annotation in the page's annot list.
            int annotIndex = document.annotationStore.getAnnotations(page, true).indexOf(annot);
            
            // Force reloading of the page's annotations.
            com.tf.thinkdroid.pdf.acroform.AnnotationStore annotStore = document.annotationStore;
            if (com.tf.thinkdroid.pdf.acroform.AnnotationStore.enabled) {
                // The cached entry is dropped only when caching is on, so gotoPage has to build
                // the page's annotations again.
                annotStore.annotsByPage.remove(Integer.valueOf(page));
            }
            renderView.gotoPage(page, null, true, true);
            
            // Wait for up to 5 seconds for page to load, polling every 100ms.
            for (int i=50; i>0; i--) {
                if (document.isPageLoaded(page)) {
                    try {
                        annot = document.annotationStore.getAnnotations(page, true).get(annotIndex);
                    } catch (ArrayIndexOutOfBoundsException e) {
                        // The annotation can't be found again; keep the one from the list.
                    }
                    break;
                }
                SystemClock.sleep(100);
            }
        }
        
        // Scroll the document to show this annotation (its centre, as align 1 centres the point), and start an edit
        rect = annot.getPageRect();
        renderView.gotoLocation(annot.getPage(), 9,
                new com.tf.thinkdroid.pdf.render.PdfPoint(rect.x + rect.width / 2, rect.y + rect.height / 2), 1, false);
        // Editing starts only when the document allows changes to annotations.
        if (renderView.getRenderState().document.allowsComments()) renderView.editAnnotation(annot);
        renderView.setPdfAutoHideEnabled(false);
        // Remembered so the list reopens at the clicked row.
        savedPosition = position;
        savedOffset = v.getTop();
        finish();
    }

    /**
     * Initializes the static variables required for this activity.
     * @param doc The document to render
     * @param rv The renderview to communicate with
     */
    public static void init(com.tf.thinkdroid.pdf.pdf.PdfDocumentRenderer doc, RenderView rv) {
        document = doc;
        renderView = rv;
    }
    
    /** 
     * Stops the auto-scan thread. This method waits until the thread finishes.
     */
    private synchronized void stopScan() {
        // join() blocks until the current page fetch ends. The finally block resets cancelScan so
        // the next scan started in onCreate is not cancelled at once.
        if (scanThread != null) {
            cancelScan = true;
            try {
                scanThread.join();
            } catch (InterruptedException e) {
                // do nothing
            } catch (NullPointerException e) {
                // do nothing
            } finally {
                cancelScan = false;
                scanThread = null;
            }
        }
    }

    /**
     * Safe to call from the scan thread, because all view work is posted to the UI thread.
     */
    final void updateStatus() {
        runOnUiThread(new Runnable() {
            public void run() {
                boolean isScanning = (scanThread != null);
                // With pageCount 0, for example when renderView was never set, scanPage 1 is
                // already past the last page. The screen then shows "completed" with no comments
                // and no thread.
                boolean isFinished = (scanThread == null && scanPage > pageCount);
                
                String title = "";
                int progressV;
                if (isScanning) {
                    progressV = View.VISIBLE;
                    title = AppUtils.replaceAllLiteral(
                            AppUtils.replaceAllLiteral(
                            getString(R.string.tfp_misc_scanning), "%1", Integer.toString(scanPage)),
                            "%2", Integer.toString(pageCount));
                } else {
                    progressV = View.GONE;
                    if (isFinished)
                        title = getResources().getString(R.string.tfp_misc_scan_completed);
                }
                
                // update status text
                String subtitle = "";
                if (isScanning || isFinished) {
                    int commentsCount = comments.size();
                    if (commentsCount == 0) {
                        subtitle = getResources().getString(R.string.tfp_misc_no_comments);
                    } else if (commentsCount == 1) {
                        subtitle = getResources().getString(R.string.tfp_misc_one_comment);
                    } else {
                        subtitle = AppUtils.replaceAllLiteral(getString(R.string.tfp_misc_comments_found),
                                "%1", Integer.toString(commentsCount));
                    }
                }
                
                // display the text everywhere in the list
                emptyProgress.setVisibility(progressV);
                emptyTitle.setText(title);
                emptySubtitle.setText(subtitle);
                footerTitle.setText(title);
                footerSubtitle.setText(subtitle);
                
                // display/hide the progress view at the end
                footerProgress.setVisibility(progressV);
            }
        });
    }
    
    final class CommentAdapter extends BaseAdapter {
        public int getCount() {
            return comments.size();
        }
        
        /**
         * Returns the position, not the annotation. Callers read comments directly.
         */
        public Object getItem(int position) {
            return position;
        }
        
        public long getItemId(int position) {
            return position;
        }
        
        public View getView(int position, View convertView, ViewGroup parent) {
            View v;
            
            // Rows are reused. Every field is rewritten below, and details is set to null when
            // there is no text, so old text does not linger.
            if (convertView == null) {
                v = LayoutInflater.from(CommentsScreen.this).inflate(R.layout.tfp_comment_row, null);
            } else {
                v = convertView;
            }
            
            com.tf.thinkdroid.pdf.acroform.Annotation2 annot = comments.elementAt(position);
            
            // Set the title
            ((TextView)v.findViewById(R.id.tfp_title)).setText(AppUtils.replaceAllLiteral(getString(R.string.tfp_misc_page_num), "%1", Integer.toString(annot.getPage())));
            
            // Set subtitle
            TextView details = (TextView)v.findViewById(R.id.tfp_details);
            // note is read without a null check and takes priority. text is the fallback and may
            // be null.
            String detailsText = annot.note;
            if(detailsText.length()>0) {
                details.setText(detailsText);
            } else {
                detailsText = annot.text;
                if(detailsText != null && detailsText.length()>0) {
                    details.setText(detailsText);
                } else {
                    details.setText(null);
                }
            }
            
            ((ImageView)v.findViewById(R.id.tfp_icon)).setImageDrawable(
                    new CommentIconDrawable(
                            CommentsScreen.this,
                            annot.getType(),
                            (0xFF << 24) | (annot.getColor().toArgb())
                    )
            );

            
            return v;
        }
    }

    private final class CommentIconDrawable extends Drawable {
        private int iconType;
        private int color;
        private int size;
        
        CommentIconDrawable(Context context, int type, int color) {
            this.color = color;
            this.iconType = type;
            // 36 sp is converted to pixels so the icon follows the user's font scale. The same
            // size is reported for intrinsic and minimum bounds.
            this.size = AppUtils.spToPixels(context, 36);
        }
        
        @Override
        public void draw(Canvas canvas) {
            // The save/restore pair keeps the canvas state unchanged for the ImageView.
            canvas.save();
            
            // Set up paint properties
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            // Integer division, e.g. size 66 px gives a 6 px stroke with round caps.
            paint.setStrokeWidth(size/11);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStyle(Paint.Style.FILL);
            
            Rect rect = new Rect(0, 0, size, size);
            Resources res = getResources();
            
            // Draw the basic outline of the icon
            if(iconType == 13 ||
               iconType == 11 ||
               iconType == 10 ||
               iconType == 14 ||
               iconType == 15 ||
               iconType == 16 ||
               iconType == 12 ||
               iconType == 1) {
                
                int resId = -1;
                if(iconType == 13) {
                    resId = R.drawable.tfp_ic_comment_oval;
                } else if(iconType == 11) {
                    resId = R.drawable.tfp_ic_comment_arrow;
                } else if(iconType == 10) {
                    resId = R.drawable.tfp_ic_comment_line;
                } else if(iconType == 14) {
                    resId = R.drawable.tfp_ic_comment_cloud;
                } else if(iconType == 15) {
                    resId = R.drawable.tfp_ic_comment_polygon;
                } else if(iconType == 16) {
                    resId = R.drawable.tfp_ic_comment_polygon_line;
                } else if(iconType == 12) {
                    resId = R.drawable.tfp_ic_comment_rectangle;
                } else if(iconType == 1) {
                    resId = R.drawable.tfp_ic_comment_sticky_note;
                }
                
                if(resId != -1) {
                    Bitmap bitmap = BitmapFactory.decodeResource(res, resId);
                    // Decoded resources are immutable, so a mutable ARGB_8888 copy is needed
                    // before drawing on it. Both bitmaps are recycled once drawn.
                    Bitmap copy = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                    Canvas tempCanvas = new Canvas(copy);
                    
                    // MULTIPLY tints the icon: white pixels take the annotation color and black
                    // stays black.
                    tempCanvas.drawColor(this.color, PorterDuff.Mode.MULTIPLY);
                    canvas.drawBitmap(copy, null, rect, paint);
                    
                    bitmap.recycle();
                    copy.recycle();
                }

            } else if(iconType == 9) {
                Bitmap bitmap = BitmapFactory.decodeResource(res, R.drawable.tfp_ic_comment_callout);
                canvas.drawBitmap(bitmap, null, rect, paint);
                bitmap.recycle();
            } else if(iconType == 18) {
                paint.setColor(this.color);
                // Color bar under the icon, e.g. size 66 draws from x 12 to 54 at y 60.
                canvas.drawLine(size*2/11, size*10/11, size*9/11, size*10/11, paint);
                
                // Restores full alpha after the color was set, so the bitmap drawn with this paint
                // is opaque.
                paint.setAlpha(255);
                Bitmap bitmap = BitmapFactory.decodeResource(res, R.drawable.tfp_ic_comment_pencil);
                canvas.drawBitmap(bitmap, null, rect, paint);
                bitmap.recycle();
            } else if(iconType == 2) {
                paint.setColor(this.color);
                canvas.drawLine(size*2/11, size*10/11, size*9/11, size*10/11, paint);
                
                paint.setAlpha(255);
                Bitmap bitmap = BitmapFactory.decodeResource(res, R.drawable.tfp_ic_comment_highlight);
                canvas.drawBitmap(bitmap, null, rect, paint);
                bitmap.recycle();
            } else if(iconType == 17) {
                Bitmap bitmap = BitmapFactory.decodeResource(res, R.drawable.tfp_ic_comment_stamp);
                canvas.drawBitmap(bitmap, null, rect, paint);
                bitmap.recycle();
                paint.setColor(this.color);
                // Narrower-step color bar for stamps, e.g. size 66 draws from x 9 to 57 at y 63.
                canvas.drawLine(3*size/22, size*21/22, size*19/22, size*21/22, paint);
            } else if(iconType == 4 || 
                    iconType == 5 ||
                    iconType == 6 ||
                    iconType == 3) {
                Bitmap bitmap = BitmapFactory.decodeResource(res, R.drawable.tfp_ic_comment_text_edit);
                canvas.drawBitmap(bitmap, null, rect, paint);
                bitmap.recycle();
                
                paint.setColor(this.color);
                // Type 4 is a strike through the middle, 5 a small V at the bottom right, 6 both,
                // and type 3 falls to the last branch, an underline at 9/11.
                if(iconType == 4) {
                    // Strike
                    canvas.drawLine(size*2/11, size/2, size*9/11, size/2, paint);
                } else if(iconType == 2) {
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
                    canvas.drawRect(0, size/4, size, size*3/4, paint);
                } else if(iconType == 5) {
                    // V
                    canvas.drawLine(size*7/11, size*9/11, size*8/11, size*8/11, paint);
                    canvas.drawLine(size*8/11, size*8/11, size*9/11, size*9/11, paint);
                } else if(iconType == 6) {
                    // Strike + V
                    canvas.drawLine(size*2/11, size/2, size*9/11, size/2, paint);
                    canvas.drawLine(size*7/11, size*9/11, size*8/11, size*8/11, paint);
                    canvas.drawLine(size*8/11, size*8/11, size*9/11, size*9/11, paint);
                } else {
                    // Line
                    canvas.drawLine(size*2/11, size*9/11, size*9/11, size*9/11, paint);
                }
            } else if(iconType == 7) {
                Bitmap bitmap = BitmapFactory.decodeResource(res, R.drawable.tfp_ic_comment_text_box);
                canvas.drawBitmap(bitmap, null, rect, paint);
                bitmap.recycle();
            } else if(iconType == 8) {
                Bitmap bitmap = BitmapFactory.decodeResource(res, android.R.drawable.ic_menu_edit);
                canvas.drawBitmap(bitmap, null, rect, paint);
                bitmap.recycle();
            }

            canvas.restore();
        }

        @Override
        public int getIntrinsicHeight() {
            return size;
        }

        @Override
        public int getIntrinsicWidth() {
            return size;
        }

        @Override
        public int getMinimumHeight() {
            return size;
        }

        @Override
        public int getMinimumWidth() {
            return size;
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }

        @Override
        public void setAlpha(int alpha) {
            // Do nothing
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
            // Do nothing
        }
    }
}
