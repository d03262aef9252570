/*
 * Turns VML drawing markup, delivered as SAX events, into IShape objects and reports them to a
 * VmlShapeListener. start, end and charactersForNsHandler look up a TagAction by local name in
 * actionMap and forward the event to it, except while a shapetype, background or handles subtree
 * is being skipped. Shape tags such as shape, group, rect, line, polyline and some textboxes
 * create the current shape, push it on the shapes stack together with a fresh path-flag map, apply
 * the common attributes and style, attach it to the enclosing group and call startShape. Their end
 * tags call endShape and restore the enclosing shape. Property tags such as stroke, fill,
 * imagedata, shadow, textpath and formulas change whatever shape is current, so they only take
 * effect between a shape's start and end tags.
 */
package com.tf.drawing.openxml.vml.im;

import com.tf.common.imageutil.TFPicture;
import com.tf.common.openxml.NamespaceHandler;
import com.tf.common.openxml.StringSplitter;
import com.tf.common.openxml.TagAction;
import com.tf.common.openxml.types.ComplexType;
import com.tf.drawing.AutoShape;
import com.tf.drawing.BlipFormat;
import com.tf.drawing.CoordinateSpace;
import com.tf.drawing.DefaultShape;
import com.tf.drawing.FillFormat;
import com.tf.drawing.Formula;
import com.tf.drawing.GeoTextFormat;
import com.tf.drawing.GradientColorElement;
import com.tf.drawing.GroupShape;
import com.tf.drawing.IShape;
import com.tf.drawing.LineFormat;
import com.tf.drawing.MSOColor;
import com.tf.drawing.OuterShadowFormat;
import com.tf.drawing.RatioBounds;
import com.tf.drawing.TextFormat;
import com.tf.drawing.gradientmodel.GradientModelUtil;
import com.tf.drawing.gradientmodel.GradientProperty;
import com.tf.drawing.openxml.vml.im.types.CT_Shape;
import com.tf.drawing.openxml.vml.im.types.ST_ColorType;
import com.tf.drawing.openxml.vml.im.types.ST_Double;
import com.tf.drawing.openxml.vml.im.types.ST_InsetMode;
import com.tf.drawing.openxml.vml.im.types.ST_TrueFalse;
import com.tf.drawing.util.BlipEffectUtil;
import com.tf.drawing.vml.VmlPath;
import com.tf.io.FileLocker;
import com.tf.io.FilePath;
import com.seltatec.io.ByteArrayRoBinary;
import com.seltatec.io.RoBinary;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Keeps per-document parse state in its fields, so one instance follows one stream of events at a
 * time. The shapes, paths and groups stacks depend on balanced start and end calls; curShape is
 * restored from them as tags close.
 */
public class VmlShapeParser implements NamespaceHandler {
    /**
     * Tags whose whole subtree is ignored while parsing VML. The index of the
     * tag that started the ignored subtree is remembered, so that only its own
     * end tag resumes the parsing.
     */
    private static final ArrayList<String> IGNORE_SUBTREE = new ArrayList<String>(10);
    static {
        // Matching is by local name only; the namespace URI passed to start and end is never
        // consulted, so a tag with one of these names in any namespace starts a skip.
        IGNORE_SUBTREE.add("shapetype");
        IGNORE_SUBTREE.add("background");
        IGNORE_SUBTREE.add("handles");
    }

    /**
     * Shapes whose start tag has been handled but not their end tag, innermost on top.
     * BaseShapeAction.end pops it and makes the new top current again, and FormulasAction attaches
     * its formulas to the top entry.
     */
    private Stack<IShape> shapes = new Stack();
    
    /**
     * Open group shapes, innermost on top. A shape whose parent tag is group is added as a child
     * of the top entry, and its bounds are created relative to that group.
     */
    protected Stack<GroupShape> groups = new Stack<GroupShape>();    
    
    /**
     * Receives startShape, endShape, addTextbox, addBlip and createBounds calls. It must be
     * non-null by the time a shape tag arrives, since those methods are called on it directly.
     */
    protected VmlShapeListener callback = null;
    
    /**
     * The shape that the attribute helpers and property tags modify. It is null outside any shape,
     * and most helpers then return without changing anything.
     */
    protected IShape curShape = null;

    /**
     * One map of path flags per open shape, pushed and popped in step with shapes;
     * overridePathAttrs reads the top map just before the shape's end is reported.
     */
    private Stack<HashMap<String, Boolean>> paths = new Stack<HashMap<String, Boolean>>();
    
    /** Formulas collected for the current shape. */
    private ArrayList<Formula> fArray = null;
    
    /** Focus bounds of the last parsed gradient fill. */
    private RatioBounds focusBounds;
    
    /** has an index that indicates the current ignoring tag. */
    private int ignoringSubtreeIdx = -1;
    
    /**
     * Stack of open tag names shared with the caller and kept by reference. It is only read here,
     * through getParentTag, to decide whether a tag sits directly inside a group or pict element.
     */
    private Stack<String> tagContext;
    
    /**
     * The action map is built in the constructor, so every action is ready before the first event;
     * the context stack is stored as the same object the caller passes in.
     */
    public VmlShapeParser(VmlShapeListener callback, Stack<String> context) {
        this.tagContext = context;
        this.callback = callback;
        initActionMap();
    }
    
    /**
     * Whether the tag is handled by a VML tag action.
     * 
     * @param localName
     *            the local name of the tag
     */
    public boolean isVMLTagAction(String localName) {
        // True for every registered name, shape tags and property tags alike, so fill or f also
        // count as VML tag actions.
        return actionMap.containsKey(localName);
    }
    
    /** The action map table. */
    private HashMap<String, TagAction> actionMap;
    
    /** Registers the actions that handle the VML tags. */
    private void initActionMap() {
        // Keys are bare local names. A name missing from this map is silently ignored by start and
        // end, so adding support for a tag means registering an action here.
        actionMap = new HashMap<String, TagAction>();
        
        // shape elements
        actionMap.put("shape", new ShapeAction());
        actionMap.put("group", new GroupAction());
        actionMap.put("textbox", new TextboxAction());
        actionMap.put("rect", new RectAction());
        actionMap.put("arc", new ArcAction());
        actionMap.put("curve", new CurveAction());
        actionMap.put("line", new LineAction());
        actionMap.put("oval", new OvalAction());
        actionMap.put("polyline", new PolylineAction());
        actionMap.put("roundrect", new RoundRectAction());
        actionMap.put("image", new ImageAction());

        // shape property elements
        actionMap.put("stroke", new StrokeAction());
        actionMap.put("fill", new FillAction());
        actionMap.put("imagedata", new ImageDataAction());
        actionMap.put("shadow", new OuterShadowAction());
        actionMap.put("textpath", new TextPathAction());
        actionMap.put("formulas", new FormulasAction());
        actionMap.put("f", new FormulaAction());
        actionMap.put("path", new PathAction());
        actionMap.put("iscomment", new IsCommentAction());
    }

    @Override
    public void start(String uri, String localName, Attributes attribs) throws SAXException {
        // A skip starts only when none is active, so an ignored tag nested inside another ignored
        // subtree keeps the outer tag's index.
        if (ignoringSubtreeIdx == -1 && IGNORE_SUBTREE.contains(localName)) {
            ignoringSubtreeIdx = IGNORE_SUBTREE.indexOf(localName);
        }
        // The tag that opened the skip also returns here, so its own action, if any, is never
        // called.
        if (ignoringSubtreeIdx != -1) {
            return;
        }
        TagAction handler = actionMap.get(localName);
        if (handler != null) {
            handler.start(localName, attribs);
        }
    }

    @Override
    public void end(String uri, String name) {
        // Only an end tag whose index in IGNORE_SUBTREE equals the stored one ends the skip; other
        // ignored names closing inside the subtree are passed over.
        if (ignoringSubtreeIdx != -1 && IGNORE_SUBTREE.contains(name)) {
            if (ignoringSubtreeIdx == IGNORE_SUBTREE.indexOf(name)) {
                // The closing tag of the skipped subtree is consumed here and never reaches an
                // action.
                ignoringSubtreeIdx = -1;
                return;
            }
        }
        if (ignoringSubtreeIdx != -1) {
            return;
        }
        // End events reach the same action object as the matching start, which is how shape
        // actions pop the stacks they pushed.
        TagAction handler = actionMap.get(name);
        if (handler != null) {
            handler.end(name);
        }
    }

    @Override
    public void charactersForNsHandler(char[] data, int offset, int length)
        throws SAXException {
        if (ignoringSubtreeIdx != -1) {
            return;
        }
        // Character data goes to the action registered under this key, with the text passed as the
        // name argument and null attributes; when actionMap holds no such key the text is dropped.
        TagAction handler = actionMap.get("seltatec:t");
        if (handler != null) {
            handler.start(new String(data, offset, length), null);
        }
    }
    
    public IShape getCurrentShape() {
        return curShape;
    }
    
    /**
     * Public and non-final, so a subclass can return a different IShape for the numeric type code
     * chosen by each shape action.
     */
    public IShape newShape(int type) {
        return new AutoShape(type);
    }
    
    /**
     * Copies the adj attribute into adjust values by position. A non-null entry is set as it is,
     * while a null entry becomes 0 only when the shape has no value defined at that index, so a
     * value already on the shape survives. The cast to DefaultShape is reached only for null
     * entries.
     */
    private void setAdj(Attributes attr){
        if(curShape==null) return;
        if(ComplexType.hasAttribute(null, "adj", attr)){
            Integer[] list = CT_Shape.parseAdjustments(attr);
            if(list!=null && list.length>0){
                int len = list.length;
                for(int i=0; i<len; i++){
                    if(list[i]!=null){
                        curShape.setAdjustValue(i, list[i]);
                    }else if(!((DefaultShape)curShape).isDefined_AdjustValue(i)){
                        curShape.setAdjustValue(i, 0);
                    }
                }
            }
        }
    }

