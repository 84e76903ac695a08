/*
 * Queries MediaStore on one background thread for JPEG and PNG images and for a set of video MIME
 * types. It builds a flat list sorted newest first and a map from parent folder to that folder's
 * items, then posts both to the main thread through CommonUtil.mMainHandler. Above Android 9 (P),
 * items are identified by content URIs built from the row id; on older versions they use the DATA
 * file path. A row is dropped when its file is missing, and on newer versions a video is also
 * dropped when its URI cannot be opened. isContentUriExists opens a URI for reading to decide
 * whether it exists.
 */
package com.dh.album.mediaload;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.dh.base.commutils.CommonUtil;
import com.dh.base.commutils.FileUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MediaLoadUtil {
    /**
     * A single thread means repeated calls to loadLocalMediaInfo run one after another, never at
     * the same time.
     */
    private final static ExecutorService LOAD_LOCAL_SINGLE_THREAD = Executors.newSingleThreadExecutor();

    public interface LoadLocalMediaCallback {
        /**
         * complete is invoked on the main thread, after both queries and the sort have finished.
         */
        void complete(List<LocalMediaInfo> allList, Map<String, List<LocalMediaInfo>> dirMap);
    }

    public static void loadLocalMediaInfo(final Context context, final LoadLocalMediaCallback callback) {
        LOAD_LOCAL_SINGLE_THREAD.execute(new Runnable() {
            @Override
            public void run() {
                startLoad(context, callback);
            }
        });

    }

    private static void startLoad(final Context context, final LoadLocalMediaCallback callback) {
        final List<LocalMediaInfo> allList = new ArrayList<>();
        final Map<String, List<LocalMediaInfo>> dirMap = new HashMap<>();
        //先查图片，后查视频并保存到allmedia中
        Uri imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] imageProjection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED,
                MediaStore.Images.ImageColumns.DATA
        };
        // The three values fill the three "=?" placeholders in order, so the counts must match.
        String[] imageMimeTypes = {"image/jpeg", "image/jpg", "image/png"};
        Cursor cursor = context.getContentResolver().query(imageUri, imageProjection,
                MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=? or "
                        + MediaStore.Images.Media.MIME_TYPE + "=?",
                imageMimeTypes, MediaStore.Images.Media.DATE_MODIFIED + " desc");
        while (cursor != null && cursor.moveToNext()) {
            int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            int idColumn = cursor.getColumnIndex(MediaStore.MediaColumns._ID);
            // DATE_ADDED is in seconds; multiplying by 1000 gives milliseconds, so 5 becomes 5000.
            long modified = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED)) * 1000;
            // A check greater than P means API 29 and above.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                String contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon()
                        .appendPath(String.valueOf(cursor.getInt(idColumn))).build().toString();
                LocalMediaInfo info = new LocalMediaInfo(contentUri,
                        100, modified, LocalMediaInfo.Type.Image);
                allList.add(info);
                // The content URIs differ only in their trailing id, so every image on this path
                // falls under the same dirMap key.
                File parentFile = new File(contentUri).getParentFile();
                String parent = parentFile.getAbsolutePath();
                //判断所在目录是否已经存在
                if (dirMap.containsKey(parent)) {
                    List<LocalMediaInfo> childList = dirMap.get(parent);
                    childList.add(info);
                } else {
                    List<LocalMediaInfo> childList = new ArrayList<>();
                    childList.add(info);
                    dirMap.put(parent, childList);
                }
            } else {
                String path = cursor.getString(index);
                // On older versions, rows whose DATA file no longer exists are skipped.
                if (!FileUtil.fileIsExists(path)) {
                    continue;
                }
                File file = new File(path);
                LocalMediaInfo info = new LocalMediaInfo(path,
                        100, modified, LocalMediaInfo.Type.Image);
                allList.add(info);
                String parent = file.getParentFile().getAbsolutePath();
                //判断所在目录是否已经存在
                if (dirMap.containsKey(parent)) {
                    List<LocalMediaInfo> childList = dirMap.get(parent);
                    childList.add(info);
                } else {
                    List<LocalMediaInfo> childList = new ArrayList<>();
                    childList.add(info);
                    dirMap.put(parent, childList);
                }
            }

        }
        // The cursor is closed before the variable is reused for the video query.
        if (cursor != null) {
            cursor.close();
        }
        //查视频
        Uri videoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION,
                MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DATE_ADDED, MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.DATE_MODIFIED
        };
        // Ten MIME values match the ten "=?" placeholders in the selection below.
        String[] videoMimeTypes = {"video/mp4", "video/3gp", "video/avi", "video/rmvb", "video/vob", "video/flv", "video/mkv", "video/mov", "video/mpg", "video/webm"};
        cursor = context.getContentResolver().query(videoUri, projection,
                MediaStore.Video.Media.MIME_TYPE + "=? or " + MediaStore.Video.Media.MIME_TYPE + "=? or " + MediaStore.Video.Media.MIME_TYPE + "=? or " + MediaStore.Video.Media.MIME_TYPE + "=? or " + MediaStore.Video.Media.MIME_TYPE + "=? or " + MediaStore.Video.Media.MIME_TYPE + "=? or "
                        + MediaStore.Video.Media.MIME_TYPE + "=? or " + MediaStore.Video.Media.MIME_TYPE + "=? or " + MediaStore.Video.Media.MIME_TYPE + "=? or " + MediaStore.Video.Media.MIME_TYPE + "=?",
                videoMimeTypes,
                MediaStore.Video.Media.DATE_MODIFIED + " DESC ");
        while (cursor != null && cursor.moveToNext()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            String path;
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                path = MediaStore.Video.Media.EXTERNAL_CONTENT_URI.buildUpon()
                        .appendPath(String.valueOf(id)).build().toString();
            } else {
                path = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
            }
            // DURATION is in milliseconds and becomes seconds (65000 becomes 65); SIZE is in bytes
            // and becomes KB (2048 becomes 2).
            long duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DURATION)) / 1000;
            long size = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.SIZE)) / 1024;
            // A negative size falls back to File.length, which returns 0 when nothing exists at
            // that path.
            if (size < 0) {
                File videoFile = new File(path);
                size = videoFile.length() / 1024;
            }
            long modified = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DATE_ADDED)) * 1000;
            synchronized (context) {
                boolean exists;
                //判断文件是否真的存在,不存在则过滤
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                    // On newer versions existence is tested by opening the content URI; on older
                    // versions it is tested through the file path.
                    exists = isContentUriExists(context, Uri.parse(path));
                } else {
                    exists = FileUtil.fileIsExists(path);
                }
                if (!exists) {
                    continue;
                }
                File file = new File(path);
                LocalMediaInfo info = new LocalMediaInfo(path, size, duration, modified, LocalMediaInfo.Type.Video);
                allList.add(info);
                String parent = file.getParentFile().getAbsolutePath();
                //判断所在目录是否已经存在
                if (dirMap.containsKey(parent)) {
                    List<LocalMediaInfo> childList = dirMap.get(parent);
                    childList.add(info);
                } else {
                    List<LocalMediaInfo> childList = new ArrayList<>();
                    childList.add(info);
                    dirMap.put(parent, childList);
                }
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        //所有数据按添加时间排序
        Collections.sort(allList, new Comparator<LocalMediaInfo>() {

            @Override
            public int compare(LocalMediaInfo o1, LocalMediaInfo o2) {
                if (o1.modified > o2.modified) {
                    return -1;
                } else if (o1.modified == o2.modified) {
                    return 0;
                } else {
                    return 1;
                }
            }
        });

        // Posted to the main thread so the callback can update views.
        CommonUtil.mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.complete(allList, dirMap);
            }
        });
    }

    /**
     * Returns false for a null context, a null descriptor, or any exception thrown while opening.
     * A descriptor that does open is closed at once, and a failure to close it is ignored.
     */
    public static boolean isContentUriExists(Context ctx, Uri fileUri) {
        if (ctx == null) return false;
        ContentResolver cr = ctx.getContentResolver();
        boolean isExists = true;
        try {
            AssetFileDescriptor afd = cr.openAssetFileDescriptor(fileUri, "r");
            if (afd == null) {
                isExists = false;
            } else {
                try {
                    afd.close();
                } catch (IOException ignored) {
                }
            }
        } catch (Exception ignored) {
            isExists = false;
        }
        return isExists;
    }

}
