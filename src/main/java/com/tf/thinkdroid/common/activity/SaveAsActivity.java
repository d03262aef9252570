/*
 * Runs a save-as dialog that collects a file name, a target directory and, optionally, a format
 * chosen from radio items sent in the launching intent, and returns the combined path as the
 * activity result. onCreate reads the intent extras (title, format list or fixed extension,
 * initial name and directory), wires the views and takes a snapshot of the names already in the
 * target directory. onClick either opens a directory chooser, whose answer onActivityResult shows
 * and uses to refresh the snapshot, or runs a case-insensitive overwrite check before
 * finishWithResult, or cancels. Each text change checks the name and enables or disables OK.
 */
package com.tf.thinkdroid.common.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.SystemClock;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.tf.thinkdroid.bridge.wrapper.BridgeHelper;
import com.tf.thinkdroid.common.app.LordedorActivity;
import com.tf.thinkdroid.common.util.InputMethodUtil;
import com.tf.thinkdroid.common.util.RtlUtils;
import com.tf.thinkdroid.common.util.StoragePaths2;
import com.tf.thinkdroid.common.widget.RadioItem;
import com.tf.thinkdroid.manager.R;
import com.tf.thinkdroid.manager.util.FileNameFilter;
import com.tf.thinkdroid.manager.util.ManagerUtils;
import com.tf.thinkdroid.manager.util.MaxLengthFilter;

import java.io.File;

public class SaveAsActivity extends LordedorActivity implements TextWatcher, android.view.View.OnClickListener {
	/**
	 * Starting directory, from the "init_dir" extra or BridgeHelper's default, trimmed. After
	 * setup the dirButton text holds the current directory, and getDirectory reads it from there.
	 */
	protected String initDir;
	private String initName;
    
	private TextView extensionLabel;
	private RadioGroup radioGroup;
	private EditText fileNameEditText;
	protected Button dirButton;
	
	/**
	 * Guards addRadioItems so the buttons are added to the group only once.
	 */
	private boolean radioItemsAdded = false;
	private RadioItem[] radioItems;
	
	protected boolean selectFormatEnabled;
	
	/**
	 * Uptime of the previous click, which onClick uses to drop clicks that come within 500 ms.
	 */
	private long lastClickTime;
	
	/**
	 * Comes from the intent, is updated by the checked-change listener and is returned as
	 * "selected_radio_item_id".
	 */
	protected int selectedRadioItemId;
	/**
	 * In format mode this holds the radio item's extension, which is appended with no dot added.
	 * Otherwise it holds the "extension" extra, which gets a "." prepended.
	 */
	protected String extension;
	
