/*
 * Cordova plugin that saves an image into a named folder on external storage and asks the media
 * system to index it; the image comes either as a data:image base64 string or as a URL. execute
 * stores the source, album and callback in fields, then either requests write permission on API
 * 23+ or calls savePhoto directly; onRequestPermissionResult resumes from those same fields.
 * savePhoto snapshots them and runs the work on Cordova's thread pool: returnBitmap decodes the
 * image, saveBitmapToCustomAlbum writes a JPEG and triggers a scan, and errorMsg carries the
 * failing step's message back. The worker answers with the file path or an error, then clears the
 * source and callback fields.
 */
package com.melbezo.ImageSaver;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class ImageSaver extends CordovaPlugin {
    private static final String TAG = "ImageSaver";
    private static final String ACTION = "saveImageToLibrary";
    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private static final int REQUEST_WRITE_PERMISSION = 97483;

    private String netImageUrl;             //保存图片的网络地址
    private String albumName;               //需要保存相册的名称，不存在，会自动创建
    /**
     * Set by the helper that failed so the worker can report why; each save starts with it cleared.
     */
    private String errorMsg = null;
    /**
     * Callback of the request in flight; null means nothing is pending, which savePhoto and
     * onRequestPermissionResult both test.
     */
    private CallbackContext callback;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        if (action.equals(ACTION)) {
            // Get the original image
            netImageUrl = args.optString(0);
            albumName = args.optString(1);
            callback = callbackContext;

            // Ensure we have write permissions
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !cordova.hasPermission(WRITE)) {
                cordova.requestPermission(this, REQUEST_WRITE_PERMISSION, WRITE);
            } else {
                savePhoto(cordova.getActivity());
            }

            // true tells Cordova the action was handled even while the permission prompt is open;
            // the result arrives later through the stored callback.
            return true;
        }
        // Unknown actions return false, which Cordova reports as an invalid action.
        return false;
    }

    @Override
    public void onRequestPermissionResult (int requestCode, String[] permissions, int[] grantResults) throws JSONException {
        // No stored callback means no save is waiting on this result, so it is dropped.
        if (callback == null) {
            return;
        }

        // Re-checks the real permission state rather than reading grantResults; an empty
        // permissions array, as after a cancelled prompt, counts as denied.
        if (permissions != null && permissions.length > 0 && cordova.hasPermission(WRITE)) {
            savePhoto(cordova.getActivity());
        } else {
            callback.error("The image could not be saved");
        }
    }

    private void savePhoto(final Activity activity) throws JSONException {
        if (callback == null) { return; }
        // A missing or empty source is rejected before any worker thread is used.
        if (netImageUrl == null || netImageUrl.equals("")) {
            callback.error("保存图片地址不能为空");
            return;
        }

        // The worker keeps this request's source, album and callback, so a second execute before
        // it finishes cannot replace them under it.
        final String imageUrl = netImageUrl;
        final String album = albumName;
        final CallbackContext callback = this.callback;
        cordova.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    errorMsg = null;
                    // Get photo from either URI or base64
                    Bitmap bitmap = returnBitmap(imageUrl);
                    // Null means the source could not be read or decoded; errorMsg holds the
                    // helper's reason, or stays null when decoding returned null without an
                    // exception.
                    if (bitmap == null) {
                        callback.error(errorMsg == null ? "发生未知错误" : errorMsg);
                    } else {
                        // Name is a millisecond timestamp, so two saves in the same millisecond
                        // share it and the later write replaces the earlier file.
                        String targetName = System.currentTimeMillis() + ".jpg";

                        //保存至指定相册方法
                        String path = saveBitmapToCustomAlbum(activity, bitmap, targetName, album);
                        if (path == null) {
                            // Keeps the helper's specific message when one was set, otherwise uses
                            // the generic one.
                            errorMsg = errorMsg == null ? "发生未知错误" : errorMsg;
                            callback.error(errorMsg);
                        } else {
                            callback.success(path);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.error("发生未知异常");
                } finally {
                    // Cleared whatever the outcome, so a later permission result finds no pending
                    // request.
                    netImageUrl = null;
                    ImageSaver.this.callback = null;
                }
            }
        });
    }


    /**
     * 将图片保存到原生系统相册
     */
    public String saveBitmap(Activity activity, Bitmap bitmap, String bitName){
        // Chooses the folder by an exact, case-sensitive match on Build.BRAND: "xiaomi" and
        // "Huawei" go to DCIM/Camera, every other brand to GangXiao2 under external storage.
        String fileName;
        Log.d(TAG, "Build.BRAND============"+ Build.BRAND);
        if(Build.BRAND.equals("xiaomi")){ // 小米手机
            fileName = Environment.getExternalStorageDirectory().getPath()+"/DCIM/Camera/"+bitName ;
        } else if(Build.BRAND.equals("Huawei")){
            fileName = Environment.getExternalStorageDirectory().getPath()+"/DCIM/Camera/"+bitName ;
        } else{
            fileName = Environment.getExternalStorageDirectory().getPath()+"/GangXiao2/"+bitName ;
        }
        File file = new File(fileName);
        file.getParentFile().mkdirs();
        // An existing file with the same name is removed first, so the write starts from an empty
        // file.
        if(file.exists()){
            file.delete();
        }
        try {
            FileOutputStream out = new FileOutputStream(file);
            // Quality 90; the flush, close and MediaStore insert happen only when encoding
            // succeeds.
            if(bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)){
                out.flush();
                out.close();
                MediaStore.Images.Media.insertImage(activity.getContentResolver(), file.getAbsolutePath(), bitName, null);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        //  最后通知图库更新
        activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + fileName)));
        return file.getAbsolutePath();
    }




    /**
     *保存文件到指定相册
     * @param context
     * @param bmp
     */
    private String saveBitmapToCustomAlbum(Activity context, Bitmap bmp, String fileName, String albumName) {
        // 首先创建相册目录
        File appDir;
        try {
            // A blank album name falls back to the default folder name.
            if(albumName == null || albumName.trim().equals("")) albumName = "GangXiao2";
            File baseDir = Environment.getExternalStorageDirectory();
            appDir = new File(baseDir, albumName);
            // Canonical paths resolve ".." and symlinks, so the album must stay inside external
            // storage: "Trips/Beach" passes, "../x" resolves beside the storage root and is
            // rejected, and "." resolves to the root itself and is allowed.
            String basePath = baseDir.getCanonicalPath();
            String appPath = appDir.getCanonicalPath();
            if (!appPath.equals(basePath) && !appPath.startsWith(basePath + File.separator)) {
                throw new IOException("Album directory is outside external storage: " + albumName);
            }
            // If mkdirs fails, the FileOutputStream in the next block throws and the failure is
            // reported with the compress message.
            if (!appDir.exists()) {
                // mkdirs also creates missing parent folders of a nested album name.
                appDir.mkdirs();
            }
        }catch (Exception e){
            errorMsg = "创建相册发生异常";
            e.printStackTrace();
            return null;
        }
        //压缩保存图片
        File file;
        try {
            file = new File(appDir, fileName);
            FileOutputStream fos = new FileOutputStream(file);
            // Quality 100 keeps the most detail; a failed encode is reported as a compress error.
            boolean compressed = bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            // The stream is flushed and closed before the compressed flag is checked, so a failed
            // encode still releases it.
            fos.flush();
            fos.close();
            if (!compressed) {
                throw new IOException("JPEG encoding failed");
            }
        }catch (Exception  e){
            errorMsg = "文件压缩发生异常";
            e.printStackTrace();
            return null;
        }

        try {
            // On KitKat and later scanFile indexes the file asynchronously with no completion
            // listener, so the path is returned before the gallery lists it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                MediaScannerConnection.scanFile(context, new String[] { file.getAbsolutePath() }, new String[] { "image/jpeg" }, null);
            } else {
                // Older versions insert the file into MediaStore, then broadcast a scan; a missing
                // file here stops with its own message.
                try {
                    MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(), fileName, null);
                } catch (FileNotFoundException e) {
                    errorMsg = "文件保存到系统图库发生异常";
                    e.printStackTrace();
                    return null;
                }
                Intent intent;
                // The target was just written as a regular file, so the per-file scan branch is
                // taken; the directory branch would rescan the whole storage root.
                if (file.isDirectory()) {
                    intent = new Intent(Intent.ACTION_MEDIA_MOUNTED);
                    intent.setClassName("com.android.providers.media", "com.android.providers.media.MediaScannerReceiver");
                    intent.setData(Uri.fromFile(Environment.getExternalStorageDirectory()));
                } else {
                    intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    Uri uri = Uri.fromFile(file);
                    intent.setData(uri);
                }
                context.sendBroadcast(intent);
            }
        }catch (Exception e){
            errorMsg = "通知系统更新图库发生异常";
            e.printStackTrace();
            return null;
        }
        return file.getAbsolutePath();
    }



    /**
     * 共有方法，返回Bitmap对象
     * @param imageData
     * @return
     */
    private Bitmap returnBitmap(String imageData) {
        Bitmap bitmap = null;
        // A "data:image" prefix selects base64 decoding; anything else is treated as a URL, so
        // text without a scheme makes new URL throw and sets the download error.
        if (imageData.startsWith("data:image")) {
            bitmap = returnBitmapByJPEGBase64(imageData);
        } else {
            bitmap = returnBitmapByNetUrl(imageData);
        }
        return bitmap;
    }


    /**
     * 共有方法，下载在线图片，返回Bitmap对象
     * @param urlString
     * @return
     */
    private Bitmap returnBitmapByNetUrl(String urlString) {
        Bitmap bitmap;
        InputStream is;
        try {
            URL url = new URL(urlString);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            is = connection.getInputStream();
            // decodeStream returns null for data it cannot decode without throwing, so errorMsg
            // stays null in that case.
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
            return bitmap;
        } catch (Exception e) {
            errorMsg = "下载文件发生异常";
            e.printStackTrace();
            return null;
        }
    }


    /**
     * 共有方法，Base64编码转为Bitmap对象
     * @param imageData
     * @return
     */
    private Bitmap returnBitmapByJPEGBase64(String imageData) {
        //将字符串转换成Bitmap类型
        Bitmap bitmap = null;
        try {
            // Skips past the "base64," marker: for "data:image/jpeg;base64,/9j/..." indexOf gives
            // 16, so decoding starts at index 23. Without the marker indexOf is -1, startIdx
            // becomes 6 and only "data:i" is cut off.
            int startIdx = imageData.indexOf("base64,") + "base64,".length();
            imageData = imageData.substring(startIdx);
            byte[] bytes = Base64.decode(imageData, Base64.DEFAULT);
            // decodeByteArray returns null for bytes it cannot decode without throwing, so
            // errorMsg stays null and the caller reports the generic error.
            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            return bitmap;
        } catch (Exception e) {
            errorMsg = "Base64转换为图片发生异常";
            e.printStackTrace();
            return null;
        }
    }

}
