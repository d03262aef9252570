/*
 * Holds build settings for the program as public static final fields: version strings, numeric
 * type codes and many boolean feature switches, with no methods and no state that changes. Each
 * primitive or String field set from a literal is a constant expression, so javac copies its value
 * into every class that reads it. Editing such a value therefore takes effect only after those
 * reading classes are recompiled too. Fields set to null or to an array are not constant
 * expressions and are read at run time instead. Nothing in the class reads its own fields, so
 * their order carries no meaning.
 */
package com.tf.base;

/**
 * Every member is static, so callers read values as BuildConst.NAME and never need an instance.
 */
public class BuildConst {
	
  /**
   * Treated as an opaque label: nothing here parses it, so changing it only alters what readers of
   * the field show or compare.
   */
  public static final String BUILD_NUMBER = "210511(R357134)";
  public static final String BUILD_BRANCH_NAME= "0912";

   /* Market type */
   public static final byte MARKET_TYPE = 1;
   public static final String DRM_SERVICE_PROVIDER = "${drmprovider}";
  
   /* ONO product types */
   public static final int  ONO_CURRENT_PRODUCT_TYPE      = 0;
   /**
    * Codes 1 to 4 are distinct; a new code must not reuse 0 or any of these, or a comparison
    * against the current type would match two entries.
    */
   public static final int  ONO_PRODUCT_TYPE_WEBDE        = 1;
   public static final int  ONO_PRODUCT_TYPE_GMX          = 2;
   public static final int  ONO_PRODUCT_TYPE_WEBDE_TEST   = 3;
   public static final int  ONO_PRODUCT_TYPE_GMX_TEST     = 4;
   
   /**
    * Also a byte like MARKET_TYPE, so the same -128 to 127 range applies.
    */
   public static final byte  ZOOM_TYPE                  = 6;
   
   /**
    * Each boolean switch from here on is a constant expression, so javac can leave out code behind
    * a guard like if (FLAG) when the flag is false. Turning a flag on may then need the reading
    * classes rebuilt, not just this file.
    */
   public static final boolean DISABLE_DISK_CACHE = false;
   public static final boolean CONTEXTMENU_ORIENTATION_HORIZONTAL = true;
   /**
    * The values 1, 2 and 5 are distinct, so code comparing against them can tell the cases apart;
    * any value added to this group must differ from all three.
    */
   public static final byte  FLAG_LOCAL_HOME_DIR  = 1;
   public static final byte  FLAG_LOCAL_ROOT_DIR  = 2;
   public static final byte  FLAG_LAUNCHER_HOME_TAB  = 5;
   public static final boolean IS_EXTENDED_VIEWER = true;
   public static final boolean IS_SIMPLE_EDITOR = false;
   public static final boolean SHOW_ABOUT_DIALOG = false;
   public static final boolean SDK_DEMO_TRIAL = false;
   public static final boolean USE_EXTRACTED_UI_BELOW_FROYO = true;
   public static final String LICENSE_APK_PACKAGE_SUITE = "";
   public static final String LICENSE_APK_PACKAGE_WRITE = "";
   public static final String LICENSE_APK_PACKAGE_CALC = "";
   public static final String LICENSE_APK_PACKAGE_SHOW = "";
   /**
    * An int code of 0; no bounds are enforced here, so any range check belongs to the code that
    * reads it.
    */
   public static final int PACKAGE_TYPE = 0;    	

   public static final int SDK_VERSION = 5;
   public static final boolean USE_LIBSKIA_TF = true;
   public static final boolean APC_BUILD = false;
   public static final boolean IS_NOT_ICS_BUILD = true;
    
/////////////////////////////////////////////////////////////////////////////////////
   //feature flags for launcher
    public static final boolean ENABLE_B2B_MARKET_LICENSING = false;
    public static final boolean ENABLE_MARKET_LICENSING = false;
    public static final boolean STORAGE_1n1_TYPE 			= true;
    public static final boolean ENABLE_HCELL 				= true;
    public static final boolean ENABLE_HSHOW 				= true;
    public static final boolean ENABLE_KITKAT_PRINT 		= true;
    public static final boolean ENABLE_PRELOAD_SLIDE_ON_FLING_TIME = false;
    public static final boolean ENABLE_UNDO_REDO 			= true;
    public static final boolean ENABLE_EDIT_MENU 			= false;
    public static final boolean ENABLE_SAVE_ACTION 			= true;
    public static final boolean ENABLE_SEND_ACTION 			= true;
    public static final boolean ENABLE_SLIDESHOW_ACTION 	= true;
    public static final boolean ENABLE_ENFORCE_SYSTEM_ENCODING 	= false;
    public static final boolean ENABLE_AUTO_SELECTED_ENCODING 	= false;
    public static final boolean ENABLE_IMMERSIVE_MODE 		= false;
    public static final boolean ENABLE_LARGE_HEAP 			= true;
    public static final boolean ENABLE_ALLSHARE_DUAL = false;
    public static final boolean ENABLE_EDITOR 				= false;    
    public static final boolean ENABLE_ADVERTISEMENT        = false;
    public static final boolean ENABLE_NIGHT_MODE = false;
    public static final boolean ENABLE_SAMSUNG_POWERCTRL = false;

/////////////////////////////////////////////////////////////////////////////////////

