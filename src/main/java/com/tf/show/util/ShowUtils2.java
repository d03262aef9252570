/*
 * Provides static helpers for slide shapes and locales: locale lookup with a US fallback, a
 * right-to-left test, default slide size pairs, bounds access, owner slide and slide index lookup,
 * and, mainly, detaching a shape and adopting it into a slide. copyShapeDetached makes a
 * container-less copy, turns a resolve parent into a placeholder property, and records the source
 * container's simple class name in IShape.groupProp9. inheritShapeForSlide reads and removes that
 * name to decide whether the copy moved to another kind of slide. It then wires resolve parents,
 * master text styles and resolvers against the destination master, layout or slide. On its general
 * path, mergeInheritedFormats folds formats from the placeholder's resolve-parent chain into the
 * copy.
 */
package com.tf.show.util;

import com.tf.base.TFLog;
import com.tf.common.font.FontManager;
import com.tf.common.i18n.LocaleProvider;
import com.tf.common.i18n.SupportedLocales;
import com.tf.drawing.DrawingListener;
import com.tf.drawing.DrawingObject;
import com.tf.drawing.FillFormat;
import com.tf.drawing.Format;
import com.tf.drawing.GroupShape;
import com.tf.drawing.IShape;
import com.tf.drawing.LineFormat;
import com.tf.drawing.RectangularBounds;
import com.tf.drawing.ShapeBounds;
import com.tf.drawing.ShapeRange;
import com.tf.drawing.util.ConnectorRules;
import com.tf.drawing.util.ShapeKeyUtils;
import com.tf.show.common.DefaultSlideSizes;
import com.tf.show.doc.Layout;
import com.tf.show.doc.Master;
import com.tf.show.doc.MasterTextStyles;
import com.tf.show.doc.ShowDoc;
import com.tf.show.doc.Slide;
import com.tf.show.doc.drawingmodel.PlaceholderProperty;
import com.tf.show.doc.drawingmodel.ShowClientData;
import com.tf.show.doc.drawingmodel.ShowMediaShape;
import com.tf.show.doc.table.ShowTableShape;
import com.tf.show.doc.text.DefaultStyledDocument;
import com.tf.show.doc.text.Element2;
import com.tf.show.doc.text.DocumentUtil;
import com.tf.show.doc.text.LogicalStyle;
import com.tf.show.doc.text.MutableAttributeSet;
import com.tf.show.doc.text.TextTypeMapper;

import java.awt.Rectangle;
import java.util.Iterator;
import java.util.Locale;

/**
 * Implements DefaultSlideSizes, whose SLIDE_SIZES table getTablePair reads unqualified.
 */
public class ShowUtils2 implements DefaultSlideSizes {
    
    private static int defaultLevel = 1;
    
    private static int unsetIndex = -1;
    
    static boolean initialized = false;

    /**
     * the system file separator
     */
    public static final String FILE_SEPARATOR = System.getProperty("file.separator");
    
    /**
     * get System locale
     * @return the system locale
     */
    public static Locale getSystemLocale() {
        return LocaleProvider.getSystemLocale();
    }
    
    /**
     * get System locale or default locale
     * @return the locale, or Locale.US if it is missing or not supported
     */
    public static Locale getLocaleOrDefault() {
    	Locale locale = LocaleProvider.getLocale();

    	// SupportedLocales.indexOf returning -1 marks an unsupported locale; such a locale and a
    	// null one both yield Locale.US.
    	return locale == null || SupportedLocales.indexOf(locale) == -1 ? Locale.US : locale;
    }
    
