/*
 * Keeps string content and image bytes for the app. Strings are saved as Java-serialized objects
 * in private app files, each written after the app's version code, and load() returns a string
 * only when that code still matches. In asset mode load() reads a bundled asset instead. Images
 * are written to and read from external storage under generated file names, or read from bundled
 * assets in asset mode. Failures are logged and turned into false or null results, while
 * getImageInputStream passes its exceptions on.
 */
package org.fenneto.movement;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

import org.fenneto.movement.helper.Logger;
import org.fenneto.movement.helper.Store;

/**
 * Save/load content to/from phone memory,
 * images to/from external storage or assets.
 */
public class ContentStore {
    private final Context       mContext;

    public ContentStore(Context context) {
        mContext = context;
    }

    /**
     * Returns false for an empty key or for any failure, which is logged.
     */
    public boolean save(String key, String data) {
        boolean res = true;
        try {
            if(TextUtils.isEmpty(key)) {
                res = false;
            }
            else {
                // MODE_PRIVATE replaces any existing file, so each save rewrites the whole entry.
                FileOutputStream fosInternal = mContext.openFileOutput(Store.generateStoreFileName(key), Context.MODE_PRIVATE);
                try {
                    ObjectOutputStream oosInternal = new ObjectOutputStream( fosInternal );
                    // The version code goes first so that load() can reject data written by
                    // another app version.
                    oosInternal.writeInt(App.getVersionCodeOfApp());
                    oosInternal.writeObject(data);
                    oosInternal.flush();
                }
                finally {
                    // The object stream was flushed on success, so closing the file stream does not
                    // lose buffered data.
                    fosInternal.close();
                }
            }
        }
        catch (Throwable t) { 
            res = false;
            Logger.e(new Exception(), t.toString());
        }
        return res;
    }

    /**
     * Returns null when the key is empty, the file is missing or the stored version differs. Asset
     * mode is checked before the empty-key test, so in that mode the key goes straight to the
     * asset lookup.
     */
    public String load(String key) {
        String retData = null;
        try {
            if(App.isUseAssetsOffLine()) {
                retData = loadAssets(key);
            }
            else if(TextUtils.isEmpty(key)) {
                // Do nothing
            }
            else {
                // Reads the same generated file name that save() writes.
                FileInputStream fisInternal = mContext.openFileInput(Store.generateStoreFileName(key));
                try {
                    ObjectInputStream ois = new ObjectInputStream( fisInternal );
                    final int fileVersion = ois.readInt();
                    // For example, a file written under version code 5 is ignored after an update
                    // to 6, and callers get null until the content is saved again.
                    if(fileVersion == App.getVersionCodeOfApp()) {
                        retData = (String)ois.readObject();
                    }
                    else {
                        Logger.w(new Exception(), "Cannot load " + key + " file. App version: " + App.getVersionCodeOfApp() + ", file version: " + fileVersion);
                    }
                }
                finally {
                    fisInternal.close();
                }
            }
        } 
        catch(FileNotFoundException fnfex) {
            Logger.w(new Exception(), fnfex.toString());
        }
        catch (Throwable t) { 
            Logger.e(new Exception(), t.toString());
        }
        return retData;
    }

    /**
     * Writes the raw bytes under the generated name in the external directory and creates that
     * directory when it is absent. Nothing is written while storage is unmounted.
     */
    public void saveImage(String imgFileName, byte[] imgData) {
        try {
            if(App.isExternalStorageMounted()) {
                File pathExt = Store.getPathToExternalStorage();
            
                if(! pathExt.exists()) {
                    pathExt.mkdir();
                }
            
                File fileExt = new File(pathExt, Store.generateStoreFileName(imgFileName));
            
                OutputStream stwr = new FileOutputStream(fileExt);
                try {
                    stwr.write(imgData);
                    stwr.flush();
                }
                finally {
                    stwr.close();
                }
            }
            else {
                Logger.w(new Exception(), "Cannot store image, SD card unmounted");
            }
        }
        catch (Throwable t) { 
            Logger.e(new Exception(), t.toString());
        }

    }

    /**
     * Returns null when no stream is available or decoding fails. When bmpOptions asks only for
     * bounds, decodeStream returns null and fills the options instead. An opened stream is closed
     * here.
     */
    public Bitmap loadImage(String imgFileName, BitmapFactory.Options bmpOptions) {
        Bitmap bmp = null;
        try {
            InputStream inputStream = getImageInputStream(imgFileName); 
            if(inputStream != null) {
                try {
                    bmp = BitmapFactory.decodeStream(inputStream, null, bmpOptions);
                }
                finally {
                    inputStream.close();
                }
            }
        } 
        catch(FileNotFoundException fnfex) {
            Logger.w(new Exception(), fnfex.toString());
        }
        catch (Throwable t) { 
            Logger.e(new Exception(), t.toString());
        }
        return bmp;
    }

    /**
     * The caller owns the returned stream and must close it. The method returns null when neither
     * asset mode nor mounted storage applies, and a missing file throws. Assets use the name as
     * given, while external files use the same generated name as saveImage().
     */
    public  InputStream getImageInputStream(String imgFileName) throws IOException, FileNotFoundException {
        InputStream is = null;
        if(App.isUseAssetsOffLine()) {
            AssetManager assetManager = mContext.getAssets();
            is = assetManager.open(imgFileName); 
            
        }
        else if(App.isExternalStorageMounted()) {
            File pathExt = Store.getPathToExternalStorage();

            File fileExt = new File(pathExt, Store.generateStoreFileName(imgFileName));

            is = new FileInputStream(fileExt);
        }
        else {
            Logger.w(new Exception(), "Cannot load image, SD card unmounted");
        }
        return is;
    }



    /**
     * Line breaks are lost, because readLine strips them and nothing adds them back. The lines
     * "<a>" and "<b>" become "<a><b>".
     */
    private String loadAssets(String key) throws IOException, FileNotFoundException {
        StringBuilder strBuilder = new StringBuilder(); 

        AssetManager assetManager = mContext.getAssets();
        InputStream is = assetManager.open(key);       
        BufferedReader br = new BufferedReader(new InputStreamReader(is));
        String strLine;

        while ((strLine = br.readLine()) != null)   {
            strBuilder.append(strLine);
        }
       
        // Close the input stream for not loose resources
        br.close();
        is.close();
       
        return strBuilder.toString();
    }

}
