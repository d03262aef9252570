/*
 * Routes SAX events for DrawingML markup either to flat, tag-keyed element handlers or to a stack
 * of nested tag handlers for theme parts. While the handler stack is empty, each element's local
 * name is looked up in handlersByTag. Outside extension lists, a registered handler receives start
 * and end directly and writes into the StyleData that is also published on the import context;
 * nothing is pushed. A theme or themeOverride element at that level instead starts a tree of
 * TagHandlers: each nested element goes to the handler the top of the stack returns for it, pushed
 * on start and popped on end. When that root closes, the built style sheet becomes a Theme or the
 * override defaults go to the context, and character data feeds script-run tracking before
 * reaching the top stacked handler.
 */
package com.tf.show.filter.drawingml.im;

import com.tf.base.TFLog;
import com.tf.common.openxml.NsHandler;
import com.tf.drawing.openxml.drawingml.defaultImpl.im.DrawingMlDefaults;
import com.tf.drawing.openxml.drawingml.defaultImpl.im.DrawingMLTheme;
import com.tf.drawing.openxml.drawingml.defaultImpl.im.Theme;
import com.tf.drawing.openxml.drawingml.defaultImpl.model.DrawingMLCTBaseStylesOverride;
import com.tf.drawing.openxml.drawingml.defaultImpl.model.DrawingMLCTOfficeStyleSheet;
import com.tf.drawing.openxml.drawingml.im.DrawingMLImportContext;
import com.tf.drawing.openxml.drawingml.im.TagHandler;