    /**
     * Maps CSS-like style keys and the inset attributes of a textbox onto the shape's TextFormat.
     * A missing or constant format is replaced by a new non-constant one. It is written back only
     * when needSetTextFormat was set, and a non-custom insetmode always sets it.
     */
    protected void setTextFormat(Attributes attributes, HashMap<String, String> styleMap) throws SAXException {
        if (curShape == null) {
            return;
        }
        TextFormat textFormat = curShape.getTextFormat();
        if (textFormat == null || textFormat.isConstant()) {
            textFormat = new TextFormat(false);
        }
        boolean needSetTextFormat = false;
        
        // direction
        if (styleMap.containsKey("direction")) {
            // VML val = rtl, ltr(default)
            if (styleMap.get("direction").toLowerCase().equals("rtl")) {
                textFormat.setNumColumns(1);
            } else {
                textFormat.setNumColumns(0);
            }
            needSetTextFormat = true;
        }
        
        // layout-flow - text effect
        if (styleMap.containsKey("layout-flow")) {
            // VML val = horizontal, ideographic-monospace, vertical, vertical-ideographic, horizontal-ideographic
            String flowVal = styleMap.get("layout-flow").toLowerCase();
            // Values are compared after lowercasing, so Vertical and vertical give the same
            // rotation code; any value not listed falls to 0.
            if (flowVal.equals("vertical")) {
                textFormat.setTextRotation(5);
            } else if (flowVal.equals("vertical-ideographic")) {
                textFormat.setTextRotation(1); 
            } else if (flowVal.equals("horizontal-ideographic")) {
                textFormat.setTextRotation(4);
            } else { /* "horizontal" and "ideographic-monospace" */
                textFormat.setTextRotation(0);
            }
            needSetTextFormat = true;
        }
        
        // mso-layout-flow-alt - text effect
        if (styleMap.containsKey("mso-layout-flow-alt")) {
            // VML val = top-to-bottom, bottom-to-top
            String flowAlt = styleMap.get("mso-layout-flow-alt").toLowerCase();
            // Only the two listed values change the wrap mode, and this key never sets
            // needSetTextFormat, so on its own it is not written back to the shape.
            if (flowAlt.equals("top-to-bottom")) {
                textFormat.setWrapMode(0);
            } else if (flowAlt.equals("bottom-to-top")) {
                textFormat.setWrapMode(1);
            }
        }
        
        // mso-direction-alt - text effect
        if (styleMap.containsKey("mso-direction-alt")) {
            // VML val = auto, left-to-right, right-to-left
            textFormat.setNumColumns(2);
            // The value of mso-direction-alt is never read; its presence alone stores 2 and
            // overrides whatever direction stored above.
            needSetTextFormat = true;
        }
        
        // mso-fit-shape-to-text - text effect
        if (styleMap.containsKey("mso-fit-shape-to-text")) {
            // VML val = true, false(default)
            textFormat.setOverflowMode(ST_TrueFalse.parse(styleMap.get("mso-fit-shape-to-text").toLowerCase()).toBoolean() ? 2 : 0);
            // ST_TrueFalse decides the mode: true gives overflow mode 2 and false gives 0; an
            // unparsable value throws SAXException out of this method.
            needSetTextFormat = true;
        }
        
        // mso-fit-text-to-shape - text effect
        if (styleMap.containsKey("mso-fit-text-to-shape")) {
            // this element has no value
            textFormat.setOverflowMode(2);
            // Presence alone forces mode 2, and since this check follows mso-fit-shape-to-text it
            // wins when both keys appear.
            needSetTextFormat = true;
        }
        
        // mso-next-textbox
        if (styleMap.containsKey("mso-next-textbox")) {
            // VML val = #shapeid, ignored
        }
        
        // mso-rotate - text effect
        if (styleMap.containsKey("mso-rotate")) {
            // Only the exact integers 0, 90, 180 and -90 are accepted. A value such as 270, or
            // text that is not an integer such as 90.0, ends parsing with a SAXException.
            String strRotation = styleMap.get("mso-rotate").toLowerCase();
            
            try {
                int rotation = Integer.parseInt(strRotation);
                if (rotation == 0 || rotation == 90 || rotation == 180 || rotation == -90) {
                    // The accepted angle is passed to setFontScale as a double.
                    textFormat.setFontScale((double) rotation);                
                    needSetTextFormat = true;
                } else { // invalid input!!!
                    throw new SAXException("invalid text rotation value : " + strRotation);
                }
            } catch (NumberFormatException e) {
                throw new SAXException("invalid text rotation value : " + strRotation);
            }
        }
        
        // mso-text-scale - text effect
        if (styleMap.containsKey("mso-text-scale")) {
            // ignored
        }
        
        // v-text-anchor = text effect
        if (styleMap.containsKey("v-text-anchor")) {
            // VML val = top, middle, bottom, top-center, middle-center, bottom-center, top-baseline, bottom-baseline
            //          top-center-baseline, bottom-center-baseline
            String anchor = styleMap.get("v-text-anchor").toLowerCase();

            // The ten anchor names map to codes 0 to 9 in the order listed. An unknown name
            // matches none of them but still sets needSetTextFormat, so the previous vertical
            // align is written back unchanged.
            if (anchor.equals("top")) {
                textFormat.setVerticalAlign(0);
            }
            else if (anchor.equals("middle")) {
                textFormat.setVerticalAlign(1);
            } 
            else if (anchor.equals("bottom")) {
                textFormat.setVerticalAlign(2);
            }
            else if (anchor.equals("top-center")) {
                textFormat.setVerticalAlign(3);
            }
            else if (anchor.equals("middle-center")) {
                textFormat.setVerticalAlign(4);
            }
            else if (anchor.equals("bottom-center")) {
                textFormat.setVerticalAlign(5);
            }
            else if (anchor.equals("top-baseline")) {
                textFormat.setVerticalAlign(6);
            }
            else if (anchor.equals("bottom-baseline")) {
                textFormat.setVerticalAlign(7);
            }
            else if (anchor.equals("top-center-baseline")) {
                textFormat.setVerticalAlign(8);
            }
            else if (anchor.equals("bottom-center-baseline")) {
                textFormat.setVerticalAlign(9);
            }
            
            needSetTextFormat = true;
        }
        
        // mso-wrap-style
        if (styleMap.containsKey("mso-wrap-style")) {
            // VML val = none, square
            if (styleMap.get("mso-wrap-style").toLowerCase().equals("none")) {
                // none stores anchor 2; square or any other value stores 0.
                textFormat.setAnchor(2);
            } else {
                textFormat.setAnchor(0);
            }
            needSetTextFormat = true;
        }

        // insetmode
        if (CT_Shape.parseInsetMode(attributes) == ST_InsetMode.custom) {
            // inset
            if (ComplexType.hasAttribute(null, "inset", attributes)) { // inset value changed.
                // parseInset is called again for each side rather than reusing one result, and
                // each parsed field is assigned to the TextFormat side written on that line.
                textFormat.setRightInset(CT_Shape.parseInset(attributes).left);
                textFormat.setLeftInset(CT_Shape.parseInset(attributes).top);
                textFormat.setBottomInset(CT_Shape.parseInset(attributes).right);
                textFormat.setTopInset(CT_Shape.parseInset(attributes).bottom);
                needSetTextFormat = true;
            }
        } else {
            // Any insetmode other than custom turns on auto fit and never reads the inset
            // attribute.
            textFormat.setAutoFit(true);
            needSetTextFormat = true;
        }
        
        if (needSetTextFormat) {
            curShape.setTextFormat(textFormat);
        }
    }

    /**
     * Starts from a 21600 by 21600 space at 0,0 and replaces only the parts given: coordsize
     * 1000,500 without coordorigin yields the rectangle 0,0,1000,500. Nothing is set when neither
     * attribute parses to a value.
     */
    private void setCoordinateSpace(Attributes attributes) {
        if(curShape==null) return;
        
        boolean bChange = false;
        Rectangle coordRect = new Rectangle(0, 0, 21600, 21600);
        
        if(CT_Shape.hasAttribute(null, "coordorigin", attributes)){
            Point cord = CT_Shape.parseCoordOrigin(attributes);
            if(cord!=null){
                coordRect.setLocation(cord.x, cord.y);
                bChange = true;
            }
        }
        if(CT_Shape.hasAttribute(null, "coordsize", attributes)){
            Dimension d = CT_Shape.parseCoordSize(attributes);
            if(d!=null){
                coordRect.setSize(d.width, d.height);
                bChange = true;
            }
        }
        if(bChange){
            curShape.setCoordinateSpace(new CoordinateSpace(coordRect));
        }
    }

    /**
     * The result of the attribute check is discarded, so connectortype has no effect on the shape.
     */
    private void setConnector(Attributes attr){
        if(curShape==null) return;
        
        // connector types are not applied
        CT_Shape.hasAttribute("urn:schemas-microsoft-com:office:office", "connectortype", attr);
    }    
   
    /**
     * Only an AutoShape takes a path; a group or another shape type ignores the attribute, and so
     * does a path that parses to null.
     */
    private void setPath(Attributes attr) {
        if(curShape==null) return;
        
        if(ComplexType.hasAttribute(null, "path", attr) && curShape instanceof AutoShape) {
            VmlPath path = CT_Shape.parsePath(attr);
            if(path != null) ((AutoShape)curShape).setPath(path);
        }
    }
   
    /**
     * Applies filled, fillcolor and opacity from the shape element itself; a fill child tag
     * handled later by FillAction can override them. A missing or constant format is replaced by a
     * new one, stored only when at least one attribute applied, and an unparsable fillcolor leaves
     * the color unchanged.
     */
    protected void setFillFormat(Attributes attributes) throws SAXException {
        if (curShape == null) {
            return;
        }
        FillFormat fillFormat = curShape.getFillFormat();
        boolean needSetFillFormat = false;
        if(fillFormat == null || fillFormat.isConstant()) {
            fillFormat = new FillFormat(false);
        }
        if(ComplexType.hasAttribute(null, "filled", attributes)){
            fillFormat.setFilled(CT_Shape.isFilled(attributes));
            needSetFillFormat = true;
        }
        if(ComplexType.hasAttribute(null, "fillcolor", attributes)){
            MSOColor color = CT_Shape.parseFillColor(attributes);
            if(color!=null){
                fillFormat.setColor(color);
                needSetFillFormat = true;
            }
        }
        if(ComplexType.hasAttribute(null, "opacity", attributes)){
            fillFormat.setOpacity(CT_Shape.parseOpacity(attributes));
            needSetFillFormat = true;
        }
        if (needSetFillFormat) {
            curShape.setFillFormat(fillFormat);
        }
    }
    
    /**
     * Applies stroked, strokecolor and strokeweight from the shape element; a stroke child tag
     * handled later by StrokeAction overwrites them. A missing or constant format is replaced by a
     * new one, stored only when something changed.
     */
    protected void setLineFormat(Attributes attributes) throws SAXException {
        if (curShape == null) {
            return;
        }
        LineFormat lineFormat = curShape.getLineFormat();
        boolean needSetLineFormat = false;
        if(lineFormat == null || lineFormat.isConstant()) {
            lineFormat = new LineFormat(false);
        }
        if(ComplexType.hasAttribute(null, "stroked", attributes)){
            lineFormat.setStroked(CT_Shape.isStroked(attributes));
            needSetLineFormat = true;
        }
        if(ComplexType.hasAttribute(null, "strokecolor", attributes)){
            MSOColor color = CT_Shape.parseStrokeColor(attributes);
            if(color!=null){
                lineFormat.setColor(color);
                needSetLineFormat = true;
            }
        }
        if(ComplexType.hasAttribute(null, "strokeweight", attributes)){
            lineFormat.setWeight(CT_Shape.parseStrokeWeight(attributes));
            needSetLineFormat = true;
        }
        if(needSetLineFormat){
            curShape.setLineFormat(lineFormat);
        }
    }
    
    /**
     * Accepts x, y, or both letters in either order with or without a space, ignoring case. Other
     * values leave the flags as they were, and flags are only ever turned on here, never off.
     */
    private void setFlip(HashMap styleMap){
        if(curShape==null) return;
        
        // parse style for flip
        if (styleMap.containsKey("flip")) {
            String flipValue = ((String) styleMap.get("flip")).toLowerCase();
            if (flipValue.equals("x")) {
                curShape.setFlipH(true);
            } else if (flipValue.equals("y")) {
                curShape.setFlipV(true);
            } else if (flipValue.equals("x y") || flipValue.equals("xy") || flipValue.equals("y x") || flipValue.equals("yx")) {
                curShape.setFlipH(true);
                curShape.setFlipV(true);
            }
        }
    }
    
    /**
     * A value ending in fd is a fixed-point count divided by 65536, so 5898240fd gives 90.0, while
     * a plain value such as 45 is used directly. A non-numeric value throws NumberFormatException
     * to the caller.
     */
    private void setRotation(HashMap styleMap){
        if(curShape==null) return;
        
        // parse style for rotation
        if (styleMap.containsKey("rotation")) {
            String rotValue = ((String) styleMap.get("rotation")).toLowerCase();
            double rotation = 0;
            // find if there is 'fd'
            int index = rotValue.indexOf("fd");
            if (index != -1) {
                String val = rotValue.substring(0, index);
                rotation = Double.parseDouble(val) / 65536;
            } else {
                rotation = Double.parseDouble(rotValue);
            }
            curShape.setRotation(rotation);
        }
    }
    
    /**
     * hidden, in any case, hides the shape; any other value, such as visible, makes it visible.
     */
    private void setVisibility(HashMap styleMap){
        if(curShape==null) return;

        if (styleMap.containsKey("visibility")) {
            String attrString = ((String) styleMap.get("visibility")).toLowerCase();
            if (attrString != null) {
                if(attrString.equals("hidden")){
                    curShape.setHidden(true);
                }else{
                    curShape.setHidden(false);
                }
            }
        }
    }
    
    /**
     * Updates the Insets object returned by getWrapDistance field by field, in twips with twip
     * passed as the unit; no setter is called, and a side whose key is absent keeps its old value.
     */
    private void setWrapDistance(HashMap styleMap){
        if(curShape==null) return;
        
        Insets insets = curShape.getWrapDistance();
        
        // mso-wrap-distance-left
        if (styleMap.containsKey("mso-wrap-distance-left")) {
            String distanceLeftStr = ((String) styleMap.get("mso-wrap-distance-left"));
            insets.left = Math.round(CSS2UnitValue.toTwips(distanceLeftStr, CSS2UnitValue.Unit.twip));
        }
        
        // mso-wrap-distance-top
        if (styleMap.containsKey("mso-wrap-distance-top")) {
            String distanceTopStr = ((String) styleMap.get("mso-wrap-distance-top"));
            insets.top = Math.round(CSS2UnitValue.toTwips(distanceTopStr, CSS2UnitValue.Unit.twip));
        }
        
        // mso-wrap-distance-right
        if (styleMap.containsKey("mso-wrap-distance-right")) {
            String distanceRightStr = ((String) styleMap.get("mso-wrap-distance-right"));
            insets.right = Math.round(CSS2UnitValue.toTwips(distanceRightStr, CSS2UnitValue.Unit.twip));
        }
        
        // mso-wrap-distance-bottom
        if (styleMap.containsKey("mso-wrap-distance-bottom")) {
            String distanceBottomStr = ((String) styleMap.get("mso-wrap-distance-bottom"));
            insets.bottom = Math.round(CSS2UnitValue.toTwips(distanceBottomStr, CSS2UnitValue.Unit.twip));
        }
    }
    
