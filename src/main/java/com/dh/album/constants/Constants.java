/*
 * Request code used when launching the camera to take a photo.
 */
package com.dh.album.constants;

public class Constants {
    //拍照的requestCode
    public static final int TAKE_PHOTO_CODE = 16818176;
}