    /**
     * judging direction of the locale.
     * @return true for a right-to-left language
     */
    public static boolean isRtlLocale(Locale locale) {
        // locale must be non-null. Both codes of Hebrew and Yiddish are listed because
        // java.util.Locale may report the older ISO codes "iw" and "ji".
        String language = locale.getLanguage();
		// Matching is by prefix of the language code, so any code that starts with one of these
		// listed codes counts as right-to-left.
		if (language.startsWith("ar") // Arabic
			|| language.startsWith("fa") // Persian 
			|| language.startsWith("ur") // Urdu
			|| language.startsWith("he") // Hebrew
			|| language.startsWith("iw") // Hebrew
			|| language.startsWith("yi") // Yiddish
			|| language.startsWith("ji") // Yiddish
		) {
            return true;
        } else  {
            return false;
        }
    }
    
    /**
     * 0-based index
     * @param index
     * @return the pair at the index
     */
    public static int[] getTablePair(int index) {
        // Each SLIDE_SIZES row supplies two values. A negative or too-large index is caught and
        // logged at debug level, and the pair is returned as {0, 0}.
        int[] pair = new int[2];
        try {
            pair[0] = SLIDE_SIZES[index][0];
            pair[1] = SLIDE_SIZES[index][1];
        } catch (Exception e) {
            TFLog.debug(TFLog.Category.SHOW, e.getMessage(), e);
        }
        return pair;
    }
    
    /**
     * returns a copied bounds rectangle.
     * @param shape an IShape
     * @return a bounding rectangle of the IShape
     */
    public static final Rectangle getBoundsRectangle(IShape shape){
        // Only rectangular bounds can be turned into a Rectangle; any other bounds type gives
        // null, which callers must handle.
        ShapeBounds bounds = shape.getBounds();
        if(bounds instanceof RectangularBounds){
            return ((RectangularBounds)bounds).getRect(shape);
        }
        
        return null;
    }
    
    /** 
     * Update the bounding box of a IShape. 
     * @param shape 
     * @param bounds */
    public static final void setBoundsRectangle(IShape shape, Rectangle bounds){
        // The shape's container builds the bounds object, so the shape must already sit in a
        // container.
        shape.setBounds(shape.getContainer().createBounds(bounds));
    }
    
    public static final Slide getOwnerSlide(IShape shape){
        // The container of the top shape returned by ConnectorRules is cast to Slide, which fails
        // if that container is not a Slide.
        return (Slide) ConnectorRules.getTopShape(shape).getContainer();
    }
    