    /**
     * wrapcoords is applied only when mso-wrap-edited parses as true and the attribute is present;
     * otherwise any wrap polygon on the tag is ignored.
     */
    private void setWrapCoords(HashMap styleMap, Attributes attributes) throws SAXException{
        if(curShape==null) return;
        
        // mso-wrap-edited
        if (styleMap.containsKey("mso-wrap-edited") && ST_TrueFalse.parse(((String) styleMap.get("mso-wrap-edited")).toLowerCase()).toBoolean() && ComplexType.hasAttribute(null, "wrapcoords", attributes)) {
            curShape.setWrapPolygonVertices(CT_Shape.parseWrapCoords(attributes));
        }
    }
    
    /** This is for setting client bounds to IShape from style in v:tag */
    private void setClientBounds(HashMap styleMap, boolean ingroup){
        if(curShape==null) return;
        
        // parse style for width, height and positioning
        String position = "static";
        boolean boundsChange = false;
        int left = 0, top = 0, width = 0, height = 0;
        if (styleMap.containsKey("position")) {
            position = ((String) styleMap.get("position")).toLowerCase();
        }
        if(ingroup){
            if (styleMap.containsKey("left")) {
                boundsChange = true;
                try {
                    left = Math.round(CSS2UnitValue.toTwips((String) styleMap.get("left"), CSS2UnitValue.Unit.twip));
                } catch (NumberFormatException e) {
                    // Do nothing. leave dimension as 0.
                }
            }
            if (styleMap.containsKey("top")) {
                boundsChange = true;
                try {
                    top = Math.round(CSS2UnitValue.toTwips((String) styleMap.get("top"), CSS2UnitValue.Unit.twip));
                } catch (NumberFormatException e) {
                    // Do nothing. leave dimension as 0.
                }
            }
        } else {
            if(position.equals("static")){
                // static shapes keep their position at 0,0
            }else{
                // margin-left and margin-top give the offset first; a left or top key below
                // replaces it rather than adding to it, so margin-left:10pt;left:5pt ends with the
                // 5pt value.
                if (styleMap.containsKey("margin-left")) {
                    boundsChange = true;
                    try {
                        left = Math.round(CSS2UnitValue.toTwips((String) styleMap.get("margin-left"), CSS2UnitValue.Unit.twip));
                    } catch (NumberFormatException e) {
                        // Do nothing. leave dimension as 0.
                    }
                }
                if (styleMap.containsKey("margin-top")) {
                    boundsChange = true;
                    try {
                        top = Math.round(CSS2UnitValue.toTwips((String) styleMap.get("margin-top"), CSS2UnitValue.Unit.twip));
                    } catch (NumberFormatException e) {
                        // Do nothing. leave dimension as 0.
                    }
                }
                // left and top replace the margins
                if (styleMap.containsKey("left")) {
                    boundsChange = true;
                    // Reset before parsing so that a malformed left yields 0 instead of keeping
                    // the margin value read above.
                    left = 0;
                    try {
                        left = Math.round(CSS2UnitValue.toTwips((String) styleMap.get("left"), CSS2UnitValue.Unit.twip));
                    } catch (NumberFormatException e) {
                        // Do nothing. leave dimension as 0.
                    }
                }
                if (styleMap.containsKey("top")) {
                    boundsChange = true;
                    top = 0;
                    try {
                        top = Math.round(CSS2UnitValue.toTwips((String) styleMap.get("top"), CSS2UnitValue.Unit.twip));
                    } catch (NumberFormatException e) {
                        // Do nothing. leave dimension as 0.
                    }
                }
            }
        }
        // Width and height apply in every positioning mode; an unparsable value leaves 0 but still
        // counts as a change, so the shape gets a zero-size bounds.
        if (styleMap.containsKey("width")) {
            boundsChange = true;
            try {
                width = Math.round(CSS2UnitValue.toTwips((String) styleMap.get("width"), CSS2UnitValue.Unit.twip));
            } catch (NumberFormatException e) {
                // Do nothing. leave dimension as 0.
            }
        }
        if (styleMap.containsKey("height")) {
            boundsChange = true;
            try {
                height = Math.round(CSS2UnitValue.toTwips((String) styleMap.get("height"), CSS2UnitValue.Unit.twip));
            } catch (NumberFormatException e) {
                // Do nothing. leave dimension as 0.
            }
        }
        
        // Bounds are replaced only when at least one of the six keys appeared; createBounds
        // receives the top group when the shape is in one and null otherwise.
        if (boundsChange) {
            // If this shape is in the group, the bounds are relative to the group.
            curShape.setBounds(callback.createBounds(new Rectangle(left, top, width, height), ingroup?groups.peek():null));
        }
    }

    /**
     * Reads picture adjustments shared by the image and imagedata tags into the shape's
     * BlipFormat. Unlike the fill and line helpers, a new format is attached to the shape at once,
     * and the setters below then change that same object in place.
     */
    protected void fillBlipFormat(Attributes attributes) throws SAXException {
        if (curShape == null) {
            return;
        }
        BlipFormat blipFormat = curShape.getBlipFormat();
        if (blipFormat == null || blipFormat.isConstant()) {
            blipFormat = new BlipFormat(false);
            curShape.setBlipFormat(blipFormat);
        }
        if (ComplexType.hasAttribute(null, "bilevel", attributes)) {
            if (ST_TrueFalse.parse(attributes.getValue("bilevel")).toBoolean()) {
                // Only a true bilevel sets the key; false leaves whatever value was already there.
                blipFormat.setDoubleKey3(0.5);
            }
        }
        if (ComplexType.hasAttribute(null, "blacklevel", attributes)) {
            // blacklevel is turned into a ratio, scaled by 100 and rounded before
            // BlipEffectUtil.toBrightness: a blacklevel of 0.1 gives 0.6 and then 60.
            blipFormat.setBrightness(BlipEffectUtil.toBrightness((int) Math.round(convertBlacklevelToBrightness(attributes.getValue("blacklevel")) * 100)));
        }
        if (ComplexType.hasAttribute(null, "chromakey", attributes)) {
            MSOColor chroma = ST_ColorType.parseColor(attributes.getValue("chromakey"));
            if (chroma != null) {
                // Only a parsed color whose type field is 0 is used, its value read as an RGB
                // integer; colors of other types are dropped.
                if (chroma.type == 0) {
                    blipFormat.setTransparentColor(new Color(chroma.value));
                }
            }
        }

        // Crop values are turned into a RatioBounds that starts at 0,0,1,1, left and top taken as
        // given and right and bottom as one minus the value: cropleft 0.1 with cropright 0.2 gives
        // left 0.1 and right 0.8. Bounds are set only when at least one crop attribute exists.
        RatioBounds bounds = null;
        if (ComplexType.hasAttribute(null, "cropbottom", attributes)) {
            bounds = new RatioBounds(0, 0, 1, 1);
            try {
                bounds.bottom = 1 - ST_Double.parse(attributes.getValue("cropbottom"));
            } catch (SAXException e) {
                // attribute data is invalid.
                bounds.bottom = 0;
            }
        }
        if (ComplexType.hasAttribute(null, "cropleft", attributes)) {
            if (bounds == null) {
                bounds = new RatioBounds(0, 0, 1, 1);
            }
            try {
                bounds.left = ST_Double.parse(attributes.getValue("cropleft"));
            } catch (SAXException e) {
                // attribute data is invalid.
                bounds.left = 0;
            }
        }
        if (ComplexType.hasAttribute(null, "cropright", attributes)) {
            if (bounds == null) {
                bounds = new RatioBounds(0, 0, 1, 1);
            }
            try {
                bounds.right = 1 - ST_Double.parse(attributes.getValue("cropright"));
            } catch (SAXException e) {
                // attribute data is invalid.
                bounds.right = 0;
            }
        }
        if (ComplexType.hasAttribute(null, "croptop", attributes)) {
            if (bounds == null) {
                bounds = new RatioBounds(0, 0, 1, 1);
            }
            try {
                bounds.top = ST_Double.parse(attributes.getValue("croptop"));
            } catch (SAXException e) {
                // attribute data is invalid.
                bounds.top = 0;
            }
        }
        if (bounds != null) {
            blipFormat.setBounds(bounds);
        }
        if (ComplexType.hasAttribute(null, "gain", attributes)) {// ST_GainType
            // gain goes through convertGainToContrast, then is scaled by 100 and rounded before
            // BlipEffectUtil.toContrast: gain 2 gives 0.75 and then 75.
            blipFormat.setContrast(BlipEffectUtil.toContrast((int) Math.round(convertGainToContrast(attributes.getValue("gain")) * 100)));
        }
        if (ComplexType.hasAttribute(null, "gamma", attributes)) {
            // gamma is not applied
        }
        if (ComplexType.hasAttribute(null, "grayscale", attributes)) {
            // grayscale is stored as boolean key 1; an unparsable value throws SAXException out of
            // this method.
            blipFormat.setBooleanKey1(ST_TrueFalse.parse(attributes.getValue("grayscale")).toBoolean());
        }
    }

    /**
     * Converts a VML blacklevel value into a brightness ratio.
     * 
     * @param blacklevel
     *            ST_BlackLevel value
     * @return the brightness ratio, 0.5 if the value is invalid
     */
    public static double convertBlacklevelToBrightness(String blacklevel) {
        // Adds the parsed value to 0.5, so a blacklevel of 0.25 gives 0.75 and -0.5 gives 0; any
        // SAXException from ST_Double falls back to the default.
        double brightness;
        try {
            brightness = 0.5 + ST_Double.parse(blacklevel);
        } catch (SAXException e) {
            brightness = 0.5; // invalid value, use the default.
        }
        return brightness;
    }

    /**
     * Converts a VML gain value into a contrast ratio.
     * 
     * @param gain
     *            ST_GainType value
     * @return the contrast ratio, 0.5 if the value is invalid
     */
    public static double convertGainToContrast(String gain) {
        // Values up to 1 are halved and larger values map to 1 - 1/(2v), so the result rises
        // toward 1: gain 0.5 gives 0.25, 1 gives 0.5 and 2 gives 0.75.
        double value;
        try {
            value = ST_Double.parse(gain);
            // A value that rounds to 0x8000 returns 1 at once, before the general formula is
            // applied.
            if (Math.round(value) == 0x8000) // 65536 / 2 
                return 1.;
        } catch (SAXException e) {
            return 0.5; // invalid value, use the default.
        }
        if (value <= 1.) {
            value /= 2.;
        } else {
            value = 1. - 1. / (2 * value);
        }

        return value;
    }

    /**
     * Used by every shape action and by textboxes. curShape must be non-null here, since the id
     * and spid steps call it directly, while the helpers after them check for null themselves.
     */
    public void setCommonShapeAttrs(Attributes attributes, HashMap<String, String> styleMap, boolean ingroup) throws SAXException {
        // id
        if (ComplexType.hasAttribute(null, "id", attributes)){
            try{
                // getLongID keeps only the trailing digits; an id without any throws
                // NumberFormatException, which is swallowed and leaves the id key unset.
                curShape.setIdKey(getLongID(attributes.getValue("id")));
            }catch(NumberFormatException e){
                // ignore numberFormatException
            }
        }
        // spid
        if (ComplexType.hasAttribute(null, "spid", attributes)) {
            try{
                // The unprefixed spid wins; the office-namespace spid is read only when that
                // attribute is absent.
                curShape.setSpIdKey(getLongID(attributes.getValue("spid")));
            }catch(NumberFormatException e){
                // ignore NumberFormatException
            }
        } else if (ComplexType.hasAttribute("urn:schemas-microsoft-com:office:office", "spid", attributes)) {
            try{
                curShape.setSpIdKey(getLongID(attributes.getValue("urn:schemas-microsoft-com:office:office", "spid")));
            }catch(NumberFormatException e){
                // ignore NumberFormatException
            }
        }
        
        // adj
        setAdj(attributes);
        // path
        setPath(attributes);
        
        // flip
        setFlip(styleMap);
        
        // rotation
        setRotation(styleMap);
        
        // visibility
        setVisibility(styleMap);
        
        // mso-wrap-distance-left (WrapDistance::left)
        // mso-wrap-distance-top (WrapDistance::top)
        // mso-wrap-distance-right (WrapDistance::right)
        // mso-wrap-distance-bottom (WrapDistance::bottom)
        setWrapDistance(styleMap);
        
        // wrapcoords & point;
        setWrapCoords(styleMap, attributes);
        
        // coordorigin
        // coordsize
        setCoordinateSpace(attributes);
        
        // connectortype
        setConnector(attributes);
                
        // filled, fillcolor
        setFillFormat(attributes);
        
        // set stroke properties through attributes.
        // stroked, strokecolor, strokeweight
        setLineFormat(attributes);
        
        // width, height
        // parse style for width, height and positioning
        setClientBounds(styleMap, ingroup);
    }
    
