/*
 * Shows a PDF document's outline as a flat, indented list in which expanding a row inserts its
 * child items directly below it and collapsing removes them. The document comes from a static
 * field that init must set before the screen opens. expand(null) adds the root items when the
 * screen is created. Each row carries a cookie: the "|"-separated indexes of the path from a root
 * item down to that row. When a row is chosen, the screen finishes with its cookie and either a
 * URI or a page number with scroll offsets. A later launch passes that cookie back so the same
 * path is opened again.
 */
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
   * Static and shared by every instance of this screen; expand and goTo read it, so init has to
   * run before the activity is started.
   */
  private static PdfDocumentRenderer document;
  
  public static void init(PdfDocumentRenderer pdfDocument)
  {
    document = pdfDocument;
  }
  
  @TargetApi(11)
  protected void onCreate(Bundle savedInstanceState)
  {
    setTitle(R.string.tfp_menu_bookmarks);
    // The theme is set before super.onCreate and setContentView so that the views are inflated
    // with it.
    if (System.getProperty("com.seltatec.whitethemepolicy", "disabled").equalsIgnoreCase("enabled")) {
      setTheme(android.R.style.Theme_Light);
    }
    super.onCreate(savedInstanceState);
    // getActionBar can return null, for example when the theme has no action bar, so the up and
    // title settings are skipped in that case.
    if (getActionBar() != null)
    {
      getActionBar().setDisplayHomeAsUpEnabled(true);
      getActionBar().setDisplayShowTitleEnabled(true);
    }
    setContentView(R.layout.tfp_bookmarks);
    BookmarkAdapter adapter = new BookmarkAdapter(this);
    setListAdapter(adapter);
    registerForContextMenu(getListView());
    // This call must come after setListAdapter, because expand does nothing while the adapter is
    // null.
    expand(null);
    String cookie = getIntent().getStringExtra("cookie");
    if (cookie != null)
    {
      // The cookie holds the root index followed by child offsets; expand each level along the path.
      String[] cookieParts = Pattern.compile("[|]").split(cookie);
      int row = Integer.parseInt(cookieParts[0]);
      for (int i = 0; i < cookieParts.length - 1; i++)
      {
        expand((BookmarkNode)adapter.getItem(row));
        // For example, the cookie "2|1" expands row 2, then moves to 2 + 1 + 1 = 4, which is that
        // row's second child. This only works because children are inserted directly after their
        // parent.
        row = row + Integer.parseInt(cookieParts[(i + 1)]) + 1;
      }
      setSelection(row);
    }
    if (getListView() != null) {
      getListView().setSelector(R.drawable.actionbar_item_bg);
    }
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
  }
  
  public boolean onContextItemSelected(MenuItem item)
  {
    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
    BookmarkNode node = (BookmarkNode)((BookmarkAdapter)getListAdapter()).getItem(info.position);
    // The ids 1, 2 and 3 match the ones that onCreateContextMenu assigns to "go to", "collapse"
    // and "expand".
    switch (item.getItemId())
    {
    default: 
      return true;
    case 1: 
      goTo(node);
      return true;
    case 2: 
      collapse(node);
      return true;
    case 3: 
      expand(node);
      return true;
    }
  }
  
  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
  {
    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
    BookmarkNode node = (BookmarkNode)((BookmarkAdapter)getListAdapter()).getItem(info.position);
    if (node != null)
    {
      menu.setHeaderTitle(node.outline.title);
      menu.add(0, 1, 0, R.string.tfp_menu_go_to);
      // An expanded node offers only "go to" and "collapse". "Expand" is offered only when the
      // node has a IndirectRef.
      if (node.expanded)
      {
        menu.add(0, 2, 0, R.string.tfp_menu_collapse);
        return;
      }
      if ((node.outline.childrenRef instanceof IndirectRef)) {
        menu.add(0, 3, 0, R.string.tfp_menu_expand);
      }
    }
  }
  
  protected void onListItemClick(ListView l, View v, int position, long id)
  {
    goTo((BookmarkNode)((BookmarkAdapter)getListAdapter()).getItem(position));
  }
  
  /**
   * Every options item, including the home/up button enabled in onCreate, closes the screen.
   */
  public boolean onOptionsItemSelected(MenuItem item)
  {
    finish();
    return true;
  }
  
  /**
   * Removes every row after the node whose level is deeper than the node's own, which covers all
   * visible descendants. It stops at the first row at the same or a shallower level. For example,
   * with the node at level 0, the rows below at levels 1 and 2 are removed and the removal stops
   * at the next level-0 row. Nested nodes are dropped with their expanded flags.
   */
  private void collapse(BookmarkNode node)
  {
    BookmarkAdapter adapter = (BookmarkAdapter)getListAdapter();
    // No increment: removing an item shifts the following ones into position i.
    int i = adapter.getPosition(node) + 1;
    while (i < adapter.getCount())
    {
      BookmarkNode child = (BookmarkNode)adapter.getItem(i);
      if (child.level <= node.level) {
        break;
      }
      adapter.remove(child);
    }
    node.expanded = false;
  }
  
  private void expand(BookmarkNode node)
  {
    BookmarkAdapter adapter = (BookmarkAdapter)getListAdapter();
    if (adapter == null) {
      return;
    }
    // Counts only non-null children, so each cookie index equals the child's row offset under its
    // parent, which is what onCreate's arithmetic expects.
    int childIndex = 0;
    if (node == null)
    {
      if (document != null)
      {
        Vector<OutlineItem> outlines = document.getOutlines();
        if (outlines != null)
        {
          Enumeration<OutlineItem> items = outlines.elements();
          int rootIndex = 0;
          while (items.hasMoreElements())
          {
            if (items != null)
            {
              OutlineItem item = items.nextElement();
              if (item != null)
              {
                // Root nodes get level 0 and a cookie made of the root index alone. Going through
                // addNode lets the adapter update allLeaves.
                adapter.addNode(new BookmarkNode(item, Integer.toString(rootIndex), 0));
                rootIndex++;
              }
            }
          }
        }
      }
      return;
    }
    int position = adapter.getPosition(node);
    String cookiePrefix = node.cookie + "|";
    int childLevel = node.level + 1;
    if (node.outline != null)
    {
      // The children are loaded on demand. After they are copied into nodes, the list is cleared,
      // so each later expand calls loadChildren again.
      node.outline.loadChildren();
      Vector<OutlineItem> children = node.outline.children;
      if (children != null)
      {
        Enumeration<OutlineItem> items = children.elements();
        while (items.hasMoreElements())
        {
          if (items != null)
          {
            OutlineItem item = items.nextElement();
            if (item != null)
            {
              BookmarkNode child = new BookmarkNode(item, cookiePrefix + Integer.toString(childIndex), childLevel);
              // Pre-incrementing position places the children directly under the parent, in outline
              // order.
              position++;
              adapter.insert(child, position);
              childIndex++;
            }
          }
        }
      }
      node.outline.children = null;
      node.expanded = true;
    }
  }
  
  private void goTo(BookmarkNode node)
  {
    // A null node falls back to the row currently selected in the list, if there is one.
    if (node == null)
    {
      int position = getSelectedItemPosition();
      if (position != ListView.INVALID_POSITION) {
        node = (BookmarkNode)((BookmarkAdapter)getListAdapter()).getItem(position);
      }
    }
    if (node == null) {
      return;
    }
    Destination destination = node.outline.action;
    // An item with no action closes the screen without setting a result.
    if (destination == null)
    {
      finish();
      return;
    }
    Intent intent;
    if (destination.getType() == Destination.URI)
    {
      String uri = LinkUtils.toUriString(((UriAction)destination).uri);
      // If the URI cannot be converted, the screen stays open with no result.
      if (uri != null)
      {
        intent = new Intent();
        // The cookie matches the "cookie" extra that onCreate reads to
        // restore this expansion path.
        intent.putExtra("cookie", node.cookie);
        intent.putExtra("uri", uri);
        setResult(RESULT_OK, intent);
        finish();
      }
      return;
    }
    if (destination.getType() == Destination.GOTO)
    {
      GotoDestination gotoDestination = new GotoDestination((GotoAction)destination, document);
      if (gotoDestination.resolve())
      {
        int page = gotoDestination.getPage();
        // If the destination does not resolve, or resolves to a page of zero or less, the screen
        // stays open.
        if (page > 0)
        {
          intent = new Intent();
          intent.putExtra("cookie", node.cookie);
          intent.putExtra("page_num", page);
          // The scroll is computed only when resolve did not already provide one.
          if (gotoDestination.scroll == null) {
            gotoDestination.scroll = gotoDestination.computeScroll();
          }
          intent.putExtra("x_scroll", gotoDestination.scroll.x);
          if (gotoDestination.scroll == null) {
            gotoDestination.scroll = gotoDestination.computeScroll();
          }
          intent.putExtra("y_scroll", gotoDestination.scroll.y);
          setResult(RESULT_OK, intent);
          finish();
        }
      }
      return;
    }
    // OTHER closes the screen without a result. Any other type leaves it open.
    if (destination.getType() == Destination.OTHER) {
      finish();
    }
  }
  
  private final class BookmarkNode
  {
    /**
     * The path of indexes from a root item to this node, for example "0|3". It is returned to the
     * caller and read back by onCreate.
     */
    String cookie;
    public boolean expanded;
    /**
     * The depth in the outline, with 0 for root items. It drives the indent in getView and the
     * stop condition in collapse.
     */
    public int level;
    public OutlineItem outline;
    
    public BookmarkNode(OutlineItem outline, String cookie, int level)
    {
      this.outline = outline;
      this.cookie = cookie;
      this.level = level;
    }
  }
  
  public final class BookmarkAdapter
    extends ArrayAdapter
  {
    /**
     * Set to false only by addNode, which receives only root items; insert does not go through it.
     * The value therefore means that no root item has an IndirectRef for its children.
     */
    private boolean allLeaves = true;
    private Context context;
    
    public BookmarkAdapter(Context context)
    {
      super(context, R.layout.tfp_bookmark_row);
      this.context = context;
    }
    
    /**
     * Overridden so that any plain add still goes through addNode and updates allLeaves.
     */
    public final void add(Object object)
    {
      addNode((BookmarkNode)object);
    }
    
    public final void addNode(BookmarkNode node)
    {
      super.add(node);
      if ((node.outline.childrenRef instanceof IndirectRef)) {
        this.allLeaves = false;
      }
    }
    
    public final View getView(int position, View convertView, ViewGroup parent)
    {
      View view = convertView;
      if (convertView == null) {
        view = LayoutInflater.from(this.context).inflate(R.layout.tfp_bookmark_row, null);
      }
      final BookmarkNode node = (BookmarkNode)getItem(position);
      ImageView icon = (ImageView)view.findViewById(R.id.tfp_icon);
      // When no item can be expanded, the icon column is shrunk to zero width so the titles start
      // at the left edge.
      if (this.allLeaves)
      {
        icon.getLayoutParams().width = 0;
      }
      else
      {
        int visibility;
        if (node.expanded)
        {
          icon.setImageResource(R.drawable.tfp_ic_list_collapse_icon);
          visibility = View.VISIBLE;
        }
        else
        {
          icon.setImageResource(R.drawable.tfp_ic_list_expand_icon);
          if ((node.outline.childrenRef instanceof IndirectRef)) {
            visibility = View.VISIBLE;
          } else {
            // INVISIBLE keeps the icon's space so a leaf's title lines up with
            // expandable siblings.
            visibility = View.INVISIBLE;
          }
        }
        icon.setVisibility(visibility);
        // Indents the row by 16 pixels per level, so a level-2 item is shifted by 32.
        icon.setPadding(node.level * 16, 0, 0, 0);
        icon.setOnClickListener(new View.OnClickListener()
        {
          // Clicking the icon toggles the node: an expanded node collapses, and a collapsed node
          // expands only if its children are an IndirectRef.
          public final void onClick(View v)
          {
            if (!node.expanded)
            {
              if ((node.outline.childrenRef instanceof IndirectRef)) {
                BookmarksScreen.this.expand(node);
              }
            }
            else if (node.expanded) {
              BookmarksScreen.this.collapse(node);
            }
          }
        });
      }
      ((TextView)view.findViewById(R.id.tfp_name)).setText(node.outline.title);
      return view;
    }
  }
}
