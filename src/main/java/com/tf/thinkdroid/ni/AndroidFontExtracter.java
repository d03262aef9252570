/*
 * Copies the bundled asset tfont.zip into a caller-given directory and hands other resource
 * extraction to ResourceExtractor. A single shared instance is kept in a static field that only
 * setInstance fills, so getInstance returns null until setInstance has been called. I/O errors are
 * printed and swallowed, so callers get no signal that a copy failed.
 */
package com.tf.thinkdroid.ni;

import android.content.Context;

import com.tf.thinkdroid.common.util.ResourceExtractor;
import com.seltatec.io.EntryNames;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AndroidFontExtracter {
    private Context context;
    /**
     * Shared instance, assigned only through setInstance; it is not created on demand.
     */
    public static AndroidFontExtracter instance;

    public static AndroidFontExtracter getInstance() {
        return instance;
    }

    public static void setInstance(AndroidFontExtracter extracter) {
        instance = extracter;
    }

    public AndroidFontExtracter(Context context) {
        this.context = context;
    }

    public void copyFontInfo(String path)
    {
        InputStream fontListInputStream = null;
        FileOutputStream fontListOutputStream = null;

        try
        {
            fontListInputStream = context.getAssets().open("tfont.zip");

            if(fontListInputStream == null)
            {
                return;
            }

            // The target is path plus "/tfont.zip", so path is a directory given without a
            // trailing separator; an existing file of that name is overwritten.
            fontListOutputStream = new FileOutputStream(path + "/tfont.zip");

            EntryNames.copy(fontListInputStream, fontListOutputStream);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        finally
        {
            // Each stream is closed in its own try, so a failure closing the input still lets the
            // output be closed.
            if (fontListInputStream != null)
            {
                try
                {
                    fontListInputStream.close();
                } catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
            if (fontListOutputStream != null)
            {
                try
                {
                    fontListOutputStream.close();
                } catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    // The folder argument is not used.
    void extract(String root)
    {
        ResourceExtractor.extract(context);
    }

    /**
     * Does exactly what the one-argument overload does.
     */
    void extract()
    {
        ResourceExtractor.extract(context);
    }


    /**
     * Declared native, so a library providing it must be loaded before the call, or the JVM throws
     * UnsatisfiedLinkError.
     */
    public static native void extracterFont(String root);
}