    /**
     * Inherit a shape for the destSlide.
     * @param srcShape the source shape.
     * @param destSlide the slide root.(Target slide or layout)
     * @return the inherited shape.
     */
    public static final IShape inheritShapeForSlide(IShape srcShape, Slide destSlide, DrawingListener listener, boolean cloneFormatsForEachParent, boolean inheritHyperLink) {
    	// Works on a copy, so the source shape is left as is, and booleanProp0 is cleared on the
    	// copy. Shapes that are not placeholders skip everything below and come back as that plain
    	// copy.
    	IShape cloneShape = srcShape.copy();
    	cloneShape.remove(IShape.booleanProp0);
        IShape placeholder = null;
        DefaultStyledDocument doc = null;

        if (PlaceholderUtil.isPlaceholder(cloneShape)) {

        	int shapeType = cloneShape.getShapeType();
        	boolean directInheritance = false;
        	// Shape type 75, tables, media and groups take the direct-inheritance route. They keep
        	// undefined fill and line as they are. On the general path they lose their text box
        	// instead of having text styles merged. When a parent slide already holds a match,
        	// they lose their placeholder property.
        	if ((shapeType == 75 
        	        || cloneShape instanceof ShowTableShape 
        	        || cloneShape instanceof ShowMediaShape 
        	        || cloneShape instanceof GroupShape)) {
        		directInheritance = true;
        	}
            ShowDoc showDoc = destSlide.showDoc;
        	int placeHolderType = PlaceholderUtil.getPlaceholderType(cloneShape);
            
        	// get the placeholder
            if (destSlide.isMaster()) {
                // A master is searched by placeholder type; any other slide is searched by
                // matching the cloned placeholder.
                placeholder = PlaceholderUtil.findPlaceholder((Master)destSlide, placeHolderType);
            } else {
                placeholder = PlaceholderUtil.findMatchingPlaceholder(destSlide, cloneShape);
            }
            
            // check if the layout or master can be changed
            String className = (String) cloneShape.getAdditionalProperty(IShape.groupProp9);
            // getClass().toString() gives "class " plus the qualified name, so keeping the text
            // after the last dot yields the simple name (a Layout instance yields "Layout"). That
            // name is compared with the one copyShapeDetached stored.
            String slideClassName = destSlide.getClass().toString();
            slideClassName = slideClassName.substring(slideClassName.lastIndexOf(".") + 1);
            // A missing stored name also counts as a change of frame. The property is removed
            // right away so it does not travel further with the shape.
            boolean changeFrame = (className == null || !className.equals(slideClassName));
            cloneShape.removeAdditionalProperty(IShape.groupProp9);

            int textType = TextTypeMapper.fromPlaceholderType(placeHolderType);
            // This block runs only when the destination has no matching placeholder and the shape
            // comes from another kind of slide or has no recorded source.
            if (placeholder == null && changeFrame) {
            	
            	// inherit from the placeholder of the parent slide
            	Slide parentSlide = showDoc.findParentSlide(destSlide);
            	if (parentSlide != null) {
            		// A layout parent lends its matching placeholder's document as both resolvers.
            		// A master parent instead has its master text styles applied to the clone's
            		// own document, which then resolves against itself.
            		if (parentSlide.isLayout()) {
            			IShape parentPlaceholder = PlaceholderUtil.findMatchingPlaceholder(parentSlide, cloneShape);
            			if (parentPlaceholder != null) {
            				cloneShape.setResolveParent(parentPlaceholder);
            				DefaultStyledDocument parentDoc = DocumentUtil.getDocument(parentPlaceholder);
            				DocumentUtil.setResolvers(cloneShape, parentDoc, parentDoc, true);
            			}
            		} else {
            			Master master = (Master) parentSlide;
            			IShape parentPlaceholder = PlaceholderUtil.findPlaceholder(master, placeHolderType);
            			if (parentPlaceholder != null) {
            				cloneShape.setResolveParent(parentPlaceholder);
            			}
            			DocumentUtil.applyMasterTextStyles(DocumentUtil.getDocument(cloneShape), master, showDoc, placeHolderType);
            			DefaultStyledDocument targetDoc = DocumentUtil.getDocument(cloneShape);
            			DocumentUtil.setResolvers(cloneShape, targetDoc, targetDoc, true);
            		}
            	}
            	
            	if (destSlide.isLayout()) {
                    // Category 1 placeholders skip this pass. For every other category, the first
                    // placeholder of the same type on each slide of this layout gets the clone's
                    // idx and is re-parented to the clone, inheriting the clone's document as
                    // resolvers.
                    if (PlaceholderUtil.getPlaceholderCategory(placeHolderType) != 1) {
	                    // loop all slides of the layout
		                for (Integer childIndex : showDoc.getChildSlideIndexes((Layout)destSlide)) {
		                    DrawingObject similarShapes = PlaceholderUtil.findPlaceholdersByType(showDoc.getSlide(childIndex.intValue()), placeHolderType);
		
		                    // if exists, enforce idx
		                    if (similarShapes.getShapeCount() > 0) {
		                        IShape otherShape = similarShapes.getShape(0);
		                        otherShape.addModelListener(null);
		                        
	                            // The client data is cloned, edited and set back rather than
	                            // changed in place. A PlaceholderProperty(0, 0, -2) is created
	                            // when the clone has none.
	                            ShowClientData clonedClientData = (ShowClientData)otherShape.getClientData().clone();
                            	int idx = PlaceholderUtil.getPlaceholderIndex(cloneShape);
                            	if (clonedClientData.phProp == null) {
                            		clonedClientData.phProp = new PlaceholderProperty(0, 0, -2);
                            	}
                            	clonedClientData.phProp.idx = (short)idx;
								otherShape.setClientData(clonedClientData);
		                        otherShape.setResolveParent(cloneShape);
		                        otherShape.removeModelListener(null);
		                        // inherit styles
		                        DefaultStyledDocument targetDoc = DocumentUtil.getDocument(cloneShape);
		                        DocumentUtil.setResolvers(otherShape, targetDoc, targetDoc, true);
		                    }
		                }
                    }
	                // A layout destination always returns here after the wiring above, skipping
	                // the idx and format steps below.
	                return cloneShape;
            	}
            	if (destSlide.isMaster()) {
                    
            		// set text styles for the slide master
                    Master master = (Master)destSlide;
	            	// On a master, the clone resolves against the master and the ShowDoc directly.
	            	// Then, in each child layout, every placeholder of the same type is
	            	// re-parented to the clone and has the master text styles reapplied to its own
	            	// document.
	            	DocumentUtil.setResolvers(cloneShape, master, destSlide.showDoc, true);
	                
	            	// for all layouts which have the same placeholder type,
                    // make their placeholders inherit from the new shape
	                for (Integer childIndex : showDoc.getChildLayoutIndexes(master)) {
	                	Layout child = showDoc.getLayout(childIndex.intValue());
	                    DrawingObject similarShapes = PlaceholderUtil.findPlaceholdersByType(child, placeHolderType);
                        for (int i = 0; i < similarShapes.getShapeCount(); i++) {
                            IShape otherShape = similarShapes.getShape(i);
                            otherShape.addModelListener(null);
                            otherShape.setResolveParent(cloneShape);
                            otherShape.removeModelListener(null);
                            // inherit styles
                            DefaultStyledDocument parentDoc = DocumentUtil.getDocument(otherShape);
                            DocumentUtil.applyMasterTextStyles(parentDoc, master, showDoc, placeHolderType);
                            DocumentUtil.setResolvers(otherShape, parentDoc, parentDoc, true);
                        }
                        // for the slides of the layout, re-parent the placeholders they inherit from outside the layout
                        for (Integer slideIndex : showDoc.getChildSlideIndexes(child)) {
                            DrawingObject childrenShapes = PlaceholderUtil.findPlaceholdersByType(showDoc.getSlide(slideIndex.intValue()), placeHolderType);
                            for (int i = 0; i < childrenShapes.getShapeCount(); i++) {
                                IShape otherShape = childrenShapes.getShape(i);
                                // On each slide of that layout, a placeholder whose resolve parent
                                // is not among the layout's own shapes has that parent re-parented
                                // to the clone. The slide placeholder then resolves against that
                                // parent's document.
                                IShape layoutInheriting = (IShape)otherShape.getResolveParent();

                                if (layoutInheriting != null
                                		&& !((ShapeRange)child.getStyleSheet()).contains(layoutInheriting)) {

	                                layoutInheriting.addModelListener(null);
                                	layoutInheriting.setResolveParent(cloneShape);
	                                layoutInheriting.removeModelListener(null);
	                                // inherit styles
	                                DefaultStyledDocument parentDoc = DocumentUtil.getDocument(layoutInheriting);
	                                DocumentUtil.applyMasterTextStyles(parentDoc, master, showDoc, placeHolderType);
	                                DocumentUtil.setResolvers(otherShape, parentDoc, parentDoc, true);
                                }
                            }
                        }
	                }
	                return cloneShape;
                }
            	// Reached only when the destination is neither a layout nor a master. If the
            	// parent slide already holds a matching placeholder, the clone returns at once,
            	// and direct-inheritance shapes first drop their placeholder property.
            	if (PlaceholderUtil.findMatchingPlaceholder(parentSlide, cloneShape) != null) {
            		if (directInheritance) {
                    	((ShowClientData) cloneShape.getClientData()).phProp = null;
                    }
            		return cloneShape;
            	}
            }
            
            // for layout items
            if (destSlide.isLayout() && (PlaceholderUtil.isFooterPlaceholder(cloneShape) || PlaceholderUtil.getPlaceholderType(cloneShape) == PlaceholderUtil.BODY)) {
            	// add idx
            	int idx = PlaceholderUtil.getPlaceholderIndex(cloneShape) + 1;
            	// The new idx is one past the highest idx among the clone and the layout's shapes,
            	// but never below 13. For example, a clone idx of 2 with layout shapes at 14 and 3
            	// gives max(3, 13, 15, 4) = 15.
            	idx = Math.max(idx, 13); 
                DrawingObject layoutShapes = destSlide.getStyleSheet();
                for (int i = 0; i < layoutShapes.getShapeCount(); i++) {
                    int newIdx = PlaceholderUtil.getPlaceholderIndex(layoutShapes.getShape(i)) + 1;
                    idx = Math.max(idx, newIdx); 
                }
                PlaceholderUtil.setPlaceholderIndex(cloneShape, idx);
                
                // update styles
                Master master = showDoc.findMaster((Layout)destSlide);

                // Styles come from the owning master's placeholder of the same type, if any, plus
                // that master's text styles. The layout item then returns without the fill and
                // line step below.
                placeholder = PlaceholderUtil.findPlaceholder(master, placeHolderType);
                if (placeholder != null) {
                	cloneShape.setResolveParent(placeholder);
                }
                DocumentUtil.applyMasterTextStyles(DocumentUtil.getDocument(cloneShape), master, showDoc, placeHolderType);
                DefaultStyledDocument targetDoc = DocumentUtil.getDocument(cloneShape);
            	DocumentUtil.setResolvers(cloneShape, targetDoc, targetDoc, true);
            	return cloneShape;
            }
            
            // General path: the source placeholder is looked up on the parent slide, by type on a
            // master and by match on a layout. A null parent slide skips all merging.
            Slide parentSlide = showDoc.findParentSlide(destSlide);
            if (parentSlide != null) {
            	
            	// search source place holder
            	if (parentSlide.isMaster()) {
                    placeholder = PlaceholderUtil.findPlaceholder((Master)parentSlide, placeHolderType);
            	} else {
            		placeholder = PlaceholderUtil.findMatchingPlaceholder(parentSlide, cloneShape);
            	}
            	
                // merge rendering information from the placeholder and its resolve parents.
                mergeInheritedFormats(cloneShape, placeholder);
            	
            	// This runs after the format merge, so a table drops even the line and fill
            	// formats it just inherited. All direct-inheritance shapes lose their text box.
            	if (directInheritance) {
                	cloneShape.setClientTextbox(null);
            		
                	if (cloneShape instanceof ShowTableShape) {
                		cloneShape.setLineFormat(null);
                		cloneShape.setFillFormat(null);
                	}
                } else {
                	doc = DocumentUtil.getDocument(cloneShape);
                	
                    if (doc != null) {
                        doc.getContainer();
                        DefaultStyledDocument placeHolderDoc = null;
                        
                        // Layout placeholder styles take part only when the parent is a layout and
                        // a source placeholder was found.
                        if (parentSlide.isLayout() && placeholder != null) {
                        	placeHolderDoc = DocumentUtil.getDocument(placeholder);
                        }
                        
                        MasterTextStyles masterTextStyle = MasterLookup.getMasterTextStyles(showDoc, parentSlide); // the master text styles
                        Element2 root = doc.getDefaultRootElement_2();
    
                        for (int i = 0; i < root.getElementCount(); i++) {
                        	Element2 paragraph = root.getElement(i);
                            // Each paragraph's depth picks the level read from the text-type
                            // styles; for example, depth 2 reads level 2 of both the layout and
                            // master styles.
                            int lvl = paragraph.getDepth();
                        	MutableAttributeSet bodyStyle = (MutableAttributeSet) paragraph.getAttributes();
                        	
                            //the logical styles of the layout placeholder
                            LogicalStyle layoutStyle = null;
                            if (placeHolderDoc != null) {
                                layoutStyle = placeHolderDoc.getMasterTextStyle(textType, lvl);
                                DocumentUtil.mergeStyle(doc, bodyStyle, layoutStyle, true);
                                
                            }
                            
                            // merge the logical document style of the master
                            LogicalStyle masterStyle = masterTextStyle.getMasterTextStyle(textType, lvl);
                            // Paragraph attributes receive the layout style first and then the
                            // master style, both with the flag true. The runs below repeat the
                            // same order with the flag false.
                            DocumentUtil.mergeStyle(doc, bodyStyle, masterStyle, true);
                            
                            // set styles
                            for (int j = 0; j < paragraph.getElementCount(); j++) {
                            	Element2 run = paragraph.getElement(j);
                            	
                                MutableAttributeSet style = (MutableAttributeSet)run.getAttributes();
                                // merge layout placeholder logical styles
                                if(layoutStyle != null){
                                    DocumentUtil.mergeStyle(doc, style, layoutStyle, false);
                                }
                                // merge master logical styles
                                DocumentUtil.mergeStyle(doc, style, masterStyle, false);
                            }
                        }
                        // Once merged, the document resolves against the ShowDoc itself rather
                        // than a placeholder document.
                        DocumentUtil.setResolvers(cloneShape, showDoc, showDoc, true);
    
                    }
                }
            }
            
            if (!directInheritance) {
                // Shapes that define no fill or line get a switched-off one.
                if (!cloneShape.isDefined(IShape.FILL_FORMAT)) {
                    FillFormat ff = new FillFormat();
                    ff.setVisible(false);
                    cloneShape.setFillFormat(ff);
                }
                if (!cloneShape.isDefined(IShape.LINE_FORMAT)) {
                    LineFormat lf = new LineFormat();
                    lf.setVisible(false);
                    cloneShape.setLineFormat(lf);
                }
            }
        }
        return cloneShape;
    }
    
