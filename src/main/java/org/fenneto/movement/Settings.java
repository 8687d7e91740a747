package org.fenneto.movement;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.fenneto.movement.helper.Logger;

/**
 * Holds the single country language code and persists it after each change.
 */
public class Settings {

    /**
     * Renaming this file would make previously saved settings unreachable.
     */
    private final static String SETTINGS_FILE_NAME = "tzm_settings.dat";

    private final Context mContext;

    /**
     * Never null: it starts empty and setCountryLangCode maps null to "".
     */
    private String mCountryLangCode = "";

    public Settings(final Context context) {
        mContext = context;
    }

    public void save() {
        try {
            // open output file
            final FileOutputStream fos = mContext.openFileOutput(SETTINGS_FILE_NAME, Context.MODE_PRIVATE);
            // create ObjectOutputSTream object for write to file
            final ObjectOutputStream out = new ObjectOutputStream(fos);
            // write version code first, so files of another app version are not read
            out.writeInt(App.getVersionCodeOfApp());
            // write country language code string object to file
            out.writeObject(mCountryLangCode);
            // close ObjectOutputStream object
            out.close();

            // close FileOutputStream object
            fos.close();
        } catch (final Throwable th) {
            Logger.e(new Exception(), th.toString());
        }
    }

    /**
     * On a missing file, version mismatch or read error, the current value is kept, which is "" if
     * nothing was set yet.
     */
    public void load() {
        try {
            // open input file
            final FileInputStream fin = mContext.openFileInput(SETTINGS_FILE_NAME);
            try {
                // create ObjectInputStream object for read from file
                final ObjectInputStream in = new ObjectInputStream(fin);
                // Do not forget to check version code
                final int versionCode = in.readInt();
                // Any app update invalidates the file, so the user has to choose the country again.
                if (versionCode != App.getVersionCodeOfApp()) {
                    Logger.w(new Exception(), "Cannot load settings file. App version: " + App.getVersionCodeOfApp()
                            + ", file version: " + versionCode);
                } else {
                    // read all data to result object
                    mCountryLangCode = (String) in.readObject();
                }
                // close ObjectInputStream object
                in.close();
            } finally {
                // close FileInputStream object too
                fin.close();
            }
        } catch (final FileNotFoundException ex) {
            Logger.w(new Exception(), ex.toString());
        } catch (final Throwable th) {
            Logger.e(new Exception(), th.toString());
        }
    }

    public void setCountryLangCode(final String countryLangCode) {
        // Null becomes "" so that isCountryLangCode and the length check never throw.
        if (countryLangCode == null) {
            mCountryLangCode = "";
        } else {
            mCountryLangCode = countryLangCode;
        }

        // immediately save to file
        save();
    }

    public String getCountryLangCode() {
        return mCountryLangCode;
    }

    /**
     * True only for a non-empty code.
     */
    public boolean isCountryLangCode() {
        return mCountryLangCode.length() > 0;
    }
}