    /**
     * Applies the path flags (arrowok, strokeok, fillok, shadowok, textpathok)
     * collected for the current shape when its tag ends.
     */
    private void overridePathAttrs() {
        // Called from end handlers before the path map is popped, so it sees the flags of the
        // shape that is closing. Missing or constant formats are not changed, but the same object
        // is still passed back through the setter.
        if (paths.isEmpty() || curShape == null) return;
        HashMap<String, Boolean> state = paths.peek();
        if (state.containsKey("arrowok") || state.containsKey("strokeok")) {
            LineFormat lineFormat = curShape.getLineFormat();
            if (lineFormat != null && !lineFormat.isConstant() && state.containsKey("arrowok")) {
                // A false arrowok clears both arrows: type 0 with length and width 1 at each end.
                if (state.get("arrowok") == false) {
                    // resets all the arrow properties.
                    lineFormat.setEndArrowType(0);
                    lineFormat.setEndArrowLength(1);
                    lineFormat.setEndArrowWidth(1);
                    lineFormat.setStartArrowType(0);
                    lineFormat.setStartArrowLength(1);
                    lineFormat.setStartArrowWidth(1);
                }
            }
            if (lineFormat != null && !lineFormat.isConstant() && state.containsKey("strokeok")) {
                lineFormat.setStroked(state.get("strokeok"));
            }
            curShape.setLineFormat(lineFormat);
        }
        if (state.containsKey("fillok")) {
            FillFormat fillFormat = curShape.getFillFormat();
            if (fillFormat != null && !fillFormat.isConstant()) {
                fillFormat.setFilled(state.get("fillok"));
            }
            curShape.setFillFormat(fillFormat);
        }
        // shadowok is written to the shadow's rotate-with-shape flag, and only when the shadow
        // format exists and is not constant.
        if (state.containsKey("shadowok")) {
            OuterShadowFormat shad = curShape.getOuterShadowFormat();
            if (shad != null && !shad.isConstant()) {
                shad.setRotateWithShape(state.get("shadowok"));
            }
        }
        if (state.containsKey("textpathok")) {
            if (state.get("textpathok") == false) {
                // A false textpathok removes any geo text that a textpath tag set on the shape.
                curShape.setGeoTextFormat(null);
            }
        }
    }

    /**
     * @return the focus bounds of the last parsed fill
     */
    public RatioBounds getFocusBounds() {
        // Replaced by a new RatioBounds at the start of every fill tag that has a current shape,
        // so it always reflects the latest fill handled, whichever shape it belonged to.
        return focusBounds;
    }
    
    // ///////////////////////////////////////////////////////////////////////////////
    // //// Action classes
    // ///////////////////////////////////////////////////////////////////////////////
    
    /** The {@link TagAction} for {@code &lt;shape&gt;} tag.  */
    private final class ShapeAction extends BaseShapeAction {
        @Override
        public void start(String name, Attributes attr) throws SAXException {
            // The type code comes from CT_Shape.parseType; curShape is assigned before super.start
            // because the common attribute code works on it.
            int val = CT_Shape.parseType(attr);
            curShape = newShape(val);
            super.start(name, attr);
        }
    }
    
    /** The {@link TagAction} for {@code &lt;group&gt;} tag.  */
    private final class GroupAction extends BaseShapeAction {
        @Override
        public void start(String name, Attributes attr) throws SAXException {
            // The group is created and made current before super.start, so it is added to its
            // parent group while groups still has that parent on top.
            curShape = new GroupShape();
            super.start(name, attr);
            // Pushed only after super.start, so only tags inside this group see it as their
            // container.
            groups.add((GroupShape)curShape);
        }
        @Override
        public void end(String name) {
            // Popped before super.end, so the stack already reflects the enclosing group when
            // curShape is restored.
            if (!groups.isEmpty()) groups.pop();
            super.end(name);
        }
    }

    /** The {@link TagAction} for {@code &lt;rect&gt;} tag.  */
    private final class RectAction extends BaseShapeAction {
        @Override
        public void start(String name, Attributes attr) throws SAXException {
            // The primitive tags differ only in the fixed type code passed to newShape; rect uses
            // 1 and otherwise receives only the common handling.
            curShape = newShape(1);
            super.start(name, attr);
        }
    }
    
    /** The {@link TagAction} for {@code &lt;arc&gt;} tag.  */
    private final class ArcAction extends BaseShapeAction {
        @Override
        public void start(String name, Attributes attr) throws SAXException {
            // arc uses type 19 and receives only the common handling here.
            curShape = newShape(19);
            super.start(name, attr);
        }
    }
    
    /** The {@link TagAction} for {@code &lt;curve&gt;} tag.  */
    private final class CurveAction extends BaseShapeAction {
        @Override
        public void start(String name, Attributes attr) throws SAXException {
            // curve uses type 0, the same code polyline uses, and receives only the common
            // handling here.
            curShape = newShape(0);
            super.start(name, attr);
        }
    }
    
    /** The {@link TagAction} for {@code &lt;line&gt;} tag.  */
    private final class LineAction extends BaseShapeAction {
        @Override
        public void start(String name, Attributes attr) throws SAXException {
            // line uses type 20; super.start runs first, so the from and to bounds below replace
            // bounds taken from the style.
            curShape = newShape(20);
            super.start(name, attr);
            GroupShape gs = null;
            // from and to give the normalised box spanning both points: from 100,200 and to 50,400
            // give x 50, y 200, width 50 and height 200. When only one is present the other
            // defaults to 0,0.
            if (ComplexType.hasAttribute(null, "from", attr) || ComplexType.hasAttribute(null, "to", attr)) {
                Point from = parsePoint(attr.getValue("from"));
                Point to = parsePoint(attr.getValue("to"));
                int x = Math.min(to.x, from.x);
                int y = Math.min(to.y, from.y);
                int cx = Math.max(to.x, from.x) - x;
                int cy = Math.max(to.y, from.y) - y;
                // Bounds are group-relative only when the parent tag is group; otherwise gs stays
                // null and createBounds receives null.
                curShape.setBounds(callback.createBounds(new Rectangle(
                    x, 
                    y, 
                    cx, 
                    cy
                ), "group".equals(getParentTag(tagContext)) ? groups.peek() : gs));
            }
        }
        /**
         * Splits x,y on a comma and converts each part to twips, passing px as the unit when no
         * group is open and twip inside a group. A missing or malformed coordinate stays 0.
         */
        private Point parsePoint(String pointStr) {
            if (pointStr == null) pointStr = "0,0"; // set as default - 0,0
            // located in top-left.
            String[] pointStrs = StringSplitter.split(pointStr, ",");
            Point p = new Point(0, 0); 
            CSS2UnitValue.Unit unit = CSS2UnitValue.Unit.px;
            if(!groups.isEmpty()) unit = CSS2UnitValue.Unit.twip;
            if (pointStrs != null && pointStrs.length > 0) {
                try {
                    p.x = Math.round(CSS2UnitValue.toTwips(pointStrs[0], unit));
                } catch(NumberFormatException e) {
                    // attribute data is invalid
                }
            }
            if (pointStrs != null && pointStrs.length > 1) {
                try {
                    p.y = Math.round(CSS2UnitValue.toTwips(pointStrs[1], unit));
                } catch(NumberFormatException e) {
                    // attribute data is invalid
                }
            }
            return p;
        }
    }
    
    /** The {@link TagAction} for {@code &lt;oval&gt;} tag.  */
    private final class OvalAction extends BaseShapeAction {
        @Override
        public void start(String name, Attributes attr) throws SAXException {
            // oval uses type 3 and receives only the common handling here.
            curShape = newShape(3);
            super.start(name, attr);
        }
    }
    
    /** The {@link TagAction} for {@code &lt;polyline&gt;} tag.  */
    private final class PolylineAction extends BaseShapeAction {
        @Override
        public void start(String name, Attributes attr) throws SAXException {
            curShape = newShape(0);
            super.start(name, attr);
            // Default points, a diagonal from 0,0 to 150,150, used when points is missing; if
            // parsePoints throws, the assignment never happens and these defaults remain.
            Point[] p = new Point[]{new Point(0,0),new Point(150,150)};
            GroupShape gs = null;
            if (ComplexType.hasAttribute(null, "points", attr)) {
                try {
                    p = CT_Shape.parsePoints(attr);
                } catch (SAXException e) {
                    // ignore parsing errors
                }
            }
            
            // get the bounds first, and then move the points relative to them
            Rectangle bounds = new Rectangle();
            { // getBounds(p);
                // Computes the bounding box of all points: points 10,20 40,60 10,20 give x 10, y
                // 20, width 30 and height 40.
                int min = p[0].x;
                for (int i = 1; i < p.length; ++i)
                    if (p[i].x < min)
                        min = p[i].x;
                bounds.x = min;
                min = p[0].y;
                for (int i = 1; i < p.length; ++i)
                    if (p[i].y < min)
                        min = p[i].y;
                bounds.y = min;
                int max = p[0].x;
                for (int i = 1; i < p.length; ++i)
                    if (p[i].x > max)
                        max = p[i].x;
                bounds.width = max - bounds.x;
                max = p[0].y;
                for (int i = 1; i < p.length; ++i)
                    if (p[i].y > max)
                        max = p[i].y;
                bounds.height = max - bounds.y;
                // Bounds are created before the points are shifted, so they keep the absolute
                // position while the path below is relative.
                curShape.setBounds(callback.createBounds(bounds, "group".equals(getParentTag(tagContext)) ? groups.peek() : gs));
            }
            // create path shape. 
            for (int i = 0; i < p.length; ++i) {
                // Points become relative to the bounding box, so the example becomes 0,0 30,40
                // 0,0.
                p[i].x -= bounds.x;
                p[i].y -= bounds.y;
            }
            // The path text is m with the first point, l with the rest separated by commas, then
            // xe when the last point equals the first or e otherwise; the example yields
            // m0,0l30,40,0,0xe.
            StringBuffer s = new StringBuffer();
            s.append("m");
            s.append(p[0].x + "," + p[0].y);
            s.append("l");
            for (int i = 1; i < p.length; ++i) {
                if (i != 1) s.append(',');
                s.append(p[i].x + "," + p[i].y);
            }
            
            // close polystring. 
            if (p[0].equals(p[p.length - 1])) 
                s.append("xe");
            else 
                s.append("e");
            
            ((AutoShape)curShape).setPath(new VmlPath(s.toString()));
        }
    }
    
    /** The {@link TagAction} for {@code &lt;roundrect&gt;} tag.  */
    private final class RoundRectAction extends BaseShapeAction {
        @Override
        public void start(String name, Attributes attr) throws SAXException {
            // roundrect uses type 2 and receives only the common handling here.
            curShape = newShape(2);
            super.start(name, attr);
        }
    }
    
    /** The {@link TagAction} for {@code &lt;image&gt;} tag.  */
    private final class ImageAction extends BaseShapeAction {
        @Override
        public void start(String name, Attributes attr) throws SAXException {
            // image uses type 75 and also reads crop, gain and the other picture attributes from
            // its own tag through fillBlipFormat, after the common attributes.
            curShape = newShape(75);
            super.start(name, attr);
            fillBlipFormat(attr);
        }
    }
    
    /** The common base {@link TagAction} for shape actions.  */
    private abstract class BaseShapeAction extends TagAction {
        BaseShapeAction() {
            super(new String[]{
                "background",
                "group", 
                "object",        
                "pict",
            });
        }
        
