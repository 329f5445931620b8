/*
 * Builds storage folder paths once, when the class loads, from the folder-name fields, and keeps
 * one static list of selected Uris that the whole app shares.
 */
package app.config;

import android.net.Uri;
import android.os.Environment;

import java.util.ArrayList;

public class AppPaths {
    public static String appFolderName = "PassPort Maker";
    public static String tempFolderName = "Temp63";

    /**
     * appFolderName is declared above these, so it is set before they are built; each path ends in
     * a slash so file names can be appended directly.
     */
    public static String downloadDir = Environment.getExternalStorageDirectory() + "/bddownload/";
    public static String appDir = Environment.getExternalStorageDirectory() + "/" + appFolderName + "/";
    public static String tempDir = Environment.getExternalStorageDirectory() + "/" + appFolderName + "/" + tempFolderName + "/";

    public static ArrayList<Uri> selectedUris = new ArrayList<>();
}
