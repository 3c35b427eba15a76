package com.dorveren.gangxiao2;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AppUpdate {
    /**
     * Filled on the first call to getWritableRootPath and reused afterwards, so a Context passed
     * to a later call is not consulted.
     */
    private static String writableRootPath;
    /**
     * Filled from the first path handed to the private getWritableWWWPath; it stays null until
     * then, and that null is what the no-argument getter returns.
     */
    private static String writableWWWPath;

    //移动文件，覆盖升级
    public static boolean IsEnable = false; //是否开启这个更新
    private static boolean IsPrintWritableRootFile = false; //是否打印移动后的文件列表
    /**
     * Set both when updating is disabled and at the end of a run, including the case where the
     * marker already existed and nothing was copied.
     */
    public static boolean IsFinish = false; //是否完成更新
    /**
     * Set on entry to a run; while it is true, later calls log and return without touching
     * IsFinish.
     */
    private static boolean IsDoing = false; //是否在执行更新

    //拷贝apk中的www到内部存储中
    public static synchronized void copyWWWToFiles(Context curContext) {

        if (!IsEnable) {
            IsFinish = true;
            Log.i("AppUpdate", "not enable");
            return;
        }

        if (IsDoing) {
            Log.i("AppUpdate", "is doing");
            return;
        }

        IsDoing = true;
        String root = getWritableRootPath(curContext);
        String www = getWritableWWWPath(root);
        File rootFile = new File(root);
        if (!rootFile.exists()) {
            if (!rootFile.mkdir()) {
                Log.e("AppUpdate","create www dir error" + root);
                return;
            }
        }

        // The marker is www/<versionCode>, e.g. version code 12 gives root/www/12; because it
        // lives inside www, deleting www below also removes the previous version's marker.
        String versionPath = getVersionPath(curContext, www);
        File versionPathFile = new File(versionPath);
        if (!versionPathFile.exists()) {

            //删除旧的www
            File wwwFile = new File(www);
            if (wwwFile.exists()) {
                // Clearing first means files that are absent from the new assets do not remain in
                // the copied tree.
                delDir(www);
            }

            //复制新的www
            wwwFile.mkdir();
            // The marker is created only when the whole copy succeeded, so a failed copy is redone
            // on the next start.
            if (copyAssets(curContext.getAssets(), "www", root)) {
                versionPathFile.mkdir(); //复制成功后的创建版本号目录
            }
            if (wwwFile.exists()) { //判断文件夹是否创建成功
                Log.i("AppUpdate", "move file success");
            }
        } else { //版本号目录存在，文件已复制
            Log.i("AppUpdate", "version path is exists,versionPath=" + versionPath);
        }
        // 打印复制后后的文件结构
        if (IsPrintWritableRootFile) {
            printPath(www);
        }
        IsFinish = true;
    }

    /**
     * Deletes depth-first: plain files at each level, recursion into subdirectories, then the
     * directory itself; listFiles gives null for a missing path, which skips the loop.
     */
    private static boolean delDir(String path) {
        File dir = new File(path);
        File[] fs = dir.listFiles();
        int fsLength = 0;
        if (fs != null) {
            fsLength = fs.length;
        }
        if (fsLength > 0) {
            for (int i = 0; i < fs.length; i++) {
                if (fs[i].isDirectory()) {
                    delDir(path + File.separator + fs[i].getName());
                } else {
                    fs[i].delete();

                }
            }
        }
        dir.delete();// 删除完里面所有内容
        return true;
    }

    private static String getWritableRootPath(Context curContext) {
        if(writableRootPath==null){
            // Resolves to <filesDir>/gangxiao2 inside the app's private storage.
            writableRootPath = curContext.getFilesDir().getAbsolutePath() + File.separator+"gangxiao2";
        }

        return writableRootPath;
    }

    /**
     * Builds or reuses the www path but returns it only while that directory exists on disk, and
     * null otherwise.
     */
    public static String getWritableWWWPath(Context curContext){
        String root = getWritableRootPath(curContext);
        String www = getWritableWWWPath(root);
        File wwwFile = new File(www);
        return wwwFile.exists() ? www:null;
    }

    /**
     * Only the first argument counts: once the cache is set, any other path passed here is
     * ignored.
     */
    private static String getWritableWWWPath(String path) {
        if(writableWWWPath==null){
            writableWWWPath = path + File.separator + "www";
        }

        return writableWWWPath;
    }

    /**
     * Returns the cache without building it, so it is null until a Context-based lookup or
     * copyWWWToFiles has run.
     */
    public static String getWritableWWWPath() {
        return writableWWWPath;
    }

    private static String getVersionPath(Context curContext, String path) {
        int versionCode = getVersionCode(curContext);
        return path + File.separator + versionCode;
    }

    /**
     * 获取应用的版本号
     */
    private static int getVersionCode(Context ctx) {
        // Stays 0 if the package lookup throws, which makes the marker www/0.
        int versionCode = 0;
        try {
            //获取软件版本号，
            versionCode = ctx.getPackageManager().
                    getPackageInfo(ctx.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }



    /**
     * 复制单个文件
     * @param oldPath String 原文件路径 如：c:/fqf.txt
     * @param newPath String 复制后路径 如：d:/fqf.txt
     */
    private static boolean copyFile(AssetManager assetManager, String oldPath, String newPath) {
        try {

            int byteread = 0; //读取的字节数
            InputStream inStream = assetManager.open(oldPath);
            File newfile = new File(newPath);
            FileOutputStream fs = new FileOutputStream(newfile);
            byte[] buffer = new byte[1024];

            // read returns -1 at end of stream, and only the bytes read in this pass are written,
            // so a short final chunk is not padded.
            while ( (byteread = inStream.read(buffer)) != -1) {
                fs.write(buffer, 0, byteread);
            }
            fs.flush();
            inStream.close();
            fs.close();
            return true;
        }
        catch (Exception e) {
            Log.e("AppUpdate", "copy file error，path="+oldPath, e);
            return false;
        }
    }


    /**
     * Walks the tree recursively, logging directories at info level and files at error level; a
     * null listing ends that branch.
     */
    private static void printPath(String rootPath) {
        File rootFile = new File(rootPath);
        File[] theF = rootFile.listFiles();
        if (theF == null) return;

        for (int i = 0; i < theF.length; i++) {
            //如果是目录就递归显示
            if (theF[i].isDirectory()) {
                String sonV = rootPath + File.separator + theF[i].getName();
                Log.i("printPath", "dir=" + sonV);
                printPath(sonV);
            } else {
                String fileName = rootPath + File.separator + theF[i].getName();
                Log.e("printPath", "file=" + fileName);
            }
        }
    }

    /**
     * 复制assets目录下的所有文件及其子目录下的所有文件
     * @param assets  AssetManager
     * @param assetsPath String 如 "www"
     * @param targetRoot String 如 "/data/data/com.example.test_unicode/files/"
     */
    private static boolean copyAssets(AssetManager assets, String assetsPath, String targetRoot) {
        try {
            String curTarget = targetRoot + File.separator + assetsPath;
            String[] listSubDir = assets.list(assetsPath);
            // A non-empty listing means a directory; an empty directory is treated as a file, and
            // opening it as one fails into the logged catch in copyFile; any failure returns false.
            if (listSubDir.length > 0) {
                Log.i("CopyAssets", "dir="+curTarget);
                new File(curTarget).mkdirs();
                for (String aListSubDir : listSubDir) {
                    // The first failing child stops the walk and returns false, leaving a partial
                    // copy without a marker.
                    if (!copyAssets(assets, assetsPath + File.separator + aListSubDir, targetRoot)) {
                        return false;
                    }
                }
                return true;
            } else {
                Log.i("CopyAssets", "file="+curTarget);
                return copyFile(assets, assetsPath, curTarget);
            }
        }catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
