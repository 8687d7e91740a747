package org.fenneto.movement;

import android.content.Context;
import android.text.TextUtils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.fenneto.movement.helper.Logger;

/**
 * Persists channels as serialized files in app-private storage, one file per name.
 */
public class RssStorage {

    private final Context mContext;

    public RssStorage(final Context context) {
        mContext = context;
    }

    /**
     * Saves object RssTagChannel in app private storage.
     * 
     * @param fileName
     *            Unique filename of the rss-chanel.
     * @param rssTagChannelToSave
     *            Rss chanel object.
     * @return <code>true</code> if object was saved, else false.
     */
    public boolean saveRss(final String fileName, final RssTagChannel rssTagChannelToSave) {
        boolean result = true;
        try {
            // check input: valid name?
            if (TextUtils.isEmpty(fileName)) {
                result = false;
            } else {
                // create and open file
                final FileOutputStream fos = mContext.openFileOutput(fileName, Context.MODE_PRIVATE);
                try {
                    // create ObjectOutputSTream object for write to file
                    final ObjectOutputStream out = new ObjectOutputStream(fos);
                    // write version code first, so files of another app version are not read
                    out.writeInt(App.getVersionCodeOfApp());
                    // write channel data to file
                    out.writeObject(rssTagChannelToSave);
                    // write buffer to file
                    out.flush();
                } finally {
                    // close FileOutputStream object
                    fos.close();
                }
            }
        } catch (final Throwable th) {
            result = false;
            Logger.e(new Exception(), th.toString());
        }

        return result;
    }

    /**
     * Loads RSS-like chanel from app private storage
     * 
     * @param fileName
     *            Unique filename of the rss-chanel.
     * @return rss-like chanel from the private storage by the file name. Can return null - when the parameter fileName not valid,
     *         or when the file does not exists, or an exception has occurred.
     */
    public RssTagChannel loadRss(final String fileName) {
        RssTagChannel result = null;
        try {
            if (!TextUtils.isEmpty(fileName)) {
                // FileInputStream object - for open and work with file
                final FileInputStream fis = mContext.openFileInput(fileName);
                try {
                    // create ObjectInputStream object for read from file
                    final ObjectInputStream in = new ObjectInputStream(fis);
                    // Do not forget to check version code
                    final int versionCode = in.readInt();
                    // it is impossible to read object with changed structure
                    if (versionCode != App.getVersionCodeOfApp()) {
                        Logger.w(new Exception(), "Cannot load " + fileName + " file. App version: "
                                + App.getVersionCodeOfApp() + ", file version: " + versionCode);
                    } else {
                        // read all data to result object
                        result = (RssTagChannel) in.readObject();
                    }
                } finally {
                    // close FileInputStream object
                    fis.close();
                }
            }
        } catch (final FileNotFoundException ex) {
            Logger.w(new Exception(), ex.toString());
        } catch (final Throwable th) {
            Logger.e(new Exception(), th.toString());
        }
        return result;
    }

}
