/*
 * Shows the properties of one file as a preference screen, filled from the intent's file Uri, a
 * bundle of custom properties, or plain intent extras. onCreate resolves the Uri and checks
 * whether the file is a DRM file. If it is not, onCreate opens a RoBinary just long enough to ask
 * SessionUtils for the document's session state and sets propertyMode from it. It then builds the
 * list view and starts a background loader thread. Results go into shared fields (summaryValues,
 * customProperties, extendedProperties, the custom flags), which PreferenceUpdateRunnable copies
 * into preferences. ListRefreshRunnable and LoadingDialogRunnable manage the list adapter and the
 * loading dialog.
 */
package com.tf.thinkdroid.common.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceActivity;
import android.text.format.Formatter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.tf.common.ClassLoaderHolder;
import com.tf.io.TfIoFile;
import com.tf.thinkdroid.common.R;
import com.tf.thinkdroid.common.app.AndroidDocumentSession;
import com.tf.thinkdroid.common.dex.DexSupport;
import com.tf.common.drm.DrmManager;
import com.tf.thinkdroid.common.util.DisplayUtils;
import com.tf.thinkdroid.common.util.FileTypes;
import com.tf.thinkdroid.common.util.RtlUtils;
import com.tf.thinkdroid.common.util.SessionUtils;
import com.tf.thinkdroid.common.util.StoragePaths2;
import com.tf.thinkdroid.common.util.UriUtils;
import com.tf.thinkdroid.common.widget.LoadingDialog;
import com.seltatec.io.BinarySource;
import com.seltatec.io.EntryNames;
import com.seltatec.io.FileRoBinary;
import com.seltatec.io.RoBinary;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * A class represent file properties dialog. Shows the file properites such like as
 * file name, file size, last modified.
 */
public class FilePropertiesActivity extends PreferenceActivity {

    private static String tag;

    /**
     * The possible values of propertyMode, chosen once in onCreate from the DRM check and the
     * session state.
     */
    public static final int PROPERTY_MODE_OFFICE_NOTLOADED = 0;
    public static final int PROPERTY_MODE_OFFICE_LOADED = 1;
    public static final int PROPERTY_MODE_OFFICE_ORIGIN = 2;
    public static final int PROPERTY_MODE_DRM = 3;

    /**
     * True when UriUtils classifies fileUri as an attachment; loadFileProperties then reads the
     * copied binary's source file, and getFileLocation reports the attachment label instead of a
     * folder.
     */
    boolean isAttachment = false;
    // Uri for show properties from open a file
    Uri fileUri;
    private DirectorySizeThread sizeThread;

    /**
     * Integer keys 0 to 5 are read by PreferenceUpdateRunnable as title, location, size, last
     * modified, author and last modified by; key 6 holds the file type name. A missing key leaves
     * that preference's summary unchanged, while an empty string clears it.
     */
    HashMap<Integer, String> summaryValues = new HashMap<Integer, String>();

    /**
     * Cache copy made by copyToTempBinary for non-file Uris; deleteTempFile removes it at the end
     * of loadFileProperties.
     */
    File tempFile;

    int propertyMode;

    public static final String IS_THE_FILE_FROM_BROADCASTING_EXTRA = "isBoardFile";
    public static final String CUSTOM_PROPERTIES_KEY = "custom_properties";

    boolean boardFile;
    /**
     * Created in onCreate with empty basic and extended lists and set to null in onDestroy; the
     * runnables test it for null, so work posted after destruction does nothing.
     */
    HashMap<String, ArrayList<PropertyItem>> propertyGroups;
    public static final String GROUP_KEY_BASIC = "basic";
    public static final String GROUP_KEY_EXTENDED = "extended";

    TabHost tabHost;
    ListView listView;
    ProgressDialog progressDialog;
    Handler handler = new Handler();
    FilePropertiesActivity hostActivity;
    /**
     * PreferenceUpdateRunnable replaces the whole screen with customProperties when customLoaded
     * is set, and only appends them when customReady is set instead.
     */
    boolean customLoaded = false;
    boolean customReady = false;
    ArrayList<PropertyItem> customProperties;
    ArrayList<PropertyItem> extendedProperties;

