/*
 * Produces downscaled preview bitmaps for local images and videos and hands each one to a
 * callback. It works as a process-wide singleton that layers an in-memory LRU cache over a disk
 * cache held by LocalMediaLoader. compressImage checks memory first, then disk, and only then
 * decodes from the source on a background task. Each bitmap it produces is written to both caches,
 * so later calls for the same path hit a cache. getInstance must have run with an activity before
 * any loading, because the tasks and the disk lookups read the static application context it
 * stores.
 */
package com.dh.album.mediaload;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.LruCache;

import com.dh.base.commutils.CommonUtil;
import com.dh.base.commutils.LogUtil;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class PreviewLoader {
    /**
     * Sized in kilobytes, not entries: sizeOf reports each bitmap's size in KB, and the limit is a
     * tenth of the heap ceiling in KB.
     */
    private LruCache<String, Bitmap> cache;
    private static volatile PreviewLoader instance = null;
    private static Context mAppContext;

    public PreviewLoader() {
        // Example: a 256 MB heap ceiling gives 262144 KB, so the cache holds up to 26214 KB of
        // bitmaps before least-recently-used ones are evicted.
        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        int cacheSize = maxMemory / 10;
        cache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Row bytes times height is the pixel buffer size, and dividing by 1024 matches
                // the KB unit of the limit; integer division means a 10x10 ARGB bitmap of 400
                // bytes counts as 0.
                return value.getRowBytes() * value.getHeight() / 1024;
            }
        };
    }

    public static PreviewLoader getInstance(Activity activity) {
        // Double-checked locking: the volatile field lets the unlocked first check see a fully
        // built instance, and the second check inside the lock stops two threads from both
        // constructing one.
        if (instance == null) {
            synchronized (PreviewLoader.class) {
                if (instance == null) {
                    instance = new PreviewLoader();
                }
            }
        }
        // Only the first activity's application context is kept, so no activity outlives its
        // screen. Later arguments are ignored, and clearCache does not reset it.
        if (mAppContext == null) {
            mAppContext = activity.getApplicationContext();
        }
        return instance;
    }

    // 读取内存块
    public Bitmap getBitMapFromCache(String path) {
        return cache.get(path);
    }

    // 往缓存中添加Bitmap
    public void addCache(String path, Bitmap bitmap) {
        // An existing entry for the same key is never replaced, and nothing is added after
        // clearCache.
        if (cache != null && getBitMapFromCache(path) == null) {
            cache.put(path, bitmap);
        }
    }

    /**
     * Suffix for preview keys. Memory entries use the raw path with it, and disk entries use the
     * MD5 of the path with it, so the two caches use different key strings for one file.
     */
    private String getPreView(String path) {
        return path + "_preview";
    }

    /**
     * When both caches hit, the callback runs synchronously on the calling thread; otherwise it
     * runs from a task's onPostExecute after background work. A type other than Image or Video
     * starts no task, so the callback is not called.
     */
    public void compressImage(String path, LocalMediaInfo.Type type, CompressResult callback) {
        String diskPath = null;
        Bitmap bitmap = null;
        bitmap = getBitMapFromCache(getPreView(path));
        // A memory hit alone is not enough: the disk file must still exist so the callback gets a
        // usable compressPath. Otherwise the flow falls through to the disk lookup and may decode
        // again.
        if (bitmap != null) {
            LogUtil.d("从缓存中加载...");
            diskPath = LocalMediaLoader.getInstance(mAppContext.getApplicationContext()).getDiskLruCachePath(getPreView(CommonUtil.md5(path)));
            if (diskPath != null) {
                File file = new File(diskPath);
                if (file.exists()) {
                    callback.compress(path, diskPath, bitmap);
                    return;
                }
            }
        }
        // A null or empty result means there is no disk entry, so the source must be decoded.
        diskPath = findCacheImageFromDiskLruCache(path);
        // 从磁盘查找
        if (!TextUtils.isEmpty(diskPath)) {
            LogUtil.d("从磁盘中加载...");
            // The disk path found here is passed through so the callback receives it, even though
            // the task only decodes the bitmap.
            CacheDiskLoadAsyncTask task = new CacheDiskLoadAsyncTask(path, diskPath, callback);
            task.execute();
            return;
        }
        // 磁盘没有缓存
        if (type == LocalMediaInfo.Type.Image) {
            // Uncached images are decoded with sampling from the source; videos get a thumbnail
            // bitmap instead.
            ImageCompressTask task = new ImageCompressTask(path, callback);
            task.execute();
        } else if (type == LocalMediaInfo.Type.Video) {
            VideoImageCompressTask task = new VideoImageCompressTask(path, callback);
            task.execute();
        }
    }

    /**
     * Shorthand that treats the path as a still image.
     */
    public void compressImage(String path, CompressResult callback) {
        compressImage(path, LocalMediaInfo.Type.Image, callback);
    }

    public String findCacheImageFromDiskLruCache(String path) {
        return LocalMediaLoader.getInstance(mAppContext.getApplicationContext()).getDiskLruCachePath(getPreView(CommonUtil.md5(path)));
    }

    /**
     * Picks inSampleSize from the aspect ratio and the long side, after rounding odd sides up to
     * even. Examples: 4000x3000 gives scale 0.75 and long side 4000, so 2; 1920x1080 gives exactly
     * 0.5625, which falls to the middle branch, 1920/1280 = 1.
     */
    private int computeSize(int srcWidth, int srcHeight) {
        srcWidth = srcWidth % 2 == 1 ? srcWidth + 1 : srcWidth;
        srcHeight = srcHeight % 2 == 1 ? srcHeight + 1 : srcHeight;
        int longSide = Math.max(srcWidth, srcHeight);
        int shortSide = Math.min(srcWidth, srcHeight);
        // 按宽高比缩小尺寸
        float scale = ((float) shortSide / longSide);
        if (scale <= 1 && scale > 0.5625) {
            if (longSide < 1664) {
                return 1;
            } else if (longSide >= 1664 && longSide < 4990) {
                return 2;
            } else if (longSide > 4990 && longSide < 10240) {
                return 4;
            } else {
                // Very large near-square images scale by whole multiples of 1280; for example, a
                // long side of 12800 gives 10.
                return longSide / 1280 == 0 ? 1 : longSide / 1280;
            }
        } else if (scale <= 0.5625 && scale > 0.5) {
            return longSide / 1280 == 0 ? 1 : longSide / 1280;
        } else {
            // Dividing by 1280/scale equals the short side over 1280, rounded up; for example,
            // 2000x8000 gives scale 0.25, then 8000/5120 = 1.5625, so 2.
            return (int) Math.ceil(longSide / (1280.0 / scale));
        }
    }

    /**
     * Decodes in two passes on a background thread, stores the result in both caches and reports
     * it on the main thread; compressPath stays null when decoding fails.
     */
    class ImageCompressTask extends AsyncTask<Void, Void, Bitmap> {
        private CompressResult callback;
        private String path;
        private String compressPath;

        public ImageCompressTask(String path, CompressResult callback) {
            this.path = path;
            this.callback = callback;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            Bitmap bitmap = null;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;// 仅获取图片宽高
            // Bounds-only pass: it fills outWidth and outHeight without allocating pixels, so the
            // sample size is known before the real decode.
            decodeBitmapFromImagePath(mAppContext, path, options);
            int height = options.outHeight;
            int width = options.outWidth;
            options.inSampleSize = computeSize(width, height);
            options.inJustDecodeBounds = false;// 获取图片资源
            bitmap = decodeBitmapFromImagePath(mAppContext, path, options);
            if (bitmap != null) {
                // 存入磁盘缓存
                LocalMediaLoader.getInstance(mAppContext.getApplicationContext()).saveCacheBitmap(bitmap, getPreView(CommonUtil.md5(path)));
                // The disk path is read back after the save, so it points at the entry for this
                // key.
                compressPath = LocalMediaLoader.getInstance(mAppContext.getApplicationContext()).getDiskLruCachePath(getPreView(CommonUtil.md5(path)));
                LogUtil.d("加载到缓存中 ...");
                // 加入到缓存
                addCache(getPreView(path), bitmap);
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // Called even when the bitmap is null, so callers must handle a null bitmap together
            // with a null compressPath.
            callback.compress(path, compressPath, bitmap);
        }
    }

    class VideoImageCompressTask extends AsyncTask<Void, Void, Bitmap> {
        private CompressResult callback;
        private String path;
        private String compressPath;

        public VideoImageCompressTask(String path, CompressResult callback) {
            this.path = path;
            this.callback = callback;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            Bitmap bitmap = null;
            // Thumbnail extraction is left to LocalMediaLoader; no sample size is applied here.
            bitmap = LocalMediaLoader.getInstance(mAppContext).videoThumbBitmap(path);
            if (bitmap != null) {
                // 存入磁盘缓存
                LocalMediaLoader.getInstance(mAppContext.getApplicationContext()).saveCacheBitmap(bitmap, getPreView(CommonUtil.md5(path)));
                compressPath = LocalMediaLoader.getInstance(mAppContext.getApplicationContext()).getDiskLruCachePath(getPreView(CommonUtil.md5(path)));
                // 加入到缓存
                addCache(getPreView(path), bitmap);
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            callback.compress(path, compressPath, bitmap);
        }
    }

    // 从磁盘查找
    class CacheDiskLoadAsyncTask extends AsyncTask<Void, Bitmap, Bitmap> {
        private String path;
        private CompressResult callback;
        private String compressPath;

        /**
         * compressPath comes from the caller rather than being derived, and it is passed unchanged
         * to the callback.
         */
        public CacheDiskLoadAsyncTask(String path, String compressPath, CompressResult callback) {
            this.path = path;
            this.callback = callback;
            this.compressPath = compressPath;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            Bitmap bitmap = null;
            String key = CommonUtil.md5(path);
            // Skips disk access when the task was cancelled before it started its work.
            if (isCancelled()) {
                return null;
            }
            // 从磁盘中加载
            InputStream inputStream = LocalMediaLoader.getInstance(mAppContext.getApplicationContext()).getAlbumDiskLruCache().getFile(getPreView(key));
            if (inputStream != null) {
                // Decoded with no options, at the stored size of the preview bitmap saved by the
                // compress tasks.
                bitmap = BitmapFactory.decodeStream(inputStream);
                try {
                    // Closed whether or not decoding succeeded; a close failure is only printed.
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bitmap != null && cache != null) {
                addCache(getPreView(path), bitmap);
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // As with the other tasks, a null bitmap still reaches the callback, here together
            // with the disk path that was found.
            callback.compress(path, compressPath, bitmap);
        }
    }

    /**
     * Receives the source path, the disk path of the preview (null if none was saved) and the
     * bitmap (null on failure).
     */
    public interface CompressResult {
        void compress(String path, String compressPath, Bitmap bitmap);
    }

    /**
     * This instance must not be used afterwards, because its cache is null. getInstance builds a
     * new one, and the stored context stays.
     */
    public void clearCache() {
        cache.evictAll();
        cache = null;
        instance = null;
    }

    /**
     * Up to API 28, imagePath is treated as a file path; above that, as a content Uri string, so
     * the caller must supply the form that matches the device's level. A FileNotFound,
     * IllegalState or IO failure is logged and yields null.
     */
    private static Bitmap decodeBitmapFromImagePath(Context context, String imagePath, BitmapFactory.Options options) {
        Bitmap bitmap = null;
        try {
            //版本兼容处理
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                bitmap = BitmapFactory.decodeFile(imagePath, options);
            } else {
                Uri uri = Uri.parse(imagePath);
                ParcelFileDescriptor parcelFileDescriptor = context.getContentResolver().openFileDescriptor(uri, "r");
                FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
                bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
                parcelFileDescriptor.close();
                // The fallback stream decode ignores the options, so it neither samples nor stops
                // at bounds.
                if (bitmap == null) {
                    InputStream inputStream = context.getContentResolver().openInputStream(uri);
                    bitmap = BitmapFactory.decodeStream(inputStream);
                    inputStream.close();
                }
            }
        } catch (FileNotFoundException fileNotFoundException) {
            fileNotFoundException.printStackTrace();
            LogUtil.e("FileNotFoundException:" + fileNotFoundException.getMessage());
        } catch (IllegalStateException illegalStateException) {
            illegalStateException.printStackTrace();
            LogUtil.e("IllegalStateException:" + illegalStateException.getMessage());
        } catch (IOException ioException) {
            ioException.printStackTrace();
        }
        return bitmap;
    }
}
