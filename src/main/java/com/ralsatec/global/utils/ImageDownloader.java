/*
 * Downloads an image URL into the app's files directory on an AsyncTask and hands the saved path
 * or an error message to a callback on the main thread. The file is named after the URL's last
 * path segment and must resolve inside that directory. An existing file is reused; otherwise the
 * data is written to a .part file that is renamed on completion.
 */
package com.ralsatec.global.utils;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ImageDownloader {
    /**
     * Returns at once. The callback fires later only if it and the context are still strongly held
     * elsewhere, because the task keeps weak references.
     */
    public static void downloadImage(Context context, String imageUrl, DownloadCallback callback) {
        new DownloadImageTask(context, callback).execute(imageUrl);
    }

    public interface DownloadCallback {
        void onDownloadComplete(String imagePath);
        void onDownloadFailed(String errorMessage);

    }
    /**
     * Case-insensitive full match: a URL ending in x.PNG?w=1 matches, and one ending in x.png/y
     * does not.
     */
    public static boolean isImageFormat(String fileName) {
        // 常见的图片格式正则表达式
        String imageRegex = "^https?://[^\\s]+?\\.(jpg|jpeg|png|gif|bmp|webp)(\\?.*)?$";

        Pattern pattern = Pattern.compile(imageRegex, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(fileName);

        return matcher.matches();
    }

    private static class DownloadImageTask extends AsyncTask<String, Void, String> {
        private final WeakReference<Context> contextRef;
        private final WeakReference<DownloadCallback> callbackRef;
        /**
         * Set on each failure path for onDownloadFailed, since doInBackground returns only a path
         * or null.
         */
        private String errorMessage;

        public DownloadImageTask(Context context, DownloadCallback callback) {
            this.contextRef = new WeakReference<>(context);
            this.callbackRef = new WeakReference<>(callback);
        }

        @Override
        protected String doInBackground(String... params) {
            String imageUrl = params[0];
            Context context = contextRef.get();
            if (context == null) {
                errorMessage = "Context is null";
                return null;
            }

            try {
                File filesDir = context.getFilesDir();
                // This is the target file itself, placed directly in filesDir. A URL with no path
                // segment gives a null name, the File constructor throws, and the catch reports
                // it.
                File imagesDir = new File(filesDir, Uri.parse(imageUrl).getLastPathSegment());
                // Rejects names that resolve outside filesDir, such as .., before any file is
                // touched.
                if (!isInsideDir(filesDir, imagesDir)) {
                    errorMessage = "Invalid image file name";
                    return null;
                }

                // 判断文件是否已经存在
                if (imagesDir.exists()) {
                    // An existing file is returned without a request, so any URL with the same
                    // last segment reuses it.
                    return imagesDir.getAbsolutePath();
                } else {
                    URL url = new URL(imageUrl);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.connect();

                    int responseCode = connection.getResponseCode();
                    if (responseCode != HttpURLConnection.HTTP_OK) {
                        errorMessage = "Server returned HTTP " + responseCode + " " + connection.getResponseMessage();
                        return null;
                    }

                    InputStream input = connection.getInputStream();
                    // The copy goes to a .part name and is renamed only afterwards, so the final
                    // name appears only with complete data.
                    File partFile = new File(imagesDir.getPath() + ".part");
                    FileOutputStream output = new FileOutputStream(partFile);

                    byte[] buffer = new byte[4096];
                    int bytesRead;
                    while ((bytesRead = input.read(buffer)) != -1) {
                        output.write(buffer, 0, bytesRead);
                    }

                    // Streams are closed only on success; a failed copy can leave a partial
                    // ".part" file, which the existence check above never returns.
                    output.close();
                    input.close();

                    if (!partFile.renameTo(imagesDir)) {
                        errorMessage = "Failed to save image file";
                        return null;
                    }

                    return imagesDir.getAbsolutePath();
                }
            } catch (Exception e) {
                errorMessage = e.getMessage();
                Log.d("ImageDownloader", "Error downloading image", e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(String imagePath) {
            DownloadCallback callback = callbackRef.get();
            if (callback != null) {
                if (!TextUtils.isEmpty(imagePath)) {
                    callback.onDownloadComplete(imagePath);
                } else {
                    callback.onDownloadFailed(errorMessage);
                }
            }
        }
    }

    /**
     * Compares canonical paths, which resolve .. and symbolic links, against the base plus a
     * trailing separator, so a sibling such as files2 is not taken as inside files.
     */
    private static boolean isInsideDir(File baseDir, File file) throws IOException {
        String basePath = baseDir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        return filePath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
    }

    // 检测URL 是否为 http/https 地址
    public static boolean isLegalTargetUrl(String targetUrl) {
        if (TextUtils.isEmpty(targetUrl)) {
            return  false;
        }
        if (targetUrl.startsWith("http://")
                || targetUrl.startsWith("https://")) {
            return true;
        }
        return false;
    }
}