        @Override
        public void start(String name, Attributes attributes) throws SAXException {
            // A fresh path-flag map and the shape go on their stacks together, so end pops both
            // for the same shape.
            paths.push(new HashMap<String, Boolean>());
            shapes.add(curShape);
            // Only a shape whose immediate parent tag is group counts as grouped; that flag drives
            // both bounds and the child link below.
            boolean ingroup = "group".equals(getParentTag(tagContext));
            HashMap<String, String> styleMap = CT_Shape.parseStyle(attributes);
            setCommonShapeAttrs(attributes, styleMap, ingroup);
            
            // if is in group, set the curShape as child of group and set containing group as the container of curShape.
            if (ingroup) {
                // groups.peek is the group whose tag encloses this one; the child and container
                // links are set in both directions.
                GroupShape group = groups.peek();
                group.addChild(curShape);
                curShape.setContainer(group);
            }
            
            // pass shape info before returning.
            // note - currently only z-index is passed to the callback.
            int zorder = 0;
            // Only z-index is taken from the style for the callback; a missing or non-integer
            // value gives 0.
            if (styleMap.containsKey("z-index")) {
                try{
                    zorder = Integer.parseInt(styleMap.get("z-index"));
                }catch(NumberFormatException e){
                    // Do nothing. leave zorder as 0.
                }
            }
            // startShape runs after the attributes and group link are applied but before child
            // property tags such as fill or stroke, which change the shape afterwards.
            callback.startShape(curShape, zorder);
        }
        
        @Override
        public void end(String name) {
            // Path flags are applied before endShape, so the callback sees the final fill, line
            // and shadow settings.
            if (!paths.isEmpty()) {
                overridePathAttrs();
                paths.pop();
            }
            callback.endShape(curShape);
            // remove the last shape from stack
            if (!shapes.isEmpty()) {
                shapes.pop();
            }
            // The enclosing shape, such as a group, becomes current again so later property tags
            // in the parent apply to it; with no open shape curShape becomes null.
            if (!shapes.isEmpty()) {
                curShape = shapes.peek();
            } else {
                curShape = null;
            }
        }
    }
    
    /** The base {@link TagAction} for properties. */
    private abstract class BasePropertyAction extends TagAction {
        BasePropertyAction() {
            super(new String[]{
                "arc",
                "background", 
                "curve",
                "group",
                "image",
                "line",
                "object", 
                "oval",
                "pict", 
                "polyline",
                "rect",
                "roundrect",
                "shape",
                "shapedefaults",
                "shapetype",
            });
        }
    }

    /** The {@link TagAction} for {@code &lt;textbox&gt;} tag. */
    private final class TextboxAction extends BasePropertyAction {
        @Override
        public void start(String name, Attributes attr) throws SAXException {
            // A textbox inside a shape styles that shape; one directly under pict or group becomes
            // a separate shape of type 202 with its own stack entries, group link and startShape
            // call.
            String parentTag = getParentTag(tagContext);
            boolean ingroup = "group".equals(parentTag);
            HashMap<String, String> styleMap = CT_Shape.parseStyle(attr);
            if (!parentTag.equals("pict") && !parentTag.equals("group")) {
                setCommonShapeAttrs(attr, styleMap, ingroup);
                setTextFormat(attr, styleMap);
            } else {
                // a textbox directly inside pict or group becomes a shape of its own
                paths.push(new HashMap<String, Boolean>());
                curShape = newShape(202);
                shapes.add(curShape);
                setCommonShapeAttrs(attr, styleMap, ingroup);
                setTextFormat(attr, styleMap);
                if (ingroup) {
                    GroupShape group = groups.peek();
                    group.addChild(curShape);
                    curShape.setContainer(group);
                }
                int zorder = 0;
                if (styleMap.containsKey("z-index")) {
                    try {
                        zorder = Integer.parseInt(styleMap.get("z-index"));
                    } catch (NumberFormatException e) {
                        // Do nothing. leave zorder as 0.
                    }
                }
                callback.startShape(curShape, zorder);
            }
            // addTextbox is called in both cases, after any new shape has been started.
            callback.addTextbox();
        }

        @Override
        public void end(String name) {
            // The same parent test as in start decides whether there is a shape of its own to
            // close; inside another shape the end tag does nothing.
            String parentTag = getParentTag(tagContext);
            if (parentTag.equals("pict") || parentTag.equals("group")) {
                if (!paths.isEmpty()) {
                    overridePathAttrs();
                    paths.pop();
                }
                callback.endShape(curShape);
                if (!shapes.isEmpty()) {
                    shapes.pop();
                }
                if (!shapes.isEmpty()) {
                    curShape = shapes.peek();
                } else {
                    curShape = null;
                }
            }
        }
    }

    /** The {@link TagAction} for {@code &lt;stroke&gt;} tag.  */
    private final class StrokeAction extends BasePropertyAction {
        @Override
        public void start(String name, Attributes attr) throws SAXException {
            // Reads every stroke attribute into the line format and always stores it back at the
            // end, even when no attribute applied. A missing or constant format is replaced by a
            // new one first.
            if(curShape==null)
                return;
            LineFormat lineFormat = curShape.getLineFormat();
            if(lineFormat==null||lineFormat.isConstant()){
                lineFormat = new LineFormat(false);
            }
            String strokeName = "";
            
            // 1. althref (not applied)
            strokeName = "althref";
            ComplexType.hasAttribute("urn:schemas-microsoft-com:office:office", strokeName, attr);
            
            // 2. color
            strokeName = "color";
            if(ComplexType.hasAttribute(null, strokeName, attr)){
                String att = attr.getValue(strokeName);
                MSOColor strokeColor = ST_ColorType.parseColor(att);
                // An unparsable color falls back to MSOColor.DEFAULT_LINE_COLOR instead of keeping
                // the previous color, whereas color2 below is set only when it parses.
                if (strokeColor == null) strokeColor = MSOColor.DEFAULT_LINE_COLOR;
                lineFormat.setColor(strokeColor);
            }
            
            // 3. color2
            strokeName = "color2";
            if(ComplexType.hasAttribute(null, strokeName, attr)){
                String att = attr.getValue(strokeName);
                MSOColor strokeColor = ST_ColorType.parseColor(att);
                if(strokeColor!=null){
                    lineFormat.setColor2(strokeColor);
                }
            }
            
            // 4. dashstyle 
            strokeName = "dashstyle";
            if(ComplexType.hasAttribute(null, strokeName, attr)){
                String att = attr.getValue(strokeName);
                // 1 1 is matched exactly, while the named styles ignore case; any other value
                // leaves the dash style unchanged.
                if(att.equals("1 1")){
                    lineFormat.setDashStyle(2);
                }else if(att.equalsIgnoreCase("solid")){
                    lineFormat.setDashStyle(0);
                }else if(att.equalsIgnoreCase("dash")){
                    lineFormat.setDashStyle(6);
                }else if(att.equalsIgnoreCase("dashdot")){
                    lineFormat.setDashStyle(8);
                }else if(att.equalsIgnoreCase("longdash")){
                    lineFormat.setDashStyle(7);
                }else if(att.equalsIgnoreCase("longdashdot")){
                    lineFormat.setDashStyle(9);
                }else if(att.equalsIgnoreCase("longdashdotdot")){
                    lineFormat.setDashStyle(10);
                }
            }
            
            // 5. endarrow
            strokeName = "endarrow";
            if(ComplexType.hasAttribute(null, strokeName, attr)){
                String att = attr.getValue(strokeName);
                // Arrow names are matched case-sensitively; any unlisted value, including none,
                // gives type 0.
                if(att.equals("block")){
                    lineFormat.setEndArrowType(1); 
                }else if(att.equals("classic")){
                    lineFormat.setEndArrowType(2);
                }else if(att.equals("diamond")){
                    lineFormat.setEndArrowType(3);
                }else if(att.equals("oval")){
                    lineFormat.setEndArrowType(4);
                }else if(att.equals("open")){
                    lineFormat.setEndArrowType(5);
                }else{ // "none" and default case
                    lineFormat.setEndArrowType(0);
                }
            }
            
            // 6. endarrowlength
            strokeName = "endarrowlength";
            if(ComplexType.hasAttribute(null, strokeName, attr)){
                String att = attr.getValue(strokeName);
                // Length uses the same three-step scale as width below: short 0, long 2, and every
                // other value the middle step 1.
                if(att.equals("short")){
                    lineFormat.setEndArrowLength(0);
                }else if(att.equals("long")){
                    lineFormat.setEndArrowLength(2);
                }else{
                    lineFormat.setEndArrowLength(1);
                }
            
            }
            
            // 7. endarrowwidth
            strokeName = "endarrowwidth";
            if(ComplexType.hasAttribute(null, strokeName, attr)){
                String att = attr.getValue(strokeName);
                if(att.equals("narrow")){
                    lineFormat.setEndArrowWidth(0);
                }else if(att.equals("wide")){
                    lineFormat.setEndArrowWidth(2);
                }else{ // medium and default
                    lineFormat.setEndArrowWidth(1);
                }
            }
            
            // 8. endcap
            strokeName = "endcap"; 
            if(ComplexType.hasAttribute(null, strokeName, attr)){
                String att = attr.getValue(strokeName);
                // Any value other than square or round, including flat, gives cap style 2.
                if(att.equals("square")){
                    lineFormat.setCapStyle(1);
                }else if(att.equals("round")){
                    lineFormat.setCapStyle(0);
                }else{ // "flat" / default case
                    lineFormat.setCapStyle(2);
                }
            }
            // 9. filltype
            strokeName = "filltype";
            if(ComplexType.hasAttribute(null, strokeName, attr)){
                String att = attr.getValue(strokeName);
                // filltype uses the same codes as the fill tag's type attribute: tile 2, pattern
                // 1, frame 3 and everything else 0.
                if(att.equals("tile")){
                    lineFormat.setFillType(2);
                }else if(att.equals("pattern")){
                    lineFormat.setFillType(1);
                }else if(att.equals("frame")){
                    lineFormat.setFillType(3);
                }else{ // solid - default
                    lineFormat.setFillType(0);
                }
            }
            
            // 10. forcedash (not applied)
            strokeName = "forcedash";
            ComplexType.hasAttribute("urn:schemas-microsoft-com:office:office", strokeName, attr);
            
            // 11. href (not applied)
            strokeName = "href";
            ComplexType.hasAttribute("urn:schemas-microsoft-com:office:office", strokeName, attr);
            
            // 12. id - handled by addBlip below
            strokeName = "id";
            ComplexType.hasAttribute(null, strokeName, attr);
            
            // 13. imagealignshape (not applied)
            strokeName = "imagealignshape";
            ComplexType.hasAttribute(null, strokeName, attr);
            
            // 14. imageaspect (not applied)
            strokeName = "imageaspect";
            ComplexType.hasAttribute(null, strokeName, attr);
            
            // 15. imagesize (not applied)
            strokeName = "imagesize";
            ComplexType.hasAttribute(null, strokeName, attr);
            
            // 16. insetpen (not applied)
            strokeName = "insetpen";
            ComplexType.hasAttribute(null, strokeName, attr);
            
            // 17. joinstyle
            strokeName = "joinstyle";
            if(ComplexType.hasAttribute(null, strokeName, attr)){
                String att = attr.getValue(strokeName);
                // Unlisted values, including round, give join style 2.
                if(att.equals("bevel")){
                    lineFormat.setJoinStyle(0);
                }else if(att.equals("miter")){
                    lineFormat.setJoinStyle(1);
                }else{ // "round" and default
                    lineFormat.setJoinStyle(2);
                }
            }
            
            // 18. linestyle
            strokeName = "linestyle";
            if(ComplexType.hasAttribute(null, strokeName, attr)){
                String att = attr.getValue(strokeName);
                // Matched ignoring case; single and any unknown value give line style 0.
                if(att.equalsIgnoreCase("thinThin")){
                    lineFormat.setLineStyle(1);
                }else if(att.equalsIgnoreCase("thinThick")){
                    lineFormat.setLineStyle(3);
                }else if(att.equalsIgnoreCase("thickThin")){
                    lineFormat.setLineStyle(2);
                }else if(att.equalsIgnoreCase("thickBetweenThin")){
                    lineFormat.setLineStyle(4);
                }else{ // default "single"
                    lineFormat.setLineStyle(0);
                }
            }
            
            // 19. miterlimit
            strokeName = "miterlimit";
            if(ComplexType.hasAttribute(null, strokeName, attr)){
                String att = attr.getValue(strokeName);
                try{
                    // Only integer text parses, so a decimal such as 8.5 or an empty value falls
                    // back to 8.0.
                    lineFormat.setMiterLimit((double)Integer.parseInt(att));
                }catch(NumberFormatException e){
                    lineFormat.setMiterLimit(8.0); // set as default
                }
            }
            
            // 20. on
            strokeName = "on";
            if(ComplexType.hasAttribute(null, strokeName, attr)){
                String att = attr.getValue(strokeName);
                // An unparsable on value throws SAXException out of start, before the format is
                // stored on the shape.
                lineFormat.setStroked(ST_TrueFalse.parse(att).toBoolean());
            }
            // 21. opacity
            strokeName = "opacity";
            if(ComplexType.hasAttribute(null, strokeName, attr)){
                String att = attr.getValue(strokeName);
                // An unparsable opacity also ends start with a SAXException before the format is
                // stored.
                lineFormat.setOpacity(ST_Double.parse(att));
            }
            // 22. startarrow
            strokeName = "startarrow";
            if(ComplexType.hasAttribute(null, strokeName, attr)){
                String att = attr.getValue(strokeName);
                if(att.equals("block")){
                    lineFormat.setStartArrowType(1); 
                }else if(att.equals("classic")){
                    lineFormat.setStartArrowType(2);
                }else if(att.equals("diamond")){
                    lineFormat.setStartArrowType(3);
                }else if(att.equals("oval")){
                    lineFormat.setStartArrowType(4);
                }else if(att.equals("open")){
                    lineFormat.setStartArrowType(5);
                }else{ // "none" and default case
                    lineFormat.setStartArrowType(0);
                }
            }
            
            // 23. startarrowlength
            strokeName = "startarrowlength";
            if(ComplexType.hasAttribute(null, strokeName, attr)){
                String att = attr.getValue(strokeName);
                if(att.equals("short")){
                    lineFormat.setStartArrowLength(0);
                }else if(att.equals("long")){
                    lineFormat.setStartArrowLength(2);
                }else{ // "medium" and default case
                    lineFormat.setStartArrowLength(1);
                }
            }
            // 24. startarrowwidth
            strokeName = "startarrowwidth";
            if(ComplexType.hasAttribute(null, strokeName, attr)){
                String att = attr.getValue(strokeName);
                if(att.equals("narrow")){
                    lineFormat.setStartArrowWidth(0);
                }else if(att.equals("wide")){
                    lineFormat.setStartArrowWidth(2);
                }else{ // "medium" and default case
                    lineFormat.setStartArrowWidth(1);
                }
            }
            // 25. title (not applied)
            strokeName = "title";
            ComplexType.hasAttribute("urn:schemas-microsoft-com:office:office", strokeName, attr);
            // 26. weight
            strokeName = "weight";
            if(ComplexType.hasAttribute(null, strokeName, attr)) {
                String att = attr.getValue(strokeName);
                try{
                    // weight is converted to points with emu passed as the unit; a malformed value
                    // sets 1.0.
                    lineFormat.setWeight(CSS2UnitValue.toPoints(att, CSS2UnitValue.Unit.emu));
                }catch(NumberFormatException e){
                    lineFormat.setWeight(1.0); // set as default
                }
            }
            
            // An image reference on the stroke becomes the line's blip index; -1 from addBlip
            // means none was found, and the index is left as it was.
            int blipIdx = addBlip(attr);
            if (blipIdx >=0) {
                lineFormat.setBlipIndex(blipIdx);
            }
            curShape.setLineFormat(lineFormat);
        }
    }

