/*
 * Keeps a per-page cache of annotation objects in annotsByPage, keyed by page number, and builds
 * each page's list only once. getAnnotations builds a list from the page's annotation array.
 * loadAnnotations builds it from the page's annotation list, registers widget annotations in an
 * AcroForm field map, attaches annotations to rendered page items by linked id, and moves elements
 * of updated annotations onto the annotations they point to. The other methods read or change the
 * cached lists; refresh sets dirty and hideAll clears it. Iteration walks the page named by the
 * latest loadAnnotations call and yields only type-21 annotations.
 */
package com.tf.thinkdroid.pdf.acroform;

import com.tf.thinkdroid.pdf.pdf.AnnotRef;
import com.tf.thinkdroid.pdf.pdf.IndirectRef;
import com.tf.thinkdroid.pdf.pdf.XRefTable;
import com.tf.thinkdroid.pdf.pdf.PDFDict;
import com.tf.thinkdroid.pdf.pdf.PdfAnnotList;
import com.tf.thinkdroid.pdf.pdf.PDFArray;
import com.tf.thinkdroid.pdf.pdf.PdfDocumentRenderer;
import com.tf.thinkdroid.pdf.render.LayoutElement;
import com.tf.thinkdroid.pdf.render.PageAnnotation2;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public final class AnnotationStore implements Iterable<WidgetAnnotation>
{
    /**
     * Supplies page objects by page number and the render state whose items loadAnnotations
     * searches.
     */
    PdfDocumentRenderer                       document;
    /**
     * Page walked by iterator(); set by every enabled loadAnnotations call, whether or not that
     * page is already cached.
     */
    private int                                             pageNumber;
    /**
     * Starting value of enabled; isDefaultEnabled reports it even after setEnabled has changed
     * enabled.
     */
    private static boolean                                  defaultEnabled = true;
    /** Shared by all stores: defaultEnabled until setEnabled is called. */
    public static boolean                                   enabled = defaultEnabled;
    public int                                              annotationCount;
    /**
     * Set by refresh and cleared by a hideAll that completes; hasVisible answers false while it is
     * false.
     */
    public boolean                                          dirty;
    /** The id of the last annotation the viewer added; new ones count down from 0. */
    public int                                              nextId;
    /**
     * One shared instance, returned when disabled and cached for every page whose array yielded no
     * annotations, so adding to it would change all of those pages at once.
     */
    public Vector<Annotation2>                              emptyList;
    /**
     * Once a page key is present, neither loader rebuilds that page, and no shown method removes a
     * key.
     */
    public Hashtable<Integer, Vector<Annotation2>>          annotsByPage;

    /**
     * On the first call for a page, each raw array entry that is an indirect reference resolving
     * to a dictionary becomes one annotation; direct entries are skipped and an entry whose create
     * throws is dropped alone. For example, entries [direct dict, ref whose create throws, good
     * ref] give a list of one.
     */
    public final Vector<Annotation2> getAnnotations(int pageNum, boolean onlyVisible)
    {
        if ( !enabled )
        {
            return emptyList;
        }

        Integer key = (Integer) pageNum;
        Vector<Annotation2> list = annotsByPage.get(key);

        if (list == null )
        {
            com.tf.thinkdroid.pdf.pdf.PdfObject page = document.getObject(pageNum);
            PDFArray  arr = page.getAnnotArray();
            
            if ( arr == null )
            {
                list = emptyList;
            }
            else
            {
                list = new Vector<Annotation2>();

                for (int ii = 0, size = arr.items.size(); ii < size; ++ii)
                {
                    // The raw entry is read before resolving so the reference itself can be handed
                    // to create as the annotation's identity.
                    Object obj = arr.getRaw(ii);
                    
                    if ( obj instanceof IndirectRef )
                    {
                        IndirectRef ref = (IndirectRef)obj;
                        obj = arr.getResolved(ii);

                        if ( obj instanceof PDFDict )
                        {
                            try
                            {
                                Annotation2 a = Annotation2.create((PDFDict) obj, ref, page.resolver, pageNum, this);

                                list.addElement(a);
                            }
                            catch ( Exception ioe )
                            {
                            }
                        }
                    }
                }
                
                // A page with no usable entries caches the shared empty list, so the array is not
                // scanned again.
                if ( list.size() <= 0 )
                {
                    list = emptyList;
                }
            }
            
            annotsByPage.put(key, list);
        }

        // The filter builds a new vector, so the cached list keeps its invisible annotations.
        if (onlyVisible )
        {
            return filterVisible(list);
        }

        return list;
    }

    /**
     * Makes pageNum the page the store iterates. The loading runs only for a page that is not yet
     * cached. Any exception ends it silently. Before the list is cached the page can be retried;
     * after that, it stays cached in whatever state was reached.
     */
    public final void loadAnnotations(int pageNum, AcroForm form)
    {
        if ( !enabled )
        {
            return;
        }

        // Set before the cache check, so iterator() follows the latest call even when nothing is
        // loaded.
        pageNumber = pageNum;

        try
        {
            com.tf.thinkdroid.pdf.pdf.PdfObject page = document.getObject(pageNum);
            Integer key = (Integer) pageNum;

            // If getAnnotations already cached this page, nothing here runs, so its widgets are
            // never registered in the form.
            if ( annotsByPage.get(key) == null )
            {
                PdfAnnotList annots = page.annotList;
                
                // A page with no list or an empty list is left uncached, so a later call tries
                // again.
                if ( annots != null && annots.annots.size() > 0)
                {
                    int      count   = annots.annots.size();
                    Vector<Annotation2> list = new Vector<Annotation2>(count);
                    
                    for (int ii = 0; ii < count; ++ii)
                    {
                        AnnotRef    aref   = annots.get(ii);
                        // Unlike getAnnotations, a failing create here ends the whole load before
                        // the list is cached.
                        Annotation2 annot  = Annotation2.create(aref.dict, aref.ref, page.resolver, pageNum, this);
                        
                        list.addElement(annot);
                        
                        if ( (form != null) && (annot instanceof WidgetAnnotation) )
                        {
                            IndirectRef ref  = aref.ref;
                            WidgetAnnotation widget = (WidgetAnnotation) annot;

                            if ( form.fieldMap == null )
                            {
                                form.fieldMap = new HashMap<>();
                            }

                            // Entries are keyed by the reference's text, so a widget reached again
                            // under the same reference replaces the earlier entry.
                            form.fieldMap.put(ref.toString(), form.new FieldEntry(widget));
                        }
                    }
                    
                    if ( form != null )
                    {
                        // Called once per loaded page, after all its widgets are in the map.
                        form.bindFields();
                    }
                    
                    // The list is cached before the attach passes because findMatching looks up
                    // this page in annotsByPage.
                    annotsByPage.put(key, list);
            
                    // Searched linearly for every linked annotation, so this step costs
                    // annotations times render items.
                    Vector<PageAnnotation2> pagens = document.getRenderState().getItems();
                    int      pcount = pagens.size();
                    int      aKeyCount = list.size();

                    for (int ii = 0; ii < aKeyCount; ++ii)
                    {
                        Annotation2 annot    = list.elementAt(ii);

                        if ( !annot.isRenderable() && !annot.isInteractive() )
                        {
                            continue;
                        }

                        int parentID = annot.getLinkedId();

                        // Only positive linked ids take part; others keep their current state.
                        if ( parentID > 0 )
                        {
                            boolean   done = false;
                            
                            // type 1 annotations and interactive ones with their own appearance are not attached
                            if ( (annot.getAnnotType() != 1) &&
                                 (!annot.isInteractive() || !annot.hasOwnAppearance()) )
                            {
                                // The loop does not stop at the first hit, so every render item
                                // carrying that id is attached.
                                for (int kk = 0; kk < pcount; ++kk)
                                {
                                    PageAnnotation2 pn = pagens.elementAt(kk);

                                    if ( pn.getId() == parentID )
                                    {
                                        annot.attach(pn);
                                        done = true;
                                    }
                                }
                            }

                            // Reached for type 1 annotations, interactive ones with their own
                            // appearance, and ids with no matching render item.
                            if ( !done )
                            {
                                annot.refresh();
                            }
                        }
                    }

                    // move elements of annotations marked for update, flag those of type 18
                    for (int ii = 0; ii < aKeyCount; ++ii)
                    {
                        Annotation2 ann = list.elementAt(ii);
                        int  mode = ann.getUpdateMode();

                        if ( mode != 0 )
                        {
                            // Mode 1 moves this annotation's elements onto the one on the same
                            // page whose reference equals its parent reference; without a match
                            // nothing moves. Every nonzero mode skips the type-18 step below.
                            if ( mode == 1 )
                            {
                                Annotation2 orig = this.findMatching(ann);
                                Vector<PageAnnotation2> elements = ann.getElements();
                                int que = elements.size();

                                for (int kk = 0; orig != null && kk < que; ++kk)
                                {
                                    PageAnnotation2 elem = elements.elementAt(kk);

                                    orig.attach(elem);
                                }
                            }

                            ann.clearPending();

                            continue;
                        }
                        
                        if ( ann.getAnnotType() == 18 )
                        {
                            Vector<PageAnnotation2> elements = ann.getElements();
                            int que = elements.size();
                            
                            for (int kk = 0; kk < que; ++kk)
                            {
                                LayoutElement elem = (LayoutElement) elements.elementAt(kk);

                                // Each element is cast to LayoutElement and has 8 ORed into its
                                // flags, keeping the other bits.
                                elem.flags |= 8;
                            }
                        }
                    }
                }
            }
        }
        catch ( Exception ioe )
        {
        }
    }

    /**
     * Each store gets its own cache and empty list; the shared enabled flag is left as it is.
     */
    public AnnotationStore(PdfDocumentRenderer document)
    {
        this.document = document;
        this.annotsByPage = new Hashtable<Integer, Vector<Annotation2>>();
        this.emptyList = new Vector<Annotation2>();
    }

    /**
     * Returns the first annotation on the same cached page whose reference equals the given one's
     * parent reference, or null when there is no parent, the page is not cached, or nothing
     * matches.
     */
    private Annotation2 findMatching(Annotation2 ann1)
    {
        IndirectRef psref = ann1.getParentRef();
        
        if ( psref != null )
        {
            int page = ann1.getPageNumber();
            Vector<Annotation2> list = annotsByPage.get(page);
            
            if ( list != null )
            {
                for (int ii = 0, count = list.size(); ii < count; ++ii)
                {
                    Annotation2 ann2 = list.elementAt(ii);
                    IndirectRef rf2 = ann2.getRef();
                    
                    if ( rf2.equals(psref) )
                    {
                        return ann2;
                    }
                }
            }
        }
        
        return null;
    }

    /**
     * Keeps the original order and returns a new vector, even when every item is visible.
     */
    private static Vector<Annotation2> filterVisible(Vector<Annotation2> annots)
    {
        Vector<Annotation2> retList = new Vector<Annotation2>();
        int         count = annots.size();
        
        for (int ii = 0; ii < count; ++ii)
        {
            Annotation2 item = annots.elementAt(ii);

            if ( item.isVisible() )
            {
                retList.addElement(item);
            }
        }
        
        return retList;
    }

    public static boolean isDefaultEnabled()
    {
        return defaultEnabled;
    }

    /**
     * Affects every store at once and keeps their caches, so re-enabling brings back the lists
     * built earlier.
     */
    public static void setEnabled(boolean tf)
    {
        enabled = tf;
    }
    
    public static boolean isEnabled()
    {
        return enabled;
    }

    /**
     * Holds one annotation of lookahead in next; for a page that is not cached, size stays 0 and
     * hasNext is false from the start.
     */
    public final class AnnotationIterator implements Iterator
    {
        private Vector<Annotation2> list;
        private Annotation2         next;
        private int         index;
        private int         size;

        public AnnotationIterator(int pageNum)
        {
            super();

            list = annotsByPage.get(pageNum);
            
            if ( list != null )
            {
                size = list.size();

                advance();
            }
        }

        /**
         * Returns the current lookahead and scans on to the next type-21 entry. For types [21, 3,
         * 21]: the constructor holds item 0; next() returns it and skips item 1 to hold item 2;
         * the next call returns item 2 and leaves next null.
         */
        private WidgetAnnotation advance()
        {
            WidgetAnnotation cur = (WidgetAnnotation)next;

            next = null;

            while ( index < size )
            {
                Annotation2 annot = list.elementAt(index++);
                
                if ( annot.getAnnotType() == 21 )
                {
                    next = annot;
                    break;
                }
            }

            return cur;
        }

        @Override
        public final boolean hasNext()
        {
            return ( next != null );
        }

        @Override
        public final Object next()
        {
            // After the end this returns null rather than throwing.
            return advance();
        }

        @Override
        public final void remove()
        {
        }
    }

    /**
     * Only when the annotation's page is cached does it invalidate the annotation, then the first
     * listed annotation whose reference equals its dictionary reference. dirty becomes true either
     * way while enabled.
     */
    public final void refresh(Annotation2 annot)
    {
        if ( !enabled )
        {
            return;
        }

        int pageNum = annot.getPageNumber();
        Integer key = (Integer) pageNum;
        Vector<Annotation2> list = annotsByPage.get(key);

        if (list != null )
        {
            annot.invalidate();

            IndirectRef ref = annot.getDictRef();
            
            if ( ref != null )
            {
                // invalidate the listed annotation with the same reference
                for (int ii = 0, size = list.size(); ii < size; ++ii)
                {
                    Annotation2 ann2 = list.elementAt(ii);
                    IndirectRef ref2 = ann2.getRef();

                    if ( ref2.equals(ref) )
                    {
                        ann2.invalidate();
                        break;
                    }
                }
            }
        }

        dirty = true;
    }

    public final void hideAll()
    {
        try
        {
            Enumeration<Integer> keys = annotsByPage.keys();

            while (keys.hasMoreElements() )
            {
                Integer key = keys.nextElement();
                Iterator   iter = null;
                Vector<Annotation2> list = annotsByPage.get(key);
                Annotation2 ann = null;            
            
                // A subList view, so iter.remove takes pending annotations out of the cached list
                // itself.
                iter = list.subList(0, list.size()).iterator();
    
                while ( iter.hasNext() )
                {
                    ann = (Annotation2)iter.next();

                    if ( ann.isPending() )
                    {
                        iter.remove();

                        continue;
                    }

                    if ( ann.isShown() )
                    {
                        ann.setVisible(false);
                    }
                }
            }
            
            // Reached only if every page was walked; an exception stops the walk and leaves dirty
            // set.
            dirty = false;
        }
        catch ( Exception e )
        {
        }
    }

    /**
     * An annotation that needs regeneration is rebound and has its references reset before
     * clearRefs; a shown one only gets clearRefs; the rest are skipped. An exception stops the
     * walk for all remaining pages.
     */
    public final void refreshAll()
    {
        try
        {
            Enumeration<Integer> keys = annotsByPage.keys();
            Annotation2 ann = null;

            while (keys.hasMoreElements())
            {
                Integer key = keys.nextElement();
                Vector<Annotation2> list = annotsByPage.get(key);
                int  size = list.size();

                for (int ii = 0; ii < size; ++ii)
                {
                    ann = list.elementAt(ii);
                    
                    if ( ann.needsRegen() )
                    {
                        ann.bind((IndirectRef)null, (XRefTable)null);
                        ann.setRefs((IndirectRef[])null);
                    }
                    else if ( !ann.isShown() )
                    {
                        continue;
                    }

                    ann.clearRefs((IndirectRef[])null);
                }
            }
        }
        catch ( Exception e )
        {
        }
    }

    public final boolean	hasVisible(int pageNum)
    {
        // Answers false whenever dirty is clear, even if annotations are shown; enabled is not
        // checked.
        if ( !dirty )
        {
            return false;
        }

        Vector<Annotation2> list = annotsByPage.get(pageNum);

        if (list != null )
        {
            int size = list.size();

            for (int ii = 0; ii < size; ++ii)
            {
                Annotation2 ann = list.elementAt(ii);

                // Pending annotations count as visible here because they still await hideAll.
                if ( ann.isShown() || ann.isPending() )
                {
                    return true;
                }
            }
        }

        return false;
    }

    public final boolean	hasPage(int pageNum)
    {
        if ( !enabled )
        {
            return false;
        }

        // True for any cached page, including one cached with the shared empty list.
        return	annotsByPage.containsKey(pageNum);
    }

    @Override
    public final java.util.Iterator<WidgetAnnotation> iterator()
    {
        // Before any loadAnnotations call pageNumber is still 0, so page 0 is walked.
        return new AnnotationIterator(pageNumber);
    }

    /**
     * Concatenates the elements of visible annotations in list order into a fresh vector on every
     * call.
     */
    public final Vector<PageAnnotation2> getRenderables(int pageNum)
    {
        if ( !enabled )
        {
            return new Vector<PageAnnotation2>();
        }

        Vector<PageAnnotation2> results = new Vector<PageAnnotation2>();

        Vector<Annotation2> list = annotsByPage.get(pageNum);

        if (list != null )
        {
            int size = list.size();

            for (int ii = 0; ii < size; ++ii)
            {
                Annotation2 ann = list.elementAt(ii);

                if ( ann.isVisible() )
                {
                    Vector<PageAnnotation2> ptLists = ann.getElements();
                    int         ptLen = ptLists.size();
                    
                    for (int kk = 0; kk < ptLen; ++kk)
                    {
                        results.addElement(ptLists.elementAt(kk));
                    }
                }
            }
        }

        return results;
    }

    public final boolean isDirty()
    {
        if ( !enabled )
        {
            return false;
        }

        return dirty;
    }
}