    /**
     * Merge determined formats from the source shapes.
     * @param destShape
     * @param resolveParent
     */
    private static void mergeInheritedFormats(IShape destShape, IShape resolveParent) {
    	
    	// Walks up the resolve-parent chain starting at the given shape, and a null start merges
    	// nothing. Defined keys on destShape are kept, and formats only gain undefined sub-keys.
    	// As a result, the destination's own values win, then the nearest ancestor's, then those
    	// of ancestors further up.
    	IShape parentshape = resolveParent;
    	while (parentshape != null) {
        	Iterator<?> keyIter = parentshape.getKeySet().iterator();
        	while (keyIter.hasNext()) {
        		IShape.Key key = (IShape.Key)keyIter.next();
        		if (ShapeKeyUtils.isFormatKey(key)) {
        			// format
        			Format dstf;
        			// A format the destination already has is copied with copyFormat and filled
        			// with the ancestor's undefined sub-keys. The copy then replaces the stored
        			// format.
        			if (destShape.isDefined(key)) {
            			dstf = ((Format)destShape.get(key)).copyFormat();
            			Format srcf = (Format)parentshape.get(key);
            			Iterator<?> fiter = srcf.getKeySet().iterator();
            			while (fiter.hasNext()) {
            				IShape.Key fkey = (IShape.Key)fiter.next();
            				if (!dstf.isDefined(fkey)) {
            					dstf.put(fkey, srcf.get(fkey));
            				}
            			}
        			} else {
        				// Otherwise the destination receives a copy of the ancestor's whole
        				// format.
        				dstf = ((Format)parentshape.get(key)).copyFormat();
        			}
        			destShape.put(key, dstf);
        		} else if (key != IShape.CLIENT_DATA && key != IShape.CLIENT_TEXTBOX) {
	        		// Plain properties are copied only when undefined; client data and the client
	        		// text box are never taken from ancestors.
	        		if (!destShape.isDefined(key)) {
	        			destShape.put(key, parentshape.get(key));
	        		}
        		}
        	}
        	// getResolveParent must return an IShape or null for this cast.
        	parentshape = (IShape)parentshape.getResolveParent();
    	}
    }

