package com.android.taflib.helpers;

import android.os.Environment;

import java.io.File;

/**
 * Folders on the shared external storage.
 */
public class StorageHelper {

    /** The folder of that name at the top of the external storage, made if missing. */
    public static File getStorageDir(String dirName) {
        File dir = new File(Environment.getExternalStorageDirectory(), dirName);
        dir.mkdirs();
        return dir;
    }
}