import java.util.HashMap;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public final class DrawingMLSaxHandler
  implements NsHandler
{
  /**
   * Holds only the theme or themeOverride handler tree; an empty stack means events are dispatched
   * through handlersByTag instead.
   */
  protected Stack<TagHandler> handlerStack = new Stack<>();
  /**
   * Receives the shared style data at construction, the finished theme or override defaults when
   * their root closes, and is read by element handlers for the current slide, group shape and
   * table builder.
   */
  com.tf.show.filter.xml.im.ShowImportContext filterContext;
  private TagHandler parentHandler = null;
  /**
   * Captured from the theme element's name attribute on start and kept until that theme closes,
   * when it is applied and reset.
   */
  private String themeName = null;
  
  /**
   * One instance shared by every registered element handler and by the import context; handlers
   * communicate through it, for example a color child stores into it and its parent effect reads
   * it on end.
   */
  public StyleData styleData = null;
  
  /**
   * Keyed by local name only, so equal names in different namespaces reach the same handler.
   * Several tags can share one instance (xfrm and txXfrm, the seven line tags, the
   * paragraph-property levels), so such a handler must tell the cases apart by its tagName
   * argument.
   */
  public HashMap<String, ElementHandler> handlersByTag = new HashMap<>();
  /**
   * True between an extLst start and its end; while set, flat handlers get no start or end calls.
   * It is a single flag, not a depth count, so the first closing extLst clears it.
   */
  private boolean inExtLst = false;
  
  /**
   * Creates the style data before registering handlers, since each handler is built with a
   * reference to this object and reaches the shared state through it.
   */
  public DrawingMLSaxHandler(com.tf.show.filter.xml.im.ShowImportContext context)
  {
    styleData = new StyleData();
    filterContext = context;
    // The context keeps the same StyleData object, so values written by the flat handlers are
    // visible through the context without copying.
    filterContext.styleData = styleData;
    
    this.handlersByTag.put("bgRef", new BgRefHandler(this));
    
    // One XfrmHandler instance serves both xfrm and txXfrm, so any per-instance state it keeps is
    // shared between the two tags.
    XfrmHandler xfrmHandler = new XfrmHandler(this);
    this.handlersByTag.put("txXfrm", xfrmHandler);
    this.handlersByTag.put("xfrm", xfrmHandler);
    this.handlersByTag.put("off", new OffsetHandler(this));
    this.handlersByTag.put("ext", new ExtHandler(this));
    this.handlersByTag.put("chOff", new ChildOffsetHandler(this));
    this.handlersByTag.put("chExt", new ChildExtHandler(this));
    
    this.handlersByTag.put("prstGeom", new PresetGeometryHandler(this));
    this.handlersByTag.put("custGeom", new CustomGeometryHandler(this));
    this.handlersByTag.put("cxnLst", new ConnectionListHandler(this));
    this.handlersByTag.put("cxn", new ConnectionHandler(this));
    this.handlersByTag.put("pos", new PositionHandler(this));
    this.handlersByTag.put("rect", new RectHandler(this));
    this.handlersByTag.put("pathLst", new PathListHandler(this));
    this.handlersByTag.put("close", new ClosePathHandler(this));
    this.handlersByTag.put("lnTo", new LineToHandler(this));
    this.handlersByTag.put("arcTo", new ArcToHandler(this));
    this.handlersByTag.put("quadBezTo", new QuadBezierToHandler(this));
    this.handlersByTag.put("cubicBezTo", new CubicBezierToHandler(this));
    this.handlersByTag.put("moveTo", new MoveToHandler(this));
    this.handlersByTag.put("pt", new PointHandler(this));
    this.handlersByTag.put("gdLst", new GuideListHandler(this));
    this.handlersByTag.put("avLst", new AdjustValueListHandler(this));
    this.handlersByTag.put("gd", new GuideHandler(this));
    
    this.handlersByTag.put("noFill", new NoFillHandler(this));
    this.handlersByTag.put("solidFill", new SolidFillHandler(this));
    LineHandler lineHandler = new LineHandler(this);
    this.handlersByTag.put("ln", lineHandler);
    this.handlersByTag.put("lnL", lineHandler);
    this.handlersByTag.put("lnR", lineHandler);
    this.handlersByTag.put("lnT", lineHandler);
    this.handlersByTag.put("lnB", lineHandler);
    this.handlersByTag.put("lnBlToTr", lineHandler);
    this.handlersByTag.put("lnTlToBr", lineHandler);
    this.handlersByTag.put("prstDash", new PresetDashHandler(this));
    this.handlersByTag.put("round", new RoundJoinHandler(this));
    this.handlersByTag.put("bevel", new BevelJoinHandler(this));
    this.handlersByTag.put("miter", new MiterJoinHandler(this));
    // headEnd and tailEnd get separate LineEndHandler instances, unlike the tags that share one
    // handler.
    this.handlersByTag.put("headEnd", new LineEndHandler(this));
    this.handlersByTag.put("tailEnd", new LineEndHandler(this));
    
    this.handlersByTag.put("pattFill", new PatternFillHandler(this));
    this.handlersByTag.put("fgClr", new ForegroundColorHandler(this));
    this.handlersByTag.put("bgClr", new BackgroundColorHandler(this));
    this.handlersByTag.put("gradFill", new GradientFillHandler(this));
    this.handlersByTag.put("gsLst", new GradientStopListHandler(this));
    this.handlersByTag.put("gs", new GradientStopHandler(this));
    this.handlersByTag.put("lin", new LinearGradientHandler(this));
    this.handlersByTag.put("path", new PathGradientHandler(this));
    this.handlersByTag.put("fillToRect", new FillToRectHandler(this));
    this.handlersByTag.put("tileRect", new TileRectHandler(this));
    this.handlersByTag.put("blipFill", new BlipFillHandler(this));
    this.handlersByTag.put("blip", new BlipHandler(this));
    this.handlersByTag.put("clrChange", new ColorChangeHandler(this));
    this.handlersByTag.put("duotone", new DuotoneHandler(this));
    this.handlersByTag.put("srcRect", new SourceRectHandler(this));
    this.handlersByTag.put("tile", new TileHandler(this));
    this.handlersByTag.put("stretch", new StretchHandler(this));
    this.handlersByTag.put("fillRect", new FillRectHandler(this));
    this.handlersByTag.put("biLevel", new BiLevelHandler(this));
    this.handlersByTag.put("alphaModFix", new AlphaModFixHandler(this));
    this.handlersByTag.put("grayscl", new GrayscaleHandler(this));
    
    this.handlersByTag.put("effectLst", new EffectListHandler(this));
    this.handlersByTag.put("outerShdw", new OuterShadowHandler(this));
    this.handlersByTag.put("prstShdw", new PresetShadowHandler(this));
    this.handlersByTag.put("innerShdw", new InnerShadowHandler(this));
    this.handlersByTag.put("glow", new GlowHandler(this));
    this.handlersByTag.put("reflection", new ReflectionHandler(this));
    this.handlersByTag.put("softEdge", new SoftEdgeHandler(this));
    this.handlersByTag.put("scene3d", new Scene3DHandler(this));
    this.handlersByTag.put("camera", new CameraHandler(this));
    this.handlersByTag.put("lightRig", new LightRigHandler(this));
    this.handlersByTag.put("rot", new RotationHandler(this));
    this.handlersByTag.put("anchor", new AnchorHandler(this));
    
    this.handlersByTag.put("norm", new NormHandler(this));
    this.handlersByTag.put("up", new UpVectorHandler(this));
    this.handlersByTag.put("extLst", new ExtensionListHandler(this));
    this.handlersByTag.put("sp3d", new Shape3DHandler(this));
    this.handlersByTag.put("bevelT", new BevelTopHandler(this));
    this.handlersByTag.put("bevelB", new BevelBottomHandler(this));
    this.handlersByTag.put("extrusionClr", new ExtrusionColorHandler(this));
    this.handlersByTag.put("contourClr", new ContourColorHandler(this));
    
    HyperlinkHandler hyperlinkHandler = new HyperlinkHandler(this);
    this.handlersByTag.put("hlinkClick", hyperlinkHandler);
    this.handlersByTag.put("hlinkHover", hyperlinkHandler);
    
    ConnectionReferenceHandler connectionReferenceHandler = new ConnectionReferenceHandler(this);
    this.handlersByTag.put("stCxn", connectionReferenceHandler);
    this.handlersByTag.put("endCxn", connectionReferenceHandler);
    
    this.handlersByTag.put("style", new ShapeStyleHandler(this));
    
    StyleReferenceHandler styleReferenceHandler = new StyleReferenceHandler(this);
    this.handlersByTag.put("lnRef", styleReferenceHandler);
    this.handlersByTag.put("fillRef", styleReferenceHandler);
    this.handlersByTag.put("effectRef", styleReferenceHandler);
    this.handlersByTag.put("fontRef", styleReferenceHandler);
    
    this.handlersByTag.put("bodyPr", new BodyPropertiesHandler(this));
    this.handlersByTag.put("prstTxWarp", new PresetTextWarpHandler(this));
    this.handlersByTag.put("noAutofit", new NoAutofitHandler(this));
    this.handlersByTag.put("normAutofit", new NormAutofitHandler(this));
    this.handlersByTag.put("spAutoFit", new ShapeAutofitHandler(this));
    
    this.handlersByTag.put("p", new ParagraphHandler(this));
    this.handlersByTag.put("r", new RunHandler(this));
    this.handlersByTag.put("t", new TextHandler(this));
    this.handlersByTag.put("br", new LineBreakHandler(this));
    
    this.handlersByTag.put("spcPct", new SpacingPercentHandler(this));
    this.handlersByTag.put("spcPts", new SpacingPointsHandler(this));
    this.handlersByTag.put("buClrTx", new BulletColorFollowTextHandler(this));
    this.handlersByTag.put("buClr", new BulletColorHandler(this));
    this.handlersByTag.put("buSzTx", new BulletSizeFollowTextHandler(this));
    this.handlersByTag.put("buSzPct", new BulletSizePercentHandler(this));
    this.handlersByTag.put("buFontTx", new BulletFontFollowTextHandler(this));
    this.handlersByTag.put("buFont", new BulletFontHandler(this));
    this.handlersByTag.put("buNone", new BulletNoneHandler(this));
    this.handlersByTag.put("buAutoNum", new BulletAutoNumberHandler(this));
    this.handlersByTag.put("buChar", new BulletCharHandler(this));
    this.handlersByTag.put("buBlip", new BulletBlipHandler(this));
    this.handlersByTag.put("tabLst", new TabListHandler(this));
    this.handlersByTag.put("tab", new TabHandler(this));
    
    // Each font tag gets its own TextFontHandler instance rather than sharing one.
    this.handlersByTag.put("latin", new TextFontHandler(this));
    this.handlersByTag.put("ea", new TextFontHandler(this));
    this.handlersByTag.put("cs", new TextFontHandler(this));
    this.handlersByTag.put("sym", new TextFontHandler(this));
    
    this.handlersByTag.put("snd", new SoundHandler(this));
    
    RunPropertiesHandler runPropertiesHandler = new RunPropertiesHandler(this);
    this.handlersByTag.put("defRPr", runPropertiesHandler);
    this.handlersByTag.put("rPr", runPropertiesHandler);
    this.handlersByTag.put("endParaRPr", runPropertiesHandler);
    
    // One instance handles pPr, defPPr and all nine level tags; the level has to be derived from
    // the tag name it is given.
    ParagraphPropertiesHandler paragraphPropertiesHandler = new ParagraphPropertiesHandler(this);
    this.handlersByTag.put("pPr", paragraphPropertiesHandler);
    this.handlersByTag.put("defPPr", paragraphPropertiesHandler);
    this.handlersByTag.put("lvl1pPr", paragraphPropertiesHandler);
    this.handlersByTag.put("lvl2pPr", paragraphPropertiesHandler);
    this.handlersByTag.put("lvl3pPr", paragraphPropertiesHandler);
    this.handlersByTag.put("lvl4pPr", paragraphPropertiesHandler);
    this.handlersByTag.put("lvl5pPr", paragraphPropertiesHandler);
    this.handlersByTag.put("lvl6pPr", paragraphPropertiesHandler);
    this.handlersByTag.put("lvl7pPr", paragraphPropertiesHandler);
    this.handlersByTag.put("lvl8pPr", paragraphPropertiesHandler);
    this.handlersByTag.put("lvl9pPr", paragraphPropertiesHandler);
    
    TextStyleHandler textStyleHandler = new TextStyleHandler(this);
    this.handlersByTag.put("defaultTextStyle", textStyleHandler);
    this.handlersByTag.put("otherStyle", textStyleHandler);
    
    this.handlersByTag.put("fld", new FieldHandler(this));
    
    this.handlersByTag.put("schemeClr", new SchemeColorHandler(this));
    this.handlersByTag.put("scrgbClr", new ScRgbColorHandler(this));
    this.handlersByTag.put("srgbClr", new SrgbColorHandler(this));
    this.handlersByTag.put("prstClr", new PresetColorHandler(this));
    this.handlersByTag.put("sysClr", new SystemColorHandler(this));
    this.handlersByTag.put("hslClr", new HslColorHandler(this));
    
    this.handlersByTag.put("tint", new TintHandler(this));
    this.handlersByTag.put("shade", new ShadeHandler(this));
    this.handlersByTag.put("inv", new InverseHandler(this));
    this.handlersByTag.put("gray", new GrayHandler(this));
    this.handlersByTag.put("comp", new ComplementHandler(this));
    this.handlersByTag.put("alpha", new AlphaHandler(this));
    this.handlersByTag.put("alphaOff", new AlphaOffsetHandler(this));
    this.handlersByTag.put("alphaMod", new AlphaModHandler(this));
    this.handlersByTag.put("hue", new HueHandler(this));
    this.handlersByTag.put("hueOff", new HueOffsetHandler(this));
    this.handlersByTag.put("hueMod", new HueModHandler(this));
    this.handlersByTag.put("sat", new SaturationHandler(this));
    this.handlersByTag.put("satOff", new SaturationOffsetHandler(this));
    this.handlersByTag.put("satMod", new SaturationModHandler(this));
    this.handlersByTag.put("lum", new LuminanceHandler(this));
    this.handlersByTag.put("lumOff", new LuminanceOffsetHandler(this));
    this.handlersByTag.put("lumMod", new LuminanceModHandler(this));
    this.handlersByTag.put("red", new RedHandler(this));
    this.handlersByTag.put("redOff", new RedOffsetHandler(this));
    this.handlersByTag.put("redMod", new RedModHandler(this));
    this.handlersByTag.put("green", new GreenHandler(this));
    this.handlersByTag.put("greenOff", new GreenOffsetHandler(this));
    this.handlersByTag.put("greenMod", new GreenModHandler(this));
    this.handlersByTag.put("blue", new BlueHandler(this));
    this.handlersByTag.put("blueOff", new BlueOffsetHandler(this));
    this.handlersByTag.put("blueMod", new BlueModHandler(this));
    this.handlersByTag.put("gamma", new GammaHandler(this));
    this.handlersByTag.put("invGamma", new InverseGammaHandler(this));
  }
  
  /**
   * Chooses the route by stack depth. At depth zero a registered flat handler gets the element and
   * the method returns without pushing; an unregistered theme or themeOverride element creates a
   * root handler; any other unregistered element is ignored. Deeper elements are resolved by the
   * top handler.
   */
  @Override
  public final void start(String uri, String localName, Attributes attributes)
    throws SAXException
  {
    TagHandler handler = null;
    int depth = this.handlerStack.size();
    
    if (depth == 0)
    {
      ElementHandler elementHandler = findHandler(localName);
      if (elementHandler != null)
      {
        // The flag is set before the check below, so the extLst element's own start is skipped
        // along with everything inside it.
        if (localName.equals("extLst")) {
          this.inExtLst = true;
        }
        // Runtime exceptions from a flat handler are logged and swallowed, so one element with bad
        // values does not abort the parse; a handler that throws midway leaves whatever it already
        // wrote in the style data.
        try {
          if (!this.inExtLst) {
            elementHandler.start(localName, attributes);
          }
        } catch (RuntimeException ex) {
          TFLog.error(TFLog.Category.SHOW, "localName is : " + 
            localName + " Action - Start : ");
          ex.printStackTrace();
        }
        // Flat handlers are never pushed, so the stack stays empty and the matching end takes the
        // same depth-zero branch.
        return;
      }
      
      if (localName.equals("theme"))
      {
        DrawingMLImportContext importContext = new DrawingMLImportContext(DrawingMLImportContext.Type.THEME, filterContext);
        handler = new com.tf.drawing.openxml.drawingml.im.taghandlers.ThemeHandler(importContext);
        // The name is held until the theme element closes, because the Theme object only exists
        // then.
        String name = attributes.getValue("name");
        if (name != null)
        {
          themeName = name;
        }
      }
      else if (localName.equals("themeOverride"))
      {
        DrawingMLImportContext importContext = new DrawingMLImportContext(DrawingMLImportContext.Type.THEME, filterContext);
        handler = new com.tf.drawing.openxml.drawingml.im.taghandlers.ThemeOverrideHandler(importContext);
        
        handler.setParent(parentHandler);
      }
    }
    else if (this.handlerStack.lastElement() != null)
    {
      // The child handler comes from the current top handler, so what an element means depends on
      // which element encloses it in the theme tree.
      handler = this.handlerStack.lastElement().getHandler(localName);
      if (handler == null)
      {
        // Unknown child elements are consumed by a handler that ignores them.
        handler = new TagHandler(null) {
          @Override
          public final void start(String tagName, Attributes tagAttributes) {}
          
          @Override
          public final void characters(char[] chars, int start, int length) {}
          
          @Override
          public final void end(String tagName) {}
        };
      }
    }
    
    // start runs before the push, so while it executes the top of the stack is still the enclosing
    // handler. Every nested element pushes exactly one handler (real or the ignoring one), which
    // keeps pushes and the pops in end balanced.
    if (handler != null)
    {
      handler.start(localName, attributes);
      this.handlerStack.push(handler);
    }
  }
  
  /**
   * Mirrors start: depth zero goes to flat handlers, depth above one ends and pops a nested
   * handler, and depth exactly one means the root theme or themeOverride is closing.
   */
  @Override
  public final void end(String uri, String localName)
  {
    if (this.handlerStack.size() == 0)
    {
      ElementHandler elementHandler = findHandler(localName);
      if (elementHandler != null)
      {
        // Clearing the flag before the check means the extLst element's own end is delivered,
        // although its start was not.
        if (localName.equals("extLst")) {
          this.inExtLst = false;
        }
        try {
          if (!this.inExtLst) {
            elementHandler.end(localName);
          }
        } catch (RuntimeException ex) {
          TFLog.error(TFLog.Category.SHOW, "localName is : " + 
            localName + " Action - End : \n" + ex);
        }
        return;
      }
      // An element that has no flat handler and arrived at depth zero pushed nothing in start, so
      // there is nothing to pop.
      return;
    }
    else if (this.handlerStack.size() > 1)
    {
      // Ends the nested handler before popping it so that it still sits on top while finishing;
      // each pop matches one push in start.
      this.handlerStack.lastElement().end(localName);
      this.handlerStack.pop();
      return;
    }
    
    if (localName.equals("theme"))
    {
      // Only a handler whose object is an office style sheet produces a Theme; any other object
      // falls through to the generic end and pop below without setting a theme.
      Object styleSheet = this.handlerStack.lastElement().getObject();
      if ((styleSheet instanceof DrawingMLCTOfficeStyleSheet))
      {
        this.handlerStack.lastElement().end(localName);
        // After the theme is built, its stored name is applied and then cleared, so a following
        // theme without a name attribute does not inherit it.
        Theme theme = new DrawingMLTheme((DrawingMLCTOfficeStyleSheet)styleSheet);
        if (themeName != null)
        {
          theme.setName(themeName);
          themeName = null;
        }
        
        this.filterContext.setTheme(theme);
        this.handlerStack.pop();
        return;
      }
    } else if (localName.equals("themeOverride")) {
      Object override = this.handlerStack.lastElement().getObject();
      if ((override instanceof DrawingMLCTBaseStylesOverride))
      {
        this.handlerStack.lastElement().end(localName);
        // The root for this tag was created as a ThemeOverrideHandler in start, so the cast holds
        // when the markup nests properly; its defaults are read only after end has completed the
        // override.
        DrawingMlDefaults defaults = ((com.tf.drawing.openxml.drawingml.im.taghandlers.ThemeOverrideHandler)this.handlerStack.lastElement()).getDefaults();
        this.filterContext.setThemeOverride(defaults);
        this.handlerStack.pop();
        return;
      }
    }
    else {
      TagHandler lastHandler = this.handlerStack.lastElement();
      this.filterContext.currentHandler = lastHandler;
    }
    
    if ((this.handlerStack.lastElement() == null) && 
      (com.tf.show.ShowConfig.debugEnabled)) {
      TFLog.info(TFLog.Category.SHOW, "localName is : " + 
        localName + " - workingHandlers.lastElement() is null ");
    }
    
    // Reached when the closing root's object was not the expected model type: the handler is ended
    // and popped, leaving the stack empty, without installing anything on the context.
    this.handlerStack.lastElement().end(localName);
    this.handlerStack.pop();
  }
  
  /**
   * When tracking is on, splits each chunk into runs of equal script and records them in
   * scriptRuns keyed by absolute position in the accumulated text, then appends the chunk. Example
   * with offset 5 and chunk "ab:" where scriptOf gives s for all three: ':' becomes s+1000, so at
   * index 2 the run (5, s) is stored and runStart becomes 7; after the loop (7, s+1000) is stored
   * and the text grows to 8 characters.
   */
  @Override
  public final void charactersForNsHandler(char[] chars, int start, int length)
  {
    // Resets the offset to the current text length before every chunk, so run starts are positions
    // in the whole text rather than in this chunk.
    this.styleData.textState.offset = this.styleData.textState.textLength();
    
    StyleData.TextState textState = this.styleData.textState;
    if (textState.tracking)
    {
      String text = new String(chars, start, length);
      // -1 marks that no character of this chunk has been classified yet; with a zero-length chunk
      // in multi-script mode the loop never runs and a run with script -1 is recorded at the
      // offset.
      textState.lastScript = -1;
      int runStart = textState.offset;
      
      int script;
      if (textState.singleScript)
      {
        // Single-script mode skips classification and records the whole chunk as one run with
        // script 0.
        textState.lastScript = 0;
      }
      else
      {
        for (int index = start; index < start + length; index++) {
          char ch = chars[index];
          script = textState.scriptOf(ch);
          
          // separator characters get their own script class
          int isSeparator = (ch == '\\') || (ch == ':') || (ch == ')') || (ch == '(') || (ch == '%') || (ch == '-') || (ch == '.') ? 1 : 0;
          if (isSeparator == 1)
          {
            // The 1000 shift keeps a separator apart from letters of the same base script, so a
            // run boundary falls on both sides of it.
            script += 1000;
          }
          
          if (textState.lastScript == -1)
          {
            textState.lastScript = script;
          }
          else if (textState.lastScript != script)
          {
            textState.scriptRuns.put(runStart, Integer.valueOf(textState.lastScript));
            
            textState.lastScript = script;
            // Converts the array index into a position in the accumulated text: subtract the
            // chunk's start, then add the offset.
            runStart = textState.offset + (index - start);
          }
        }
      }
      
      // The last open run is recorded after the loop, so each tracked chunk adds at least one
      // entry.
      textState.scriptRuns.put(runStart, Integer.valueOf(textState.lastScript));
      
      // Appending after the runs are computed makes the next chunk's offset start where this one
      // ends.
      textState.text.append(text);
    }
    
    // Flat element handlers get no character data from here; it reaches only the top stacked
    // handler, and is dropped when the stack is empty.
    if (this.handlerStack.empty()) {
      return;
    }
    this.handlerStack.lastElement().characters(chars, start, length);
  }
  
  /**
   * Returns null for an unregistered name, which start and end treat as not a flat element.
   */
  public final ElementHandler findHandler(String tagName)
  {
    return this.handlersByTag.get(tagName);
  }
}