    /**
     * Opened in onCreate for the session lookup and disposed there, but the reference is kept;
     * loadFileProperties still casts it to FileRoBinary to reach its source file for attachments.
     */
    RoBinary binary = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The dex class loader is installed and published as the shared ClassLoaderHolder instance
        // before the file is opened or the loader thread starts.
        DexSupport.installDefaultDex(this);
        ClassLoader classLoader = DexSupport.getDexClassLoader(this);

        final ClassLoaderHolder classLoaderHolder = new ClassLoaderHolder(classLoader);
        ClassLoaderHolder.setInstance(classLoaderHolder);

        Uri intentUri = null;
		// A "fileUri" extra takes precedence over the intent data, so getData and getScheme below
		// both see it; the intent must carry extras, because getExtras() is dereferenced directly.
		if ((intentUri = (Uri) getIntent().getExtras().get("fileUri")) != null) {
			getIntent().setData(intentUri);
		}
        fileUri = getIntent().getData();
        boardFile = getIntent().getBooleanExtra(IS_THE_FILE_FROM_BROADCASTING_EXTRA, false);
        isAttachment = UriUtils.isAttachmentUri(fileUri);

        String filename = getIntent().getStringExtra("filename");
        if (filename != null) {
        	setTitle(getString(R.string.fileproperties) + " - " + filename);
        }

        addPreferencesFromResource(R.xml.pref_file_properties);

        
        propertyGroups = new HashMap<String, ArrayList<PropertyItem>>();
        
        propertyGroups.put(GROUP_KEY_BASIC, new ArrayList<PropertyItem>());
        propertyGroups.put(GROUP_KEY_EXTENDED, new ArrayList<PropertyItem>());

        // check drm file
        boolean drmFile = false;
        // Only file-scheme Uris are checked for DRM; a DRM file skips opening the binary and the
        // session lookup, and it keeps PROPERTY_MODE_DRM.
        if ("file".equals(getIntent().getScheme())) {
            String filePath = fileUri.getPath();
            DrmManager drmManager = DrmManager.getInstance();
            if (drmManager != null && drmManager.isDrmFile(filePath)) {
                propertyMode = PROPERTY_MODE_DRM;
                drmFile = true;
            }
        }
        if (!drmFile) {
            //@formatter:off
	        if (fileUri == null) {
				binary = null;
			} else {
	            String uriScheme = fileUri.getScheme();
	            // a file uri (or one without a scheme) is opened through its path; others are copied first
	            if (uriScheme == null || uriScheme.equals(ContentResolver.SCHEME_FILE)) {
	                String fileUriPath = fileUri.getPath();
	                binary = RoBinary.fromFile(new File(fileUriPath));
	            } else {
	                binary = copyToTempBinary(fileUri);
	            }
			}
            //@formatter:on

            try {
                int state = PROPERTY_MODE_OFFICE_ORIGIN;
                if (fileUri != null && FileTypes.isOfficeFile(StoragePaths2.getFileName(fileUri.toString()))) {
                	String sessionPath = fileUri.toString() + File.separator + "tempSession";
                	int sessionState = SessionUtils.getSessionState(binary, sessionPath, this);
                	// Session state 2 means the document is loaded, 1 means it is known but not
                	// loaded, and any other value keeps the original-file mode.
                	switch (sessionState) {
                		case 2:
                			state = PROPERTY_MODE_OFFICE_LOADED;
                			break;
                		case 1:
                			state = PROPERTY_MODE_OFFICE_NOTLOADED;
                			break;
                		default:
                			state = PROPERTY_MODE_OFFICE_ORIGIN;
                			break;
                    }
                }
                propertyMode = state;
            } catch (Exception e) {
                propertyMode = PROPERTY_MODE_OFFICE_ORIGIN;
				e.printStackTrace();
            } 
            // The binary is released as soon as the session state is known; later property loading
            // works from File objects.
            if(binary != null){
                binary.dispose();
            }
        }
        
        // The adapter holds the basic group list itself, so items added to that list later appear
        // after refreshAdapter is called.
        ArrayList<PropertyItem> properties = propertyGroups.get(GROUP_KEY_BASIC);
        
