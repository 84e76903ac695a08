/*
 * Binds a grid of local images and videos, optionally led by a camera tile, and tracks the user's
 * picks in a static list that every adapter instance shares. getView reuses cells through holders
 * and, for a media cell, shows a bitmap from the LocalMediaLoader memory cache, else starts a task
 * that reads the loader's local cache file, else starts a task that reads the media itself. Each
 * pending task is kept weakly in the holder with its kind, so a recycled cell can cancel it or
 * resume it. ScrollListener sets isNotScrolling, which holds back disk loads while the grid moves
 * and triggers a rebind when it stops. Checkbox clicks, from the grid or from the preview screen,
 * go through checkboxOnClick, which allows one media kind only, at most nine images or one video,
 * and reports the list to the SelectListener.
 */
package com.dh.album.mediaload;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dh.album.activity.DroidHPreviewActivity;
import com.dh.album.activity.DroidHTakePhotoActivity;
import com.dh.album.activitydatamanager.DroidHPreviewManager;
import com.dh.base.album.R;
import com.dh.base.commutils.CommonUtil;
import com.dh.base.commutils.LogUtil;
import com.dh.base.commutils.ResIdUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MediaGridAdapter extends BaseAdapter {
    /**
     * These are the two values getItemViewType returns, and BaseAdapter needs them to stay in the
     * range 0 to getViewTypeCount() - 1.
     */
    private int PHOTO_TYPE = 0;// 照相机item类型标记
    private int NORMAL_TYPE = 1;// 非照相机item类型标记
    /**
     * Stored in ImageViewHolder.asyncType so that getView, on reuse, knows whether the pending
     * task came from loadCacheDiskBitmap (CACHE) or from loadDiskBitmap (DISK).
     */
    public final static int ASYNC_TYPE_CACHE = 1;// 缓存加载类型
    public final static int ASYNC_TYPE_DISK = 2;// 磁盘加载类型

    /**
     * The list is static, so a selection outlives the adapter that made it, and it is the same
     * object passed to the SelectListener and returned by getSelectList. Removal uses
     * remove(model), so it depends on LocalMediaInfo equality.
     */
    public static List<LocalMediaInfo> selectList = new ArrayList<>();
    private List<LocalMediaInfo> mediaList;
    private Activity context;
    private boolean showCamera;
    /**
     * Used as both target width and target height when a thumbnail is loaded from disk.
     */
    private int perWidth = 0;
    GridView gridView;// girdview 对象
    boolean flag = true;
    /**
     * Written only by ScrollListener. While it is false, disk tasks are created but not started,
     * and reused cells cancel their pending disk task.
     */
    private boolean isNotScrolling = true;

    public MediaGridAdapter(Activity context, List<LocalMediaInfo> mediaList, GridView gridView, int perWidth, boolean showCamera) {
        this.context = context;
        this.mediaList = mediaList;
        this.gridView = gridView;
        this.perWidth = perWidth;
        this.showCamera = showCamera;
    }

    /**
     * A null list keeps the current data, but the grid is still refreshed.
     */
    public void updateData(List<LocalMediaInfo> mediaList) {
        if (mediaList != null) {
            this.mediaList = mediaList;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The camera tile takes one extra slot at position 0; for example, 10 media items with the
        // camera shown give 11 cells.
        return showCamera ? mediaList.size() + 1 : mediaList.size();
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0 && showCamera) {
            return PHOTO_TYPE;
        }
        return NORMAL_TYPE;
    }

    @Override
    public Object getItem(int position) {
        // The camera tile has no model, so null is returned for it.
        if (position == 0 && showCamera) {
            return null;
        }
        return mediaList.get(getPosition(position));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public List<LocalMediaInfo> getSelectList() {
        return selectList;
    }

    /**
     * In checkboxOnClick the type argument is 1 for an image selection and 0 for a video
     * selection; getView always sends 1.
     */
    public interface SelectListener {
        void selectInfo(List<LocalMediaInfo> localMediaInfo, int type);
    }

    SelectListener mListener;

    public void setSelectListener(SelectListener listener) {
        this.mListener = listener;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        // The camera cell gets an empty path rather than null, so the tag comparisons below always
        // have a string to compare.
        final LocalMediaInfo model = type == PHOTO_TYPE ? null : mediaList.get(getPosition(position));
        final String path = model==null?"":model.path;
        ImageViewHolder imgHolder = null;
        PhotoHolder photoHolder = null;
        // A fresh cell is inflated when there is no view to reuse or the view carries no holder
        // tag.
        if (convertView == null || convertView.getTag() == null) {
            if (type == PHOTO_TYPE) {
                convertView = LayoutInflater.from(context).inflate(ResIdUtil.getLayoutId(context, "dh_pop_grid_item_photo"), null);
                photoHolder = new PhotoHolder();
                photoHolder.photoImg = convertView.findViewById(ResIdUtil.getId(context, "ph_img"));
                convertView.setTag(photoHolder);
            } else {
                convertView = LayoutInflater.from(context).inflate(ResIdUtil.getLayoutId(context, "dh_pop_grid_item"), null);
                imgHolder = new ImageViewHolder();
                imgHolder.img = convertView.findViewById(ResIdUtil.getId(context, "grid_img"));
                imgHolder.cb = convertView.findViewById(ResIdUtil.getId(context, "grid_checkbox"));
                imgHolder.tv = convertView.findViewById(ResIdUtil.getId(context, "time_text"));
                convertView.setTag(imgHolder);
            }
        } else {
            if (type == PHOTO_TYPE) {
                photoHolder = (PhotoHolder) convertView.getTag();
            } else {
                // A reused media cell may still hold the task started for whatever it showed
                // before, so that task is dealt with before rebinding.
                imgHolder = (ImageViewHolder) convertView.getTag();
                if (imgHolder.weakAsyncTask != null) {
                    LocalMediaLoader.BaseLoadAsyncTask task = imgHolder.weakAsyncTask.get();
                    switch (imgHolder.asyncType) {
                        // DISK case: while the grid scrolls, the old task is cancelled. When the
                        // grid is idle and the image tag already equals this path, the same item
                        // is being rebound (for example after the idle refresh), so the deferred
                        // task is started and the rest of the binding is skipped.
                        case ASYNC_TYPE_DISK:
                            if (!isNotScrolling) {
                                if (task != null) {
                                    task.cancel(true);
                                }
                            } else {
                                if (path.equals(imgHolder.img.getTag())) {
                                    if (task != null) {
                                        task.execute();
                                        return convertView;
                                    }
                                } else {
                                    if (task != null) {
                                        task.cancel(true);
                                    }
                                }
                            }
                            break;
                        // CACHE case: the same path means its load is already running or done, so
                        // the cell is returned as is. Otherwise the stale task is cancelled before
                        // a new load begins.
                        case ASYNC_TYPE_CACHE:
                            if (path.equals(imgHolder.img.getTag())) {
                                return convertView;
                            }
                            if (task != null) {
                                task.cancel(true);
                            }
                            break;
                    }
                }
            }
        }
        if (type == PHOTO_TYPE) {
            // 点击相机栏目，打开拍照页面
            photoHolder.photoImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtil.d("点击照相..........");
                    Intent intent = new Intent();
                    intent.setClassName(context.getPackageName(), DroidHTakePhotoActivity.class.getName());
                    context.startActivityForResult(intent, 100);
                }
            });
        } else {
            // The label is cleared for images because a recycled cell may have shown a video's
            // duration.
            if (model.type == LocalMediaInfo.Type.Video) {
                String time = CommonUtil.formatTimeS(model.duration);
                imgHolder.tv.setText(time);
            } else
                imgHolder.tv.setText("");
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The preview screen reports toggles back through this listener. It finds the
                    // checkbox tagged with the media index, sets that checkbox, and runs the same
                    // selection rules as a grid click. The callback's position parameter hides the
                    // outer one.
                    DroidHPreviewManager.getInstance().setSelectListener(new DroidHPreviewManager.SelectListener() {
                        @Override
                        public void onClick(boolean isChecked, int position) {
                            CheckBox cb = gridView.findViewWithTag(getPosition(position));
                            cb.setChecked(isChecked);
                            checkboxOnClick(cb.isChecked(), cb, position, model);
                        }
                    }, position);
                    String path = model.path;
                    // The checked state is captured before the asynchronous compression starts, so
                    // the preview opens with the state as it was at click time.
                    final boolean  isCheck  = model.isChecked;

                    // Videos are refused here after the preview listener has already been
                    // registered.
                    if (model.type == LocalMediaInfo.Type.Video) {
                        Toast.makeText(context, R.string.dh_album_video_cannot_preview, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    PreviewLoader.getInstance(context).compressImage(path, new PreviewLoader.CompressResult() {
                        @Override
                        public void compress(String path, String compressPath, Bitmap bitmap) {
                            Intent intent = new Intent();
                            intent.setClassName(context.getPackageName(), DroidHPreviewActivity.class.getName());
                            intent.putExtra(DroidHPreviewActivity.IMG_PATH, path);
                            intent.putExtra(DroidHPreviewActivity.CHECKED, isCheck);
                            context.startActivity(intent);

                        }
                    });
                }
            });
            // Each media bind re-sends the current selection with type 1.
            if (mListener != null) {
                mListener.selectInfo(selectList, 1);
            }
            // The tag is the media index, not the adapter position, and the click handlers look
            // the box up by this value; for example, with the camera shown, position 3 is tagged
            // 2.
            imgHolder.cb.setTag(getPosition(position));

            // The checked state is restored from the model because the cell may be recycled from
            // another item.
            imgHolder.cb.setChecked(model.isChecked);
            imgHolder.cb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    // CheckBox toggles itself before this listener runs, so cb.isChecked() is
                    // already the new state.
                    CheckBox cb = gridView.findViewWithTag(getPosition(position));
                    checkboxOnClick(cb.isChecked(), cb, position, model);
                }
            });
            // The old bitmap is cleared and the tag is set to this path before any load starts.
            // Load callbacks compare imageView.getTag() with their path, so a result for a cell
            // that has since been rebound to another item is dropped.
            imgHolder.img.setImageBitmap(null);
            imgHolder.img.setTag(path);
            LocalMediaLoader loader = LocalMediaLoader.getInstance(context);
            Bitmap bitMapFromCache = loader.getBitMapFromCache(path);
            // A recycled cached bitmap is not shown; that case falls through to the asynchronous
            // branches.
            if (bitMapFromCache != null && !bitMapFromCache.isRecycled()) {//缓存中存在，则直接加载
                if (imgHolder.img.getTag().equals(path)) {
                    imgHolder.img.setImageBitmap(bitMapFromCache);
                }
            } else {//缓存中没有缓存，则开启异步子线程加载
                if (loader.hasLocalCache(path)) {//缓存中没有，存在本地缓存文件中
                    LocalMediaLoader.BaseLoadAsyncTask task = loader.loadCacheDiskBitmap(path, imgHolder.img, new LocalMediaLoader.ILoadImageCallback() {
                        @Override
                        public void onLoadImageCallBack(ImageView imageView, Bitmap bitmap, String path) {
                            if (bitmap != null && !bitmap.isRecycled()) {
                                if (imageView.getTag().equals(path)) {
                                    imageView.setImageBitmap(bitmap);
                                }
                            } else {
                                LogUtil.d("加载图片bitmpa为空....");
                            }
                        }
                    });
                    // The task is held weakly so the holder does not keep it alive, and its kind
                    // is recorded for the reuse logic above.
                    imgHolder.weakAsyncTask = new WeakReference<>(task);
                    imgHolder.asyncType = ASYNC_TYPE_CACHE;
                    task.execute();
                } else {//缓存没有存在,从系统磁盘load加载
                    LocalMediaLoader.BaseLoadAsyncTask task = loader.loadDiskBitmap(path, imgHolder.img, model.type, perWidth, perWidth, new LocalMediaLoader.ILoadImageCallback() {
                        @Override
                        public void onLoadImageCallBack(ImageView imageView, Bitmap bitmap, String path) {
                            if (bitmap != null && !bitmap.isRecycled()) {
                                if (imageView.getTag().equals(path)) {
                                    imageView.setImageBitmap(bitmap);
                                }
                            } else {
                                LogUtil.d("加载图片bitmpa为空....");
                            }
                        }
                    });
                    // While scrolling, the disk task is only created and stored. The rebind after
                    // scrolling stops reaches the DISK branch with a matching tag and starts it
                    // there.
                    if (isNotScrolling){
                        task.execute();
                    }
                    imgHolder.weakAsyncTask = new WeakReference<>(task);
                    imgHolder.asyncType = ASYNC_TYPE_DISK;
                }
            }
        }
        return convertView;
    }

    /**
     * Converts an adapter position to an index in mediaList; for example, with the camera shown,
     * position 1 maps to 0. It is meaningful only for non-camera positions.
     */
    private int getPosition(int position) {
        return showCamera ? position - 1 : position;
    }

    /**
     * Unchecks the box, makes it unclickable, and refreshes the whole grid.
     */
    private void checkboxNotEnable(CheckBox cb) {
        cb.setChecked(false);
        cb.setClickable(false);
        notifyDataSetChanged();
    }

    private void checkboxEnable(CheckBox cb) {
        cb.setChecked(true);
        cb.setClickable(true);
        notifyDataSetChanged();
    }

    /**
     * isChecked is the requested new state. A check passes a kind test, then a count test, before
     * the model is added; an uncheck removes it. The listener then receives the list with 1 for
     * images or 0 for videos. A rejected check returns early, so neither the listener nor
     * model.isChecked is updated. mListener must be set before any click reaches this method.
     */
    private void checkboxOnClick(boolean isChecked, CheckBox cb, int position, LocalMediaInfo model) {

        cb.setChecked(isChecked);
        LogUtil.d("MediaGridAdapter checkboxOnClick isChecked:" + cb.isChecked());
        if (isChecked) {
            // Mixing kinds is refused by comparing with the first entry. A matching kind calls
            // checkboxEnable, which also refreshes the grid.
            if (selectList.size() > 0) {
                if (selectList.get(0).type != model.type) {
                    Toast.makeText(context, R.string.dh_album_select_file_type_error, Toast.LENGTH_SHORT).show();
                    checkboxNotEnable(cb);
                    return;
                } else {
                    checkboxEnable(cb);
                }
            }
            if (model.type == LocalMediaInfo.Type.Image) {
                // A size above 8 means nine images are already held. For example, at 9 a tenth
                // click is refused and the box is unchecked and made unclickable.
                if (selectList.size() > 8) {
                    Toast.makeText(context, R.string.dh_album_max_select_file_count, Toast.LENGTH_SHORT).show();
                    checkboxNotEnable(cb);
                    return;
                }
            } else {
                // Mixed kinds were refused above, so a non-empty list here already holds a video,
                // and only one video can be selected.
                if (selectList.size() > 0) {
                    Toast.makeText(context, R.string.dh_album_max_select_max_video, Toast.LENGTH_SHORT).show();
                    checkboxNotEnable(cb);
                    return;
                }
            }
            selectList.add(model);
        } else {
            // size > 8 means the image cap was reached. The box is re-enabled, and left unchecked,
            // before the item is removed.
            if (selectList.size() > 8) {
                checkboxEnable(cb);
                cb.setChecked(false);
            }
            selectList.remove(model);
        }
        if (model.type == LocalMediaInfo.Type.Image) {
            mListener.selectInfo(selectList, 1);
        } else {
            mListener.selectInfo(selectList, 0);
        }
        // Set last so that later binds restore the box from the model.
        model.isChecked = isChecked;
    }

    /**
     * Stored as the tag of a media cell. asyncType and weakAsyncTask describe the last thumbnail
     * load started for that cell.
     */
    static class ImageViewHolder {
        ImageView img;
        CheckBox cb;
        TextView tv;
        public int position;
        public int asyncType;
        public WeakReference<LocalMediaLoader.BaseLoadAsyncTask> weakAsyncTask;
    }

    static class PhotoHolder {
        ImageView photoImg;
    }

    /**
     * Clears the shared thumbnail cache, the preview's select listener and the activity
     * reference. The adapter must not bind views after this.
     */
    public void onDestroy() {
        LocalMediaLoader.getInstance(context).clearCache();
        DroidHPreviewManager.getInstance().onDestroy();
        context = null;
    }

    /**
     * 监听GridView滑动状态的加载策略
     */
    public class ScrollListener implements AbsListView.OnScrollListener{

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Only the change from scrolling to idle refreshes the grid, so visible cells rebind
            // and start their deferred disk tasks. Touch scrolling and flinging both set the flag
            // to false.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){//滑动停止时加载图片
                if (!isNotScrolling){
                    isNotScrolling = true;
                    notifyDataSetChanged();
                }
            }else{
                isNotScrolling = false;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }
    }

}