	/**
	 * Never null, because listExistingFiles returns an empty array when the directory can't be
	 * listed. It is rebuilt after each directory change.
	 */
	protected String[] existingFileNames;
	/**
	 * Set by the OK check and reset right after the dialog is shown, so the next OK press checks
	 * again from scratch.
	 */
	protected boolean existingFileFound = false;
	/**
	 * Set only when the user confirms the overwrite, and reported as "overwrited_file".
	 */
	protected boolean overwriteConfirmed = false;
    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.save_as);
        
        Intent intent = this.getIntent();
        
        // A title resource id takes precedence over a string title; -1 means the caller supplied
        // none.
        int titleResId = intent.getIntExtra("titleResId", -1);
        if(titleResId != -1) {
        	setTitle(titleResId);
        } else {
	        String title = intent.getStringExtra("title");
	        if(title != null) {
	            setTitle(title);
	        }
        }
        fileNameEditText = (EditText) findViewById(R.id.file_name_enter_text);
        fileNameEditText.setHint(R.string.new_file_hint);
        fileNameEditText.addTextChangedListener(this);
        // Filters run in array order: MaxLengthFilter first, then FileNameFilter.
        InputFilter[] filterArray = new InputFilter[2]; 
        filterArray[0] = new MaxLengthFilter(this.getApplication()); 
        filterArray[1] = new FileNameFilter(this.getApplication());
        fileNameEditText.setFilters(filterArray);
        fileNameEditText.setPrivateImeOptions("com.pantech.skyime.noEmoji");
        
        // When the bridge flag is set, these calls replace the private IME options set just above.
        if (BridgeHelper.useFileNameInputType()) {
        	fileNameEditText.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        	fileNameEditText.setPrivateImeOptions("inputType=filename");
        }
    	
        this.extensionLabel = (TextView) findViewById(R.id.manager_file_extension);
        dirButton = (Button)findViewById(R.id.btn_save_to);
        dirButton.setOnClickListener(this);
        Button ok = (Button) findViewById(R.id.btn_save_as_ok);
        ok.setOnClickListener(this);
        ok.setBackgroundResource(R.drawable.actionbar_item_bg);
        Button cancel = (Button) findViewById(R.id.btn_save_as_cancel);
        cancel.setOnClickListener(this);
        cancel.setBackgroundResource(R.drawable.actionbar_item_bg);
        
        this.selectFormatEnabled = intent.getBooleanExtra("is_select_format", false);
        if(selectFormatEnabled) {
        	findViewById(R.id.file_type).setVisibility(View.VISIBLE);
        	this.selectedRadioItemId = intent.getIntExtra("selected_radio_item_id", 0);
        	Bundle radioItemListBundle = intent.getBundleExtra("radio_item_list");
        	// In format mode the bundle and its array must both be present; a missing array raises
        	// an explicit NullPointerException.
        	Parcelable[] parcelables = radioItemListBundle.getParcelableArray("radio_item_list_bundle");
            if(parcelables == null) {
            	throw new NullPointerException(
            			"INTENT_EXTRA_SAVEAS_RADIO_ITEM_LIST should not be null");
            }
            
            this.radioItems = new RadioItem[parcelables.length];
            for (int i = 0; i < parcelables.length; i++) {
                radioItems[i] = (RadioItem) parcelables[i];
            }
            // radioGroup is still unassigned here, so the lookup ends in getSelectedExtension's
            // catch and yields null. The listener registered below sets extension once a button is
            // checked.
            this.extension = getSelectedExtension();
        } else {
        	findViewById(R.id.file_type).setVisibility(View.GONE);
        	this.extension = intent.getStringExtra("extension");
        }
        
        this.initName = intent.getStringExtra("init_name");
        if(initName != null) {
        	initName = initName.trim();
        }
        this.initDir = intent.getStringExtra("init_dir");
        if(this.initDir == null) {
        	this.initDir = BridgeHelper.getDefaultDirectory();
        }
        this.initDir = this.initDir.trim();
        
        radioGroup = (RadioGroup) findViewById(R.id.manager_extensions_radio_group);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            
            @Override
            public final void onCheckedChanged(RadioGroup group, int checkedId) {
            	// Keeps extension, the label and selectedRadioItemId in step; the label shows the
            	// extension exactly as the item returns it.
            	extension = getSelectedExtension();
            	extensionLabel.setText(extension);
                selectedRadioItemId = checkedId;
            }
        });
        
        // In format mode the label gets set by the listener when addRadioItems checks a button.
        // Otherwise a dot is prefixed, or the label is blank when there is no extension.
        if(selectFormatEnabled) {
        	addRadioItems(selectedRadioItemId, radioItems);
        } else {
        	extensionLabel.setText(extension != null ? "." + extension : "");
        }
        
        String initFileName = null;
        if(initName != null) {
        	// Strips only the last extension, and only when the dot isn't the first character:
        	// "report.v2.docx" becomes "report.v2", while ".profile" stays as it is.
        	int indexOfExtension = initName.lastIndexOf('.');
        	if(indexOfExtension > 0) {
        		initFileName = initName.substring(0, indexOfExtension);
        	} else {
        		initFileName = initName;
        	}
        }
        fileNameEditText.setText(initFileName==null ? "" : initFileName);
        // Puts the cursor at the end. onResume later selects the whole name.
        fileNameEditText.setSelection(fileNameEditText.length());
        
        this.dirButton.setText(initDir);
        // The snapshot must come after the button text is set, because listExistingFiles reads the
        // directory from the button.
        this.existingFileNames = listExistingFiles();
        
        // Keeps the dialog-styled activity open when the user touches outside it.
        super.setFinishOnTouchOutside(false);
        
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
    }
    
    @Override
	protected void onStart() {
		super.onStart();
		
		// Focus and the soft keyboard are posted to the view with a 500 ms delay instead of being
		// requested directly here.
		fileNameEditText.postDelayed(new Runnable() {
			@Override
			public void run() {
				fileNameEditText.requestFocus();
				InputMethodUtil.showSoftInput((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE), fileNameEditText, 0, null);
			}
		}, 500);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Selecting the whole name lets typing replace it; onPause clears the selection again.
		this.fileNameEditText.setSelection(0, this.fileNameEditText.length());
		if (radioItems != null) {
			for (RadioItem radioItem : radioItems) {
				// Reapplies the radio labels on each resume. Any exception, for example from a
				// button that isn't found, is printed and the loop moves on to the next item.
				RadioButton radioButton = (RadioButton) this.findViewById(radioItem.getId());
				try {
					radioButton.setText(radioItem.getText());
					if(RtlUtils.isRtl(this)) {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
							radioButton.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		this.fileNameEditText.setSelection(0,0);
	}

	/**
	 * Lists the directory shown on the button. It returns an empty array when the path isn't a
	 * directory or listFiles returns null, so callers can loop without null checks.
	 */
	private String[] listExistingFiles() {
		String[] existingFileNames = null;
		
		File currentDir = new File(this.getDirectory());
		if(currentDir.isDirectory()) {
			File[] existingFileArr = currentDir.listFiles();
		
			if(existingFileArr != null) {
				existingFileNames = new String[existingFileArr.length];
				for(int i=0; i<existingFileArr.length; i++) {
					existingFileNames[i] = existingFileArr[i].getName();
				}
			}
		}
		
		if(existingFileNames == null) {
			existingFileNames = new String[0];
		}
		
		return existingFileNames;
	}
	
    /**
     * Adds one button per item and then checks the requested id, which fires the checked-change
     * listener. Later calls do nothing.
     */
    private void addRadioItems(int checkedId, RadioItem[] radioItems) {
		if (!this.radioItemsAdded) {
			for (RadioItem radioItem : radioItems) {
				RadioButton radioButton = createRadioButton(radioItem);
				this.radioGroup.addView(radioButton);
			}
			this.radioGroup.check(checkedId);
			this.radioItems = radioItems;
			this.radioItemsAdded = true;
		}
	}
	
	/**
	 * The id is taken from the item so that getSelectedExtension and onResume can find the button.
	 * The height comes from ManagerUtils.getIconSize(this, 33).
	 */
	private RadioButton createRadioButton(RadioItem radioItem) {
		RadioButton radioButton = new RadioButton(this);
		radioButton.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ManagerUtils.getIconSize(this,33)));
		radioButton.setId(radioItem.getId());
		try {
			radioButton.setText(radioItem.getText());
			radioButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return radioButton;
	}

	@Override
    public void onClick(View v) {
        
        // Debounce that covers all three buttons. lastClickTime is updated even for ignored
        // clicks, so steady rapid tapping stays ignored. Example: clicks at 1000 and 1400 ms mean
        // the second is dropped; a click at 1950 ms has a diff of 550 and is handled.
        long currentTime = SystemClock.uptimeMillis();    
        final long diff = currentTime - lastClickTime;
        lastClickTime = currentTime;
        if(diff <= 500) {
            return;
        }
        
        if(v.getId() == dirButton.getId()) {
        	// The directory currently shown is passed as "init_dir". Request code 0 is the one
        	// matched in onActivityResult.
        	String currentSaveDir = getDirectory();
        	
        	Intent intent = getIntent();
            Intent dirIntent = new Intent("com.tf.intent.action.CHOOSE_DIRECTORY");
            dirIntent.setPackage(getPackageName());
            dirIntent.setAction("com.tf.intent.action.CHOOSE_DIRECTORY");
            dirIntent.putExtra("title", intent.getStringExtra("title"));
            dirIntent.putExtra("init_dir", currentSaveDir);
            
        	// Uses an office_type of 4 when the caller supplied none.
        	int officeType = intent.getIntExtra("office_type", 4);
            dirIntent.putExtra("office_type", officeType);
            dirIntent.putExtra("dir_tag", intent.getStringExtra("dir_tag"));
            
            startActivityForResult(dirIntent, 0);
            
        } else if(v.getId() == R.id.btn_save_as_ok) {
        	
        	// In format mode no dot is inserted. Otherwise the name becomes name + "." +
        	// extension, so "notes" with "txt" gives "notes.txt".
        	final String fullFileName;
        	if(selectFormatEnabled) {
        		fullFileName = getFileName() + getSelectedExtension();
        	} else {
        		fullFileName = getFileName() + "."+extension;
        	}
        	
        	// The match is case-insensitive against the snapshot, so "Notes.TXT" matches an
        	// existing "notes.txt".
        	for(int i=0; i<existingFileNames.length; i++) {
        		if(existingFileNames[i].equalsIgnoreCase(fullFileName)) {
        			existingFileFound = true;
        			break;
        		}
        	}
        	
        	if(!existingFileFound) {
        		finishWithResult();
        		return;
        	} else {
        		// Yes marks the overwrite and finishes. No only closes the dialog and leaves the
        		// activity open for edits.
        		AlertDialog.Builder builder = new AlertDialog.Builder(SaveAsActivity.this);
        		builder.setTitle(R.string.save_as);
        		builder.setMessage(R.string.saveas_msg_existing_file);
        		builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
        			@Override
        			public void onClick(DialogInterface dialog, int which) {
        				overwriteConfirmed = true;
        				finishWithResult();
        			}
        		});
        		builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
        			@Override
        			public void onClick(DialogInterface dialog, int which) {
        			}
        		});
        		builder.show();
        		// show() doesn't block, so the flag is cleared right away and the next OK press
        		// checks again.
        		existingFileFound = false;
        	}
        } else if(v.getId() == R.id.btn_save_as_cancel){
        	finish();
        }
        
    }

    protected final void finishWithResult() {
    	final Intent intent = new Intent();
		// Copies every incoming extra back to the caller. The puts that follow overwrite any
		// incoming values under the same keys.
		intent.putExtras(getIntent());
		if(selectFormatEnabled) {
			// "selected_dir" holds the full file path, for example "/sdcard/Docs" + "/" + "notes"
			// + ".txt".
			intent.putExtra("selected_dir", 
					getDirectory() + File.separator + 
					getFileName() + getSelectedExtension());
		} else {
			intent.putExtra("selected_dir", 
					getDirectory() + File.separator + 
					getFileName() + "." + extension);
			
		}
		intent.putExtra("selected_radio_item_id", 
				selectedRadioItemId);
		intent.putExtra("overwrited_file", 
				overwriteConfirmed);
		setResult(Activity.RESULT_OK, intent);
		SaveAsActivity.this.finish();
    }
    
    /**
     * The button text is where the chosen directory is stored.
     */
    private String getDirectory() {
        return this.dirButton.getText().toString().trim();
    }
    
    private String getFileName() {
        return this.fileNameEditText.getText().toString().trim();
    }

    /**
     * Returns the extension of the item whose id matches the checked button. It returns null when
     * nothing is checked (-1), when no id matches, or when an exception is caught, such as
     * radioGroup or radioItems being null.
     */
    public final String getSelectedExtension() {
    	try {
	        int selectedId = this.radioGroup.getCheckedRadioButtonId();
	        for (RadioItem radioItem : radioItems) {
	            if (radioItem.getId() == selectedId) {
	            	return radioItem.getExtension();
	            }
	        }
        } catch (Exception e) {
			e.printStackTrace();
		}
        return null;
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Only request 0 is handled. A cancelled chooser leaves the directory as it was. On
    	// RESULT_OK, data is expected to carry "selected_dir".
    	switch(requestCode) {
		case 0:
			if(resultCode == RESULT_OK) {
				String selectedDir = data.getStringExtra("selected_dir");
				selectedDir = selectedDir.trim();
				this.dirButton.setText(selectedDir);
				// Refreshes the snapshot so the overwrite check runs against the new directory.
				this.existingFileNames = listExistingFiles();
			}
			break;
		}
    }
    @Override
    public void afterTextChanged(Editable s) {
    	
    }
    
    /**
     * A single Toast is created and then reused, so repeated invalid input shows that same toast
     * again instead of creating new ones.
     */
    private Toast toast;
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
    		int after) {
    }
    
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    	String fileName = s.toString();
    	boolean isValid;
    	// Blank or whitespace-only names disable OK without showing the toast.
    	if(TextUtils.isEmpty(fileName.trim()) || TextUtils.isEmpty(fileName)) {
    		isValid = false;
    	} else {
    		isValid = true;
    		// Checks the untrimmed text plus "." + extension when an extension is set, so "a" with
    		// "txt" is checked as "a.txt". A dot is added here even in format mode.
    		if(!StoragePaths2.isValidFileName(fileName + ((this.extension == null || this.extension.length() <= 0) ? "" : "."+this.extension))) {
    			isValid = false;
    			if(toast != null) {
    				toast.show();
    			} else {
    				toast = Toast.makeText(SaveAsActivity.this, R.string.msg_invalid_filename, Toast.LENGTH_SHORT);
    				toast.show();
    			}
    		}
    	}
		// OK's enabled state always follows the latest check.
		findViewById(R.id.btn_save_as_ok).setEnabled(isValid);
    }
}
