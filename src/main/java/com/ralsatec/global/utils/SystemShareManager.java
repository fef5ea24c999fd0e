/*
 * Builds ACTION_SEND intents for a local image or for plain text and launches them through one
 * start method, which targets the given app package or else shows the system chooser. Images are
 * handed over as a FileProvider content URI with a read grant. A missing file, a URI that cannot
 * be resolved or a failed launch is logged, and the share is dropped.
 */
package com.ralsatec.global.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Shares through the system share intent, aimed at one app package when it is given.
 * Images go through a FileProvider with the authority "<applicationId>.hgsdk.fileprovider".
 */
public class SystemShareManager {

    public static void localImageShare(Activity activity, File file, String packageName) {
        if (activity == null || file == null || !file.exists()) {
            Logger.d("hgsdk", "localImageShare: no image file");
            return;
        }
        Uri uri;
        try {
            // getUriForFile throws when the authority is not declared or the file lies outside its
            // configured paths; the share then ends here.
            uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".hgsdk.fileprovider", file);
        } catch (Exception e) {
            ErrorUtils.printExceptionInfo(e);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // Lets the receiving app read the content URI without needing any storage permission of
        // its own.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        start(activity, intent, packageName);
    }

    public static void textPlainShare(Activity activity, String text, String packageName) {
        if (activity == null || text == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        start(activity, intent, packageName);
    }

    private static void start(Activity activity, Intent intent, String packageName) {
        try {
            // A null or empty package name falls back to the chooser. A named package that is not
            // installed makes startActivity throw ActivityNotFoundException, which is caught
            // below.
            if (packageName != null && !packageName.isEmpty()) {
                intent.setPackage(packageName);
                activity.startActivity(intent);
            } else {
                activity.startActivity(Intent.createChooser(intent, null));
            }
        } catch (Exception e) {
            ErrorUtils.printExceptionInfo(e);
        }
    }
}
