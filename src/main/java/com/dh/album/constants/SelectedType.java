package com.dh.album.constants;

/**
 * The media type a choice holds, or that the picker is limited to; NONE for any.
 */
public enum SelectedType {
    NONE, IMAGE, VIDEO
}
