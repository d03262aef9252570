package com.tf.thinkdroid.pdf.app;

import android.annotation.TargetApi;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tf.thinkdroid.pdf.acroform.LinkUtils;
import com.tf.thinkdroid.pdf.lib.R;
import com.tf.thinkdroid.pdf.pdf.Destination;
import com.tf.thinkdroid.pdf.pdf.GotoAction;
import com.tf.thinkdroid.pdf.pdf.UriAction;
import com.tf.thinkdroid.pdf.pdf.OutlineItem;
import com.tf.thinkdroid.pdf.pdf.IndirectRef;
import com.tf.thinkdroid.pdf.pdf.PdfDocumentRenderer;

import java.util.Enumeration;
import java.util.Vector;
import java.util.regex.Pattern;

public class BookmarksScreen
  extends ListActivity
{
  /**
   * Set through init before this screen starts. While it is null, the list stays empty.
   */
  private static PdfDocumentRenderer document;
  
  public static void init(PdfDocumentRenderer paramPdfDocument3)
  {
    document = paramPdfDocument3;
  }
  
  @TargetApi(11)
  protected void onCreate(Bundle paramBundle)
  {
    setTitle(R.string.tfp_menu_bookmarks);
    // The theme is chosen before super.onCreate so it applies before any view is created.
    if (System.getProperty("com.seltatec.whitethemepolicy", "disabled").equalsIgnoreCase("enabled")) {
      setTheme(android.R.style.Theme_Light);
    }
    super.onCreate(paramBundle);
    if (getActionBar() != null)
    {
      getActionBar().setDisplayHomeAsUpEnabled(true);
      getActionBar().setDisplayShowTitleEnabled(true);
    }
    setContentView(R.layout.tfp_bookmarks);
    BookmarkAdapter localBookmarkAdapter = new BookmarkAdapter(this);
    setListAdapter(localBookmarkAdapter);
    registerForContextMenu(getListView());
    // Fills the list with the root outline items at level 0, with cookies "0", "1", and so on.
    // This needs the adapter set above, because expand returns early when there is none.
    expand(null);
    String localString = getIntent().getStringExtra("cookie");
    if (localString != null)
    {
      // The cookie holds the root index followed by child offsets; expand each level along the path.
      String[] arrayOfString = Pattern.compile("[|]").split(localString);
      int j = Integer.parseInt(arrayOfString[0]);
      for (int i = 0; i < arrayOfString.length - 1; i++)
      {
        expand((BookmarkNode)localBookmarkAdapter.getItem(j));
        // Each later cookie part is an offset under the row just expanded, so its row is that row
        // plus offset plus 1. Only rows on this path are expanded, so no other rows sit between
        // them. For example, "2|0|3" expands row 2, then row 3, and selects row 7.
        j = j + Integer.parseInt(arrayOfString[(i + 1)]) + 1;
      }
      setSelection(j);
    }
    if (getListView() != null) {
      getListView().setSelector(R.drawable.actionbar_item_bg);
    }
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
  }
  
  public boolean onContextItemSelected(MenuItem paramMenuItem)
  {
    AdapterView.AdapterContextMenuInfo localAdapterContextMenuInfo = (AdapterView.AdapterContextMenuInfo)paramMenuItem.getMenuInfo();
    BookmarkNode localBookmarkNode = (BookmarkNode)((BookmarkAdapter)getListAdapter()).getItem(localAdapterContextMenuInfo.position);
    switch (paramMenuItem.getItemId())
    {
    default: 
      return true;
    case 1: 
      goTo(localBookmarkNode);
      return true;
    case 2: 
      collapse(localBookmarkNode);
      return true;
    case 3: 
      expand(localBookmarkNode);
      return true;
    }
  }
  
  public void onCreateContextMenu(ContextMenu paramContextMenu, View paramView, ContextMenu.ContextMenuInfo paramContextMenuInfo)
  {
    AdapterView.AdapterContextMenuInfo localAdapterContextMenuInfo = (AdapterView.AdapterContextMenuInfo)paramContextMenuInfo;
    BookmarkNode localBookmarkNode = (BookmarkNode)((BookmarkAdapter)getListAdapter()).getItem(localAdapterContextMenuInfo.position);
    if (localBookmarkNode != null)
    {
      paramContextMenu.setHeaderTitle(localBookmarkNode.outline.title);
      paramContextMenu.add(0, 1, 0, R.string.tfp_menu_go_to);
      // An expanded node offers only "go to" and "collapse". "Expand" is offered only when the
      // node has a IndirectRef.
      if (localBookmarkNode.expanded)
      {
        paramContextMenu.add(0, 2, 0, R.string.tfp_menu_collapse);
        return;
      }
      if ((localBookmarkNode.outline.childrenRef instanceof IndirectRef)) {
        paramContextMenu.add(0, 3, 0, R.string.tfp_menu_expand);
      }
    }
  }
  
  protected void onListItemClick(ListView paramListView, View paramView, int paramInt, long paramLong)
  {
    goTo((BookmarkNode)((BookmarkAdapter)getListAdapter()).getItem(paramInt));
  }
  
  public boolean onOptionsItemSelected(MenuItem paramMenuItem)
  {
    // Every options item, including the action bar's up button, closes the screen.
    finish();
    return true;
  }
  
  private void collapse(BookmarkNode paramBookmarkNode)
  {
    BookmarkAdapter localBookmarkAdapter = (BookmarkAdapter)getListAdapter();
    // No increment: removing an item shifts the following ones into position i.
    int i = localBookmarkAdapter.getPosition(paramBookmarkNode) + 1;
    while (i < localBookmarkAdapter.getCount())
    {
      BookmarkNode localBookmarkNode = (BookmarkNode)localBookmarkAdapter.getItem(i);
      // Removes every following row that is deeper than this node, stopping at the first row at
      // the same level or shallower. Expanded grandchildren go with it.
      if (localBookmarkNode.level <= paramBookmarkNode.level) {
        break;
      }
      localBookmarkAdapter.remove(localBookmarkNode);
    }
    paramBookmarkNode.expanded = false;
  }
  
  private void expand(BookmarkNode localBookmarkNode)
  {
    BookmarkAdapter localBookmarkAdapter = (BookmarkAdapter)getListAdapter();
    if (localBookmarkAdapter == null) {
      return;
    }
    int i = 0;
    if (localBookmarkNode == null)
    {
      if (document != null)
      {
        Vector<OutlineItem> localVector = document.getOutlines();
        if (localVector != null)
        {
          Enumeration<OutlineItem> localEnumeration = localVector.elements();
          int j = 0;
          while (localEnumeration.hasMoreElements())
          {
            if (localEnumeration != null)
            {
              OutlineItem localOutlineItem = localEnumeration.nextElement();
              if (localOutlineItem != null)
              {
                localBookmarkAdapter.addNode(new BookmarkNode(localOutlineItem, Integer.toString(j), 0));
                j++;
              }
            }
          }
        }
      }
      return;
    }
    int m = localBookmarkAdapter.getPosition(localBookmarkNode);
    // A child's cookie is the parent's cookie plus "|" and the child's index. The index counts
    // only non-null children, which matches the offsets onCreate adds back.
    String str = localBookmarkNode.cookie + "|";
    int k = localBookmarkNode.level + 1;
    if (localBookmarkNode.outline != null)
    {
      localBookmarkNode.outline.loadChildren();
      Vector<OutlineItem> localVector = localBookmarkNode.outline.children;
      if (localVector != null)
      {
        Enumeration<OutlineItem> localEnumeration = localVector.elements();
        while (localEnumeration.hasMoreElements())
        {
          if (localEnumeration != null)
          {
            OutlineItem localOutlineItem = localEnumeration.nextElement();
            if (localOutlineItem != null)
            {
              BookmarkNode localBookmarkNode1 = new BookmarkNode(localOutlineItem, str + Integer.toString(i), k);
              // Pre-incrementing m places the children directly under the parent, in outline
              // order.
              m++;
              localBookmarkAdapter.insert(localBookmarkNode1, m);
              i++;
            }
          }
        }
      }
      // The children list is dropped once it has been copied into rows, so a later expand starts
      // again from loadChildren.
      localBookmarkNode.outline.children = null;
      // A node whose outline is null is never marked expanded.
      localBookmarkNode.expanded = true;
    }
  }
  
  private void goTo(BookmarkNode paramBookmarkNode)
  {
    if (paramBookmarkNode == null)
    {
      // With no node given, this falls back to the currently selected row. If nothing is selected,
      // it does nothing.
      int i = getSelectedItemPosition();
      if (i != ListView.INVALID_POSITION) {
        paramBookmarkNode = (BookmarkNode)((BookmarkAdapter)getListAdapter()).getItem(i);
      }
    }
    if (paramBookmarkNode == null) {
      return;
    }
    Destination localDestination = paramBookmarkNode.outline.action;
    if (localDestination == null)
    {
      // A bookmark without an action just closes the screen with no result.
      finish();
      return;
    }
    Intent localIntent;
    if (localDestination.getType() == Destination.URI)
    {
      String str = LinkUtils.toUriString(((UriAction)localDestination).uri);
      // If the URI cannot be converted, the screen stays open and no result is set.
      if (str != null)
      {
        localIntent = new Intent();
        // The cookie matches the "cookie" extra that onCreate reads to
        // restore this expansion path.
        localIntent.putExtra("cookie", paramBookmarkNode.cookie);
        localIntent.putExtra("uri", str);
        setResult(RESULT_OK, localIntent);
        finish();
      }
      return;
    }
    if (localDestination.getType() == Destination.GOTO)
    {
      GotoDestination localGotoDestination = new GotoDestination((GotoAction)localDestination, document);
      if (localGotoDestination.resolve())
      {
        int j = localGotoDestination.getPage();
        // Only a resolved page number greater than 0 produces a result. Otherwise the screen stays
        // open.
        if (j > 0)
        {
          localIntent = new Intent();
          localIntent.putExtra("cookie", paramBookmarkNode.cookie);
          localIntent.putExtra("page_num", j);
          // The scroll is computed on demand when resolve left it unset.
          if (localGotoDestination.scroll == null) {
            localGotoDestination.scroll = localGotoDestination.computeScroll();
          }
          localIntent.putExtra("x_scroll", localGotoDestination.scroll.x);
          if (localGotoDestination.scroll == null) {
            localGotoDestination.scroll = localGotoDestination.computeScroll();
          }
          localIntent.putExtra("y_scroll", localGotoDestination.scroll.y);
          setResult(RESULT_OK, localIntent);
          finish();
        }
      }
      return;
    }
    // OTHER closes the screen without a result. Any other type leaves it open.
    if (localDestination.getType() == Destination.OTHER) {
      finish();
    }
  }
  
  private final class BookmarkNode
  {
    String cookie;
    public boolean expanded;
    public int level;
    public OutlineItem outline;
    
    public BookmarkNode(OutlineItem paramOutlineItem, String paramString, int paramInt)
    {
      this.outline = paramOutlineItem;
      this.cookie = paramString;
      this.level = paramInt;
    }
  }
  
  public final class BookmarkAdapter
    extends ArrayAdapter
  {
    private boolean allLeaves = true;
    private Context context;
    
    public BookmarkAdapter(Context paramContext)
    {
      super(paramContext, R.layout.tfp_bookmark_row);
      this.context = paramContext;
    }
    
    public final void add(Object paramObject)
    {
      addNode((BookmarkNode)paramObject);
    }
    
    public final void addNode(BookmarkNode paramBookmarkNode)
    {
      super.add(paramBookmarkNode);
      if ((paramBookmarkNode.outline.childrenRef instanceof IndirectRef)) {
        // This is never reset to true. Expand adds rows through insert, which skips this check, so
        // only root rows set the flag.
        this.allLeaves = false;
      }
    }
    
    public final View getView(int paramInt, View paramView, ViewGroup paramViewGroup)
    {
      View localView = paramView;
      if (paramView == null) {
        localView = LayoutInflater.from(this.context).inflate(R.layout.tfp_bookmark_row, null);
      }
      final BookmarkNode localBookmarkNode = (BookmarkNode)getItem(paramInt);
      ImageView localImageView = (ImageView)localView.findViewById(R.id.tfp_icon);
      if (this.allLeaves)
      {
        // When no root row can expand, the icon column takes no width, so titles are not indented.
        localImageView.getLayoutParams().width = 0;
      }
      else
      {
        int i;
        if (localBookmarkNode.expanded)
        {
          localImageView.setImageResource(R.drawable.tfp_ic_list_collapse_icon);
          i = View.VISIBLE;
        }
        else
        {
          localImageView.setImageResource(R.drawable.tfp_ic_list_expand_icon);
          if ((localBookmarkNode.outline.childrenRef instanceof IndirectRef)) {
            i = View.VISIBLE;
          } else {
            // INVISIBLE keeps the icon's space so a leaf's title lines up with
            // expandable siblings.
            i = View.INVISIBLE;
          }
        }
        localImageView.setVisibility(i);
        // Indents 16 px per level, so a level-2 row is padded by 32.
        localImageView.setPadding(localBookmarkNode.level * 16, 0, 0, 0);
        localImageView.setOnClickListener(new View.OnClickListener()
        {
          public final void onClick(View paramAnonymousView)
          {
            if (!localBookmarkNode.expanded)
            {
              if ((localBookmarkNode.outline.childrenRef instanceof IndirectRef)) {
                BookmarksScreen.this.expand(localBookmarkNode);
              }
            }
            else if (localBookmarkNode.expanded) {
              BookmarksScreen.this.collapse(localBookmarkNode);
            }
          }
        });
      }
      ((TextView)localView.findViewById(R.id.tfp_name)).setText(localBookmarkNode.outline.title);
      return localView;
    }
  }
}
