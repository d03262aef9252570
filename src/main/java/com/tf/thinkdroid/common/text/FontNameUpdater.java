/*
 * Collects the font family names the app can use and registers a Typeface for each with
 * FontRegistry. getFontNames fills one name-to-File map from three sources in a fixed order:
 * bundled asset fonts, downloaded fonts recorded by FontProvider, then files under /system/fonts.
 * A null File means the typeface was already registered while the map was being filled, and a
 * non-null File is registered from that file at the end. Physical font files are named through a
 * static table keyed by file name, built lazily on first use, with parsing by AndroidFontAnalyzer
 * as a fallback. Downloaded fonts are also recorded in FontManager with language-group bits.
 */
package com.tf.thinkdroid.common.text;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Debug;
import android.util.Log;

import com.tf.base.DebugFlags;
import com.tf.base.TFLog;
import com.tf.base.measure.PerformanceMeasure;
import com.tf.common.font.AndroidFontAnalyzer;
import com.tf.common.font.AndroidFontMappingTable;
import com.tf.common.font.FontInfo;
import com.tf.common.font.FontManager;
import com.tf.common.util.algo.SparseArray;
import com.tf.thinkdroid.common.util.ResourceExtractor;
import com.tf.thinkdroid.common.util.StoragePaths2;
import com.tf.thinkdroid.manager.font.FontDownloader;
import com.tf.thinkdroid.manager.font.FontFile;
import com.tf.thinkdroid.manager.provider.FontProvider;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * This class can extract font and it's font name from storage.
 * 
 */
public class FontNameUpdater {
	
	/**
	 * Maps a font file's bare name (for example "Roboto-Regular.ttf") to its family and subfamily
	 * names, keyed by the same integer IDs that updatePhysicalFont compares against
	 * AndroidFontMappingTable.getLanguageID() and 1033. It stays null until the first
	 * updatePhysicalFont call fills it through initBundledFontNameMap, and the same instance is
	 * then reused by every later call, across separate getFontNames runs.
	 */
	private static HashMap<String, SparseArray<AndroidFontAnalyzer.FontName>> bundledFontNames;

	/**
	 * Builds a new array on each call, so a caller may change it without affecting later callers.
	 * Arial and Courier New are among the names initAssetFonts registers from bundled assets when
	 * those asset names are present.
	 */
	public static String[] getDefaultFontNames() {
		return new String[]{"Times New Roman", "Arial", "Courier New"};
	}
	/**
	 * Returns the keySet view of the local map rather than a separate collection, and it holds
	 * every family name gathered from all sources, including the names whose typeface was
	 * registered early with a null File. Sources are read in order (assets, downloads, system), so
	 * when two sources give the same name, the later put replaces the earlier value. For example,
	 * a regular system Arial file replaces the asset's null, and the loop below then registers
	 * Arial again from that file. A null context skips the asset and download sources, leaving
	 * only the system directory.
	 */
	public static Set<String> getFontNames(Context context){
		final HashMap<String, File> fontMap = new HashMap<String, File>();
		// The start and end marks bracket the whole scan and are recorded only when debug flags
		// are on, so timing can be read as one interval under the same "INIT_OPEN" key.
		if (DebugFlags.isEnabled()) {
			PerformanceMeasure.mark("INIT_OPEN", FontNameUpdater.class.getName() + ".getFontNameListFromLocal-start");
		}
		if(context != null) {
			initAssetFonts(fontMap);
			initDownloadedFonts(context, fontMap);
		}
	    // The system directory is scanned whether or not a context was given, and a missing
	    // directory skips this source without error.
	    String fontDirectory = "/system/fonts";
	    
	    File fontDir = new File(fontDirectory);
	    if(fontDir.exists()) {
	    	// The filter decides which system files reach updatePhysicalFont. Names containing
	    	// "clock", "droid", "emoticon" or "dial" are rejected case-insensitively before any
	    	// font parsing happens.
	    	File[] listFonts = fontDir.listFiles(new FilenameFilter() {			
				@Override
				public boolean accept(File dir, String name) {
					if(!name.toLowerCase().endsWith("") && !name.toLowerCase().endsWith("")) {
						return false;
					}
					
					if(name.toLowerCase().contains("clock")) {
						return false;
					}
					
					if(name.toLowerCase().contains("droid")) {
						return false;
					}
					
					if(name.toLowerCase().contains("")) {
						return false;
					}
					
					if(name.toLowerCase().contains("emoticon")) {
						return false;
					}
					
					if(name.toLowerCase().contains("dial")) {
						return false;
					}
					
					return true;
				}
			});
	    	
	    	// Sorting by path makes the scan order stable. When several regular files report the
	    	// same family name, the one that sorts last is the one kept in fontMap, because each
	    	// put overwrites the previous File.
	    	Arrays.sort(listFonts);
	    	
			for (File f : listFonts) {
				Log.d("FontNameUpdater", "updatePhysicalFont : " + f);
				updatePhysicalFont(fontMap, f);
			}
	    }
		Set<Map.Entry<String, File>> fontEntrySet = fontMap.entrySet();
		
		// Only entries that still carry a File are registered here. The null entries came from
		// asset or downloaded fonts whose typeface is already in FontRegistry, and creating a
		// Typeface for them here would need a path they do not have.
		for(Map.Entry<String, File> entry : fontEntrySet) {
			File eachValue;
			String eachKey;
			eachKey = entry.getKey();
			eachValue = fontMap.get(eachKey);
			
			if (eachValue != null) {
				// A file that Typeface cannot load throws a RuntimeException. The exception is
				// caught per entry, so one broken font is only logged while the remaining entries
				// are still registered, and its name stays in the returned set.
				try {
					FontRegistry.register(eachKey, Typeface.createFromFile(eachValue.getAbsolutePath()), true);
				} catch (RuntimeException e) {
					Log.d("TF-FontNameUpdater", "could not create typeface. file path = "+eachValue.getAbsolutePath(), e);
				}
			}
		}
		
		Set<String> keySet = fontMap.keySet();
		// The per-font dump is written only while a debugger is attached, which keeps normal runs
		// from logging one line for every font.
		boolean isDebuggerConnected = Debug.isDebuggerConnected();
		
		if (isDebuggerConnected) {
			for(String eachKey : keySet) {
				File eachValue = fontMap.get(eachKey);
				Log.d("TF-FontNameUpdater", "Loaded Font : eachKey(" + eachValue + ")");
			}
		}
		
		Log.d("TF-FontNameUpdater", "loaded Font Map List");
		if (DebugFlags.isEnabled()) {
			PerformanceMeasure.mark("INIT_OPEN", FontNameUpdater.class.getName() + ".getFontNameListFromLocal-end");
		}
		return fontMap.keySet();
	}

