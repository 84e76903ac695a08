package com.dh.album;

import android.net.Uri;

import com.dh.album.constants.SelectedType;

import java.util.List;

public interface AlbumListener {
    /**
     * One per selected item, in selection order; width and height hold the original size, not the
     * compressed one.
     */
    public static class CompressData{
        public String compressPath;
        public int height;
        public int width;
    }

    /**
     *
     * @param resultCode 0：返回数据；1：取消；2：相机取消
     * @param selectedType 一次类型
     * @param uriList uri列表
     * @param compressDataList 尺寸及压缩图片列表
     */
    void onResult(int resultCode, SelectedType selectedType, List<Uri> uriList, List<CompressData> compressDataList);
}
