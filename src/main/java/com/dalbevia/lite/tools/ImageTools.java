/*
 * Media helpers for MainActivity and the editing screens: the camera and gallery intents, with the
 * request codes that MainActivity.onActivityResult reads, reading a photo from a Uri, and saving
 * the edited one. Files go to the app's external files folder and are handed out as FileProvider
 * content Uris, which the camera and the share targets accept and which open again with
 * readBitmap.
 */
package com.dalbevia.lite.tools;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageTools {

    public static final int REQUEST_IMAGE_CAPTURE = 100;
    public static final int REQUEST_IMAGE_GALLERY = 101;
    public static final int REQUEST_VIDEO_GALLERY = 102;
    public static final int REQUEST_VIDEO_CAPTURE = 103;

    private static final String AUTHORITY = "com.dalbevia.lite.fileprovider";

    public static void freeMemory() {
        System.gc();
    }

    /**
     * Decodes the picture behind a content or file Uri; null when it can't be read.
     */
    public static Bitmap readBitmap(Activity activity, Uri uri) {
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Writes the bitmap as a new JPEG in the pictures folder and returns its content Uri, or null
     * when writing failed.
     */
    public static Uri saveImage(Activity activity, Bitmap bitmap) {
        File file = newFile(activity, Environment.DIRECTORY_PICTURES, ".jpg");
        return saveJPEG(bitmap, file) ? FileProvider.getUriForFile(activity, AUTHORITY, file) : null;
    }

    /**
     * Overwrites the one temporary JPEG in the cache folder.
     */
    public static void saveTempImageJPEG(Activity activity, Bitmap bitmap) {
        saveJPEG(bitmap, new File(activity.getCacheDir(), "temp.jpg"));
    }

    /**
     * Starts the camera for a photo (request 100) and returns the Uri string it writes to; null,
     * with the camera permission asked for, when it is not granted.
     */
    public static String startCaptureImageIntent(Activity activity) {
        Uri uri = startCaptureIntent(activity, MediaStore.ACTION_IMAGE_CAPTURE,
                Environment.DIRECTORY_PICTURES, ".jpg", REQUEST_IMAGE_CAPTURE);
        return uri == null ? null : uri.toString();
    }

    /**
     * Starts the camera for a video (request 103) and returns the Uri it records to, or null as
     * above.
     */
    public static Uri startCaptureVideoIntent(Activity activity) {
        return startCaptureIntent(activity, MediaStore.ACTION_VIDEO_CAPTURE,
                Environment.DIRECTORY_MOVIES, ".mp4", REQUEST_VIDEO_CAPTURE);
    }

    public static void startImageGalleryIntent(Activity activity) {
        startGalleryIntent(activity, "image/*", REQUEST_IMAGE_GALLERY);
    }

    public static void startVideoGalleryIntent(Activity activity) {
        startGalleryIntent(activity, "video/*", REQUEST_VIDEO_GALLERY);
    }

    private static Uri startCaptureIntent(Activity activity, String action, String folder, String extension, int requestCode) {
        if (!MarshMallowPermission.checkPermissionForCamera(activity)) {
            MarshMallowPermission.requestPermissionForCamera(activity);
            return null;
        }
        Uri uri = FileProvider.getUriForFile(activity, AUTHORITY, newFile(activity, folder, extension));
        Intent intent = new Intent(action);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, requestCode);
        return uri;
    }

    private static void startGalleryIntent(Activity activity, String type, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType(type);
        activity.startActivityForResult(intent, requestCode);
    }

    private static File newFile(Activity activity, String folder, String extension) {
        return new File(activity.getExternalFilesDir(folder), "DL_" + System.currentTimeMillis() + extension);
    }

    private static boolean saveJPEG(Bitmap bitmap, File file) {
        try (OutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        } catch (Exception e) {
            return false;
        }
    }
}
