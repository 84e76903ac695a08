/*
 * Creates an empty JPEG entry in MediaStore, hands its Uri to a camera app as the capture output,
 * and reports back through finishWith once the camera returns or cannot be started. photoUri is
 * the state that onCreate and finishWith share. On success it becomes the result's data; otherwise
 * the entry is deleted so no empty image is left. finishWith always sets
 * Constants.TAKE_PHOTO_CODE, so callers tell success by whether data is present.
 */
package com.dh.album.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.dh.album.constants.Constants;
import com.dh.base.commutils.LogUtil;

/**
 * Asks the camera for a photo into a new MediaStore image and returns result code
 * Constants.TAKE_PHOTO_CODE with the photo's Uri as data, or without data when no photo came.
 */
public class DroidHTakePhotoActivity extends Activity {
    private static final int CAMERA_REQUEST = 1;
    private Uri photoUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ContentValues values = new ContentValues();
        // The millisecond timestamp gives each photo its own display name.
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_" + System.currentTimeMillis() + ".jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        try {
            // insert can return null; finishWith then reports no photo and has nothing to delete.
            photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            // Grants the camera app write access to photoUri so it can store the picture there.
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivityForResult(intent, CAMERA_REQUEST);
        } catch (ActivityNotFoundException e) {
            LogUtil.e("take photo: " + e);
            // No camera app: the empty entry is removed and the caller gets the result without
            // data.
            finishWith(false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CAMERA_REQUEST) {
            // Any code but RESULT_OK, such as a cancelled capture, deletes the entry made in
            // onCreate.
            finishWith(resultCode == RESULT_OK);
        }
    }

    private void finishWith(boolean taken) {
        if (taken && photoUri != null) {
            setResult(Constants.TAKE_PHOTO_CODE, new Intent().setData(photoUri));
        } else {
            if (photoUri != null) {
                getContentResolver().delete(photoUri, null, null);
            }
            setResult(Constants.TAKE_PHOTO_CODE);
        }
        finish();
    }
}
