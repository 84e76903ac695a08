/*
 * Result codes: negative means failure, zero success, positive a cancel.
 */
package com.dh.album.constants;

public class StatusCode {
    public static final int CODE_FAILED = -1;
    public static final int CODE_SUCCEED = 0;
    public static final int CODE_CANCEL = 1;
    public static final int CODE_PHOTO_CANCEL = 2;
}
