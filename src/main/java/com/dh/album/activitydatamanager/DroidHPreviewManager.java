package com.dh.album.activitydatamanager;

/**
 * Carries a selection change made in the preview back to the grid cell it was opened from.
 */
public class DroidHPreviewManager {
    private static final DroidHPreviewManager instance = new DroidHPreviewManager();
    private SelectListener listener;
    private int position;

    public interface SelectListener {
        void onClick(boolean isChecked, int position);
    }

    public static DroidHPreviewManager getInstance() {
        return instance;
    }

    public void setSelectListener(SelectListener listener, int position) {
        this.listener = listener;
        this.position = position;
    }

    public void selectOnClick(boolean isChecked) {
        if (listener != null) {
            listener.onClick(isChecked, position);
        }
    }

    public void onDestroy() {
        listener = null;
        position = 0;
    }
}