    /** The {@link TagAction} for {@code &lt;fill&gt;} tag. */
    private final class FillAction extends BasePropertyAction {
        @Override
        public void start(String name, Attributes attr) throws SAXException {
            if(curShape==null){
                return;
            }
            // Reset to all zeros for every fill tag, so focusposition and focussize below build on
            // zeros when absent.
            focusBounds = new RatioBounds(0, 0, 0, 0); 
            // A missing or constant format is replaced by a new one; every attribute below writes
            // into this single object, which is stored on the shape at the end.
            FillFormat fill = curShape.getFillFormat();
            if(fill==null||fill.isConstant()){
                fill = new FillFormat(false);
            }
            String fillName = "";
            boolean setPicture = false;
            // variables for the gradient properties
            int angle = 0;
            double focus = 0;
            boolean rotate = false;
            // 12. alignshape (not applied)
            fillName = "alignshape";
            ComplexType.hasAttribute(null, fillName, attr);
            // 13. althref (not applied)
            fillName = "althref";
            ComplexType.hasAttribute("urn:schemas-microsoft-com:office:office", fillName, attr);
            // 14. angle
            fillName = "angle";
            if(ComplexType.hasAttribute(null, fillName, attr)) {
                String val = attr.getValue(fillName);
                try{
                    // angle must be an integer; a decimal angle or other malformed value stays 0.
                    angle = Integer.parseInt(val);
                }catch(NumberFormatException e){
                    // Do nothing. leave angle as 0.
                }
            }
            // 15. aspect (not applied)
            fillName = "aspect";
            ComplexType.hasAttribute(null, fillName, attr);
            // 16. color
            fillName = "color";
            if(ComplexType.hasAttribute(null, fillName, attr)){
                String val = attr.getValue(fillName);
                MSOColor fillColor = ST_ColorType.parseColor(val);
                // Unparsable colors fall back to MSOColor.DEFAULT_COLOR, for color here and for
                // color2 below.
                if (fillColor == null) fillColor = MSOColor.DEFAULT_COLOR;
                fill.setColor(fillColor);
            }
            // 17. color2
            fillName = "color2";
            if(ComplexType.hasAttribute(null, fillName, attr)){
                String val = attr.getValue(fillName);
                MSOColor fillColor = ST_ColorType.parseColor(val);
                if (fillColor == null) fillColor = MSOColor.DEFAULT_COLOR;
                fill.setColor2(fillColor); 
            }
            // 18. colors
            List<GradientColorElement> colorsList = null;
            fillName = "colors";
            if(ComplexType.hasAttribute(null, fillName, attr)){
                String val = attr.getValue(fillName);
                String orgval = val;
                // Commas become semicolons so either separator splits entries; each entry is read
                // as a ratio followed by a color, so 0 c1;.5 c2 gives two elements at ratios 0 and
                // 0.5.
                if(orgval.indexOf(",")>=0){ 
                    // commas are treated as entry separators
                    val = orgval.replaceAll(",", ";");
                }
                String[][] colorlist = StringSplitter.splitTable(val, " ", ";");
                if(colorlist.length>0){
                    colorsList = new ArrayList<GradientColorElement>(colorlist.length);
                    for(int idx = 0; idx<colorlist.length; idx++){
                        GradientColorElement col;
                        
                        MSOColor color = MSOColor.DEFAULT_COLOR;
                        double ratio = 0;
                        // A missing ratio defaults to 0 and a missing or unparsable color to
                        // MSOColor.DEFAULT_COLOR, so every entry yields an element.
                        if(colorlist[idx].length>0){
                            try{
                                ratio = ST_Double.parse(colorlist[idx][0]);
                            }catch(SAXException e){
                                ratio = 0;
                            }
                        }
                        if(colorlist[idx].length>1){
                            try{
                                color = ST_ColorType.parseColor(colorlist[idx][1]);
                            }catch(SAXException e){
                                color = null;
                            }
                            if(color==null){
                                color = MSOColor.DEFAULT_COLOR;
                            }
                        }
                        col = new GradientColorElement(color, ratio);
                        colorsList.add(idx, col);
                    }
                }
            }else{
                colorsList = null;
            }
            // 19. detectmouseclick (not applied)
            fillName = "detectmouseclick";
            ComplexType.hasAttribute("urn:schemas-microsoft-com:office:office", fillName, attr);
            // 20. focus
            fillName = "focus";
            if(ComplexType.hasAttribute(null, fillName, attr)){
                String val = attr.getValue(fillName);
                try{
                    // focus is kept as a percentage: 0.5 becomes 50 and -0.5 becomes -50, the two
                    // values the linear gradient below treats specially.
                    focus = ST_Double.parse(val) * 100;
                }catch(SAXException e){
                    focus = 0;
                }
            }else{
                focus = 0; // set as default
            }
            // 21. focusposition
            fillName = "focusposition";
            if(ComplexType.hasAttribute(null, fillName, attr)){
                String val = attr.getValue(fillName);
                // Spaces become commas, so 0.5 0.5 and 0.5,0.5 read alike; each coordinate sets
                // both edges of its axis, giving a zero-size focus at 0.5,0.5.
                val = val.replace(' ', ',');
                String[] dim = StringSplitter.split(val, ",");
                if(dim!=null){
                    if(dim.length>0){
                        try{
                            focusBounds.left = ST_Double.parse(dim[0]);
                            focusBounds.right = ST_Double.parse(dim[0]);
                        }catch(SAXException e){
                            focusBounds.left = 0;
                        }
                    }
                    if(dim.length>1){
                        try{
                            focusBounds.top = ST_Double.parse(dim[1]);
                            focusBounds.bottom = ST_Double.parse(dim[1]);
                        }catch(SAXException e){
                            focusBounds.top = 0;
                        }
                    }
                }
            }
            // 22. focussize
            fillName = "focussize";
            if(ComplexType.hasAttribute(null, fillName, attr)){
                String val = attr.getValue(fillName);
                val = val.replace(' ', ',');
                String[] dim = StringSplitter.split(val, ",");
                if(dim!=null){
                    if(dim.length>0){
                        try{
                            // focussize extends from the position: position 0.5,0.5 with size
                            // 0.2,0.2 gives right 0.7 and bottom 0.7. It has to follow
                            // focusposition because it adds to left and top.
                            focusBounds.right = ST_Double.parse(dim[0]) + focusBounds.left;
                        }catch(SAXException e){
                            // Do nothing. leave right unchanged.
                        }
                    }
                    if(dim.length>1){
                        try{
                            focusBounds.bottom = ST_Double.parse(dim[1]) + focusBounds.top;
                        }catch(SAXException e){
                            // Do nothing. leave bottom unchanged.
                        }
                    }
                }
            }
            // 23. href (not applied)
            fillName = "href";
            ComplexType.hasAttribute("urn:schemas-microsoft-com:office:office", fillName, attr);
            // 24. id - handled by addBlip below
            fillName = "id";
            ComplexType.hasAttribute(null, fillName, attr);
            // 25. method
            fillName = "method";
            if(ComplexType.hasAttribute(null, fillName, attr)){
                String val = attr.getValue(fillName);
                // none, linear, any and linear sigma are not applied
            }
            // 26. on
            fillName = "on";
            if(ComplexType.hasAttribute(null, fillName, attr)){
                String val = attr.getValue(fillName);
                fill.setFilled(ST_TrueFalse.parse(val).toBoolean());
            }
            // 27. opacity
            fillName = "opacity";
            if(ComplexType.hasAttribute(null, fillName, attr)){
                String val = attr.getValue(fillName);
                try{
                    // An invalid opacity falls back to 1.0, as does an invalid opacity2 below.
                    fill.setOpacity(ST_Double.parse(val));
                }catch(SAXException e){
                    fill.setOpacity(1.0);
                }
            }
            // 28. opacity2
            fillName = "opacity2";
            if(ComplexType.hasAttribute("urn:schemas-microsoft-com:office:office", fillName, attr)){
                String val = attr.getValue("urn:schemas-microsoft-com:office:office", fillName);
                try{
                    fill.setOpacity2(ST_Double.parse(val));
                }catch(SAXException e){
                    fill.setOpacity2(1.0);
                }
            }
            // 29. origin (not applied)
            fillName = "origin";
            ComplexType.hasAttribute(null, fillName, attr);
            // 30. position (not applied)
            fillName = "position";
            ComplexType.hasAttribute(null, fillName, attr);
            // 31. recolor
            boolean useBlip = false;
            fillName = "recolor";
            if(ComplexType.hasAttribute(null, fillName, attr)){
                String val = attr.getValue(fillName);
                // recolor true makes addBlip run even when the fill type is not one of the picture
                // types.
                useBlip = (ST_TrueFalse.parse(val)).toBoolean();
            }
            // 32. rotate     
            fillName = "rotate";
            if(ComplexType.hasAttribute(null, fillName, attr)){
                String val = attr.getValue(fillName);
                // Only the letter t, in any case, turns rotate on; true or other spellings leave
                // it off.
                if (val.toLowerCase().equals("t")) {
                    rotate = true;
                }
            }
            // 33. size (not applied)
            fillName = "size";
            ComplexType.hasAttribute(null, fillName, attr);
            // 34. title (not applied)
            fillName = "title";
            ComplexType.hasAttribute("urn:schemas-microsoft-com:office:office", fillName, attr);
            // 35. type
            fillName = "type";
            if(ComplexType.hasAttribute(null, fillName, attr)){
                String val = attr.getValue(fillName).toLowerCase();
                // gradient stores 7 and gradientradial 6, both replaced by 10 once a
                // GradientProperty is attached below; tile, pattern and frame also request an
                // image; anything else is solid 0. Without a type attribute the fill type already
                // on the format is kept.
                if(val.equals("gradient")){ // linear only
                    fill.setFillType(7);
                }else if(val.equals("gradientradial")){ // radial and path
                    fill.setFillType(6);
                }else if(val.equals("tile")){
                    fill.setFillType(2);
                    setPicture = true;
                }else if(val.equals("pattern")){
                    fill.setFillType(1);
                    setPicture = true;
                }else if(val.equals("frame")){
                    fill.setFillType(3);
                    setPicture = true;
                }else{
                    // it's 'solid' or invalid so set as solid
                    fill.setFillType(0);
                }
            }
           
            // A picture type or recolor loads the image reference; -1 from addBlip leaves the blip
            // index unchanged.
            if (setPicture || useBlip) {
                int fillBlipIdx = addBlip(attr);
                if (fillBlipIdx >= 0) {
                    fill.setBlipIndex(fillBlipIdx);
                }
            }
            
            // create the gradient property for gradient fills.
            if (fill.getIntProperty(FillFormat.FILL_TYPE) == 7) {
                GradientProperty gFillProp = new GradientProperty();
                gFillProp.setRotateWithShape(rotate);
                // The cast truncates, so a focus of 49.9 becomes 49 for toAngle and
                // createColorList while the comparisons below still use the exact double.
                int focusPercent = (int) focus;
                gFillProp.angle = GradientModelUtil.toAngle(angle, focusPercent); // recalc angle for drawing layer;
                if (colorsList != null) {
                    if (focus == 50) {
                        if (angle != 0) {
                            GradientModelUtil.reverse(colorsList);
                        }
                        gFillProp.setColorList(GradientModelUtil.mirror(colorsList));
                    } else if (focus == -50) {
                        if (angle == 0) {
                            GradientModelUtil.reverse(colorsList);
                        }
                        gFillProp.setColorList(GradientModelUtil.mirror(colorsList));
                    }
                    else {
                        gFillProp.setColorList(colorsList);
                    }
                } else {
                    gFillProp.setColorList(GradientModelUtil.createColorList(fill, focusPercent, angle));
                }
                fill.setGradientProperty(gFillProp);
                fill.setFillType(10);
            } else if (fill.getIntProperty(FillFormat.FILL_TYPE) == 6) {
                // Radial gradient: path 0 and a fill rectangle built from focusBounds. With focus
                // 0 explicit colors are reversed, or without colors color2 goes at 0 and color at
                // 1; any other focus keeps color at 0 and color2 at 1.
                GradientProperty gFillProp = new GradientProperty();
                gFillProp.setRotateWithShape(rotate);
                gFillProp.path = 0;
                gFillProp.fillToRect = GradientModelUtil.toFillToRect(focusBounds);
                if (colorsList != null) {
                    if (focus == 0) {
                        // should reverse fill;
                        GradientModelUtil.reverse(colorsList);
                    } 
                    gFillProp.setColorList(colorsList);
                } else {
                    List<GradientColorElement> list = new ArrayList<GradientColorElement>();
                    if (focus == 0) {
                        list.add(new GradientColorElement(fill.getColor2(), 0.0));
                        list.add(new GradientColorElement(fill.getColor(), 1.0));    
                    } else 
                    {
                        list.add(new GradientColorElement(fill.getColor(), 0.0));
                        list.add(new GradientColorElement(fill.getColor2(), 1.0));
                    }
                    gFillProp.setColorList(list);  
                }
                fill.setGradientProperty(gFillProp);
                fill.setFillType(10);
            }
            
            // The blip format is replaced by a new empty one after every fill tag, discarding
            // adjustments set earlier on this shape by image or imagedata.
            curShape.setFillFormat(fill); // set color and gradient info... 
            BlipFormat blipFormat = new BlipFormat(false);
            curShape.setBlipFormat(blipFormat);
        }
    }

