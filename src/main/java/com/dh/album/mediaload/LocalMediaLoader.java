/*
 * Loads square album thumbnails for ImageViews from three places: a memory LruCache keyed by the
 * original path, a disk cache whose file names are the MD5 of that path, and the source image or
 * video. Callers take the shared instance from getInstance, build a task with loadDiskBitmap or
 * loadCacheDiskBitmap and call its execute(), which runs on one of two pools and passes the bitmap
 * to an ILoadImageCallback on the UI thread. Disk loads are downsampled, center-cropped, kept in
 * memory and written to disk as WEBP. The disk cache opens lazily with the stored Context.
 */
package com.dh.album.mediaload;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import com.dh.base.commutils.CommonUtil;
import com.dh.base.commutils.LogUtil;
import com.dh.base.commutils.ResIdUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class LocalMediaLoader {


    /**
     * Set only by getInstance while null and cleared by closeDiskLruCache; used to open the disk
     * cache, resolve resource ids and open content Uris.
     */
    private Context mContext;
    /**
     * 相册缓存类
     */
    private final AlbumDiskLruCache mAlbumDiskLruCache = new AlbumDiskLruCache();
    /**
     * 从本地读取图片的线程
     */
    public static final ExecutorService LOAD_DISK_IMAGE_EXECUTOR = new
            ThreadPoolExecutor(3, 10, 0L, TimeUnit.MILLISECONDS,
                    new LinkedBlockingQueue<Runnable>());
    /**
     * 从缓存文件读取的线程
     */
    public static final ExecutorService LOAD_CACHE_DISK_IMAGE_EXECUTOR = new
            ThreadPoolExecutor(3, 10, 0L, TimeUnit.MILLISECONDS,
                    new LinkedBlockingQueue<Runnable>());
    /**
     * Memory cache keyed by the original file path, not by its MD5; its budget and entry sizes are
     * both counted in kilobytes.
     */
    private LruCache<String, Bitmap> cache;


    private LocalMediaLoader() {
        //可用内存的1/6
        int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 6);
        cache = new LruCache<String, Bitmap>(cacheSize) {

            @Override
            protected int sizeOf(String key, Bitmap value) {
                // A 1000x1000 ARGB_8888 bitmap has 4000 row bytes, so it counts as 4000 * 1000 /
                // 1024 = 3906 KB; bitmaps under 1 KB count as 0.
                return value.getRowBytes() * value.getHeight() / 1024;
            }
        };
    }


    /**
     * 得到缓存相册类
     *
     * @return
     */
    public AlbumDiskLruCache getAlbumDiskLruCache() {
        return mAlbumDiskLruCache;
    }


    /**
     * 得到磁盘缓存路径
     *
     * @param path
     * @return
     */
    public String getDiskLruCachePath(String path) {
        return mAlbumDiskLruCache.getFileSavePath(path);
    }


    volatile private static LocalMediaLoader instance = null;

    /**
     * Double-checked locking on the volatile field builds one instance; the Context is stored only
     * when none is held, so later calls keep the first non-null Context until closeDiskLruCache
     * clears it.
     */
    public static LocalMediaLoader getInstance(Context context) {

        if (instance == null) {
            synchronized (LocalMediaLoader.class) {
                if (instance == null) {
                    instance = new LocalMediaLoader();
                }
            }
        }
        if (instance.mContext == null) {
            instance.mContext = context;
        }
        return instance;
    }

    /**
     * 是否已有本地缓存
     *
     * @param path 文件路径
     * @return
     */
    public boolean hasLocalCache(String path) {

        // Must run before the lookup because the disk cache is opened lazily with mContext.
        openIfDiskLruCacheNeedOpen();
        // Disk cache files are named by the MD5 of the source path, the same name the load tasks
        // save under.
        String saveFileName = CommonUtil.md5(path);


        String lastDiskCacheFile = mAlbumDiskLruCache.getFileSavePath(saveFileName);
        if (!TextUtils.isEmpty(lastDiskCacheFile)) {
            File diskCacheFile = new File(lastDiskCacheFile);
            return diskCacheFile.exists();

        } else {
            return false;
        }
    }

    /**
     * 从缓存中得到图片
     *
     * @param key 文件路径
     * @return
     */
    public Bitmap getBitMapFromCache(String key) {
        if (key != null && cache != null) {
            return cache.get(key);
        }
        return null;
    }

    /**
     * 将图片文件添加到缓存中去
     *
     * @param key    文件路径
     * @param bitmap
     */
    public void addCache(String key, Bitmap bitmap) {
        // An existing entry for the key is kept, so a second bitmap for the same path is not
        // stored.
        if (getBitMapFromCache(key) == null) {
            if (cache != null) {
                cache.put(key, bitmap);
            }
        }
    }

    /**
     * 从本地缓存文件加载文件
     *
     * @param path                 文件路径
     * @param img
     * @param loadCallback
     * @return
     */
    public LocalMediaLoader.BaseLoadAsyncTask loadCacheDiskBitmap(String path, ImageView img, ILoadImageCallback loadCallback) {
        return new CacheDiskLoadAsyncTask(img, path, loadCallback);
    }

    /**
     * 从本地文件加载文件
     *
     * @param path                 文件路径
     * @param img
     * @param type                 媒体类型
     * @param width
     * @param height
     * @param loadCallback
     * @return
     */
    public LocalMediaLoader.BaseLoadAsyncTask loadDiskBitmap(String path, ImageView img, LocalMediaInfo.Type type, int width, int height, ILoadImageCallback loadCallback) {
        return new DiskLoadAsyncTask(img, path, type, loadCallback, width, height);
    }

    /**
     * 清除缓存
     */
    public void clearCache() {
        cache.evictAll();
        // Dropping the instance makes the next getInstance build a new loader with a fresh memory
        // cache and disk cache object.
        instance = null;
    }

    /**
     * 释放全部长度的缓存
     */
    public void releaseAllSizeCache() {
        cache.evictAll();
        // A 1 KB maximum means each later put of a bitmap counted as 1 KB or more is evicted right
        // away, so the memory cache stays effectively off until resized.
        cache.resize(1);
    }

    /**
     * 获取图片回调接口
     */
    public interface ILoadImageCallback {
        /**
         * 获取图片回调接口
         *
         * @param view
         * @param bitmap
         * @param path   文件路径
         */
        void onLoadImageCallBack(ImageView view, Bitmap bitmap, String path);

    }


    /**
     * 后台加载disk线程接口
     * @param <Params>
     * @param <Progress>
     * @param <Result>
     */
    public abstract class BaseLoadAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
        abstract void execute();
    }


    /**
     * 后台加载文件线程
     */
    class DiskLoadAsyncTask extends BaseLoadAsyncTask<Void, Bitmap, Bitmap> {
        private ImageView img;
        private String path;
        LocalMediaInfo.Type type;
        private ILoadImageCallback loadCallback;

        private int width;
        private int height;


        public DiskLoadAsyncTask(ImageView img, String path, LocalMediaInfo.Type type, ILoadImageCallback loadCallback, int width, int height) {
            this.img = img;
            this.path = path;
            this.type = type;
            this.width = width;
            this.height = height;
            this.loadCallback = loadCallback;
        }

        @Override
        protected void onPreExecute() {
            // Shows the default placeholder on the UI thread while the load runs.
            img.setImageResource(ResIdUtil.getId(mContext, "dh_album_img_default"));
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            if (isCancelled() || mContext == null) {
                return null;
            }
            String saveFileName = CommonUtil.md5(path);

            // A video frame is first saved to disk at full size, then decoded back from that cache
            // file with downsampling, saved again under the same name to overwrite the large copy,
            // and finally cropped square and cached in memory.
            if (type == LocalMediaInfo.Type.Video) {
                Bitmap thumbBitmap = videoThumbBitmap(path);
                if (thumbBitmap != null) {
                    saveCacheBitmap(thumbBitmap, saveFileName);
                    thumbBitmap = compressFromImagePath(mContext, mAlbumDiskLruCache.getFileSavePath(saveFileName), width, height);
                    if (thumbBitmap != null) {
                        saveCacheBitmap(thumbBitmap, saveFileName);
                        thumbBitmap = centerSquareScaleBitmap(thumbBitmap, Math.min(thumbBitmap.getWidth(), thumbBitmap.getHeight()));

                        //加入缓存
                        addCache(path, thumbBitmap);

                    }
                } else {
                    // On failure the default placeholder is decoded and published but put in
                    // neither cache, so the next load tries the video again.
                    thumbBitmap = BitmapFactory.decodeResource(mContext.getResources(), ResIdUtil.getId(mContext, "dh_album_img_default"));
                }
                publishProgress(thumbBitmap);
                return thumbBitmap;

            } else {
                Bitmap thumbBitmap = compressFromImagePath(mContext, path, width, height);
                if (thumbBitmap != null) {
                    // The source is not recycled here because the uncropped thumbBitmap is still
                    // needed for the disk save below.
                    Bitmap scaleResultBitmap = centerSquareScaleBitmap(thumbBitmap,
                            Math.min(thumbBitmap.getWidth(), thumbBitmap.getHeight()), false);
                    publishProgress(scaleResultBitmap);

                    //加入缓存
                    if (scaleResultBitmap != null && cache != null) {
                        addCache(path, scaleResultBitmap);

                    }

                    // The disk copy is the downsampled but uncropped image; the cache task crops
                    // it when reading it back.
                    saveCacheBitmap(thumbBitmap, saveFileName);
                    if (
                            scaleResultBitmap != thumbBitmap) {
                        thumbBitmap.recycle();

                    }
                }
                return thumbBitmap;
            }

        }

        @Override
        protected void onPostExecute(Bitmap result) {

        }

        @Override
        protected void onProgressUpdate(Bitmap... scaleResultBitmap) {
            super.onProgressUpdate(scaleResultBitmap);
            loadCallback.onLoadImageCallBack(img, scaleResultBitmap[0], path);

        }

        public void execute() {
            try {
                this.executeOnExecutor(LOAD_DISK_IMAGE_EXECUTOR);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 后台加载缓存文件线程
     */
    class CacheDiskLoadAsyncTask extends BaseLoadAsyncTask<Void, Bitmap, Bitmap> {
        private ImageView img;
        private String path;
        private ILoadImageCallback loadCallback;


        public CacheDiskLoadAsyncTask(ImageView img, String path, ILoadImageCallback loadCallback) {
            this.img = img;
            this.path = path;
            this.loadCallback = loadCallback;
        }

        @Override
        protected void onPreExecute() {
            img.setImageResource(ResIdUtil.getId(mContext, "dh_album_img_default"));
        }

        @Override
        protected Bitmap doInBackground(Void... params) {

            String targetFileName = CommonUtil.md5(path);
            Bitmap bitmap = null;
            if (isCancelled()) {
                return null;
            }
            //读取缓存文件
            InputStream cacheInputStream = mAlbumDiskLruCache.getFile(targetFileName);
            if (cacheInputStream != null) {

                bitmap = BitmapFactory.decodeStream(cacheInputStream);
                try {
                    cacheInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bitmap != null) {
                // Crops and recycles the decoded bitmap, so only the square copy is kept and put
                // in memory under the original path.
                bitmap = centerSquareScaleBitmap(bitmap, Math.min(bitmap.getWidth(), bitmap.getHeight()));
            }

            //保存到缓存
            if (bitmap != null && cache != null) {
                addCache(path, bitmap);
            }

            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            // Called even when the result is null, so the callback must handle a missing bitmap.
            loadCallback.onLoadImageCallBack(img, result, path);
        }

        public void execute() {

            try {
                this.executeOnExecutor(LOAD_CACHE_DISK_IMAGE_EXECUTOR);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 获取视频的缩略图
     * @param videoPath 视频的路径
     * @return 视频缩略图，失败时为null
     */
    Bitmap videoThumbBitmap(String videoPath) {
        Bitmap bitmap = null;
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        try {
            // Up to Android 9 the argument is read as a file path; on later versions it is parsed
            // as a content Uri and opened through the ContentResolver.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                media.setDataSource(videoPath);
                bitmap = media.getFrameAtTime();

            } else {
                Uri videoUri = Uri.parse(videoPath);
                try (ParcelFileDescriptor rFD = mContext.getContentResolver().openFileDescriptor(videoUri, "r")) {
                    media.setDataSource(rFD.getFileDescriptor());
                    bitmap = media.getFrameAtTime();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.d("生成视频缩略图失败: " + videoPath);
        } finally {
            // release() declares IOException from API 33 on.
            try {
                media.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }


    /**
     * 根据指定的图像路径和大小来获取缩略图
     * 第一次读取只为获取宽度和高度，第二次读取按比例压缩后的图像。
     *
     * @param imagePath 图像的路径
     * @param width     指定输出图像的宽度
     * @param height    指定输出图像的高度
     * @return 生成的缩略图
     */
    public Bitmap compressFromImagePath(Context context, String imagePath, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        options.inPreferredConfig = Bitmap.Config.RGB_565;
        decodeBitmapFromImagePath(context, imagePath, options);


        // These bounds come from the first, bounds-only decode, which reads the size without
        // allocating pixels.
        int srcHeight = options.outHeight;
        int srcWidth = options.outWidth;
        int scale = 1;
        if (srcHeight > height || srcWidth > width) {// 如果宽或高大于指定长度，则压缩
            int halfHeight = srcHeight / 2;
            int halfWidth = srcWidth / 2;
            // Doubles the sample size while both halved sides still exceed the target, e.g.
            // 4000x3000 to 200x200 gives halves 2000 and 1500 and stops at scale 8 when 1500/8 =
            // 187 is below 200.
            while (halfHeight / scale > height && halfWidth / scale > width) {
                scale *= 2;
            }
        }
        options.inSampleSize = scale;
        options.inJustDecodeBounds = false;
        int heightRatio = (int) Math.ceil((float) options.outHeight / height);
        int widthRatio = (int) Math.ceil((float) options.outWidth / width);
        // The larger ceiling ratio replaces the power-of-two scale whenever either side is larger
        // than the target; for the 4000x3000 example the ratios are 20 and 15, so inSampleSize
        // becomes 20.
        if (heightRatio > 1 || widthRatio > 1) {
            if (heightRatio > widthRatio) {
                options.inSampleSize = heightRatio;
            } else {
                options.inSampleSize = widthRatio;
            }
        }
        options.inJustDecodeBounds = false;
        return decodeBitmapFromImagePath(context, imagePath, options);
    }

    /**
     * 解码图片，Android 10及以上通过ContentResolver读取
     *
     * @param context
     * @param imagePath
     * @param options
     * @return
     */
    private Bitmap decodeBitmapFromImagePath(Context context, String imagePath, BitmapFactory.Options options) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            return BitmapFactory.decodeFile(imagePath, options);
        } else {
            try {
                // A plain file path, such as a disk cache file, is opened as a file Uri.
                Uri imageUri = imagePath.startsWith("/") ? Uri.fromFile(new File(imagePath)) : Uri.parse(imagePath);
                ParcelFileDescriptor rFD = context.getContentResolver().openFileDescriptor(imageUri, "r");
                Bitmap bitmap = BitmapFactory.decodeFileDescriptor(rFD.getFileDescriptor(), null, options);
                rFD.close();
                return bitmap;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

    }

    /**
     * 保存缓存文件
     *
     * @param bitmap
     * @param targetFileName 缓存文件名
     */
    public void saveCacheBitmap(Bitmap bitmap, String targetFileName) {
        openIfDiskLruCacheNeedOpen();
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

        //减小图片 导致缓存文件变小 模糊
        int quality = 75;
        // Quality 75 of 100 makes smaller but softer WEBP cache files; the bytes are saved under
        // targetFileName, which callers pass as the MD5 of the source path.
        bitmap.compress(Bitmap.CompressFormat.WEBP, quality, byteArrayOutputStream);
        if (mAlbumDiskLruCache.saveFile(targetFileName, byteArrayOutputStream.toByteArray())) {
            LogUtil.d("生成缓存文件成功");
        } else {
            LogUtil.d("生成缓存文件失败");
        }
    }

    /**
     * 截取中心正方形bitmap
     *
     * @param source
     * @param length
     * @param recycle 是否回收原图
     */
    public Bitmap centerSquareScaleBitmap(Bitmap source, int length, boolean recycle) {
        // A null source or a non-positive length returns null, so callers must check the result.
        if (source == null || length <= 0) {
            return null;
        }
        int x;
        int y;
        int width = source.getWidth();
        int height = source.getHeight();
        // The square is centered: a 400x300 source with length 300 gives x = 50 and y = 0, cutting
        // a 300x300 block from (50, 0).
        x = (width - length) / 2;
        y = (height - length) / 2;
        // Only a square source that already has the requested length gives zero offsets, and then
        // the same object is returned without recycling.
        if (x == 0 && y == 0) {
            return source;
        }
        Bitmap centerSquareScaleBitmap = null;
        try {
            centerSquareScaleBitmap = Bitmap.createBitmap(source, x, y, length, length);
        } catch (OutOfMemoryError e) {
            // If the crop cannot be allocated the uncropped source is returned and not recycled.
            return source;
        }


        try {
            if (recycle)
                source.recycle();
        } catch (OutOfMemoryError e) {
            //內存不足不釋放
            return centerSquareScaleBitmap;
        }
        return centerSquareScaleBitmap;
    }

    /**
     * Recycles the source once a new cropped bitmap is made, so callers must not use the source
     * afterwards.
     */
    public Bitmap centerSquareScaleBitmap(Bitmap source, int length) {
        return centerSquareScaleBitmap(source, length, true);
    }


    /**
     * 将缓存记录同步到journal文件中。
     */
    public void flushDiskLruCache() {
        if (mAlbumDiskLruCache.isOpened()) {

            mAlbumDiskLruCache.flush();
        }
    }

    /**
     * 关闭缓存
     */
    public void closeDiskLruCache() {
        if (mAlbumDiskLruCache.isOpened()) {
            mAlbumDiskLruCache.close();
        }
        // Clearing the Context lets the next getInstance call store a new one before the disk
        // cache is reopened.
        mContext = null;

    }

    /**
     * 如果缓存没有建立需要初始化
     */
    private void openIfDiskLruCacheNeedOpen() {

        if (!mAlbumDiskLruCache.isOpened()) {
            mAlbumDiskLruCache.init(mContext);
        }

    }
}