   /*********************** Package Feature Flags  ***********************/

  public static final boolean ENABLE_THUMBNAIL_ON_FILE_LIST		= false;
  public static final boolean ENABLE_EDIT_ON_LOADING_TIME 		= true;
  public static final boolean IGNORE_EMULATED_STORAGE_ON_SEARCH 	= false;

  public static final boolean ENABLE_INTRO_DOCUMENT 		= false;

  public static final boolean MODE_SPIDER = false;
  
  public static final boolean ENABLE_ALL_DOCUMENT_LIST  = true;

  public static final boolean ENABLE_UPDATER 			= false;
  public static final boolean ENABLE_UPDATER_AT_STARTUP 	= false;
  public static final boolean ENABLE_FONT_DOWNLOAD 		= false;
  
  public static final boolean ENABLE_TEXT_REFLOW 		= false;

  public static final boolean ENABLE_FREEZE_PANE       	= true;
  public static final boolean ENABLE_SHEET_COPY       	= false;
  public static final boolean ENABLE_SELECT_SHEET             = false; 
  
  public static final boolean ENABLE_ONO_AUTH         = false;    
  public static final boolean ENABLE_DRM_ACTIVATION   = false;
  public static final boolean ENABLE_ACTIVATION  = false;
  public static final boolean ENABLE_MODULE_ACTIVATION  = false;
  public static final boolean ENABLE_CONTENTS_SELECT = true;
  public static final boolean ENABLE_MEDIA_SUPPORT  = true;
  public static final boolean USE_CONTENT_SCHEME_FOR_MEDIA = false;
  public static final boolean ENABLE_PROPERTIES_LOCATION_ACTION = true;
  public static final boolean ENABLE_PROPERTIES_LASTMODIFIED_ACTION = true;
  public static final boolean ENABLE_ABOUT_ACTION = true;
  public static final boolean ENABLE_ABOUT_DISPLAY_TITLE = true;
  public static final boolean ENABLE_ABOUT_OPENSOURCE_LICENSE = true;
  
  public static final boolean ENABLE_ABOUT_OTHER_SUB_MENUS	= true;
  public static final boolean ENABLE_PREFERENCES = true;
  public static final boolean ENABLE_PREFERENCES_CREATE_BACKUP_COPY_ACTION = false;
  public static final boolean ENABLE_PREFERENCES_BUILD_NUMBER_ACTION = true;
  public static final boolean ENABLE_CHOOSE_FOLDER_SELECTED = true;
  public static final boolean ENABLE_FULLSCREEN         = false;  
  
  public static final boolean ENTER_ACTION_CELL_EDIT_MODE = false;
  public static final boolean ENABLE_EULA        = false;
  public static final boolean ENABLE_HELP        = false;
  public static final boolean ENABLE_BRANONIA_SERVICE     = false;
  public static final boolean ENABLE_1n1_ONLINE        = true;
  public static final boolean ENABLE_CACHE_SERVICE     = true;
  public static final boolean ENABLE_TFS               = false;
  public static final boolean ENABLE_TFONLINE         = false;
  public static final boolean SUPPORT_CLOUD_SYNC_SERVICE = false;
  
  public static final boolean ENABLE_WMF_RENDERER_NATIVE_FONTS = true;
  public static final boolean ENABLE_WMF_RENDERER_CUSTOM_SKIA = true;
  
  public static final boolean FONT_FALLBACK_MOTOYALMARU = false;
  
  /**
   * Native PDF library use flag
   */
  public static final boolean USE_NATIVE_PDF = true;
  
  public static final boolean USE_NATIVE_MSOD3D = false;

  public static final boolean ENABLE_PDF_BOOKMARK = true;
  public static final boolean ENABLE_PDF_FLICKING_PERFORMANCE_OPTION_MENU = false;
  public static final boolean ENABLE_PDF_DRAG_AND_DROP = true;
  public static final boolean ENABLE_PDF_RECOVER_STATE = false;
  public static final boolean ENABLE_PDF_ZOOM_ACTION = true;
  public static final boolean ENABLE_PDF_ZOOMTOAST = true;
  public static final boolean ENABLE_PDF_EXPORT = false;
  public static final boolean ENABLE_PDF_EDIT = false;
  public static final boolean ENABLE_TTS = true;
  public static final boolean ENABLE_BOOK_MARK = false;
  public static final boolean ENABLE_BACKBTN_TOUP_DEFAULT = true;
  public static final boolean ENABLE_SCREEN_SHARE = true;
  public static final boolean SAVE_AS_SECONDARY_STORAGE = true;
  /**
   * Set to null, so this field is not a constant expression and is read at run time; any use must
   * test for null before calling methods on it.
   */
  public static final String DENY_DEVICE_TYPE = null;
  
public static final boolean ENABLE_PACKAGING_HWP_VIEWER = true;
public static final boolean REFLOW_DEFAULT = true; 

  public static final int  PDF_VIEW_TYPE = 1;