        ListView view = new ListView(this);
        // A transparent cache colour hint keeps the list from painting a solid colour behind rows
        // while it scrolls.
        view.setCacheColorHint(Color.argb(0, 0, 0, 0));
        PropertyAdapter adapter = new PropertyAdapter(this, properties, R.layout.fileprop_item);
        view.setAdapter(adapter);
        listView = view;

        // Started only after propertyGroups and listView exist, because the loader's results are
        // written into this activity's shared fields.
        LoadPropertiesThread thread = new LoadPropertiesThread(this);
        thread.start();
        
        //For releases newer than HC
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && getActionBar() != null) {
        	getActionBar().setDisplayHomeAsUpEnabled(true);
        	getActionBar().setDisplayShowTitleEnabled(true);
        }
        
		// Assigned after the thread starts; LoadingDialogRunnable skips showing the dialog while
		// this is still null.
		hostActivity = this;
		
		getListView().setSelector(R.drawable.actionbar_item_bg);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
    }

    /**
     * Copies the content behind a non-file Uri into a cache file named "fileprop", a generated
     * part, "_" and the Uri's file name, then opens it as a RoBinary. It returns null when the
     * resolver gives no stream or the copy throws an IOException. Both streams are closed in the
     * finally block on every path.
     */
    private RoBinary copyToTempBinary(Uri uri) {
        File file = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            in = getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            file = File.createTempFile("fileprop", "_" + StoragePaths2.getFileName(uri.toString()), getCacheDir());
            // Recorded before the copy starts, so a partly written file is still found and removed
            // by deleteTempFile.
            tempFile = file;
            out = new FileOutputStream(file);
            EntryNames.copy(in, out);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            EntryNames.closeQuietly(in);
            EntryNames.closeQuietly(out);
        }
        return RoBinary.fromFile(file);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private static final class ViewHolder {

        TextView keyView;
        TextView valueView;

    }

    /**
     * Binds PropertyItem rows to the layout layoutId. A row's label comes from the string resource
     * when labelResId is not -1, and from the plain label otherwise.
     */
    private final class PropertyAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        private ArrayList<PropertyItem> items;
        private int layoutId;
        private Context context;

        public PropertyAdapter(Context context, ArrayList<PropertyItem> items, int layoutId) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.items = items;
            this.layoutId = layoutId;
            this.context = context;
        }

        public final int getCount() {
            return items.size();
        }

        public final Object getItem(int position) {
            return items.get(position);
        }

        public final long getItemId(int position) {
            return position;
        }

        /**
         * Two row types: 1 for the location row and 0 for all others, as decided by
         * getItemViewType.
         */
        public final int getViewTypeCount() {
            return 2;
        }

        public final int getItemViewType(int position) {

            PropertyItem item = items.get(position);
            String location = FilePropertiesActivity.this.getString(R.string.fileprop_location);
            String key = (item.labelResId != -1) ? FilePropertiesActivity.this.getString(item.labelResId) : item.label;
            // A row counts as the location row when its label equals the location string or is
            // contained in it; a label of "Location" against "Location" gives type 1.
            if (location != null && (location.contains(key) || location.equals(key))) {
                return 1;
            }

            return 0;
        }

        public final View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;

            // A row is inflated only once, and its holder is stored as the view's tag; recycled
            // rows reuse the holder and need no findViewById calls.
            if (convertView == null) {
                convertView = inflater.inflate(layoutId, null);
                holder = new ViewHolder();
                convertView.setTag(holder);
                holder.keyView = (TextView) convertView.findViewById(R.id.fileprop_key);
                holder.valueView = (TextView) convertView.findViewById(R.id.fileprop_value);
                if(RtlUtils.isRtl(context)){
                	holder.keyView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                	holder.valueView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                }
                
                final ViewHolder clickedHolder = holder;
                // Tapping a row toggles the selected state of its value text.
                convertView.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        
                        if (clickedHolder.valueView.isSelected()) {
                            clickedHolder.valueView.setSelected(false);
                        } else {
                            clickedHolder.valueView.setSelected(true);
                        }
                        
                    }
                });

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final PropertyItem item = (PropertyItem) getItem(position);
            holder.keyView.setText((item.labelResId != -1) ? FilePropertiesActivity.this.getString(item.labelResId)
                    : item.label);

            // A null value shows as empty text, so a recycled row never keeps an earlier value.
            holder.valueView.setText(item.value != null ? item.value.toString() : "");
            holder.valueView.setTextColor(holder.valueView.getTextColors().getDefaultColor());

            return convertView;

        }

    }

    /**
     * Does nothing when the list or its adapter is null; otherwise the adapter must be a
     * BaseAdapter for the cast to succeed.
     */
    static void refreshAdapter(ListView listView) {

        if (listView == null) {
            return;
        }
        if (listView.getAdapter() == null) {
            return;
        }

        ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing these makes runnables that are still posted find null and skip their work.
        progressDialog = null;
        propertyGroups = null;
        // The directory size thread is interrupted only when the activity is really finishing, not
        // when it is recreated.
        if (isFinishing()) {
            if (sizeThread != null) {
                if (sizeThread.isAlive()) {
                    sizeThread.interrupt();
                }
            }
        }
    }

    /**
     * Takes the first source present: a file Uri, then a custom-properties bundle, then loose
     * extras (filename, filesize, lastmodified, authors).
     */
    final void loadProperties() {
        if (fileUri != null) {
            loadFileProperties();
        } else if (getIntent().getExtras().getBundle(CUSTOM_PROPERTIES_KEY) != null) {
            Bundle bundle = getIntent().getExtras().getBundle(CUSTOM_PROPERTIES_KEY);

            customProperties = new ArrayList<PropertyItem>();
            // Values under "ARRAY_LIST" are flat label/value pairs: ["Author","A","Pages","3"]
            // gives two items. The list needs an even length, since get(i + 1) is read for every
            // even index.
            ArrayList<String> temp = bundle.getStringArrayList("ARRAY_LIST");
            if (temp != null) {
                for (int i = 0; i < temp.size(); i += 2) {
                    customProperties.add(new PropertyItem(temp.get(i), temp.get(i + 1)));
                }
            } else {
                // With no pair list, every bundle key becomes a label with its string value; a
                // non-string value reads back as null.
                for (String key : bundle.keySet()) {
                    if (key != null) {
                        Object value = bundle.getString(key);
                        customProperties.add(new PropertyItem(key, (String) value));
                    }
                }
            }

            customLoaded = true;
            return;
        } else {
            String filename = getIntent().getExtras().getString("filename");
            // Title and last-modified-by are cleared. Location is cleared only for files not from
            // broadcasting. Missing extras become empty strings, so their summaries are blanked.
            summaryValues.put(0, "");
            if (filename != null) {
                filename = StoragePaths2.getFileName(filename);
            }
            summaryValues.put(6, getFileTypeName(filename));
            if (!boardFile) {
                summaryValues.put(1, "");
            }
            String filesize = getIntent().getExtras().getString("filesize");
            if (filesize == null) {
                filesize = "";
            }
            summaryValues.put(2, filesize);

            String lastmodified = getIntent().getExtras().getString("lastmodified");
            if (lastmodified == null) {
                lastmodified = "";
            }
            summaryValues.put(3, lastmodified);

            String author = getIntent().getExtras().getString("authors");
            if (author == null) {
                author = "";
            }
            summaryValues.put(4, author);

            summaryValues.put(5, "");

        }
    }

    /**
     * Needs a non-null fileUri. The DRM file is opened inside a document session that is started
     * before the call and ended after it; name, date and size then come from the plain File.
     */
    public final void initDrmProperties() {
        DrmManager drmManager = DrmManager.getInstance();
        String filePath = fileUri.getPath();
        
        AndroidDocumentSession docSession = new AndroidDocumentSession(this, fileUri.toString());
        docSession.start();
        drmManager.openDrmFile(filePath);
        System.out.println("FilePropertiesActivity.initDRMFileProperties() -- createDRMFile(" + filePath + ")");
        docSession.end();

        File file = new File(filePath);
        summaryValues.put(0, file.getName());
        Date date = new Date(file.lastModified());
        String lastModified = DisplayUtils.formatDateTime(this, date);
        summaryValues.put(3, lastModified);
        summaryValues.put(2, Formatter.formatFileSize(this, file.length()));
    }

    void loadFileProperties() {
        File file = null;
        String filePath;
        // For an attachment, the local copy's source file stands in for the Uri path, which has no
        // direct file behind it.
        if (isAttachment && binary != null) {
            tempFile = ((FileRoBinary)binary).srcFile;
            file = tempFile;
        } else {
            filePath = fileUri.getPath();
            file = new File(filePath);
        }

        summaryValues.put(0, "");
        String fileName = StoragePaths2.getFileName(file);
        summaryValues.put(6, getFileTypeName(fileName));
        if (!boardFile) {
            String parent = getFileLocation(file);
            summaryValues.put(1, parent);
        }
        String contentLength = "";
        // A directory's size shows a calculating message first, while DirectorySizeThread works it
        // out in the background; onDestroy interrupts that thread.
        if (file.isDirectory()) {
            PropertyItem directorySizePropertyItem = new PropertyItem(R.string.fileprop_filesize, getString(R.string.msg_calculating));
            contentLength = getString(R.string.msg_calculating);
            summaryValues.put(2, contentLength);
            sizeThread = new DirectorySizeThread(FilePropertiesActivity.this, file, directorySizePropertyItem);
            sizeThread.start();
        } else {
            contentLength = Formatter.formatFileSize(this, file.length());
            summaryValues.put(2, contentLength);
        }
        Date date = new Date(file.lastModified());
        String lastModified = DisplayUtils.formatDateTime(this, date);
        summaryValues.put(3, lastModified);
        summaryValues.put(4, "");
        summaryValues.put(5, "");

        // The temp copy is deleted only after its size and date have been read.
        deleteTempFile();
    }

    /**
     * Wraps the activity's binary as a TfIoFile and returns null when that throws an IOException.
     */
    TfIoFile createIoFile(BinarySource fd) {
        TfIoFile file;
        try {
            file = TfIoFile.fromBinary(binary);
        } catch (IOException ioe) {
            ioe.printStackTrace();
            return null;
        }
        if (file != null) {
            return file;
        }

        return null;
    }

    void deleteTempFile() {
        if (tempFile != null) {
            if (tempFile.exists()) {
                tempFile.delete();
            }
        }
    }

    /**
     * Creates the loading progress dialog.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            // Id 1 is the id that LoadingDialogRunnable passes to showDialog.
            case 1:
                progressDialog = new LoadingDialog(this);
                progressDialog.setMessage(getString(R.string.msg_loading_asis));
                return progressDialog;
            default:
                return null;
        }
    }

    /**
     * Gets the file type string of file extension.
     */
    String getFileTypeName(String name) {
        // Returns the app's write, calc or show label chosen by extension for office files, and an
        // empty string for any other file.
        String filename = name;
        String fileType = "";
        boolean isOfficeFile = FileTypes.isOfficeFile(filename);

        if (isOfficeFile) {
            Resources resources = getResources();

            if (FileTypes.isWriteExtension(filename)) {
                fileType = resources.getString(R.string.tfwrite);
            } else if (FileTypes.isCalcExtension(filename)) {
                fileType = resources.getString(R.string.tfcalc);
            } else if (FileTypes.isShowExtension(filename)) {
                fileType = resources.getString(R.string.tfshow);
            }
        }
        
        return fileType;
    }

    /**
     * Gets the folder location where the file is.
     * "/sdcard" instead of "file:///sdcard" (may have different depending on device)
     */
    String getFileLocation(File file) {

        // Attachments get a fixed label. Other files get their parent folder path, or the
        // "local_contenturi_realpath" extra when the intent carries it; a file with no parent
        // gives an empty string.
        String parent = "";

        if (isAttachment) {
            return getString(R.string.fileprop_value_attachment);

        } else {
            String filePath;
            File fileParent = (file != null) ? file.getParentFile() : null;
            if (fileParent != null) {
                filePath = fileParent.getPath();

                // a file from local contents.
                String contentRealPath = getIntent().getStringExtra("local_contenturi_realpath");
                parent = (contentRealPath != null) ? contentRealPath : filePath;
            }
        }

        return parent;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	// The action bar's up button simply closes the screen.
    	if(item.getItemId() == android.R.id.home) {
    		finish();
    		return true;
    	}
    	return super.onOptionsItemSelected(item);
    }
}