    /**
     * copy and detach shape
     * 
     * @param src
     * @param removedNestedGroupShape
     */
    public static final IShape copyShapeDetached(IShape src, boolean removedNestedGroupShape) {
        IShape ret;
        
    	// Clone the shape.
    	if (src instanceof ShowTableShape) {
        	ret = ((ShowTableShape)src).copyTable(true);
        } else {
	        ret = src.copy();
        }

    	// detach the resolve parent, keeping its placeholder property on the copy
        if (!PlaceholderUtil.isPlaceholder(ret) && ret.getResolveParent() != null) {
        	// convert to placeholder property
        	IShape parent = (IShape) ret.getResolveParent();
            // A non-placeholder copy with a resolve parent stores that parent's placeholder
            // property in its client data, creating client data when it has none. The copy thus
            // carries the placeholder link once the parent is removed below.
            PlaceholderProperty placeholderProperty = PlaceholderUtil.getPlaceholderProperty(parent);
            ShowClientData clientData;
            if (ret.isDefined(IShape.CLIENT_DATA)) {
            	clientData = (ShowClientData)ret.getClientData();
            } else {
            	clientData = new ShowClientData();
                ret.setClientData(clientData);
            }
            // set such a placeholder property to the duplication.
            clientData.phProp = placeholderProperty;
        }
        
    	// Non-table copies get the source's bounds set explicitly, while tables keep what
    	// copyTable(true) produced.
    	if (src instanceof ShowTableShape == false) {
    		ret.setBounds(src.getBounds());
    	}
        
    	// detach
        ret.remove(Format.RESOLVE_PARENT);
        
        // remember the class name of the source container
        if (PlaceholderUtil.isPlaceholder(src)) {
            // The simple class name of the source's container is stored in groupProp9 for
            // inheritShapeForSlide to compare and remove. The source must have a container on this
            // path.
            String className = src.getContainer().getClass().toString();
            className = className.substring(className.lastIndexOf(".") + 1);
            ret.putAdditionalProperty(IShape.groupProp9, className);
        }
        
        // remove the container
        ret.setContainer(null);
        
        // The returned copy has no container and no resolve parent.
        return ret;
    }
    
    /**
     * get default font name for show user locale.
     * @return default font name
     */
	public static String getDefaultFontName() {
        // Uses the supported user locale, or Locale.US when it is missing or unsupported.
        return FontManager.getDefaultFontNameForShow(ShowUtils2.getLocaleOrDefault());
	}
	
	/**
	 * Decides whether a shape has the given shape Id.
	 * @param shape
	 * @param shapeId
	 * @return true if the shape has the shape Id, false otherwise.
	 */
	public static boolean isShapeId(IShape shape, int shapeId) {
		return shape.getShapeID() == shapeId;
	}
	
	/** 
	 * Get the index in the slide list in accordance with the slide ID
	 * @param doc
	 * @param slideID
	 * @return the slide index, or -1 if no slide has the ID
	 */
    public static int getSlideIndex(ShowDoc doc, int slideID) {
        // Scans the slides in iteration order and stops at the first whose slideId matches, so
        // with duplicate IDs the first one wins. Its position comes from doc.indexOf.
        int idx = -1;
        for (Slide slide : doc.getSlides()) {
            if (slide.slideId == slideID) {
                idx = doc.indexOf(slide);
                break;
            }
        }
        return idx;
    }
	
}
