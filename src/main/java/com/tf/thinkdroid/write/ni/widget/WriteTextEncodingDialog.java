/*
 * Chooses a text encoding for a binary text source, either on its own or through a dialog. show
 * loads localized charset display names from a resource bundle and runs a charset detector over
 * the start of the source. When useSameEncoding is set and detection is certain, it calls the
 * callback's open directly. Otherwise it builds a dialog whose spinner lists the platform charsets
 * that have a display name, sorted by name with the detected or locale default charset first, and
 * previews the first 200 bytes decoded with the chosen charset. The buttons report the chosen
 * charset either once or as always, and Back reports cancel.
 */
package com.tf.thinkdroid.write.ni.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.tf.base.TFLog;
import com.tf.common.i18n.CharsetDetector;
import com.tf.common.i18n.CharsetMatch;
import com.tf.common.util.ConfigHolder;
import com.tf.thinkdroid.write.ni.R;
import com.seltatec.io.RoBinary;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class WriteTextEncodingDialog {
    
    private static final String TAG = WriteTextEncodingDialog.class.getSimpleName();
    private static final boolean DEBUG = false;

    private WriteTextEncodingDialog(){
    }
    
    /**
     * Pairs a charset name with its localized label; toString gives the label so the ArrayAdapter
     * shows it, and compareTo orders by label for the sort in show.
     */
    private static class LanguageEncoding implements Comparable<LanguageEncoding> {
        public String encoding = null;
        public String displayText = null;
        
        public String toString() {
            return displayText;
        }

        public int compareTo(LanguageEncoding encoding) {
            return displayText.compareTo(encoding.displayText);
        }
    }
    
    /**
     * open receives the charset name and whether the choice should be remembered (true from the
     * "always" button); cancel is called when Back is pressed in the dialog.
     */
    public interface Callback {
        void open(String encodingString, boolean isAlways);
        void cancel();
    }
    
    /**
     * Same as the four-argument form with useSameEncoding set to true, so a certain detection
     * skips the dialog.
     */
    public static void show(Context context, RoBinary ro, Callback encodingCallback) {
        show(context, ro, true, encodingCallback);
    }
    
    public static void show(
            Context context, final RoBinary ro, boolean useSameEncoding, final Callback encodingCallback) {
        
        // Keys are lowercased before storing, so the lookup with a lowercased charset name below
        // is case-insensitive; if the bundle fails to load, the map stays empty and no charset
        // gets a label.
        final Map<String, String> encodingKeysToNames = new HashMap<String, String>();
        try {
            ConfigHolder config = ConfigHolder.getBundle("com.tf.common.i18n.resources.Charset",
            		Locale.getDefault(), WriteTextEncodingDialog.class.getClassLoader());
            Enumeration<?> keys = config.getKeys();
            while (keys.hasMoreElements()) {
                String key = (String)keys.nextElement();
                String value = config.getString(key);
                key = key.toLowerCase();
                encodingKeysToNames.put(key, value);
            }
        } catch (Exception e) {
            TFLog.warn(TFLog.Category.COMMON, "", e);
        }
        
        CharsetDetector charsetDetector = new CharsetDetector();
        int size = ro.getSize();
        // Sources over 500 bytes give only their first 500 bytes to the detector; a source of 500
        // bytes or fewer is read whole from its stream, which is closed in the finally block
        // whether or not reading fails.
        if (500 < size) {
            charsetDetector.setBytes(ro.getBytes(0, 500));
        } else {
        	final InputStream is = ro.getInputStream();
            try {
                // read stream to bytes for detect text encoding.
                charsetDetector.setInputStream(is);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                	is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // detect may return null, so both later uses check for null before reading confidence.
        final CharsetMatch detectedCharset = charsetDetector.detect();
        
        // A confidence of exactly 100 with a charset the platform supports opens the document at
        // once and returns, so no dialog is built.
        if (useSameEncoding && detectedCharset != null) {
            if (detectedCharset.confidence == 100
                && Charset.isSupported(detectedCharset.charset.getName())) {
                encodingCallback.open(detectedCharset.charset.getName(), false);
                return;
            }
        }
        
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        Collection<Charset> charsets = Charset.availableCharsets().values();
        final ArrayList<LanguageEncoding> encodingList = new ArrayList<LanguageEncoding>();
        String defaultEncoding = null;
        
        // Uses the same test as the shortcut above to decide whether the detected charset is
        // preselected; otherwise the preselection falls back to the device locale's encoding.
        if (detectedCharset != null 
                && detectedCharset.confidence == 100
                && Charset.isSupported(detectedCharset.charset.getName())) {
            defaultEncoding = detectedCharset.charset.getName();
        } else {
            defaultEncoding = getDefaultEncodingByLocale(context.getResources().getConfiguration().locale);
        }
        LanguageEncoding pinnedEncoding = null;
        for(Charset charset : charsets) {
            // Charsets with no label in the bundle get no entry and never appear in the spinner.
            String encodingName = encodingKeysToNames.get(charset.name().toLowerCase());
            LanguageEncoding enc = null;
            if (encodingName != null) {
                enc = new LanguageEncoding();
                enc.encoding = charset.name();
                enc.displayText = encodingName;
            }
            if (enc != null) {
                // An entry whose name appears inside the default encoding name is kept out of the
                // sorted list; for example, with a default of "EUC-KR" the EUC-KR charset is held
                // aside here.
                if (defaultEncoding.toLowerCase().contains(charset.name().toLowerCase())) {
                    pinnedEncoding = enc;
                } else {
                    encodingList.add(enc);
                }
            }
        }
        
        Collections.sort(encodingList);
        
        // Inserting after sorting keeps the preselected encoding at position 0, the spinner's
        // first item.
        if (pinnedEncoding != null) {
            encodingList.add(0, pinnedEncoding);
        }
        
        LinearLayout rootLayout = new LinearLayout(context);
        rootLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,   ViewGroup.LayoutParams.MATCH_PARENT));
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        
        builder.setView(rootLayout);
        
        final Spinner spinner = new Spinner(context);
        spinner.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ArrayAdapter<LanguageEncoding> arrayAdapter = new ArrayAdapter<LanguageEncoding>(
        		context, android.R.layout.simple_spinner_item, encodingList);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(arrayAdapter);
        rootLayout.addView(spinner);
        
        ScrollView scrollView = new ScrollView(context);
        scrollView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 
        		context.getResources().getDimensionPixelSize(R.dimen.textencodingdialog_scroll_height)));
        final TextView preview = new TextView(context);
        preview.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // 16dp converted to pixels for the current screen density.
        final int padding = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16F, context.getResources().getDisplayMetrics());
        preview.setPadding(padding, padding, padding, padding);
        preview.setLineSpacing(6F, 1F);
        
        scrollView.addView(preview);
        rootLayout.addView(scrollView);
        
        TextView bodySeperator = new TextView(context);
        bodySeperator.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2));
        bodySeperator.setPadding(5, 5, 5, 5);
        bodySeperator.setBackgroundColor(0x77888888);
        rootLayout.addView(bodySeperator);
        
        
        // The preview decodes at most the first 200 bytes, or the whole source when it is shorter.
        final byte[] rawBytes = ro.getBytes(0, Math.min(200, ro.getSize()));
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                try{
                	String text = new String(rawBytes, encodingList.get(position).encoding);
                	// CRLF is replaced before lone CR so that each Windows line break becomes one
                	// newline; in the reverse order "a\r\nb" would become "a\n\nb".
                	text = text.replaceAll("\r\n", "\n");
                	text = text.replaceAll("\r", "\n");
                	int dcnt = -1;
                	
                	for(int i = text.length(); i >= 0; i--) {
                		if(!Character.isLetterOrDigit(i)) {
                			break;
                		}
                		dcnt++;
                	}
                	if(dcnt != -1) {
                		text = text.substring(0, text.length() - dcnt);
                	} else if (100 <= text.length()) {
                		text = text.substring(0, text.length() - 1);
                	}
                	preview.setText(text);
                } catch (UnsupportedEncodingException e) {
                	e.printStackTrace();
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        
        // The "always" button passes true so the caller can keep the choice; the spinner position
        // indexes encodingList, which is the adapter's backing list.
        builder.setNeutralButton(R.string.encoding_always, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            	encodingCallback.open(encodingList.get(spinner.getSelectedItemPosition()).encoding, true);
            }
        });
        
        builder.setPositiveButton(R.string.encoding_once, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            	encodingCallback.open(encodingList.get(spinner.getSelectedItemPosition()).encoding, false);
            }
        });
        
        // Back reports cancel and returns true, which consumes the key so the dialog's own Back
        // handling does not run.
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

				if (KeyEvent.KEYCODE_BACK == keyCode) {
					encodingCallback.cancel();
					return true;
				}

				return false;
			}
        });

        builder.setTitle(context.getString(R.string.text_encoding));

        AlertDialog alert = builder.create();
        // Touches outside the dialog do not cancel it, so it is closed through a button or Back.
        alert.setCanceledOnTouchOutside(false);
        alert.show();
    
    }
    
    
    /**
     * Only Chinese, Korean, Japanese and English locales are mapped; any other language keeps the
     * platform default charset name, and the match is by language only, so any Korean-language
     * locale gives "EUC-KR".
     */
    public static String getDefaultEncodingByLocale(Locale locale) {
        String encoding = Charset.defaultCharset().name();

        String locale_language = locale.getLanguage();
        if (locale_language.equals(Locale.CHINA.getLanguage())) {
            encoding = "GBK";
        } else if (locale_language.equals(Locale.KOREA.getLanguage())) {
            encoding = "EUC-KR";
        } else if (locale_language.equals(Locale.JAPAN.getLanguage())) {
            encoding = "EUC-JP";
        } else if (locale_language.equals(Locale.US.getLanguage())) {
            encoding = "UTF-8";
        }
        
        return encoding;
    }

}