	/**
	 * Walks the asset file names that ResourceExtractor has already extracted into its asset
	 * directory, so ResourceExtractor must have run first or nothing is loaded. Some asset names
	 * get a hand-built typeface under fixed family names. The XITS asset is passed over. Every
	 * other asset goes through the same name lookup as system fonts. If assetNames is null,
	 * nothing is added.
	 */
	private static void initAssetFonts(HashMap<String, File> fontMap) {
		Typeface tempTypeface;
		Log.d("TF-FontNameUpdater", "start initAssetFonts");
		if(ResourceExtractor.assetNames != null){
			for(String assetName : ResourceExtractor.assetNames){
			    try {
			    	File f = new File(ResourceExtractor.assetDirectory, assetName);
			    	// Each named-asset branch follows the same pattern. It creates the typeface
			    	// straight from the extracted file and registers it under fixed names. It puts
			    	// null in fontMap so that the final loop in getFontNames does not register
			    	// those names again. A null typeface leaves both the map and the registry
			    	// untouched.
			    	if(assetName.equals("")){
			    		Log.d("FontNameUpdater", "HANSymbol.ttf start ");
				    	tempTypeface = Typeface.createFromFile(f.getAbsolutePath());
			    			if (tempTypeface != null) {
			    			fontMap.put("Symbol", null);
			    			FontRegistry.register("Symbol", tempTypeface, true);
			    		}
			    		Log.d("FontNameUpdater", "HANSymbol.ttf end ");
			    	} else if(assetName.equals("")){
			    		Log.d("FontNameUpdater", "");
					    tempTypeface = Typeface.createFromFile(f.getAbsolutePath());
					    	if (tempTypeface != null) {
					    	fontMap.put("Webdings", null);
					    	FontRegistry.register("Webdings", tempTypeface, true);
					    }
						Log.d("FontNameUpdater", "");
				    } else if(assetName.equals("")){
				    	Log.d("FontNameUpdater", "HANWingdng.ttf start ");
				    	tempTypeface = Typeface.createFromFile(f.getAbsolutePath());
				    	if (tempTypeface != null) {
				    		fontMap.put("Wingdings", null);
				    		FontRegistry.register("Wingdings", tempTypeface, true);
				    	}
				    	Log.d("FontNameUpdater", "");
				    }  else if(assetName.equals("")){
				    	Log.d("FontNameUpdater", "HANWingdng2.ttf start ");
				    	tempTypeface = Typeface.createFromFile(f.getAbsolutePath());
				    		if (tempTypeface != null) {
				    		fontMap.put("Wingdings 2", null);
				    		FontRegistry.register("Wingdings 2", tempTypeface, true);
				    	}
			    		Log.d("FontNameUpdater", "HANWingdng2.ttf end ");
				     }  else if(assetName.equals("")){
				    	Log.d("FontNameUpdater", "HANWingdng3.ttf start ");
				    	tempTypeface = Typeface.createFromFile(f.getAbsolutePath());
							if (tempTypeface != null) {
							fontMap.put("Wingdings 3", null);
				   			FontRegistry.register("Wingdings 3", tempTypeface, true);
				    	}
				    	Log.d("FontNameUpdater", "HANWingdng3.ttf start ");
				    }  else if(assetName.equals("SourceSansPro-Regular.ttf")){ // Calibri
				    	Log.d("FontNameUpdater", "SourceSansPro-Regular.ttf start ");
				    	tempTypeface = Typeface.createFromFile(f.getAbsolutePath());
							if (tempTypeface != null) {
				    		FontRegistry.register("Calibri", tempTypeface, true);
				    		fontMap.put("Source Sans Pro", null);
				    		FontRegistry.register("Source Sans Pro", tempTypeface, true);
						}
				    	Log.d("FontNameUpdater", "SourceSansPro-Regular.ttf end ");
				    }  else if(assetName.equals("LiberationMono-Regular.ttf")){ // Courier New
				    	Log.d("FontNameUpdater", "LiberationMono-Regular.ttf start ");
					    tempTypeface = Typeface.createFromFile(f.getAbsolutePath());
					    if (tempTypeface != null) {
					    	fontMap.put("Courier New", null);
					    	FontRegistry.register("Courier New", tempTypeface, true);
					    	fontMap.put("Liberation Mono", null);
					    	FontRegistry.register("Liberation Mono", tempTypeface, true);
					    }
					    Log.d("FontNameUpdater", "LiberationMono-Regular.ttf end ");
				    }else if(assetName.equals("LiberationSans-Regular.ttf")){ // Arial
				    	Log.d("FontNameUpdater", "LiberationSans-Regular.ttf start ");
					    tempTypeface = Typeface.createFromFile(f.getAbsolutePath());
					    if (tempTypeface != null) {
					    	fontMap.put("Arial", null);
				    		FontRegistry.register("Arial", tempTypeface, true);
				    		fontMap.put("Arial Black", null);
				    		FontRegistry.register("Arial Black", tempTypeface, true);
				    		fontMap.put("Arial Narrow", null);
				    		FontRegistry.register("Arial Narrow", tempTypeface, true);
				    		fontMap.put("Arial Narrow Special", null);
				    		FontRegistry.register("Arial Narrow Special", tempTypeface, true);
				    		fontMap.put("Arial Rounded MT", null);
				    		FontRegistry.register("Arial Rounded MT", tempTypeface, true);
				    		fontMap.put("Arial Special", null);
				    		FontRegistry.register("Arial Special", tempTypeface, true);
				    		fontMap.put("Arial Unicode MS", null);
				    		FontRegistry.register("Arial Unicode MS", tempTypeface, true);
				    		fontMap.put("Liberation Sans", null);
					    	FontRegistry.register("Liberation Sans", tempTypeface, true);
					    }
					    Log.d("FontNameUpdater", "LiberationSans-Regular.ttf end ");
				    } else if(assetName.equals("XITS-Regular.otf")){
				    	// the XITS font is not registered here
				    }else{
				    	// For other assets, updatePhysicalFont adds the file only if its name
				    	// table reports a Regular subfamily. Any resulting typeface is created
				    	// later by getFontNames, not here.
				    	Log.d("FontNameUpdater", "initAssetFonts updatePhysicalFont start");
					    updatePhysicalFont(fontMap, f);
					    Log.d("FontNameUpdater", "initAssetFonts updatePhysicalFont end");
				    }
				    
				 }catch(Throwable th){
					 // The catch sits inside the loop, so a failing asset is logged with its
					 // message and the remaining assets are still processed.
					 TFLog.debug(TFLog.Category.COMMON, th.getMessage(), th);
				 }
			}
		}
		Log.d("TF-FontNameUpdater", "end initAssetFonts");
	}
	/**
	 * Reads the fonts recorded by FontProvider under the current storage path and registers each
	 * one whose file exists. Each font is registered under all of its localized family names and
	 * also recorded with FontManager, along with a language-group bitmask. Only the single family
	 * name chosen for the current locale goes into fontMap, with a null File, because the typeface
	 * is registered here.
	 */
	private static void initDownloadedFonts(Context context, HashMap<String, File> fontMap) {
		Log.d("TF-FontNameUpdater", "start downloaded Fonts");
		
		// The try covers the entire loop, so a Throwable from any one font ends processing of all
		// fonts after it. Only fonts handled before the failure stay registered.
		try{
		ArrayList<FontFile> fonts = FontProvider.getFonts(context, StoragePaths2.getStoragePath());
		Log.d("TF-FontNameUpdater", "Found Fonts : " + fonts.size());
		for (FontFile f : fonts) {
			String filepath = f.buildPath();
			Log.d("TF-FontNameUpdater", "Font's Local Path : " + filepath);
			File file = new File(filepath);
			// A record whose file is gone from storage is skipped before any name or typeface
			// work, so the missing font adds nothing to fontMap or to FontManager.
			if(file.exists() == false){
				Log.d("TF-FontNameUpdater", "Font not found.");
				continue;
			}
			FontDownloader fontDownloader = f.downloader;
			Log.d("TF-FontNameUpdater", "Font Info : " + fontDownloader);
			String fontFamily = fontDownloader.getFamilyName(Locale.getDefault());
			Log.d("TF-FontNameUpdater", "Font FamilyName By Locale's Language : " + fontFamily);
			// A family name that is null or only whitespace for the default locale falls back to
			// the English name.
			if(fontFamily == null || fontFamily.trim().equals("")){
				// fall back to the English family name
				fontFamily = fontDownloader.getFamilyName(Locale.ENGLISH);
				Log.d("TF-FontNameUpdater", "Font FamilyName in English : " + fontFamily);
			}
			fontMap.put(fontFamily, null);
			// Unlike getFontNames, this call is not wrapped per font. A file that fails to load
			// raises into the outer catch, which ends the loop.
			Typeface tempTypeface = Typeface.createFromFile(file);

			String[] langs = null;
			// The "lang" attribute is read as a '|'-separated list. The bar is escaped because
			// split takes a regular expression. For example "a|b" becomes ["a", "b"], while an
			// absent or empty attribute leaves langs null.
			String langsString = (String) fontDownloader.attributes.get("lang");
			if(langsString != null && langsString.length() > 0){
				langs = langsString.split("\\|");
			}
			int languageGroup = parseLanguageFlags(langs);
			// When no entry matched any language prefix, or no list was given, parseLanguageFlags
			// returns 0 and the font falls back to group 2, the English group as the inline note
			// says. A font is therefore never recorded with an empty group.
			if(languageGroup == 0){
				Log.d("TF-FontNameUpdater", "Could not found support language. set to support english.");
				languageGroup = 2; // English
			}
			// the result is unused; the checks below compare case-sensitively
			fontFamily.toLowerCase();
			
			// The family name is matched case-sensitively against a fixed list of substrings. Any
			// match ORs bit 8 into the group, on top of the bits taken from the "lang" attribute.
			// For example, a family containing "MDotum" with group 2 becomes 2 | 8 = 10.
			boolean nonLatin = false;
			nonLatin = nonLatin || fontFamily.contains("");
			nonLatin = nonLatin || fontFamily.contains("");
			nonLatin = nonLatin || fontFamily.contains("");
			nonLatin = nonLatin || fontFamily.contains("MBatang");
			nonLatin = nonLatin || fontFamily.contains("MDotum");
			nonLatin = nonLatin || fontFamily.contains("MGungHeulim");
			nonLatin = nonLatin || fontFamily.contains("MGungJeong");
			nonLatin = nonLatin || fontFamily.contains("MHunmin");
			nonLatin = nonLatin || fontFamily.contains("MJemokBatang");
			nonLatin = nonLatin || fontFamily.contains("MJemokGothic");
			nonLatin = nonLatin || fontFamily.contains("MSugiHeulim");
			nonLatin = nonLatin || fontFamily.contains("MSugiJeong");
			if(nonLatin){
				languageGroup |= 8;
			}
						
			// The array has a single entry, ANY_FAMILY, so the inner loop runs once per localized
			// name. Each localized family name is registered once, and one FontManager record is
			// added for it.
			int cssFamilies[] = {
					FontInfo.ANY_FAMILY,
			};
			
			// Every localized family name maps to the same Typeface object and the same language
			// group. A document asking for the font under any of its localized names resolves to
			// this file, even though fontMap holds only the name chosen above.
			for (String addedFontFamily : fontDownloader.getLocalizedFamilyNames().values()) {
				for (int cssFamily : cssFamilies) {
					Log.d("TF-FontNameUpdater", "Locale applied Font FamilyName : " + addedFontFamily);
					Log.d("FontNameUpdater", "Locale applied Font FamilyName : " + addedFontFamily);
					FontRegistry.register(addedFontFamily, tempTypeface, true);
					FontManager.addFontInfo(addedFontFamily, languageGroup, cssFamily);
				}
			}
		}
		}catch(Throwable th){
			TFLog.debug(TFLog.Category.COMMON, "exception on initDownloadedFonts", th);
		}
		Log.d("TF-FontNameUpdater", "end  downloaded Fonts");
	}
	/**
	 * Turns language tags into a bitmask. Each tag is tested against the if-else chain in order,
	 * and only the first branch that matches sets its bit for that tag. Bits from different tags
	 * are ORed together. For example, one tag reaching the 0x20 branch and another reaching the
	 * 0x40 branch give 0x20 | 0x40 = 0x60. A tag that matches no branch adds nothing.
	 */
	private static int parseLanguageFlags(String[] langs){
		int flag = 0;
		// A null array, which is what initDownloadedFonts passes when the "lang" attribute is
		// absent or empty, returns 0, and the caller then replaces it with its English default.
		if(langs == null){
			return flag;
		}
		for(String lang : langs){
			Log.d("TF-FontNameUpdater", "Supported Lang : " + lang);
			if(lang.startsWith("")){
				flag |= 2;
			}else if(lang.startsWith("")){
				flag |= 8;
			}else if(lang.startsWith("")){
				flag |= 0x10;
			}else if(lang.equals("")){
				flag |= 0x20;
			}else if(lang.equalsIgnoreCase("zh-hans")){
				flag |= 0x20;
			}else if(lang.equalsIgnoreCase("")){
				flag |= 0x20;
			}else if(lang.equalsIgnoreCase("")){
				flag |= 0x20;
			}else if(lang.equalsIgnoreCase("zh-hant")){
				flag |= 0x40;
			}else if(lang.equalsIgnoreCase("")){
				flag |= 0x40;
			}else if(lang.equalsIgnoreCase("")){
				flag |= 0x40;
			}else if(lang.equalsIgnoreCase("")){
				flag |= 0x40;
			}else if(lang.startsWith("")){
				flag |= 0x80;
			}else if(lang.startsWith("")){
				flag |= 0x100;
			}else if(lang.startsWith("")){
				flag |= 0x200;
			}else if(lang.startsWith("")){
				flag |= 0x400;
			}else if(lang.startsWith("")){
				flag |= 0x800;
			}
		}
		// The result fits in the low twelve bits, since 0x800 is the highest bit set here.
		return flag;
	}
	/**
	 * Adds a font file to fontMap under its family name, but only when the name entry chosen for
	 * it has a subfamily equal to "Regular" (ignoring case). The names come from the bundled table
	 * when the bare file name is listed there; otherwise AndroidFontAnalyzer reads them from the
	 * file. Files with no usable names, and Bold, Italic, Medium or other styles, are left out.
	 */
	private static void updatePhysicalFont(HashMap<String, File> fontMap,
			File f) {
		// The bundled table is built lazily on the first call and kept in the static field. Asset
		// fonts and system fonts share the same table, and it is built once no matter which source
		// reaches this method first.
		if(bundledFontNames == null){
			bundledFontNames = new HashMap<String, SparseArray<AndroidFontAnalyzer.FontName>>();
			Log.d("FontNameUpdater", "initBundledFontNameMap start ");
			initBundledFontNameMap(bundledFontNames);
			Log.d("FontNameUpdater", "initBundledFontNameMap end ");
		}
		
		// use the bundled name table before parsing the font file
		String fontName = f.getName();
		// The lookup uses the bare file name, and HashMap keys are case-sensitive, so
		// "roboto-regular.ttf" would not find the "Roboto-Regular.ttf" entry and would be parsed
		// from disk instead.
		SparseArray<AndroidFontAnalyzer.FontName> fontNameMap = bundledFontNames.get(fontName);
		if(fontNameMap == null){
			fontNameMap = AndroidFontAnalyzer.getFontName(f.getAbsolutePath());
		}
		
		String subfamilyName = null;
        String fontFamilyNm = null;
        
        // The chosen name map, even a null one, is handed to AndroidFontMappingTable before the
        // selection loop. This happens for every file, so it ends up holding the map from the last
        // file processed.
        AndroidFontMappingTable.setFontNameMap(fontNameMap);
        String[] nameArray = new String[2];
		if(fontNameMap!=null&&fontNameMap.size()!=0){
			int nameCount = fontNameMap.size();
			// Selects which name entry to use. An entry whose key equals the current language ID
			// wins and stops the loop. An entry with key 1033 is taken as a fallback but scanning
			// continues. Entries with a null family are ignored. With keys 1033 and 1042 and a
			// language ID of 1042, the 1042 entry wins in either order: if it comes first the loop
			// breaks right away, and if it comes second it overwrites the 1033 choice. With a
			// language ID of 1041, the 1033 entry is used.
			for(int i=0; i<nameCount; i++){
				int key = fontNameMap.keyAt(i);
				AndroidFontAnalyzer.FontName localizedName = fontNameMap.get(key);
				String family = localizedName.family;
				String subFamily = localizedName.subfamily;
				if(family != null){
					if(key == AndroidFontMappingTable.getLanguageID()){
						   fontFamilyNm = family;
						   subfamilyName = subFamily;
						   break;
					}else if(key == 1033){
						   fontFamilyNm = family;
						   subfamilyName = subFamily;
					}
				}
			}
			
			nameArray[0] = fontFamilyNm;
			nameArray[1] = subfamilyName;
			
			// If neither a language-ID nor a 1033 entry had a family, the subfamily stays null and
			// nothing is stored. A stored family name replaces any File or null already in fontMap
			// under the same name, for example a null left there by an asset font.
			if(nameArray[1] != null && nameArray[1].equalsIgnoreCase("Regular")){
				Log.d("FontNameUpdater", "fontMap.put start ");
				fontMap.put(nameArray[0], f);
				Log.d("FontNameUpdater", "fontMap.put start ");
			}
			return;
		}
	}