  	public static final boolean ENABLE_PARTIAL_LOADING = true;
  	public static final boolean ENABLE_BIDI = true;

/////////////////////////////////////////////////////////////////////////////////////

  	public static final boolean ENALBLE_ICONCONTEXTMENU = true;
  	public static final boolean ENABLE_AUTO_OVERWRITE_SAVE_ON_IDLETIME = false;
	/**
	 * Sits beside ENABLE_AUTO_OVERWRITE_SAVE_ON_IDLETIME, which is false; nothing in this class
	 * ties the two together, so code reading this 5 must check that flag itself.
	 */
	public static final int AUTO_OVERWRITE_SAVE_ON_IDLETIME_DEFAULT = 5;
	public static final boolean ENABLE_AUTO_OVERWRITE_SAVE_ALWAYS = false; 
	/**
	 * Pairs the same way with ENABLE_AUTO_OVERWRITE_SAVE_ALWAYS, also false, so this default of 1
	 * matters only where that flag is checked first.
	 */
	public static final int AUTO_OVERWRITE_SAVE_ALWAYS_DEFAULT = 1;
	public static final boolean SPOPUP_DOCKED_DEFAULT = true;
	public static final boolean IS_NEW_SPOPUP = true;
	public static final boolean IS_JELLY_BEAN_MR1 = false;
	public static final boolean IS_NEO_WRITE = true;
	
	public static final boolean ENABLE_DRAW_COMMENT_INDICATOR = false;
	public static final boolean ENABLE_HWP = true;
	public static final boolean ENABLE_HWORD = false;
	public static final boolean ENABLE_NOTE = true;
	public static final boolean ENABLE_FREEDRAW_SHAPE_DETECT = true;
	public static final boolean FREEDRAW_SHAPE_DETECT_DEFAULT = false;
	public static final boolean ENABLE_DEFAULT_TEXT_HANDLER = true;

/////////////////////////////////////////////////////////////////////////////////

  public static final boolean ENABLE_MANAGER_TAG = false;
  public static final boolean ENABLE_MANAGER_CLOUD_SERVICE = false;
  public static final boolean ENABLE_MANAGER_TOOL_TIP = false;  
  
  public static final boolean ENABLE_ONLY_EDITOR_MODE = false;
  public static final boolean ENABLE_TEMPLATE_DOWNLOAD = true;
  
  public static final boolean ENABLE_FILE_PROPERTIES = true;
  
  public static final boolean ENABLE_CAMERA_SUPPORT = true; 
  public static final boolean ENABLE_SNAPSHOT_ON_CLOSE = true;
  
  public static final boolean LAUNCHER_BUILD = true;

  public static final boolean ENABLE_USE_JAVA_WMF_RENDERER = false;
  public static final boolean ENABLE_DOCUMENTSESSION_DATA_ON_SANDBOX = true;
  
  public static final boolean ENABLE_STUPID_OUT_OF_STORAGE = false;
  
  public static final int VENDOR_CODE = 1;

  public static final boolean USE_HOME_DIR_TO_MYDOCUMENTS = true;
  
  /**
   * Holds 0 while VENDOR_CODE above holds 1; the two are separate fields with no link in this
   * class.
   */
  public static final int SUPPORTED_PRINT_VENDER = 0;
  public static final String TFMP_BIND_ACTION = "com.softwareimaging.print.service.domp.lg.PAGEPRINT"; 
  public static final boolean ENABLE_EXTENDED_UPDATE_PARAM = true;
  
  public static final boolean ENABLE_FLAG_SECURE = false;
  
  public final static String HWID_TYPE = "ADID";
  
  /**
   * Like MOTION_PROVIDER_CLASS and REAR_GD_IMPL below, this is null, so it is read at run time
   * rather than inlined, and any code that uses the value must test for null first.
   */
  public static final String ANDROID_BEAM_CALLBACK_CLASS = null;
  
  public static final boolean ENABLE_ANDROID_BEAM = true;
  
  public static final boolean ENABLE_SESAME_SAVE = false;

  public static final String BUILD_LOCK = "";
  public static final boolean SESAME_SAVE_DEFULT = false;
  public static final boolean ENABLE_SEND_WITH_SAVE_ON_EXIT = false;
  
  public static final String MOTION_PROVIDER_CLASS = null;
  public static final boolean ENABLE_SLIDE_FLOW = true;
  
  public static final String ROOT_LIST = "";
  
  public static final String REAR_GD_IMPL = null;

  /**
   * Holds the four-character text "null", not a null reference, so a null test on this field is
   * false; code treating it as unset has to compare against that text instead.
   */
  public static final String DEMO_END_DAY = "null";
  
  public static final String VOLUME_LICENSE_VENDOR = null;

  public static final String VOLUME_LICENSE_MODEL = null;
  
  public static final String B2B_GO_MARKET_PACKAGE_NAME = "";
  
  /**
   * final fixes only the reference, and it is null here, so readers must check for null before
   * indexing or looping over it. If an array were assigned, any class could still change its
   * elements.
   */
  public static final String[] SERVICE_HANDLER_CLAZZ = null;
  
}
