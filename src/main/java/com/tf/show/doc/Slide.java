/*
 * Slide holds one slide's shapes, background, notes, comments and show settings, and answers the
 * ShapeContainer queries the drawing layer makes. Some values are looked up elsewhere when the
 * slide has none of its own: the transition, theme URI and color map, and the selected shape when
 * the slide follows the master background. These lookups walk to a reference slide, parent slide
 * or master through showDoc. New shape ids come from the document's id manager: getNextShapeId
 * allocates one and getSlideOrdinal reads that same id back. load and unload swap the contents in
 * and out, and the empty flag records which state the slide is in.
 */
package com.tf.show.doc;

import com.tf.base.TFLog;
import com.tf.drawing.AutoShape;
import com.tf.drawing.BlipFormat;
import com.tf.drawing.ClientTextbox;
import com.tf.drawing.ColorMap;
import com.tf.drawing.ColorScheme;
import com.tf.drawing.ColorSchemeKey;
import com.tf.drawing.DefaultShape;
import com.tf.drawing.DggContainer;
import com.tf.drawing.DrawingObject;
import com.tf.drawing.FillFormat;
import com.tf.drawing.Format;
import com.tf.drawing.GroupShape;
import com.tf.drawing.IShape;
import com.tf.drawing.MSOColor;
import com.tf.drawing.RectangularBounds;
import com.tf.drawing.ShapeBounds;
import com.tf.drawing.ShapeContainer;
import com.tf.drawing.ShapeRange;
import com.tf.drawing.SolverContainer;
import com.tf.drawing.openxml.drawingml.defaultImpl.im.DrawingMLTheme;
import com.tf.drawing.openxml.drawingml.defaultImpl.im.DrawingMlDefaults;
import com.tf.drawing.util.ConnectorRules;
import com.tf.drawing.util.ShapeKeyUtils;
import com.tf.show.doc.binaryrecord.SSlideInfoAtom;
import com.tf.show.doc.drawingmodel.ShowAutoShape;
import com.tf.show.doc.drawingmodel.ShowClientTextbox;
import com.tf.show.doc.table.ShowTableShape;
import com.tf.show.doc.table.TableCell;
import com.tf.show.doc.table.TableElementList;
import com.tf.show.doc.table.TableRow;
import com.tf.show.doc.text.AttributeUtil;
import com.tf.show.doc.text.DefaultStyledDocument;
import com.tf.show.doc.text.FieldData;
import com.tf.show.util.LoadUtil;
import com.tf.show.util.MasterLookup;
import com.tf.show.util.PlaceholderUtil;
import com.tf.show.util.ShowUtils2;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.io.Serializable;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Slide implements ShapeContainer, Serializable {
	private static final long serialVersionUID = -7317368066280928472L;
	
	// ownership
	public transient ShowDoc showDoc;
	public int sourceIndex; // slide source index ; mutable value.
	/**
	 * Passed to LoadUtil.loadSlide, and used in the load and unload log messages for masters and
	 * layouts.
	 */
	public int slideId; // slide global id
	
	// Slide Info
	public Notes notes = null;
	/**
	 * True while the contents are released; releaseContents sets it, and only a successful load
	 * clears it.
	 */
	public boolean empty;
	protected IShape background;
	protected ShowHeaderFooter headersFooters;
	public SlideLinkInfo linkInfo;
	protected SlideTransition transition;
	protected SolverContainer solver;
	public SSlideInfoAtom _transition;
	public SlideTiming timing;
	/**
	 * setVisible also mirrors this into bit 0x4 of _transition.m_mouseClick.
	 */
	protected boolean visible = true;
	
	public boolean bHideBody = false;
	public SlideLayoutType layoutType = SlideLayoutType.DEFAULT;
	protected URI themeKey = null;
	protected ColorMap colorMap = null;
	protected String name = null;
	
	/**
	 * While set, unload leaves the slide's contents in memory.
	 */
	public boolean modified;
	/**
	 * Holds the slide's shapes; the background is kept apart in background and is not in this
	 * list.
	 */
	protected ShapeRange shapeList = new ShapeRange();
	
	public List<ShowComment> commentList = new ArrayList<ShowComment>();
	public StringBuilder title = new StringBuilder("Slide #");
	
	// Constructor -----------------------------------------
	public Slide() {  }
	
	/**
	 * The no-argument constructor leaves linkInfo, background and _transition null; this one fills
	 * them through initDefaults.
	 */
	public Slide(ShowDoc doc) {
		showDoc = doc;
		
        initDefaults();
	}

	/**
	 * Also run by unload after releaseContents, so an unloaded slide still has link info, a filled
	 * background shape owned by this slide, and a transition atom.
	 */
	private void initDefaults() {
		linkInfo = new SlideLinkInfo();
	    background = new ShowAutoShape();
	
	    FillFormat ff = new FillFormat();
	    ff.setFilled(true);
	    
	    MSOColor color = new MSOColor(0);
	    color.type = 8;
	    color.value = 0;
	    
	    ff.setColor(color);
	    background.setFillFormat(ff);
	    background.setContainer(this);
	    
	    _transition = new SSlideInfoAtom();
	}
	
	// not thread safe
	public final SlideTransition resolveTransition() {
		// Walks up until a slide has its own transition or a master is reached: a layout steps to
		// its master, any other slide to its parent slide. The master's transition is returned
		// even when null, and null is also returned when no parent slide is found.
		Slide slide = this;
		
		while (slide.transition == null && !slide.isMaster()) {
			if (slide.isLayout()) {
				slide = slide.showDoc.findMaster((Layout) slide);
			} else {
				slide = slide.showDoc.findParentSlide(slide);
				if (slide == null) {
					return null; // maybe it's already dead.
				}
			}
		}
		
		return slide.transition;
	}

	public final SlideTransition getTransition() {
		return transition;
	}

	public final void setTransition(SlideTransition transition) {
		this.transition = transition;
	}

	/**
	 * Builds a new header/footer from the placeholders this slide has; the result is not stored in
	 * headersFooters. A date placeholder starts as a user date and switches to today's date when
	 * its text holds a field of either checked type.
	 */
	public ShowHeaderFooter createHeaderFooter(){
		ShowHeaderFooter hf = new ShowHeaderFooter();
		
		// date placeholder
		IShape date = PlaceholderUtil.findPlaceholder(this, PlaceholderUtil.DATE);
		
		if (date != null) {
			hf.dateVisible = true; // master sign
		    hf.userDateVisible = true;
		    
			DefaultStyledDocument doc = ((ShowClientTextbox) date.getClientTextbox()).textDoc;
			
			// Scans each character position; the first matching field ends the scan.
			for (int i = 0; i < doc.getLength(); i++) {
				FieldData fd = AttributeUtil.getFieldData(doc.getCharacterElement(i));
				if (fd != null) {
					if (fd.type == 4087 || fd.type == 4088) {
					    hf.todayDateVisible = true;
					    hf.userDateVisible = false;
						break;					
					}
				}
			}
		}
		
		// footer placeholder
		IShape footer = PlaceholderUtil.findPlaceholder(this, PlaceholderUtil.FOOTER);
		if (footer != null) {
		    hf.footerVisible = true; // master sign
		}
		
		// slide number placeholder
		IShape slideNum = PlaceholderUtil.findPlaceholder(this, PlaceholderUtil.SLIDE_NUMBER);
		
		if (slideNum != null) {
		    hf.slideNumberVisible = true; // master sign
		}
		
		return hf;
	}
	
	public final ShowHeaderFooter getHeadersFooters() {
		return headersFooters;
	}
	
	/**
	 * Reads linkInfo, so that field must be set; an empty slide never counts as following the
	 * master background.
	 */
	public final synchronized boolean isLinkInfoActive() {
		return !empty && linkInfo.followsMasterBackground();
	}
	
	public final void setLinkAutoAdvance(boolean b) {
		linkInfo.setAutoAdvance(b);
	}
	
	public final void setLinkLooping(boolean b) {
		linkInfo.setLooping(b);
	}
	
	public final void setLinkHidden(boolean b) {
		linkInfo.setHidden(b);
	}
	
	public final void setMasterId(int i) {
		linkInfo.masterId = i;
	}
	
	/**
	 * Returns color scheme.
	 */
	public final ColorScheme getColorScheme() {
		// A slide following the master scheme takes the scheme of its master's theme. Otherwise it
		// uses its own theme URI, which getThemeUri may itself inherit, and falls back to the
		// master's theme only when that defaults object has no color scheme.
		ColorScheme colorScheme;
		if (linkInfo.followsMasterScheme()) {
			Master linked = MasterLookup.findMaster(showDoc, this);
			colorScheme = ((DrawingMLTheme) showDoc
					.getDrawingDefaults(linked.getThemeUri()))
					.getColorScheme();
		} else {
			colorScheme = showDoc.getDrawingDefaults(getThemeUri()).getColorScheme();
			if (colorScheme == null) {
				colorScheme = showDoc.getDrawingDefaults(MasterLookup.findMaster(showDoc, this).getThemeUri()).getColorScheme();
			}
		}
		
		return colorScheme;
	}
	
	@Override
	public IShape getSelectedShape() {
		// A slide linked to the master background reports the reference slide's shape,
		// recursively; otherwise it reports its own background.
		if (isLinkInfoActive()) {
			return showDoc.getRefSlide(this).getSelectedShape();
		}
		
		return background;
	}

	@Override
	public final void addShape(IShape shape) {
		// This replaces the background; it does not touch shapeList. Use appendShape to add to the
		// list.
		background = shape;
	}
	
	public final IShape getBackground() {
		return background;
	}

	public final Notes getNotes() {
		// Created on first request; getNotesTitle and getNotesBody return null instead of creating
		// one.
		if (notes == null) {
			notes = new Notes();
		}
		
		return notes;
	}

	public final String getNotesTitle() {
		if (notes == null) 
			return null;
		
		return notes.getTitle();
	}
	
	public final String getNotesBody() {
		if (notes == null) 
			return null;
		
		return notes.getBody();
	}

	public final void setNotesText(String txt) {
		if (notes == null) {
			notes = new Notes();
		}
		
		notes.setText(txt);
	}
	
	public final void setHeadersFooters(ShowHeaderFooter headerFooters) {
		headersFooters = headerFooters;
	}
	
	public final ShapeRange getShapeList() {
		return shapeList;
	}
	
	/** {@inheritDoc} */
	@Override
	public final DggContainer getLayoutModel() {
		return showDoc;
	}
	
	/**
	 * Find slide ordinal.
	 * @return
	 */
	public final int getSlideOrdinal() {
		// Not a position in the deck: returns the id that getNextShapeId last allocated for this
		// slide, as kept by the document's id manager.
		return showDoc.getIdManager().currentShapeId(this);
	}

	/**
	 * @return a color.
	 */
	@Override
	public final Color getColor(int index) {
		// The index becomes a scheme key, the color map (own or inherited) remaps it, and the
		// remapped key's ordinal picks the RGB color from the scheme.
		ColorSchemeKey colorSchemeKey = resolveColorMap().resolve(ColorSchemeKey.fromIndex(index));
		return getColorScheme().getRgbColor(colorSchemeKey.ordinal());
	}

	/** {@inheritDoc} */
	@Override
	public final DrawingObject getStyleSheet() {
		return shapeList;
	}

	/**
	 * Find solverContainer.
	 * @return
	 */
	@Override
	public final SolverContainer getSolvers() {
		// Created lazily so callers always get a container; releaseContents drops it.
		if (solver == null) {
			solver = new SolverContainer();
		}
		
		return solver;
	}
	
	public final void setSolver(SolverContainer solver) {
		this.solver = solver;
	}
	
	/** {@inheritDoc} */
	@Override
	public final long getNextShapeId() {
		// Each call allocates a new id, so calling it only to read the current id would use one
		// up.
		return showDoc.getIdManager().allocateShapeId(this);
	}

	@Override
	public final IShape getShapeById(long shapeId) {
		// Each shape is checked before the inside of a group, and the first match wins. For a
		// group with id 3 holding a child with id 4, asking for 4 checks the group, then searches
		// its children.
		for (int i=0; i<shapeList.shapes.size(); i++) {
			IShape shape = shapeList.getShapeAt(i);
			
			if (shape != null && shape.getShapeID() == shapeId) {
				return shape;
			}
			
			if (shape instanceof GroupShape) {
				shape = ((GroupShape)shape).findShapeById(shapeId);
				if (shape != null) {
					return shape;
				}
			}
		}
		return null;
	}

	@Override
	public final IShape getShape(int shapeType, boolean setup, boolean flagShapeType) {		
		// With setup, a fresh id is allocated and read back through getSlideOrdinal, so the shape
		// gets it in int form.
		AutoShape as = new ShowAutoShape();
		
		if (setup) {
			getNextShapeId();
			as.setShapeID(Long.valueOf(getSlideOrdinal()));
		}
		
		// Copies the document's default shape formatting, dropping the effect extent for shape
		// types that exclude it.
		if (flagShapeType) {
			IShape sp = showDoc.getDefaultShape().copy();
			
			// check effectExtent existence
			if(ShapeKeyUtils.excludesEffectExtent(shapeType)) {
				((DefaultShape)sp).setOwnObjectProperty(IShape.EFFECT_EXTENT, null);
			}
			as.putAllFrom((Format) sp);
		}
		
		// Set after the defaults are copied, so the requested type is the final value.
		as.setShapeType(shapeType);
		as.setContainer(this);
		
		return as;
	}
	
	public final Dimension getPaperSize() {
		// Without a document, ShowUtils2.getTablePair(0) supplies the width and height.
		if(showDoc == null) {
			TFLog.debug(TFLog.Category.SHOW, " :::: doc is null");
			int[] size = ShowUtils2.getTablePair(0);
			return new Dimension(size[0], size[1]);			
		} else {
			return showDoc.getDocumentInfo()._paperSize;	
		}	
	}
	
	/**
	 * The background takes a new id first, then every shape in the tree. The old-to-new map lets
	 * connector rules, animation time nodes and the build list follow the moved ids, so an entry
	 * naming old id 5 can be rewritten to new id 12. If two shapes shared an old id, the later
	 * one's mapping wins.
	 */
	public final void renumberAllShapes() {
		background.setShapeID(getNextShapeId());
		
		// changing table
		Map<Long, Long> mapTable = new HashMap<Long, Long>();
		renumberShapeTree(shapeList, mapTable);
		ConnectorRules.remapShapeIds(getSolvers().getRules(), mapTable);
        
        //animation
        if(this.timing != null) {
        	SlideTiming timing = this.timing;
            timing.remapShapeIds(mapTable, timing.getTimeNodeList());
            timing.remapShapeIds(mapTable, timing.getBuildList());
        }
	}
	
	private void renumberShapeTree(DrawingObject shapeTree, Map<Long, Long> mapTable) {
		for(int i=0; i < shapeTree.getShapeCount(); i++) {
			IShape shape = shapeTree.getShapeAt(i);
			
			// Children are renumbered before their group, so a group's id is allocated after all
			// of its descendants' ids.
			if(shape instanceof GroupShape) {
				renumberShapeTree(((GroupShape)shape).getChildren(), mapTable);
			}
			
			long nBeforeId = shape.getShapeID();
			// Allocates a new id, then reads it back as getSlideOrdinal reports it.
			getNextShapeId();
			
			long nAfterId = getSlideOrdinal();
			shape.setShapeID(nAfterId);
			
			mapTable.put(nBeforeId, nAfterId);
		}
	}
	
	/** {@inheritDoc} */
	@Override
	public final ShapeBounds findShapesIn(final Rectangle area) {
		return new RectangularBounds(area);
	}
	
	public final synchronized int getSlideId() {
		return slideId;
	}

	// Methods --------------------------------------

	// no locking
	public void dispose() {
		// releaseContents runs first because releasing blips goes through showDoc's blip store;
		// clearing showDoc earlier would break that step.
		releaseContents(true);
		
		if (showDoc != null) {
			showDoc = null;
		}
	}
			
	public final boolean isVisible() {
		return visible;
	}

	public final void setVisible(boolean b) {
		this.visible = b;
		
		// Hiding needs an atom to carry the flag, so one is created; showing a slide that has no
		// atom changes nothing more.
		if (_transition == null && !visible) {
			_transition = new SSlideInfoAtom();
		}
		
		if (_transition != null) {
			// Bit 0x4 of m_mouseClick is set when hidden and cleared when visible; the other bits
			// are kept.
			int mask = 0x4;
			if (b) {
				_transition.m_mouseClick &= ~mask;
			} else {
				_transition.m_mouseClick |= mask;
			}
		}	
	}

	/** Returns the index of this slide in the document, or -1 without a document. */
	public final int getDocIndex() {
		if (showDoc == null) {
			return -1;
		}
		return showDoc.indexOf(this);
	}
	
	public final void appendShape(IShape shape) {
		shapeList.add(shape);
	}
	
	public final void removeShape(IShape shape) {
		shapeList.remove(shape);
	}

	/**
	 * Without its own theme key, the slide asks its reference slide, which may in turn ask its
	 * own, until one has a key.
	 */
	public URI getThemeUri() {
		if (themeKey == null) {
			return showDoc.getRefSlide(this).getThemeUri();
		} else {
			return themeKey;
		}
	}
	
	public final URI getThemeKey() {
		return themeKey;
	}

	public final void setThemeKey(URI themeKey) {
		this.themeKey = themeKey;
	}

	/**
	 * Same inheritance as getThemeUri: the first color map found up the reference chain.
	 */
	public ColorMap resolveColorMap() {
		if (colorMap == null) {
			return showDoc.getRefSlide(this).resolveColorMap();
		} else {
			return colorMap;
		}
	}
	
	public final ColorMap getColorMap() {
		return colorMap;
	}

	public final void setColorMap(ColorMap colorMap) {
		this.colorMap = colorMap;
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	// empty, unempty related works ---------------------
	public final synchronized void load() {
		// Only an empty slide is loaded; on failure empty stays true, so a later call tries again.
		if (empty) {
			long st = System.currentTimeMillis();
			StringBuilder msg = new StringBuilder();
			
			// load type: 1 master, 2 layout, 3 slide
        	int type;
        	if (isMaster()) {
        		type = 1;
        		msg.append("Master.load:" + slideId);
        	} else if (isLayout()) {
        		type = 2;
        		msg.append("Layout.load:" + slideId);
        	} else {
        		type = 3;
        		msg.append("Slide.load:" + sourceIndex);
        	}
        	
        	// Only a true result clears empty; the time taken is logged either way.
        	if(LoadUtil.loadSlide(type, slideId)) {
				msg.append(" " + (System.currentTimeMillis() - st) + " ms.");
				TFLog.debug(TFLog.Category.SHOW, msg.toString());	
				
				empty = false;
        	} else {
				msg.append(" failed. " + (System.currentTimeMillis() - st) + " ms.");
				TFLog.debug(TFLog.Category.SHOW, msg.toString());	
        	}
		}
	}
	
	public final synchronized void unload() {
		// Empty slides have nothing to release, and modified ones are kept so their edits are not
		// lost.
		if (!empty && !modified) {
			StringBuilder msg = new StringBuilder();
			
			if (isMaster()) {
				msg.append("Master.unload:" + slideId);
	    	} else if (isLayout()) {
	    		msg.append("Layout.unload:" + slideId);
	    	} else {
	    		msg.append("Slide.unload:" + sourceIndex);
	    	}
			
			long st = System.currentTimeMillis();
			// Passing false keeps blips in the blip store; initDefaults then restores the default
			// link info, background and transition atom while empty stays true.
			releaseContents(false);
			initDefaults();
			msg.append(" " + (System.currentTimeMillis() - st) + " ms.");
			TFLog.debug(TFLog.Category.SHOW, msg.toString());
		}
	}
	
	/**
	 * For each shape, disposes its text documents, optionally releases its blip from the
	 * document's blip store, detaches listeners and disposes ShowAutoShapes. It then empties the
	 * list and resets the per-slide fields, leaving empty true.
	 */
	private void releaseContents(boolean bDisposeBlip) {
		if (shapeList != null) {
			IShape shape = null;
			
			for (int i=0; i<shapeList.shapes.size(); i++) {
				shape = shapeList.getShapeAt(i);
				
				// Table shapes keep text per cell, so the document of every cell in every row is
				// disposed; a failure on one cell is ignored and the rest continue.
				if (shape instanceof ShowTableShape) {
					ShowTableShape tableShape = (ShowTableShape) shape;
					TableElementList<TableRow> trList = tableShape.getTableRowList();
					for (int k = 0; k < trList.size(); k++) {
						TableRow tr = trList.get(k);
						TableElementList<TableCell> tdList = tr.getTableCellList();
						for (int m = 0; m < tdList.size(); m++) {
							TableCell td = tdList.get(m);
							DefaultStyledDocument doc = td.getTextBody().doc;
							
							if (doc != null) {
								try {
									doc.dispose();
								} catch (Exception e) {
									// ignore failures while releasing cell documents
								}
							}
						}
					}
				} else {
					ClientTextbox textbox = (ClientTextbox) shape.getOwnObjectProperty(IShape.CLIENT_TEXTBOX);
					
					// Only a ShowClientTextbox carries a document, and its reference is cleared
					// after disposal.
					DefaultStyledDocument doc = 
						(textbox instanceof ShowClientTextbox) ? ((ShowClientTextbox)textbox).textDoc : null;
					
					if (doc != null) {
						doc.dispose();
						((ShowClientTextbox)textbox).textDoc = null;
					}
				}

				if (bDisposeBlip) {
					int blipId = 0;
					
					// A shape's own blip id takes precedence over a fill blip id; 0 means neither
					// is defined.
					if (shape.getBlipFormat().isDefined(BlipFormat.BLIP_ID)) {
						blipId = shape.getBlipFormat().getIntProperty(BlipFormat.BLIP_ID);
						
					} else if (shape.getFillFormat().isDefined(FillFormat.FILL_BLIP_ID)) {
						blipId = shape.getFillFormat().getIntProperty(FillFormat.FILL_BLIP_ID);
					}
					
					// Ids of zero or below are not released.
					if (blipId > 0) {
						showDoc.getBlipStore().release(blipId);
					}
				}
				
				shape.removeAllModelListener();

				if (shape instanceof ShowAutoShape) {
					((ShowAutoShape)shape).dispose();					
				}
			} //for
			
			// Cleared after the loop so indices stay valid while iterating.
			shapeList.shapes.clear();
		}
		
		commentList.clear();
		
		linkInfo = null;
		timing = null;
		if (background != null) {
			background.removeAllModelListener();
			background = null;
		}
		
		transition = null;
		_transition = null;
		solver = null;
		notes = null;
		headersFooters = null;
		name = null;
		layoutType = SlideLayoutType.DEFAULT;
		themeKey = null;
		colorMap = null;
		
		// Marks the slide so load will fill it again.
		empty = true;
	}
	
	public final void addComment(ShowComment comment){
		commentList.add(comment);
	}

	/** {@inheritDoc} */
	@Override
	public final DrawingMlDefaults getDefaultDrawingModel() {
		return showDoc.getDrawingDefaults(getThemeUri());
	}

	/**
	 * False here; resolveTransition, load and unload branch on this and isLayout.
	 */
	public boolean isMaster() {
		return false;
	}
	public boolean isLayout() {
		return false;
	}
}