	/**
	 * Fills the table with hand-written names for known font file names. It creates a new
	 * SparseArray and new FontName objects for each file, so no entries share state. Key 1033 is
	 * present in every entry, and that is the key updatePhysicalFont falls back to. Some entries
	 * add a second key such as 1042 (the Korean entries) or 1109, which is chosen when it equals
	 * the current language ID.
	 */
	private static void initBundledFontNameMap(HashMap<String, SparseArray<AndroidFontAnalyzer.FontName>> fontNameMap) {
		SparseArray<AndroidFontAnalyzer.FontName> array = new SparseArray<AndroidFontAnalyzer.FontName>();
		AndroidFontAnalyzer.FontName fontName;
		SparseArray<String> lanArray = new SparseArray<String>();
		
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "AndroidClock";
		fontName.subfamily = "Regular";
		// The clock entries can only be reached through the asset path, because the
		// system-directory filter already rejects file names containing "clock".
		array.put(1033, fontName);
		fontNameMap.put("AndroidClock.ttf", array);
		
		array = new SparseArray<AndroidFontAnalyzer.FontName>();
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "AndroidClock-Large";
		fontName.subfamily = "Regular";
		array.put(1033, fontName);
		fontNameMap.put("AndroidClock_Highlight.ttf", array);
		
		array = new SparseArray<AndroidFontAnalyzer.FontName>();
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "AndroidClock-Large";
		fontName.subfamily = "Regular";
		array.put(1033, fontName);
		fontNameMap.put("AndroidClock_Solid.ttf", array);
		
		array = new SparseArray<AndroidFontAnalyzer.FontName>();
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "";
		fontName.subfamily = "null";
		array.put(1033, fontName);
		fontNameMap.put("", array);
		
		array = new SparseArray<AndroidFontAnalyzer.FontName>();
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "Noto Sans Malayalam";
		fontName.subfamily = "Regular";
		array.put(1033, fontName);
		fontNameMap.put("AnjaliNewLipi-light.ttf", array);
		
		array = new SparseArray<AndroidFontAnalyzer.FontName>();
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "Arial";
		fontName.subfamily = "Regular";
		array.put(1033, fontName);
		fontNameMap.put("Arial.ttf", array);
		
		array = new SparseArray<AndroidFontAnalyzer.FontName>();
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "Choco cooky";
		fontName.subfamily = "Regular";
		array.put(1033, fontName);
		fontNameMap.put("Chococooky.ttf", array);
		
		array = new SparseArray<AndroidFontAnalyzer.FontName>();
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "Clockopia";
		fontName.subfamily = "Regular";
		array.put(1033, fontName);
		fontNameMap.put("Clockopia.ttf", array);
		
		array = new SparseArray<AndroidFontAnalyzer.FontName>();
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "Comic Sans MS";
		fontName.subfamily = "Regular";
		array.put(1033, fontName);
		fontNameMap.put("ComicSansMS.ttf", array);
		
		array = new SparseArray<AndroidFontAnalyzer.FontName>();
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "Cool jazz";
		fontName.subfamily = "Regular";
		array.put(1033, fontName);
		fontNameMap.put("Cooljazz.ttf", array);
		
		array = new SparseArray<AndroidFontAnalyzer.FontName>();
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "Courier New";
		fontName.subfamily = "Regular";
		array.put(1033, fontName);
		fontNameMap.put("", array);
		
		array = new SparseArray<AndroidFontAnalyzer.FontName>();
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "";
		fontName.subfamily = "Regular";
		array.put(1033, fontName);
		fontNameMap.put("DroidNaskh-Regular-SystemUI.ttf", array);
		
		array = new SparseArray<AndroidFontAnalyzer.FontName>();
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "Droid Arabic Naskh";
		fontName.subfamily = "Regular";
		array.put(1033, fontName);
		fontNameMap.put("DroidNaskh-Regular.ttf", array);
		
		array = new SparseArray<AndroidFontAnalyzer.FontName>();
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "";
		fontName.subfamily = "Regular";
		array.put(1033, fontName);
		fontNameMap.put("", array);
		
		array = new SparseArray<AndroidFontAnalyzer.FontName>();
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "Roboto";
		fontName.subfamily = "Regular";
		array.put(1033, fontName);
		fontNameMap.put("DroidSans_Subset.ttf", array);
		
		array = new SparseArray<AndroidFontAnalyzer.FontName>();
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "Droid Sans Armenian";
		fontName.subfamily = "Regular";
		array.put(1033, fontName);
		fontNameMap.put("DroidSansArmenian.ttf", array);
		
		array = new SparseArray<AndroidFontAnalyzer.FontName>();
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "Droid Sans Devanagari";
		fontName.subfamily = "Regular";
		array.put(1033, fontName);
		fontNameMap.put("DroidSansDevanagari-Regular.ttf", array);
		
		array = new SparseArray<AndroidFontAnalyzer.FontName>();
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "Droid Sans Ethiopic";
		fontName.subfamily = "Regular";
		array.put(1033, fontName);
		fontNameMap.put("DroidSansEthiopic-Regular.ttf", array);
		
		array = new SparseArray<AndroidFontAnalyzer.FontName>();
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "Droid Sans Fallback";
		fontName.subfamily = "Regular";
		// Both keys carry the same family and subfamily, so this file gets the same name whichever
		// of the two keys is selected.
		array.put(1033, fontName);
		// for Korean
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "Droid Sans Fallback";
		fontName.subfamily = "Regular";
		array.put(1042, fontName);
		
		fontNameMap.put("DroidSansFallback.ttf", array);
		
		array = new SparseArray<AndroidFontAnalyzer.FontName>();
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "Droid Sans Georgian";
		fontName.subfamily = "Regular";
		array.put(1033, fontName);
		fontNameMap.put("DroidSansGeorgian.ttf", array);
		
		array = new SparseArray<AndroidFontAnalyzer.FontName>();
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "Droid Sans Hebrew";
		// The Bold entries are kept for completeness, but their subfamily is not "Regular", so
		// updatePhysicalFont never adds these files. Only the matching Regular file below supplies
		// the family name.
		fontName.subfamily = "Bold";
		array.put(1033, fontName);
		fontNameMap.put("DroidSansHebrew-Bold.ttf", array);
		
		array = new SparseArray<AndroidFontAnalyzer.FontName>();
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "Droid Sans Hebrew";
		fontName.subfamily = "Regular";
		array.put(1033, fontName);
		fontNameMap.put("DroidSansHebrew-Regular.ttf", array);
		
		array = new SparseArray<AndroidFontAnalyzer.FontName>();
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "Droid Sans Mono";
		fontName.subfamily = "Regular";
		array.put(1033, fontName);
		fontNameMap.put("DroidSansMono.ttf", array);
		
		array = new SparseArray<AndroidFontAnalyzer.FontName>();
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "Droid Sans Thai";
		fontName.subfamily = "Regular";
		array.put(1033, fontName);
		fontNameMap.put("DroidSansThai.ttf", array);
		
		array = new SparseArray<AndroidFontAnalyzer.FontName>();
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "Droid Serif";
		fontName.subfamily = "Bold";
		array.put(1033, fontName);
		fontNameMap.put("DroidSerif-Bold.ttf", array);
		
		array = new SparseArray<AndroidFontAnalyzer.FontName>();
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "Droid Serif";
		fontName.subfamily = "Bold Italic";
		array.put(1033, fontName);
		fontNameMap.put("DroidSerif-BoldItalic.ttf", array);
		
		array = new SparseArray<AndroidFontAnalyzer.FontName>();
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "Droid Serif";
		fontName.subfamily = "Italic";
		array.put(1033, fontName);
		fontNameMap.put("DroidSerif-Italic.ttf", array);
		
		array = new SparseArray<AndroidFontAnalyzer.FontName>();
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "Droid Serif";
		fontName.subfamily = "Regular";
		array.put(1033, fontName);
		fontNameMap.put("DroidSerif-Regular.ttf", array);
		
		array = new SparseArray<AndroidFontAnalyzer.FontName>();
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "Stable Slap";
		fontName.subfamily = "Regular";
		array.put(1033, fontName);
		fontNameMap.put("Font1_Stable_Slap.ttf", array);
		
		array = new SparseArray<AndroidFontAnalyzer.FontName>();
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "Luminous Serif";
		fontName.subfamily = "Regular";
		array.put(1033, fontName);
		fontNameMap.put("Font2_Luminous_Serif.ttf", array);
		
		array = new SparseArray<AndroidFontAnalyzer.FontName>();
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "Smart Monospaced";
		fontName.subfamily = "Regular";
		array.put(1033, fontName);
		fontNameMap.put("Font3_Smart_Monospaced.ttf", array);
		
		array = new SparseArray<AndroidFontAnalyzer.FontName>();
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "Luminous Sans";
		fontName.subfamily = "Regular";
		array.put(1033, fontName);
		fontNameMap.put("Font4_Luminous_Sans.ttf", array);
		
		array = new SparseArray<AndroidFontAnalyzer.FontName>();
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "Comics Narrow";
		fontName.subfamily = "Regular";
		array.put(1033, fontName);
		fontNameMap.put("Font5_Comics_Narrow.ttf", array);
		
		array = new SparseArray<AndroidFontAnalyzer.FontName>();
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "Luminous Script";
		fontName.subfamily = "Regular";
		array.put(1033, fontName);
		fontNameMap.put("Font6_Luminous_Script.ttf", array);
		
		array = new SparseArray<AndroidFontAnalyzer.FontName>();
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "Spacious SmallCap";
		fontName.subfamily = "Regular";
		array.put(1033, fontName);
		fontNameMap.put("Font7_Spacious_SmallCap.ttf", array);
		
		array = new SparseArray<AndroidFontAnalyzer.FontName>();
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "Futura Md BT";
		fontName.subfamily = "Medium";
		array.put(1033, fontName);
		// A subfamily of "Medium" also fails the Regular test, so this file is listed but never
		// reaches fontMap. The same applies to the Medium entries under key 1033 further down.
		fontNameMap.put("Futura_Medium_BT.ttf", array);
		
		array = new SparseArray<AndroidFontAnalyzer.FontName>();
		fontName = new AndroidFontAnalyzer.FontName();
		// The family name here already includes the style. Because the subfamily is Bold, this
		// entry and the next two Georgia variants are excluded, and only "Georgia-Regular.ttf"
		// adds the name Georgia.
		fontName.family = "Georgia Bold";
		fontName.subfamily = "Bold";
		array.put(1033, fontName);
		fontNameMap.put("Georgia-Bold.ttf", array);
		
		array = new SparseArray<AndroidFontAnalyzer.FontName>();
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "Georgia Bold Italic";
		fontName.subfamily = "Bold Italic";
		array.put(1033, fontName);
		fontNameMap.put("Georgia-BoldItalic.ttf", array);
		
		array = new SparseArray<AndroidFontAnalyzer.FontName>();
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "Georgia Italic";
		fontName.subfamily = "Italic";
		array.put(1033, fontName);
		fontNameMap.put("Georgia-Italic.ttf", array);
		
		array = new SparseArray<AndroidFontAnalyzer.FontName>();
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "Georgia";
		fontName.subfamily = "Regular";
		array.put(1033, fontName);
		fontNameMap.put("Georgia-Regular.ttf", array);
		
		array = new SparseArray<AndroidFontAnalyzer.FontName>();
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "GS45_Arab(AndroidOS)";
		fontName.subfamily = "Regular";
		array.put(1033, fontName);
		fontNameMap.put("GS45_Arab_AndroidOS.ttf", array);
		
		array = new SparseArray<AndroidFontAnalyzer.FontName>();
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "HYCoffee";
		fontName.subfamily = "Regular";
		array.put(1033, fontName);
		// for Korean
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "";
		fontName.subfamily = "Regular";
		array.put(1042, fontName);
		fontNameMap.put("HYCoffee_Bold.ttf", array);
		
		array = new SparseArray<AndroidFontAnalyzer.FontName>();
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "HYCoffee";
		fontName.subfamily = "Regular";
		array.put(1033, fontName);
		// for Korean
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "";
		fontName.subfamily = "Regular";
		array.put(1042, fontName);
		fontNameMap.put("HYCoffee_Regular.ttf", array);
		
		array = new SparseArray<AndroidFontAnalyzer.FontName>();
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "HYFoxrainB";
		fontName.subfamily = "Bold";
		array.put(1033, fontName);
		// for Korean
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "";
		fontName.subfamily = "Bold";
		array.put(1042, fontName);
		fontNameMap.put("HYFoxrain_Bold.ttf", array);
		
		array = new SparseArray<AndroidFontAnalyzer.FontName>();
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "HYFoxrain";
		fontName.subfamily = "Regular";
		array.put(1033, fontName);
		// for Korean
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "";
		fontName.subfamily = "Regular";
		array.put(1042, fontName);
		fontNameMap.put("HYFoxrain_Regular.ttf", array);
		
		array = new SparseArray<AndroidFontAnalyzer.FontName>();
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "HYpurewhite";
		fontName.subfamily = "Regular";
		array.put(1033, fontName);
		// for Korean
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "";
		fontName.subfamily = "Regular";
		array.put(1042, fontName);
		fontNameMap.put("HYPureWhite_Bold.ttf", array);
		
		array = new SparseArray<AndroidFontAnalyzer.FontName>();
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "HYpurewhite";
		fontName.subfamily = "Regular";
		array.put(1033, fontName);
		// for Korean
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "";
		fontName.subfamily = "Regular";
		array.put(1042, fontName);
		fontNameMap.put("HYPureWhite_Regular.ttf", array);
		
		array = new SparseArray<AndroidFontAnalyzer.FontName>();
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "HYSerif";
		fontName.subfamily = "Bold";
		array.put(1033, fontName);
		// for Korean
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "";
		fontName.subfamily = "Bold";
		array.put(1042, fontName);
		fontNameMap.put("HYSerif_Bold.ttf", array);
		
		array = new SparseArray<AndroidFontAnalyzer.FontName>();
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "HYSerif";
		fontName.subfamily = "Regular";
		array.put(1033, fontName);
		// for Korean
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "";
		fontName.subfamily = "Regular";
		array.put(1042, fontName);
		fontNameMap.put("HYSerif_Regular.ttf", array);
		
		array = new SparseArray<AndroidFontAnalyzer.FontName>();
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "HYtravelB";
		fontName.subfamily = "Regular";
		array.put(1033, fontName);
		// for Korean
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "";
		fontName.subfamily = "Regular";
		array.put(1042, fontName);
		fontNameMap.put("HYTravel_Bold.ttf", array);
		
		array = new SparseArray<AndroidFontAnalyzer.FontName>();
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "HYtravelMM";
		fontName.subfamily = "Regular";
		array.put(1033, fontName);
		// for Korean
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "";
		fontName.subfamily = "Regular";
		array.put(1042, fontName);
		fontNameMap.put("HYTravel_Regular.ttf", array);
		
		array = new SparseArray<AndroidFontAnalyzer.FontName>();
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "Impact";
		fontName.subfamily = "Regular";
		array.put(1033, fontName);
		fontNameMap.put("Impact.ttf", array);
		
		array = new SparseArray<AndroidFontAnalyzer.FontName>();
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "LGE_Dialfont";
		fontName.subfamily = "Regular";
		// Both keys carry identical names for this file, so the result does not depend on the
		// language ID.
		array.put(1033, fontName);
		// for Korean
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "LGE_Dialfont";
		fontName.subfamily = "Regular";
		array.put(1042, fontName);
		fontNameMap.put("", array);
		
		array = new SparseArray<AndroidFontAnalyzer.FontName>();
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "LGE_Dialfont";
		fontName.subfamily = "Regular";
		array.put(1033, fontName);
		// for Korean
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "LGE_Dialfont";
		fontName.subfamily = "Regular";
		array.put(1042, fontName);
		fontNameMap.put("LGE_Dialfontlight.ttf", array);
		
		array = new SparseArray<AndroidFontAnalyzer.FontName>();
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "SmartGothic";
		fontName.subfamily = "Bold";
		array.put(1033, fontName);
		// for Korean
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "";
		fontName.subfamily = "Bold";
		array.put(1042, fontName);
		fontNameMap.put("LGSmartGothic-Bold.ttf", array);
		
		array = new SparseArray<AndroidFontAnalyzer.FontName>();
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "SmartGothic";
		fontName.subfamily = "Medium";
		array.put(1033, fontName);
		// for Korean
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "";
		fontName.subfamily = "Medium";
		array.put(1042, fontName);
		fontNameMap.put("LGSmartGothic-Regular.ttf", array);
		
		array = new SparseArray<AndroidFontAnalyzer.FontName>();
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "SmartGothic";
		fontName.subfamily = "Bold";
		array.put(1033, fontName);
		// for Korean
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "";
		fontName.subfamily = "Bold";
		array.put(1042, fontName);
		fontNameMap.put("LGSmartGothicKR-Bold.ttf", array);
		
		array = new SparseArray<AndroidFontAnalyzer.FontName>();
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "SmartGothic";
		fontName.subfamily = "Medium";
		array.put(1033, fontName);
		// for Korean
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "";
		fontName.subfamily = "Medium";
		array.put(1042, fontName);
		fontNameMap.put("LGSmartGothicKR-Regular.ttf", array);
		
		array = new SparseArray<AndroidFontAnalyzer.FontName>();
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "SmartGothic";
		fontName.subfamily = "Bold";
		array.put(1033, fontName);
		// for Korean
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "";
		fontName.subfamily = "Bold";
		array.put(1042, fontName);
		fontNameMap.put("LGSmartGothic_LockScreen-Bold.ttf", array);
		
		array = new SparseArray<AndroidFontAnalyzer.FontName>();
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "";
		fontName.subfamily = "Regular";
		array.put(1033, fontName);
		fontNameMap.put("LG_Emoticon.ttf", array);
		
		array = new SparseArray<AndroidFontAnalyzer.FontName>();
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "LG_Gujarati";
		fontName.subfamily = "Regular";
		array.put(1033, fontName);
		fontNameMap.put("LG_Gujarati.ttf", array);
		
		array = new SparseArray<AndroidFontAnalyzer.FontName>();
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "";
		fontName.subfamily = "Regular";
		array.put(1033, fontName);
		// for Korean
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "";
		fontName.subfamily = "Regular";
		array.put(1042, fontName);
		fontNameMap.put("", array);
		
		array = new SparseArray<AndroidFontAnalyzer.FontName>();
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "LG_Kannada";
		fontName.subfamily = "Regular";
		array.put(1033, fontName);
		fontNameMap.put("", array);
		
		array = new SparseArray<AndroidFontAnalyzer.FontName>();
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "TharLon";
		// The subfamily is the literal text "null", not a null reference. It fails the
		// case-insensitive "Regular" test, so this file is never added, whichever key is selected.
		fontName.subfamily = "null";
		array.put(1033, fontName);
		// for Korean
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "TharLon";
		fontName.subfamily = "null";
		array.put(1042, fontName);
		fontNameMap.put("", array);
		
		array = new SparseArray<AndroidFontAnalyzer.FontName>();
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "";
		fontName.subfamily = "Regular";
		array.put(1033, fontName);
		fontNameMap.put("", array);
		
		array = new SparseArray<AndroidFontAnalyzer.FontName>();
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "LG_Punjabi";
		fontName.subfamily = "Regular";
		array.put(1033, fontName);
		fontNameMap.put("", array);
																				
		array = new SparseArray<AndroidFontAnalyzer.FontName>();
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "LG_Sinhalese";
		fontName.subfamily = "Regular";
		array.put(1033, fontName);
		fontNameMap.put("LG_Sinhalese.ttf", array);
		
		array = new SparseArray<AndroidFontAnalyzer.FontName>();
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "Lindsey Samsung";
		fontName.subfamily = "Regular";
		array.put(1033, fontName);
		fontNameMap.put("LindseyforSamsung-Regular.ttf", array);
		
		array = new SparseArray<AndroidFontAnalyzer.FontName>();
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "Lohit Bengali";
		fontName.subfamily = "Regular";
		array.put(1033, fontName);
		fontNameMap.put("Lohit-Bengali.ttf", array);
		
		array = new SparseArray<AndroidFontAnalyzer.FontName>();
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "Lohit Telugu";
		fontName.subfamily = "Regular";
		array.put(1033, fontName);
		fontNameMap.put("Lohit-Telugu.ttf", array);
		
		array = new SparseArray<AndroidFontAnalyzer.FontName>();
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "MotoyaLMaru W3 mono";
		fontName.subfamily = "W3 mono";
		// The 1033 subfamily is "W3 mono", so the fallback entry is excluded. Only when the
		// language ID is 1041 does the escaped family name with a Regular subfamily get selected
		// and added.
		array.put(1033, fontName);
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "\u30e2\u30c8\u30e4L\u30de\u30eb\u30d9\u30ea3\u7b49\u5e45";
		fontName.subfamily = "Regular";
		array.put(1041, fontName);
		fontNameMap.put("", array);
		
		array = new SparseArray<AndroidFontAnalyzer.FontName>();
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "NanumGothic";
		fontName.subfamily = "Regular";
		array.put(1033, fontName);
		// for Korean
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "";
		fontName.subfamily = "Regular";
		array.put(1042, fontName);
		fontNameMap.put("NanumGothic.ttf", array);
		
		array = new SparseArray<AndroidFontAnalyzer.FontName>();
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "";
		fontName.subfamily = "Medium";
		array.put(1033, fontName);
		fontNameMap.put("", array);
		
		array = new SparseArray<AndroidFontAnalyzer.FontName>();
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "Noto Sans Bengali";
		fontName.subfamily = "Bold";
		array.put(1033, fontName);
		fontNameMap.put("NotoSansBengali-Bold.ttf", array);
		
		array = new SparseArray<AndroidFontAnalyzer.FontName>();
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "Noto Sans Bengali";
		fontName.subfamily = "Regular";
		array.put(1033, fontName);
		fontNameMap.put("NotoSansBengali-Regular.ttf", array);
		
		array = new SparseArray<AndroidFontAnalyzer.FontName>();
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "Noto Sans Bengali UI";
		fontName.subfamily = "Bold";
		array.put(1033, fontName);
		fontNameMap.put("NotoSansBengaliUI-Bold.ttf", array);
		
		array = new SparseArray<AndroidFontAnalyzer.FontName>();
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "Noto Sans Bengali UI";
		fontName.subfamily = "Regular";
		array.put(1033, fontName);
		fontNameMap.put("NotoSansBengaliUI-Regular.ttf", array);
		
		array = new SparseArray<AndroidFontAnalyzer.FontName>();
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "Noto Sans Devanagari";
		fontName.subfamily = "Bold";
		array.put(1033, fontName);
		fontNameMap.put("NotoSansDevanagari-Bold.ttf", array);
		
		array = new SparseArray<AndroidFontAnalyzer.FontName>();
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "Noto Sans Devanagari";
		fontName.subfamily = "Regular";
		array.put(1033, fontName);
		fontNameMap.put("NotoSansDevanagari-Regular.ttf", array);
		
		array = new SparseArray<AndroidFontAnalyzer.FontName>();
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "Noto Sans Devanagari UI";
		fontName.subfamily = "Bold";
		array.put(1033, fontName);
		fontNameMap.put("NotoSansDevanagariUI-Bold.ttf", array);

		array = new SparseArray<AndroidFontAnalyzer.FontName>();
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "Noto Sans Devanagari UI";
		fontName.subfamily = "Regular";
		array.put(1033, fontName);
		fontNameMap.put("NotoSansDevanagariUI-Regular.ttf", array);
		
		array = new SparseArray<AndroidFontAnalyzer.FontName>();
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "Noto Sans Kannada";
		fontName.subfamily = "Bold";
		array.put(1033, fontName);
		fontNameMap.put("NotoSansKannada-Bold.ttf", array);
		
		array = new SparseArray<AndroidFontAnalyzer.FontName>();
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "Noto Sans Kannada";
		fontName.subfamily = "Regular";
		array.put(1033, fontName);
		fontNameMap.put("NotoSansKannada-Regular.ttf", array);
		
		array = new SparseArray<AndroidFontAnalyzer.FontName>();
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "Noto Sans Kannada UI";
		fontName.subfamily = "Bold";
		array.put(1033, fontName);
		fontNameMap.put("NotoSansKannadaUI-Bold.ttf", array);
		
		array = new SparseArray<AndroidFontAnalyzer.FontName>();
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "Noto Sans Kannada UI";
		fontName.subfamily = "Regular";
		array.put(1033, fontName);
		fontNameMap.put("NotoSansKannadaUI-Regular.ttf", array);
		
		array = new SparseArray<AndroidFontAnalyzer.FontName>();
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "Noto Sans Khmer";
		fontName.subfamily = "Bold";
		array.put(1033, fontName);
		fontNameMap.put("NotoSansKhmer-Bold.ttf", array);
		
		array = new SparseArray<AndroidFontAnalyzer.FontName>();
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "Noto Sans Khmer";
		fontName.subfamily = "Regular";
		array.put(1033, fontName);
		fontNameMap.put("NotoSansKhmer-Regular.ttf", array);
		
		array = new SparseArray<AndroidFontAnalyzer.FontName>();
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "Noto Sans UI Khmer";
		fontName.subfamily = "Bold";
		array.put(1033, fontName);
		fontNameMap.put("NotoSansKhmerUI-Bold.ttf", array);
		
		array = new SparseArray<AndroidFontAnalyzer.FontName>();
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "Noto Sans UI Khmer";
		fontName.subfamily = "Regular";
		array.put(1033, fontName);
		fontNameMap.put("NotoSansKhmerUI-Regular.ttf", array);
		
		array = new SparseArray<AndroidFontAnalyzer.FontName>();
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "Noto Sans Lao";
		fontName.subfamily = "Bold";
		array.put(1033, fontName);
		fontNameMap.put("NotoSansLao-Bold.ttf", array);
		
		array = new SparseArray<AndroidFontAnalyzer.FontName>();
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "Noto Sans Lao";
		fontName.subfamily = "Regular";
		array.put(1033, fontName);
		fontNameMap.put("NotoSansLao-Regular.ttf", array);
		
		array = new SparseArray<AndroidFontAnalyzer.FontName>();
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "Noto Sans Lao UI";
		fontName.subfamily = "Bold";
		array.put(1033, fontName);
		fontNameMap.put("NotoSansLaoUI-Bold.ttf", array);

		array = new SparseArray<AndroidFontAnalyzer.FontName>();
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "Noto Sans Lao UI";
		fontName.subfamily = "Regular";
		array.put(1033, fontName);
		fontNameMap.put("NotoSansLaoUI-Regular.ttf", array);
		
		array = new SparseArray<AndroidFontAnalyzer.FontName>();
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "Noto Sans Malayalam";
		fontName.subfamily = "Bold";
		array.put(1033, fontName);
		fontNameMap.put("NotoSansMalayalam-Bold.ttf", array);
		
		array = new SparseArray<AndroidFontAnalyzer.FontName>();
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "Noto Sans Malayalam";
		fontName.subfamily = "Regular";
		array.put(1033, fontName);	
		fontNameMap.put("NotoSansMalayalam-Regular.ttf", array);
		
		array = new SparseArray<AndroidFontAnalyzer.FontName>();
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "Noto Sans Malayalam UI";
		fontName.subfamily = "Bold";
		array.put(1033, fontName);
		fontNameMap.put("NotoSansMalayalamUI-Bold.ttf", array);
		
		array = new SparseArray<AndroidFontAnalyzer.FontName>();
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "Noto Sans Malayalam UI";
		fontName.subfamily = "Regular";
		array.put(1033, fontName);
		fontNameMap.put("NotoSansMalayalamUI-Regular.ttf", array);
		
		array = new SparseArray<AndroidFontAnalyzer.FontName>();
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "Noto Sans Symbols";
		// Like the other "null" subfamilies, this literal string fails the Regular check, so this
		// symbols file is listed but never added.
		fontName.subfamily = "null";
		array.put(1033, fontName);
		fontNameMap.put("NotoSansSymbols-Regular.ttf", array);
		
		array = new SparseArray<AndroidFontAnalyzer.FontName>();
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "Noto Sans Tamil";
		fontName.subfamily = "Bold";
		array.put(1033, fontName);
		fontNameMap.put("NotoSansTamil-Bold.ttf", array);
		
		array = new SparseArray<AndroidFontAnalyzer.FontName>();
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "Noto Sans Tamil";
		fontName.subfamily = "Regular";
		array.put(1033, fontName);
		fontNameMap.put("NotoSansTamil-Regular.ttf", array);
		
		array = new SparseArray<AndroidFontAnalyzer.FontName>();
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "Noto Sans Tamil UI";
		fontName.subfamily = "Bold";
		array.put(1033, fontName);
		fontNameMap.put("NotoSansTamilUI-Bold.ttf", array);
		
		array = new SparseArray<AndroidFontAnalyzer.FontName>();
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "Noto Sans Tamil UI";
		fontName.subfamily = "Regular";
		array.put(1033, fontName);
		fontNameMap.put("NotoSansTamilUI-Regular.ttf", array);
		
		array = new SparseArray<AndroidFontAnalyzer.FontName>();
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "Noto Sans Telugu";
		fontName.subfamily = "Bold";
		array.put(1033, fontName);
		fontNameMap.put("NotoSansTelugu-Bold.ttf", array);
		
		array = new SparseArray<AndroidFontAnalyzer.FontName>();
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "Noto Sans Telugu";
		fontName.subfamily = "Regular";
		array.put(1033, fontName);
		fontNameMap.put("NotoSansTelugu-Regular.ttf", array);
		
		array = new SparseArray<AndroidFontAnalyzer.FontName>();
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "Noto Sans Telugu UI";
		fontName.subfamily = "Bold";
		array.put(1033, fontName);
		fontNameMap.put("NotoSansTeluguUI-Bold.ttf", array);
		
		array = new SparseArray<AndroidFontAnalyzer.FontName>();
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "Noto Sans Telugu UI";
		fontName.subfamily = "Regular";
		array.put(1033, fontName);
		fontNameMap.put("NotoSansTeluguUI-Regular.ttf", array);
		
		array = new SparseArray<AndroidFontAnalyzer.FontName>();
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "Noto Sans Thai";
		fontName.subfamily = "Bold";
		array.put(1033, fontName);
		fontNameMap.put("NotoSansThai-Bold.ttf", array);
		
		array = new SparseArray<AndroidFontAnalyzer.FontName>();
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "Noto Sans Thai";
		fontName.subfamily = "Regular";
		array.put(1033, fontName);
		fontNameMap.put("NotoSansThai-Regular.ttf", array);
		
		array = new SparseArray<AndroidFontAnalyzer.FontName>();
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "Noto Sans Thai UI";
		fontName.subfamily = "Bold";
		array.put(1033, fontName);
		fontNameMap.put("NotoSansThaiUI-Bold.ttf", array);
		
		array = new SparseArray<AndroidFontAnalyzer.FontName>();
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "Noto Sans Thai UI";
		fontName.subfamily = "Regular";
		array.put(1033, fontName);
		fontNameMap.put("NotoSansThaiUI-Regular.ttf", array);
		
		array = new SparseArray<AndroidFontAnalyzer.FontName>();
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "Padauk Book";
		fontName.subfamily = "Regular";
		array.put(1033, fontName);
		// for Burmese
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "";
		fontName.subfamily = "Regular";
		array.put(1109, fontName);
		fontNameMap.put("Padauk-book.ttf", array);
		
		array = new SparseArray<AndroidFontAnalyzer.FontName>();
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "Padauk Book";
		// The 1033 entry is Bold, so this file is not added through the fallback key.
		fontName.subfamily = "Bold";
		array.put(1033, fontName);
		// for Burmese
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "";
		fontName.subfamily = "";
		array.put(1109, fontName);
		fontNameMap.put("Padauk-bookbold.ttf", array);
		
		array = new SparseArray<AndroidFontAnalyzer.FontName>();
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "Roboto-BigClock";
		fontName.subfamily = "Bold";
		array.put(1033, fontName);
		fontNameMap.put("Roboto-BigClock.ttf", array);
		
		array = new SparseArray<AndroidFontAnalyzer.FontName>();
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "Roboto";
		fontName.subfamily = "Bold";
		array.put(1033, fontName);
		fontNameMap.put("Roboto-Bold.ttf", array);
		
		array = new SparseArray<AndroidFontAnalyzer.FontName>();
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "Roboto";
		fontName.subfamily = "Bold Italic";
		array.put(1033, fontName);
		fontNameMap.put("Roboto-BoldItalic.ttf", array);
		
		array = new SparseArray<AndroidFontAnalyzer.FontName>();
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "Roboto";
		fontName.subfamily = "Italic";
		array.put(1033, fontName);
		fontNameMap.put("Roboto-Italic.ttf", array);
		
		array = new SparseArray<AndroidFontAnalyzer.FontName>();
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "Roboto";
		fontName.subfamily = "Light";
		array.put(1033, fontName);
		fontNameMap.put("Roboto-Light.ttf", array);
		
		array = new SparseArray<AndroidFontAnalyzer.FontName>();
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "Roboto";
		fontName.subfamily = "Light Italic";
		array.put(1033, fontName);
		fontNameMap.put("Roboto-LightItalic.ttf", array);
		
		array = new SparseArray<AndroidFontAnalyzer.FontName>();
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "Roboto";
		fontName.subfamily = "Regular";
		array.put(1033, fontName);
		fontNameMap.put("Roboto-Regular.ttf", array);
		
		array = new SparseArray<AndroidFontAnalyzer.FontName>();
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "Roboto";
		fontName.subfamily = "Thin";
		array.put(1033, fontName);
		fontNameMap.put("Roboto-Thin.ttf", array);
		
		array = new SparseArray<AndroidFontAnalyzer.FontName>();
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "Roboto";
		fontName.subfamily = "Thin Italic";
		array.put(1033, fontName);
		fontNameMap.put("Roboto-ThinItalic.ttf", array);	
		
		array = new SparseArray<AndroidFontAnalyzer.FontName>();
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "Roboto Condensed";
		fontName.subfamily = "Bold";
		array.put(1033, fontName);
		fontNameMap.put("RobotoCondensed-Bold.ttf", array);
		
		array = new SparseArray<AndroidFontAnalyzer.FontName>();
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "Roboto Condensed";
		fontName.subfamily = "Bold Italic";
		array.put(1033, fontName);
		fontNameMap.put("RobotoCondensed-BoldItalic.ttf", array);
		
		array = new SparseArray<AndroidFontAnalyzer.FontName>();
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "Roboto Condensed";
		fontName.subfamily = "Italic";
		array.put(1033, fontName);
		fontNameMap.put("RobotoCondensed-Italic.ttf", array);
		
		array = new SparseArray<AndroidFontAnalyzer.FontName>();
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "Roboto Condensed";
		fontName.subfamily = "Regular";
		array.put(1033, fontName);
		fontNameMap.put("RobotoCondensed-Regular.ttf", array);
		
		array = new SparseArray<AndroidFontAnalyzer.FontName>();
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "Rosemary";
		fontName.subfamily = "Regular";
		array.put(1033, fontName);
		fontNameMap.put("Rosemary.ttf", array);
		
		array = new SparseArray<AndroidFontAnalyzer.FontName>();
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "SamsungBengali";
		fontName.subfamily = "Regular";
		array.put(1033, fontName);
		fontNameMap.put("SamsungBengali.ttf", array);
		
		array = new SparseArray<AndroidFontAnalyzer.FontName>();
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "SamsungDevanagari";
		fontName.subfamily = "Regular";
		array.put(1033, fontName);
		fontNameMap.put("SamsungDevanagari.ttf", array);
		
		array = new SparseArray<AndroidFontAnalyzer.FontName>();
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "";
		fontName.subfamily = "Regular";
		array.put(1033, fontName);
		fontNameMap.put("", array);
		
		array = new SparseArray<AndroidFontAnalyzer.FontName>();
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "SamsungGujarathi";
		fontName.subfamily = "Regular";
		array.put(1033, fontName);
		fontNameMap.put("SamsungGujarathi.ttf", array);
		
		array = new SparseArray<AndroidFontAnalyzer.FontName>();
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "SamsungKannada";
		fontName.subfamily = "Regular";
		array.put(1033, fontName);
		fontNameMap.put("SamsungKannada.ttf", array);
		
		// This file name was already put just above with identical data. The second put replaces
		// the first, and the lookup result is the same.
		array = new SparseArray<AndroidFontAnalyzer.FontName>();
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "SamsungKannada";
		fontName.subfamily = "Regular";
		array.put(1033, fontName);
		fontNameMap.put("SamsungKannada.ttf", array);
		
		array = new SparseArray<AndroidFontAnalyzer.FontName>();
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "SamsungKorean";
		fontName.subfamily = "Regular";
		array.put(1033, fontName);
		// for Korean
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "SamsungKorean";
		fontName.subfamily = "Regular";
		array.put(1042, fontName);
		fontNameMap.put("SamsungKorean.ttf", array);
				
		array = new SparseArray<AndroidFontAnalyzer.FontName>();
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "SamsungKorean";
		fontName.subfamily = "Bold";
		array.put(1033, fontName);
		// for Korean
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "SamsungKorean";
		fontName.subfamily = "Bold";
		array.put(1042, fontName);
		fontNameMap.put("SamsungKorean-Bold.ttf", array);
		
		array = new SparseArray<AndroidFontAnalyzer.FontName>();
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "SamsungMalayalam";
		fontName.subfamily = "Regular";
		array.put(1033, fontName);
		fontNameMap.put("SamsungMalayalam.ttf", array);
		
		array = new SparseArray<AndroidFontAnalyzer.FontName>();
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "SamsungNeoNum_3T_2";
		fontName.subfamily = "Regular";
		array.put(1033, fontName);
		fontNameMap.put("", array);
		
		array = new SparseArray<AndroidFontAnalyzer.FontName>();
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "";
		fontName.subfamily = "Regular";
		array.put(1033, fontName);
		fontNameMap.put("", array);
		
		array = new SparseArray<AndroidFontAnalyzer.FontName>();
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "SamsungPunjabi";
		fontName.subfamily = "Regular";
		array.put(1033, fontName);
		fontNameMap.put("SamsungPunjabi.ttf", array);
		
		array = new SparseArray<AndroidFontAnalyzer.FontName>();
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "Samsung Sans";
		fontName.subfamily = "Bold";
		array.put(1033, fontName);
		fontNameMap.put("SamsungSans-Bold.ttf", array);
		
		array = new SparseArray<AndroidFontAnalyzer.FontName>();
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "Samsung Sans";
		fontName.subfamily = "Light";
		array.put(1033, fontName);
		fontNameMap.put("SamsungSans-Light.ttf", array);
		
		array = new SparseArray<AndroidFontAnalyzer.FontName>();
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "Samsung Sans";
		fontName.subfamily = "Medium";
		array.put(1033, fontName);
		fontNameMap.put("SamsungSans-Medium.ttf", array);
		
		array = new SparseArray<AndroidFontAnalyzer.FontName>();
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "SamsungSansFallback";
		fontName.subfamily = "Regular";
		array.put(1033, fontName);
		fontNameMap.put("SamsungSansFallback.ttf", array);
		
		array = new SparseArray<AndroidFontAnalyzer.FontName>();
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "SamsungSansNum3L";
		fontName.subfamily = "Light";
		array.put(1033, fontName);
		fontNameMap.put("SamsungSans-Num3L.ttf", array);
		
		array = new SparseArray<AndroidFontAnalyzer.FontName>();
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "SamsungSansNum-3Lv";
		fontName.subfamily = "Light";
		array.put(1033, fontName);
		fontNameMap.put("", array);
		
		array = new SparseArray<AndroidFontAnalyzer.FontName>();
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "SamsungSansNum-3R";
		fontName.subfamily = "Regular";
		array.put(1033, fontName);
		fontNameMap.put("SamsungSans-Num3R.ttf", array);
		
		array = new SparseArray<AndroidFontAnalyzer.FontName>();
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "SamsungSansNum-3T";
		fontName.subfamily = "Thin";
		array.put(1033, fontName);
		fontNameMap.put("SamsungSans-Num3T.ttf", array);
		
		array = new SparseArray<AndroidFontAnalyzer.FontName>();
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "SamsungSansNum-4L";
		fontName.subfamily = "Light";
		array.put(1033, fontName);
		fontNameMap.put("SamsungSans-Num4L.ttf", array);
		
		array = new SparseArray<AndroidFontAnalyzer.FontName>();
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "SamsungSansNum-4Lv";
		fontName.subfamily = "Light";
		array.put(1033, fontName);
		fontNameMap.put("", array);
		
		array = new SparseArray<AndroidFontAnalyzer.FontName>();
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "SamsungSansNum-4T";
		fontName.subfamily = "Thin";
		array.put(1033, fontName);
		fontNameMap.put("SamsungSans-Num4T.ttf", array);
		
		array = new SparseArray<AndroidFontAnalyzer.FontName>();
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "SamsungSansNum-4Tv";
		fontName.subfamily = "Thin";
		array.put(1033, fontName);
		fontNameMap.put("", array);
		
		array = new SparseArray<AndroidFontAnalyzer.FontName>();
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "Samsung Sans Num35";
		fontName.subfamily = "Regular";
		array.put(1033, fontName);
		fontNameMap.put("SamsungSans-Num35.ttf", array);

		array = new SparseArray<AndroidFontAnalyzer.FontName>();
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "Samsung Sans Num45";
		fontName.subfamily = "Regular";
		array.put(1033, fontName);
		fontNameMap.put("SamsungSans-Num45.ttf", array);
				
		array = new SparseArray<AndroidFontAnalyzer.FontName>();
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "Samsung Sans";
		fontName.subfamily = "Regular";
		array.put(1033, fontName);
		fontNameMap.put("SamsungSans-Regular.ttf", array);
		
		// This repeats the previous put for the same file name with the same names, so only one
		// entry remains and the outcome does not change.
		array = new SparseArray<AndroidFontAnalyzer.FontName>();
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "Samsung Sans";
		fontName.subfamily = "Regular";
		array.put(1033, fontName);
		fontNameMap.put("SamsungSans-Regular.ttf", array);
		
		array = new SparseArray<AndroidFontAnalyzer.FontName>();
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "Samsung Sans";
		fontName.subfamily = "Thin";
		array.put(1033, fontName);
		fontNameMap.put("SamsungSans-Thin.ttf", array);
		
		array = new SparseArray<AndroidFontAnalyzer.FontName>();
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "SamsungSinhala";
		fontName.subfamily = "Regular";
		array.put(1033, fontName);
		fontNameMap.put("SamsungSinhala.ttf", array);
		
		array = new SparseArray<AndroidFontAnalyzer.FontName>();
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "SamsungTamil";
		fontName.subfamily = "Regular";
		array.put(1033, fontName);
		fontNameMap.put("SamsungTamil.ttf", array);
		
		array = new SparseArray<AndroidFontAnalyzer.FontName>();
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "SamsungTelugu";
		fontName.subfamily = "Regular";
		array.put(1033, fontName);
		fontNameMap.put("SamsungTelugu.ttf", array);
		
		array = new SparseArray<AndroidFontAnalyzer.FontName>();
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "SamsungThai(test)";
		fontName.subfamily = "Regular";
		array.put(1033, fontName);
		fontNameMap.put("SamsungThai.ttf", array);
		
		array = new SparseArray<AndroidFontAnalyzer.FontName>();
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "SECRobotoLight";
		fontName.subfamily = "Bold";
		array.put(1033, fontName);
		fontNameMap.put("SECRobotoLight-Bold.ttf", array);
		
		array = new SparseArray<AndroidFontAnalyzer.FontName>();
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "SECRobotoLight";
		fontName.subfamily = "Regular";
		array.put(1033, fontName);
		fontNameMap.put("SECRobotoLight-Regular.ttf", array);
		
		array = new SparseArray<AndroidFontAnalyzer.FontName>();
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "Times New Roman";
		fontName.subfamily = "Regular";
		array.put(1033, fontName);
		// This maps a short file name to "Times New Roman", one of the names from
		// getDefaultFontNames, so a regular system or asset file with this name is stored under
		// that family.
		fontNameMap.put("Times.ttf", array);
		
		array = new SparseArray<AndroidFontAnalyzer.FontName>();
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "Trebuchet MS";
		fontName.subfamily = "Regular";
		array.put(1033, fontName);
		fontNameMap.put("TrebuchetMS.ttf", array);
		
		array = new SparseArray<AndroidFontAnalyzer.FontName>();
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "Ttahoma";
		fontName.subfamily = "Regular";
		array.put(1033, fontName);
		// The family text is used exactly as written, so a file with this name is listed under
		// "Ttahoma", not under any other spelling.
		fontNameMap.put("Ttahoma.ttf", array);
		
		array = new SparseArray<AndroidFontAnalyzer.FontName>();
		fontName = new AndroidFontAnalyzer.FontName();
		fontName.family = "Verdana";
		fontName.subfamily = "Regular";
		array.put(1033, fontName);
		fontNameMap.put("Verdana.ttf", array);
	}
}
