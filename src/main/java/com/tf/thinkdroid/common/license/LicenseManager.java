package com.tf.thinkdroid.common.license;

import android.content.Context;
import android.os.Handler;
import android.provider.Settings;

import com.android.vending.licensing.AESObfuscator;
import com.android.vending.licensing.LicenseChecker;
import com.android.vending.licensing.LicenseCheckerCallback;
import com.android.vending.licensing.ServerManagedPolicy;

/**
 * Queries the Android Market Licensing Service and reports whether the user
 * is entitled to use the app.
 */
public final class LicenseManager implements LicenseService {
	
	static final class KeyHolder {
	    // placeholder salt for the obfuscator
	    static final byte[] salt = new byte[] {
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0
	    };
	}

    private Context context = null;
    private LicenseChecker licenseChecker = null;
    private ServerManagedPolicy policy = null;
    
    public LicenseManager( Context applicationContext ) {
    	this.context = applicationContext;
    	final String deviceId = Settings.Secure.getString(this.context.getContentResolver(), Settings.Secure.ANDROID_ID);
        this.policy = new ServerManagedPolicy(this.context, new AESObfuscator(
                KeyHolder.salt, this.context.getPackageName(), deviceId));
        this.licenseChecker = new LicenseChecker(this.context, policy,
                "YOUR_BASE64_PUBLIC_KEY");
    }
    
	@Override
	public void release() {
	    this.licenseChecker.onDestroy();
	}
	
    /**
     * Starts a license check; the result is reported to the given listener.
     */
	@Override
    public void checkLicense(LicenseResultListener listener) {
        try {
            LicenseCheckerCallback callback = new CheckerCallback(listener);
            this.licenseChecker.checkAccess(callback);
        } catch(ClassCastException e) {
        	e.printStackTrace();
        }
    }
    
    private final class CheckerCallback implements LicenseCheckerCallback {
    	LicenseResultListener resultListener;
    	
    	public CheckerCallback(LicenseResultListener listener) {
    		this.resultListener = listener;
    	}
        public void allow() {
        	// new Handler() binds to the looper of the thread running this callback and throws if
        	// that thread has none. The listener call is queued on that looper rather than made
        	// inline.
        	new Handler().post(new Runnable() {
				
				@Override
				public void run() {
					resultListener.onResult(true);
				}
			});
        }
        
        public void dontAllow() {
        	new Handler().post(new Runnable() {
				
				@Override
				public void run() {
					resultListener.onResult(false);
				}
			});
        }
        
        public void applicationError(ApplicationErrorCode errorCode) {
        	int code;
        	// Translates the library's error enum into numeric codes for the listener; for
        	// example, NON_MATCHING_UID becomes 1282, which LicenseCheckActivity formats into its
        	// error message. An unlisted value throws here, and the listener is never told.
        	switch(errorCode) {
        	case INVALID_PACKAGE_NAME: code = 1280; break;
        	case CHECK_IN_PROGRESS: code = 1284; break;
        	case INVALID_PUBLIC_KEY: code = 1285; break;
        	case MISSING_PERMISSION: code = 1286; break;
        	case NON_MATCHING_UID: code = 1282; break;
        	case NOT_MARKET_MANAGED: code = 1283; break;
        	default: throw new IllegalArgumentException("Unknown error code : " + errorCode);
        	}
        	
        	final int fErrorCode = code;
        	new Handler().post(new Runnable() {
				
				@Override
				public void run() {
					resultListener.onError(fErrorCode);
				}
			});
        }
    }
}
