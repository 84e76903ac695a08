/*
 * Wraps a local media picker behind one shared instance: the host calls getInstance, then
 * initAlbum with its Activity, sets a listener, and calls openAlbum. Opening first asks for
 * storage permission, then loads all local media, splits it into image and video lists, and shows
 * one of the three lists in a grid popup. The popup's pick, or a camera result forwarded through
 * onActivityResult, is turned into URI and size lists for the AlbumListener. Instance state
 * (lists, selection type, popup) lasts across calls until onDestroy clears the shared instance.
 */
package com.dh.album;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import com.dh.album.constants.Constants;
import com.dh.album.constants.SelectedType;
import com.dh.album.constants.StatusCode;
import com.dh.album.handler.SimpleCallback;
import com.dh.album.mediaload.LocalMediaInfo;
import com.dh.album.mediaload.LocalMediaLoader;
import com.dh.album.mediaload.MediaLoadUtil;
import com.dh.album.view.GridPopWindow;
import com.dh.base.commutils.BitmapUtils;
import com.dh.base.commutils.CommonUtil;
import com.dh.base.commutils.LogUtil;
import com.dh.base.commutils.PermissionUtl;
import com.dh.usdk.support.upermission.UPermission;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class DhAlbumApi {


	/**
	 * Set only by initAlbum, so initAlbum must run before openAlbum, the URI helpers or onDestroy.
	 */
	private Activity context;
    /**
     * Width handed to the grid popup: half the screen width after taking 4dp away.
     */
    private int perWidth;
	private boolean showCamera;//是否包含拍照功能，默认：false不包含
	private GridPopWindow gridPopWindow;       // popWindow
    private AlbumListener albumListener;

    /**
     * Type of the first item in the last non-empty pick; it narrows later openAlbum calls to that
     * type until an empty pick resets it to NONE.
     */
    private SelectedType selectedType = SelectedType.NONE;
    /**
     * Caller-set restriction; together with selectedType it chooses which list openAlbum and the
     * camera refresh show.
     */
    private SelectedType baseType = SelectedType.NONE;

    /**
     * Replaced by the loader's list on each load, while picList and videoList are refilled in
     * place.
     */
    private List<LocalMediaInfo> mediaList = new ArrayList<>();
    private ArrayList<LocalMediaInfo> picList = new ArrayList<>();
    private ArrayList<LocalMediaInfo> videoList = new ArrayList<>();

	/**
	 * Private so instances only come from getInstance.
	 */
	private DhAlbumApi() {

    }

    public void setBaseType(SelectedType type){
	    baseType = type;
    }

    public void setAlbumListener(AlbumListener albumListener){
	    this.albumListener = albumListener;
    }

    public void initAlbum(Activity activity){
        context = activity;
        // Example: a 1080 px wide screen where 4dp converts to 12 px gives (1080 - 12) / 2 = 534
        // px.
        perWidth = (CommonUtil.getScreenWidth(context) - CommonUtil.dip2px(context, 4.0F)) / 2;
        LocalMediaLoader.getInstance(context);//初始化图片加载
    }

    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile DhAlbumApi mInstance = null;

    /**
     * Reports through callback.onFailed when storage permission is refused, and through onSuccess
     * only after the lists have been rebuilt.
     */
    private void loadLocalMedia(final SimpleCallback<Object, Object> callback) {
            UPermission permission = new UPermission();
            permission.setTitle(context.getString(com.dh.base.album.R.string.dh_album_permission_title));
            permission.setMsg(String.format(context.getString(com.dh.base.album.R.string.dh_album_permission_prompt), getAppName(context)));
            permission.setCancelText(context.getString(com.dh.base.album.R.string.dh_album_permission_cancel));
            permission.setEnsureText(context.getString(com.dh.base.album.R.string.dh_album_permission_ensure));
            permission.request(context, Manifest.permission.WRITE_EXTERNAL_STORAGE, new Function1<Boolean, Unit>() {
                @Override
                public Unit invoke(Boolean granted) {
                    if(granted) {
                        MediaLoadUtil.loadLocalMediaInfo(context, new MediaLoadUtil.LoadLocalMediaCallback() {
                            @Override
                            public void complete(List<LocalMediaInfo> localMediaInfos, Map<String, List<LocalMediaInfo>> mapAlbum) {
                                // Every non-image item lands in videoList, so the two lists
                                // together always cover the whole of mediaList.
                                mediaList = localMediaInfos;
                                picList.clear();
                                videoList.clear();
                                for (int i = 0; i < mediaList.size(); i++) {
                                    if (mediaList.get(i).type == LocalMediaInfo.Type.Image){
                                        picList.add(mediaList.get(i));
                                    }else {
                                        videoList.add(mediaList.get(i));
                                    }
                                }
                                callback.onSuccess(null);
                            }
                        });
                    }else{
                        callback.onFailed(null);
                    }
                    return null;
                }
            });
    }

	/**
	 * Returns null for a null context or when the label lookup throws; in the permission prompt a
	 * null name is formatted as the text "null".
	 */
	public static String getAppName(Context context) {
        if(null == context) {
            return null;
        } else {
            try {
                return String.valueOf(context.getPackageManager().getApplicationLabel(context.getApplicationInfo()));
            } catch (Throwable e) {
                return null;
            }
        }
    }

	/**
	 * 打开相册
	 * @param view
	 */
	public void openAlbum(final View view)
	{
        loadLocalMedia(new SimpleCallback<Object, Object>() {
            @Override
            public void onSuccess(Object o) {

                // The popup is built once with the first view passed in; views given to later
                // calls are not used.
                if (gridPopWindow == null){
                    gridPopWindow = new GridPopWindow(context, view);
                }

                // The listener is set again on every open, so it always writes to this instance's
                // selectedType.
                gridPopWindow.setResultListener(new GridPopWindow.ResultListener() {
                    @Override
                    public void result(List<LocalMediaInfo> selectedImage) {
                        // An empty pick counts as a cancel and clears selectedType, so the next
                        // open shows lists by baseType alone.
                        if(selectedImage.size()==0){
                            LogUtil.d("callbackUsed==3");
                            selectedType=SelectedType.NONE;
                            if (albumListener != null){
                                albumListener.onResult(StatusCode.CODE_CANCEL, selectedType, null, null);
                            }
                            return;
                        }
                        List<Uri> uriList = new ArrayList<>();
                        List<AlbumListener.CompressData> compressDataList = new ArrayList<>();
                        for (int i = 0; i < selectedImage.size(); i++){
                            LocalMediaInfo info = selectedImage.get(i);
                            // Only the first item sets selectedType; the types of later items in
                            // the same pick are not checked.
                            if (i == 0){
                                if (info.type == LocalMediaInfo.Type.Image){
                                    selectedType = SelectedType.IMAGE;
                                }else {
                                    selectedType = SelectedType.VIDEO;
                                }
                            }
                            uriList.add(BitmapUtils.path2Uri(context, info.path));

                            AlbumListener.CompressData data = new AlbumListener.CompressData();

                            data.compressPath = info.compressPath;

                            // The original dimensions are reported, not those of the compressed
                            // file.
                            data.height = info.originHeight;
                            data.width = info.originWidth;

                            compressDataList.add(data);
                        }

                        if (albumListener != null){
                            albumListener.onResult(StatusCode.CODE_SUCCEED, selectedType, uriList, compressDataList);
                        }
                    }
                });
                // Example: baseType NONE and selectedType VIDEO skip both earlier tests and show
                // videoList, while baseType IMAGE with selectedType VIDEO shows picList because
                // the second test uses OR.
                if (selectedType == SelectedType.NONE && baseType == SelectedType.NONE){
                    gridPopWindow.showPopWindow(mediaList, perWidth);
                }else if (selectedType == SelectedType.IMAGE || baseType == SelectedType.IMAGE){
                    gridPopWindow.showPopWindow(picList, perWidth);
                }else {
                    gridPopWindow.showPopWindow(videoList, perWidth);
                }

            }

            @Override
            public void onFailed(Object o) {
                // A refused permission is reported as a cancel, carrying the current selectedType.
                if (albumListener != null){
                    albumListener.onResult(StatusCode.CODE_CANCEL, selectedType, null, null);
                }
            }
        });
	}

    /**
     * Double-checked locking: the unsynchronized check skips the lock once an instance exists, and
     * the check inside the lock stops two threads from each creating one.
     */
    public static DhAlbumApi getInstance() {
        if (mInstance == null)
        {
            synchronized (DhAlbumApi.class)
            {
                if (mInstance == null)
                {
                    mInstance = new DhAlbumApi();
                }
            }
        }
        return mInstance;
    }

    /**
	 * 开启debug模式，会显示log信息
	 * @param enableDebug  是否开启debug模式
	 */
	public void setEnableDebug(boolean enableDebug) {
		LogUtil.setEnableDebug(enableDebug);
	}

	/**
	 * Activity回调，处理相机拍照返回的结果
	 * @param requestCode 请求码
	 * @param resultCode 回调结果
	 * @param data
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Acts on resultCode matching TAKE_PHOTO_CODE; requestCode is not checked.
		if (resultCode == Constants.TAKE_PHOTO_CODE){
			if ((data != null) && (data.getData() != null)) {
				List<Uri> uriList = new ArrayList<>();
				Uri filePhotoUri = data.getData();// 相机返回原图路径
				if (filePhotoUri != null) {

                    // Reloads media so the grid, if it exists, includes the new photo, choosing
                    // the list by the same rule as openAlbum.
                    loadLocalMedia(new SimpleCallback<Object, Object>() {
                        @Override
                        public void onSuccess(Object o) {

                            if (gridPopWindow != null){
                                if (selectedType == SelectedType.NONE && baseType == SelectedType.NONE){
                                    gridPopWindow.gridUpdate(mediaList);
                                }else if (selectedType == SelectedType.IMAGE || baseType == SelectedType.IMAGE){
                                    gridPopWindow.gridUpdate(picList);
                                }else {
                                    gridPopWindow.gridUpdate(videoList);
                                }
                            }

                        }

                        @Override
                        public void onFailed(Object o) {

                        }
                    });

					LogUtil.d("onActivityResult: photoPath: "+filePhotoUri.getPath());
					uriList.add(filePhotoUri);
				}
				// The listener gets the camera URI with a null size list, unlike picks from the
				// grid.
				if (albumListener != null){
					albumListener.onResult(StatusCode.CODE_SUCCEED, SelectedType.IMAGE, uriList, null);
				}
				//关闭PopWindow
				if (gridPopWindow != null) {
					gridPopWindow.dismiss();
				}
			}else {
				// A result with no data or no URI is reported as a camera cancel with type NONE.
				if (albumListener != null){
					albumListener.onResult(StatusCode.CODE_PHOTO_CANCEL, SelectedType.NONE, null, null);
				}
			}
		}
	}

	/**
	 * 授权请求回调函数
	 * @param requestCode
	 * @param permissions
	 * @param grantResults
	 */
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Forwards the callback so permission requests made through PermissionUtl get their
		// answer.
		PermissionUtl.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/**
	 * 根据图片的Uri返回多张图片的64Base编码，不使用无须回调
	 * @param uriList  图片的Uri列表
	 * @return 64Base编码的图片
	 */
	public List<String> getBase64fromUri(List<Uri> uriList){
		List<String> base64List = new ArrayList<String>();

		for(int i=0;i<uriList.size();i++){
			Uri uri = uriList.get(i);
			Bitmap bitmap = BitmapUtils.uri2Bitmap(context, uri);
			String base64=BitmapUtils.bitmapToBase64(bitmap);
			// URIs whose bitmap yields no Base64 are skipped, so the result can be shorter than
			// uriList and its indexes may not line up with it.
			if(base64!=null){
				base64List.add(base64);
			}
		}
		return base64List;
	}

	/**
	 * 根据图片的Uri返回多张图片的压缩后的byte[]，不使用无须回调
	 * @param uriList  图片的Uri列表
	 * @param width  图片剪裁宽度
	 * @param height  图片剪裁高度
	 * @return 压缩后的byte[]
	 */
	public List<byte[]> getByteFromUri(List<Uri> uriList, int width, int height){
		List<byte[]> byteList = new ArrayList<byte[]>();
		// Unlike getBase64fromUri, every URI adds one entry; width goes to the matrix scaling and
		// height to the quality step.
		for(int i=0;i<uriList.size();i++){
			Uri uri = uriList.get(i);
			Bitmap bitmap = BitmapUtils.uri2Bitmap(context, uri);
			Bitmap compressed = BitmapUtils.compressMatrix(bitmap, width);
			compressed = BitmapUtils.compressQuality(compressed, height);
			byteList.add(BitmapUtils.getBitmapByte(compressed));
		}
		return byteList;
	}

    /**
     * 判断是否使用相机
     *
     * @return true 表示开启
     */
    public boolean isShowCamera() {
        // Only stored and returned in this class.
        return showCamera;
    }

	public void setShowCamera(boolean showCamera) {
		this.showCamera = showCamera;
	}

	public void onPause() {
        // Skipped before initAlbum, when there is no context to reach the loader.
        if (context != null) {
            LocalMediaLoader.getInstance(context).flushDiskLruCache();
        }
    }

    public void onDestroy() {
        // Clearing the shared instance means the next getInstance builds a fresh object, which
        // needs initAlbum and a listener again.
        mInstance = null;
        // Closed before the grid drops the loader, so the loader that holds the open cache is
        // the one closed.
        LocalMediaLoader.getInstance(context).closeDiskLruCache();
        if (gridPopWindow != null) {
            gridPopWindow.onDestroy();
        }
    }

}