    /** The {@link TagAction} for {@code &lt;imagedata;&gt;} tag. */
    private final class ImageDataAction extends BasePropertyAction {
        @Override
        public void start(String name, Attributes attr) throws SAXException {
            // Requires a current shape; the blip format is attached first so that fillBlipFormat
            // below updates the same object.
            if (curShape == null) {
                return;
            }
            BlipFormat blipFormat = curShape.getBlipFormat();
            if (blipFormat == null || blipFormat.isConstant()) {
                blipFormat = new BlipFormat(false);
                curShape.setBlipFormat(blipFormat);
            }
            
            int blipIdx = addBlip(attr);
            if (blipIdx >= 0) {
                // The image index goes into int key 1; -1 from addBlip leaves it unchanged.
                blipFormat.setIntKey1(blipIdx);
            }
            
            fillBlipFormat(attr);
        }
    }

    /** The {@link TagAction} for {@code &lt;shadow;&gt;} tag. */
    private final class OuterShadowAction extends BasePropertyAction {
        @Override
        public void start(String name, Attributes attr) throws SAXException {
            // Builds the outer shadow from optional attributes; the format is stored back at the
            // end even when none applied, and a missing or constant format is replaced by a new
            // one.
            if (curShape == null) return;             
            OuterShadowFormat shad = curShape.getOuterShadowFormat();
            if(shad==null || shad.isConstant()){
                shad = new OuterShadowFormat(false);
            }
            String shadowName = "";
            
            // 1. color
            shadowName = "color";
            if(ComplexType.hasAttribute(null, shadowName, attr)){
                String val = attr.getValue(shadowName);
                MSOColor col = null;
                try {
                    col = ST_ColorType.parseColor(val);
                }catch(SAXException e){
                    // do nothing
                }
                // An unparsable color gives MSOColor.DEFAULT_COLOR, while color2 below falls back
                // to DEFAULT_SHADOW_COLOR2.
                if(col==null){ // set the default color
                    col = MSOColor.DEFAULT_COLOR;
                }
                shad.setColor(col);
            }
            
            // 2. color2
            shadowName = "color2";
            if(ComplexType.hasAttribute(null, shadowName, attr)){
                String val = attr.getValue(shadowName);
                MSOColor col = null;
                try {
                    col = ST_ColorType.parseColor(val);
                }catch(SAXException e){
                    // do nothing
                }
                if(col==null){ // set the default color
                    col = DEFAULT_SHADOW_COLOR2;
                }
                shad.setSecondaryColor(col);
            }
            
            // 3. matrix
            shadowName = "matrix";
            if(ComplexType.hasAttribute(null, shadowName, attr)){
                String val = attr.getValue(shadowName);
                // matrix entries in order feed stretch X, skew X, skew Y, stretch Y and the two
                // blur values, the blurs scaled by 256: 1,0,0,1,0.5,0.5 sets each blur to 128.
                // Empty entries are skipped, so ,,,,0.5 changes only blur X.
                String[] value = StringSplitter.split(val, ",");
                if (value != null) {
                    if (value.length > 0 && value[0].length() > 0) {
                        shad.setStretchX(parseMatrixValue(value, 0));
                    }
                    if (value.length > 1 && value[1].length() > 0) {
                        shad.setSkewX(parseMatrixValue(value, 1));
                    }
                    if (value.length > 2 && value[2].length() > 0) {
                        shad.setSkewY(parseMatrixValue(value, 2));
                    }
                    if (value.length > 3 && value[3].length() > 0) {
                        shad.setStretchY(parseMatrixValue(value, 3));
                    }
                    if (value.length > 4 && value[4].length() > 0) {
                        shad.setBlurX(parseMatrixValue(value, 4) * 256);
                    }
                    if (value.length > 5 && value[5].length() > 0) {
                        shad.setBlurY(parseMatrixValue(value, 5) * 256);
                    }
                }
            }
            
            // 4. obscured
            shadowName = "obscured";
            if(ComplexType.hasAttribute(null, shadowName, attr)){
                String val = attr.getValue(shadowName);
                shad.setShadowObscured(ST_TrueFalse.parse(val).toBoolean());
            }

            // 5. offset
            shadowName = "offset";
            if(ComplexType.hasAttribute(null, shadowName, attr)){
                String val = attr.getValue(shadowName);
                String[] offset = StringSplitter.split(val, ",");
                if(offset!=null){
                    // Percentage offsets are skipped; other values are converted to EMU with emu
                    // passed as the unit and rounded.
                    if(offset.length>0 && !offset[0].endsWith("%")){
                        try{
                            shad.setOffsetX(Math.round(CSS2UnitValue.toEmu(offset[0], CSS2UnitValue.Unit.emu)));
                        }catch(NumberFormatException e){
                            // Do nothing. leave x unchanged.
                        }
                    }
                    if(offset.length>1 && !offset[1].endsWith("%")){
                        try {
                            shad.setOffsetY(Math.round(CSS2UnitValue.toEmu(offset[1], CSS2UnitValue.Unit.emu)));
                        } catch(NumberFormatException e){
                            // Do nothing. leave y unchanged.
                        }
                    }
                }
            }
            
            // 6. offset2
            shadowName = "offset2";
            if(ComplexType.hasAttribute(null, shadowName, attr)){
                // default offset of the second shadow
                shad.setSizeX(-25400);
                shad.setSizeY(-25400);
                
                String val = attr.getValue(shadowName);
                String[] offset = StringSplitter.split(val, ",");
                if (offset != null) {
                    if(offset.length>0 && !offset[0].endsWith("%")){
                        try{
                            shad.setSizeX(Math.round(CSS2UnitValue.toEmu(offset[0], CSS2UnitValue.Unit.emu)));
                        }catch(NumberFormatException e){
                            // Do nothing. keep the default x.
                        }
                    }
                    if(offset.length>1 && !offset[1].endsWith("%")){
                        try {
                            shad.setSizeY(Math.round(CSS2UnitValue.toEmu(offset[1], CSS2UnitValue.Unit.emu)));
                        } catch(NumberFormatException e){
                            // Do nothing. keep the default y.
                        }
                    }
                }
            }
            
            // 7. on
            shadowName = "on";
            if(ComplexType.hasAttribute(null, shadowName, attr)){
                String val = attr.getValue(shadowName);
                // on is stored as the rotate-with-shape flag; an unparsable value throws
                // SAXException before the shadow is stored.
                shad.setRotateWithShape(ST_TrueFalse.parse(val).toBoolean());
            }
            
            // 8. opacity
            shadowName = "opacity";
            if(ComplexType.hasAttribute(null, shadowName, attr)){
                String val = attr.getValue(shadowName);
                double ratio = 1;
                try{
                    ratio = ST_Double.parse(val);
                }catch(SAXException e){
                    ratio = 1;
                }
                // The opacity ratio, 1 when invalid, is stored through setScaleX, and the origin
                // pair below through setScaleY and setShearX.
                shad.setScaleX(ratio);
            }
            
            // 9. origin
            shadowName = "origin";
            if(ComplexType.hasAttribute(null, shadowName, attr)){
                String val = attr.getValue(shadowName);
                String[] value = StringSplitter.split(val, ",");
                if(value!=null){
                    if(value.length>0 && value[0].length() > 0){
                        try{
                            shad.setScaleY(ST_Double.parse(value[0]));
                        }catch(SAXException e){
                            // invalid value is ignored
                        }
                    }
                    if(value.length>1 && value[1].length() > 0){
                        try{
                            shad.setShearX(ST_Double.parse(value[1]));
                        }catch(SAXException e){
                            // invalid value is ignored
                        }
                    }
                }
            }
            
            // 10. type
            shadowName = "type";
            if(ComplexType.hasAttribute(null, shadowName, attr)){
                String val = attr.getValue(shadowName).toLowerCase();
                // Unlisted types, including single, give alignment 0.
                if(val.equals("double")){
                    shad.setAlignment(1);
                }else if(val.equals("perspective")){
                    shad.setAlignment(2);
                }else if(val.equals("shaperelative")){
                    shad.setAlignment(3);
                }else if(val.equals("drawingrelative")){
                    shad.setAlignment(4);
                }else if(val.equals("emboss")){
                    shad.setAlignment(5);
                }else{ // "single" and default case
                    shad.setAlignment(0);
                }
            }
            
            curShape.setOuterShadowFormat(shad);
        }


