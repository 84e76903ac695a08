package com.dh.base.commutils;

import android.text.TextUtils;

import java.io.File;

public class FileUtil {

    /**
     * True when path names an existing file.
     */
    public static boolean fileIsExists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).isFile();
    }
}
