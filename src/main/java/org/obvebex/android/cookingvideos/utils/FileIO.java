/*
 * Builds paths and File objects under the external storage root, and creates one folder there when
 * it is absent.
 */
package org.obvebex.android.cookingvideos.utils;

import android.os.Environment;

import java.io.File;

/*
 * This class contains functions to create and retrieve files from the SDCard.
 */
public class FileIO {

    public static File openSDCardFile(final String filename) {
        final String sdcardFileName = getSdCardFilePath(filename);
        return new File(sdcardFileName);
    }

    public static String getSdCardFilePath(final String filename) {
        final String sdcardFolderName = Environment.getExternalStorageDirectory().getPath();
        // No separator is added, so filename must start with "/", e.g. "/a.mp4" becomes the root
        // followed by "/a.mp4".
        return sdcardFolderName + filename;
    }

    public static boolean ensureSdCardFolderExists(final String folder) {
        final String sdcardFolderName = Environment.getExternalStorageDirectory().getPath() + "/" + folder;
        final File f = new File(sdcardFolderName);
        if (! f.exists()) {
            f.mkdir();
        }

        // The mkdir result is ignored; false here means creation failed or a plain file has that
        // name.
        return f.isDirectory();
    }

}
