/*
 * Keeps a two-line encoding.txt in a BinarySource's cache directory: line one holds an encoding
 * name and line two a "true" or "false" flag. writeEncodingFile stores an encoding with the flag
 * false, initEncodingFile rewrites the file keeping line one but setting the flag to true, and
 * isInitEncodingFile reads that flag back. Read and write errors are printed and not thrown, so
 * callers see missing data instead of exceptions.
 */
package com.tf.thinkdroid.write.ni.util;

import com.seltatec.io.BinarySource;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;

public class WriteMaintainEncodingUtils {
    
    public static final String ENCODING_FILE_PATH = "/encoding.txt";
    
    private static final String TAG = "WriteMaintainEncodingUtils";
    private static final boolean DEBUG = false;
    
    public static void writeEncodingFile(BinarySource bs, String encoding){
        
        File entryPoint = getEncodingFile(bs);
        // For an encoding of "UTF-8" the file holds "UTF-8" and then "false" on the next line.
        String writeData = encoding + "\n" + "false";
        OutputStream os = null;
        
        if(!entryPoint.exists()){
            try {
                entryPoint.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        
        try {
            // FileOutputStream truncates any existing content, so an earlier "true" flag is
            // replaced by "false"; the bytes use the platform default charset.
            os = new FileOutputStream(entryPoint);
            os.write(writeData.getBytes());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if(os != null){
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }
    
    /**
     * Always returns a two-element array; entries stay null when the file is missing, reading
     * fails, or the file has fewer than two lines.
     */
    public static String[] readEncodingFile(BinarySource bs){
        String[] result = new String[2];
        String line_0, line_1;
        
        File entryPoint = getEncodingFile(bs);
        BufferedReader reader = null;
        
        if(entryPoint.exists()){
            try {
                reader = new BufferedReader(new FileReader(entryPoint));
                line_0 = reader.readLine();
                line_1 = reader.readLine();
                
                result[0] = line_0;
                result[1] = line_1;
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if(reader != null){
                        reader.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        
        return result;
    }
   
    public static void initEncodingFile(BinarySource bs){
        File entryPoint = getEncodingFile(bs);
        String writeData = null;
        BufferedReader br = null;
        FileOutputStream os = null;
        
        if(entryPoint.exists()){
            try {
                br = new BufferedReader (new FileReader(entryPoint));
                String line_0 = br.readLine();
                // If the file is empty, line_0 is null and string concatenation writes the text
                // "null" as line one.
                writeData = line_0 + "\n" + "true";

                // The old file is removed and recreated before the new two lines are written into
                // it.
                entryPoint.delete();
                entryPoint.createNewFile();
                os = new FileOutputStream(entryPoint);
                os.write(writeData.getBytes());
                
            } catch (FileNotFoundException e) {
              e.printStackTrace();
            } catch (IOException e) {
               e.printStackTrace();
            } finally {
                try {
                    if(br != null){
                        br.close(); 
                    }
                    if(os != null){
                        os.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    public static void deleteEncodingFile(BinarySource bs){
        File entryPoint = getEncodingFile(bs);
        if(entryPoint.exists()){
            entryPoint.delete();
        }
    }
    
    public static boolean existsEncodingFile(BinarySource bs){
        boolean result = false;
        File entryPoint = getEncodingFile(bs);
        
        if(entryPoint.exists()){
            result = true;
        }
        
        return result;
    }
    
    /**
     * True only when the second line is exactly "true"; a missing file or a missing second line
     * gives false.
     */
    public static boolean isInitEncodingFile(BinarySource bs){
        boolean result = false;
        String[] stringArray = readEncodingFile(bs);
        
        if(stringArray[1] != null){
            if(stringArray[1].equals("true")){
                result = true;
            }
        }
        
        return result;
    }
    
    
    public static File getEncodingFile(BinarySource bs) {
        // The path is the session's cache directory plus "/encoding.txt" (the document cache keeps it).
        StringBuilder sb = new StringBuilder(bs.getCacheDirPath());
        sb.append(ENCODING_FILE_PATH);
        return new File(sb.toString());
    }
    
}