        /**
         * Returns 0 for an out-of-range position, an empty entry or an unparsable number, so
         * callers never see an exception from it.
         */
        private double parseMatrixValue(String[] value, int pos) {
            double ret = 0;
            if (value != null && value.length > pos && value[pos].length() > 0) {
                try {
                    ret = ST_Double.parse(value[pos]);
                } catch (SAXException e) {
                    ret = 0;
                }
            }
            return ret;
            
        }
    }

    /** The {@link TagAction} for {@code &lt;textpath;&gt;} tag. */
    private final class TextPathAction extends BasePropertyAction {
        @Override
        public void start(String name, Attributes attr) {
            // Without a current shape, or when on is false or unparsable, the tag is ignored
            // entirely and any geo text already on the shape stays.
            if(curShape==null) return;
            boolean isOn = true; // default value as on.
            if(ComplexType.hasAttribute(null, "on", attr)){
                String val = attr.getValue("on");
                try {
                    isOn = ST_TrueFalse.parse(val).toBoolean();
                }catch(SAXException e){
                    isOn = false;
                }
            }
            if(isOn==false){
                return;
            }
            
            GeoTextFormat geoTextFormat = curShape.getGeoTextFormat();
            // A missing or constant format is replaced by a new one, which is stored at the end
            // unconditionally.
            if(geoTextFormat == null || geoTextFormat.isConstant()){
                geoTextFormat = new GeoTextFormat(false);
            }
            // fitpath and fitshape are not applied
            ComplexType.hasAttribute(null, "fitpath", attr);
            ComplexType.hasAttribute(null, "fitshape", attr);
            // Specifies the desired textpath string.
            if(ComplexType.hasAttribute(null, "string", attr)){
                geoTextFormat.setText(attr.getValue("string"));
            }
            // Specifies the property of the textpath.
            HashMap<String, String> pmap = CT_Shape.parseStyle(attr);
            // font and font-family both store the name through setAltText; font-family is checked
            // second and wins when both appear.
            String fontName = "";
            // font
            if(pmap.containsKey("font")){
                fontName = pmap.get("font");
                geoTextFormat.setAltText(fontName);
            }
            // font-family
            if(pmap.containsKey("font-family")){
                fontName = pmap.get("font-family");
                geoTextFormat.setAltText(fontName);
            }
            
            // font-size, 36 by default
            geoTextFormat.setRotation(36.0);
            // The size in points goes through setRotation; the default 36 is written first so a
            // missing or malformed font-size keeps it, while 24pt gives 24.0.
            if(pmap.containsKey("font-size")){
                String fontSize = pmap.get("font-size");
                try{
                    geoTextFormat.setRotation(CSS2UnitValue.toPoints(fontSize, CSS2UnitValue.Unit.pt));
                }catch(NumberFormatException e){
                    // keep the default size
                }
            }
            
            // font-style
            if(pmap.containsKey("font-style")){
                String fontStyle = pmap.get("font-style").toLowerCase();
                // italic and oblique set the shrink-to-fit flag; any other style clears it.
                if(fontStyle.equals("italic") || fontStyle.equals("oblique")) {
                    geoTextFormat.setShrinkToFit(true);
                }else{
                    geoTextFormat.setShrinkToFit(false);
                }
            }
            
            // font-variant (not applied)
            if(pmap.containsKey("font-variant")){
                String strMode = pmap.get("font-variant").toLowerCase();
            }
            
            // font-weight
            if(pmap.containsKey("font-weight")){
                String fontWeight = pmap.get("font-weight").toLowerCase();
                // Keywords are checked first, then a numeric weight: 400 clears the wrap-text flag
                // and 600 sets it, and any other text clears it.
                if(fontWeight.equals("bold") || fontWeight.equals("bolder")) {
                    geoTextFormat.setWrapText(true);
                } else if(fontWeight.equals("normal") || fontWeight.equals("lighter")) {
                    geoTextFormat.setWrapText(false);
                }else{
                    try{
                        if(Integer.parseInt(fontWeight)<500){
                            geoTextFormat.setWrapText(false); // normal/lighter
                        }else{
                            geoTextFormat.setWrapText(true); // bold
                        }
                    }catch(NumberFormatException e){
                        geoTextFormat.setWrapText(false);
                    }
                }
            }
            
            // mso-text-shadow and text-decoration (not applied)
            if(pmap.containsKey("mso-text-shadow")){
            }
            if(pmap.containsKey("text-decoration")){
            }
            
            // v-rotate-letters
            if(pmap.containsKey("v-rotate-letters")){
                // v-rotate-letters, v-same-letter-heights and v-text-kern each parse as true or
                // false, an invalid value counting as false, and go to setRightToLeft, setAutoSize
                // and setVerticalText.
                String strBool = pmap.get("v-rotate-letters").toLowerCase();
                boolean val = false;
                try{
                    val = ST_TrueFalse.parse(strBool).toBoolean();
                }catch(SAXException e){
                    val = false;
                }
                geoTextFormat.setRightToLeft(val);
            }
            // v-same-letter-heights
            if(pmap.containsKey("v-same-letter-heights")){
                String strBool = pmap.get("v-same-letter-heights").toLowerCase();
                boolean val = false;
                try{
                    val = ST_TrueFalse.parse(strBool).toBoolean();
                }catch(SAXException e){
                    val = false;
                }
                geoTextFormat.setAutoSize(val);
            }
            // v-text-align
            if(pmap.containsKey("v-text-align")){
                String val = pmap.get("v-text-align").toLowerCase();
                // Unknown values, like left, map to orientation 2.
                if(val.equals("right")){
                    geoTextFormat.setTextOrientation(3);
                }else if(val.equals("center")){
                    geoTextFormat.setTextOrientation(1);
                }else if(val.equals("justify")){
                    geoTextFormat.setTextOrientation(5);
                }else if(val.equals("letter-justify")){
                    geoTextFormat.setTextOrientation(4);
                }else if(val.equals("stretch-justify")){
                    geoTextFormat.setTextOrientation(0);
                }else{ // left
                    geoTextFormat.setTextOrientation(2);
                }
            }
            // v-text-kern
            if(pmap.containsKey("v-text-kern")){
                String strBool = pmap.get("v-text-kern").toLowerCase();
                boolean val = false;
                try{
                    val = ST_TrueFalse.parse(strBool).toBoolean();
                }catch(SAXException e){
                    val = false;
                }
                geoTextFormat.setVerticalText(val);
            }
            // v-text-reverse, v-text-spacing-mode and v-text-spacing (not applied)
            if(pmap.containsKey("v-text-reverse")){
            }
            if(pmap.containsKey("v-text-spacing-mode")){
            }
            if(pmap.containsKey("v-text-spacing")){
            }
            
            curShape.setGeoTextFormat(geoTextFormat);
        }
    }

    /** The {@link TagAction} for {@code &lt;formulas;&gt;} tag. */
    private final class FormulasAction extends TagAction {
        FormulasAction() {
            super(new String[]{"shape"});
        }
        @Override
        public void start(String name, Attributes attr) {
            // Every formulas tag starts a new list, discarding formulas collected by an earlier
            // tag.
            fArray = new ArrayList<Formula>();
        }
        @Override
        public void end(String name) {
            // The collected equations are copied in order and set on the shape at the top of the
            // shapes stack, which must be an AutoShape for the cast to succeed.
            Formula[] formulas = new Formula[fArray.size()];
            for (int i=0; i < formulas.length; i++) {
                formulas[i] = fArray.get(i);
            }
            ((AutoShape) shapes.peek()).setFormulas(formulas);
        }
    }

    /** The {@link TagAction} for {@code &lt;f&gt;} tag. */
    private final class FormulaAction extends TagAction {
        FormulaAction() {
            super(new String[]{"formulas"});
        }
        @Override
        public void start(String name, Attributes attr) {
            // An f tag without eqn adds nothing, so the following equations move up one index;
            // otherwise the equation text is stored as given.
            if (ComplexType.hasAttribute(null, "eqn", attr)) {
                String s = attr.getValue("eqn");
                Formula f = new Formula();
                f.setEquation(s);
                fArray.add(f);
            }
        }
    }

    /** The {@link TagAction} for {@code &lt;path;&gt;} tag. */
    private final class PathAction extends TagAction {
        /**
         * PathAction overrides neither start nor end, so path tags are handled only by TagAction's
         * own methods.
         */
        PathAction() {
            super(new String[]{
                    "arc", 
                    "background",
                    "curve", 
                    "group", 
                    "image", 
                    "line", 
                    "object", 
                    "oval", 
                    "pict",
                    "polyline",
                    "rect", 
                    "roundrect",
                    "shape", 
                    "shapetype",
            });
        }
    }

    /** The {@link TagAction} for {@code &lt;iscomment;&gt;} tag. */
    private final class IsCommentAction extends TagAction {
        IsCommentAction() {
            super(new String[]{"iscomment"});
        }
        @Override
        public void start(String name, Attributes attr) {
            // Marks the current shape as ink type and turns off its fill OK flag; a current shape
            // must exist and be a DefaultShape.
            curShape.setInkType(true);
            ((DefaultShape) curShape).setFillOK(false);
        }
    }
    
    /** convert id in string into long, using its trailing digits. */
    public static long getLongID(String id){
        // Scans backward to the first non-digit and parses what follows: shape12 gives 12; 1025 is
        // parsed whole because idx runs to -1 and is reset to 0; abc leaves an empty string, so
        // Long.parseLong throws NumberFormatException.
        int idx = id.length()-1;
        for(; idx>=0; idx--){
            if(!Character.isDigit(id.charAt(idx))){
                idx++; break;
            }
        }
        if(idx<0){
            idx = 0;
        }
        return Long.parseLong(id.substring(idx));
    }
    
    /** Fallback secondary color of a shadow. */
    private static final MSOColor DEFAULT_SHADOW_COLOR2 = new MSOColor(new Color(0xcb, 0xcb, 0xcb));

    /**
     * Resolves an image reference to a blip index through the callback, trying the relationships
     * pict, the relationships id, the office relid and finally a src file path in that order. Any
     * Throwable from a relationship lookup moves on to the next attribute; a src file is read and
     * wrapped as a TFPicture, and an IOException, like finding no attribute at all, returns -1.
     */
    protected int addBlip(Attributes attr) {
        if(ComplexType.hasAttribute("http://schemas.openxmlformats.org/officeDocument/2006/relationships", "pict", attr)) {
            String pictureRID = attr.getValue("http://schemas.openxmlformats.org/officeDocument/2006/relationships", "pict"); 
            try {
                return callback.addBlip(pictureRID);
            } catch (Throwable e) {
                // invalid reference, try the next attribute
            }
        }
        
        if(ComplexType.hasAttribute("http://schemas.openxmlformats.org/officeDocument/2006/relationships", "id", attr)) {
            String pictureRID = attr.getValue("http://schemas.openxmlformats.org/officeDocument/2006/relationships", "id"); 
            try {
                return callback.addBlip(pictureRID);
            } catch (Throwable e) {
                // invalid reference, try the next attribute
            }
        } 
        
        if(ComplexType.hasAttribute("urn:schemas-microsoft-com:office:office", "relid", attr)) {
            String pictureRID = attr.getValue("urn:schemas-microsoft-com:office:office", "relid"); 
            try {
                return callback.addBlip(pictureRID);
            } catch (Throwable e) {
                // invalid reference, try the next attribute
            }
        }
        
        if(ComplexType.hasAttribute(null, "src", attr)) {
            // image picture
            String src = attr.getValue("src"); 
            FilePath folder = new FilePath(src);
            
            try {
                InputStream imageEntry = FileLocker.openInput(folder);
                ByteArrayRoBinary containerFullBytes = RoBinary.create(FileLocker.readBytes(imageEntry, imageEntry.available()));
                TFPicture tfImg = new TFPicture(containerFullBytes);
                
                return callback.addBlip(tfImg);
            } catch (IOException e){
                // the linked image could not be read
                return -1;
            }
        }
        
        return -1;
    }
}
