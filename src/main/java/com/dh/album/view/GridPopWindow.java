/*
 * Shows a full-screen popup holding a grid of local media, tracks the selection reported by the
 * grid adapter, and hands the final list to a ResultListener. The Done label first resolves
 * compressed previews for the selected images through PreviewLoader. It reports only once every
 * item has come back. Cancel and any other dismissal report an empty list. dismissType is set
 * before each dismiss and tells the dismiss listener whether a button has already handled the
 * close.
 */
package com.dh.album.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dh.album.DhAlbumApi;
import com.dh.album.constants.SelectedType;
import com.dh.album.mediaload.LocalMediaInfo;
import com.dh.album.mediaload.MediaGridAdapter;
import com.dh.album.mediaload.PreviewLoader;
import com.dh.base.album.R;
import com.dh.base.commutils.ResIdUtil;

import java.util.ArrayList;
import java.util.List;

public class GridPopWindow {
    private PopupWindow mPopWindow;
    private ResultListener listener;
    private GridView mGridView;
    private TextView numberText;
    private Activity activity;
    private MediaGridAdapter gridAdapter;
    private View contextView;
    /**
     * Stays None until a button closes the popup; the dismiss listener reports only while it is
     * still None.
     */
    private DismissType dismissType = DismissType.None;
    /**
     * Replaced by the adapter's list on each selection change, then unchecked and cleared whenever
     * the popup closes.
     */
    private List<LocalMediaInfo> selectResultList = new ArrayList<>();
    private SelectedType selectedType = SelectedType.NONE;

    public GridPopWindow(Activity activity, View contextView) {
        this.activity = activity;
        this.contextView = contextView;
    }

    public void setSelectedType(SelectedType selectedType) {
        this.selectedType = selectedType;
    }

    public void setResultListener(ResultListener listener) {
        this.listener = listener;
    }

    enum DismissType {
        None, Cancel, Complete, PhysicsBack
    }

    public void showPopWindow(List<LocalMediaInfo> pathList, int perWidth) {
        // Reset so that a popup shown again does not inherit the previous close reason.
        dismissType = DismissType.None;
        View popView = LayoutInflater.from(activity).inflate(ResIdUtil.getLayoutId(activity, "dh_pop_grid_control"), null);
        mGridView = popView.findViewById(ResIdUtil.getId(activity, "control_grid"));
        View quitText = popView.findViewById(ResIdUtil.getId(activity, "quit"));
        numberText = popView.findViewById(ResIdUtil.getId(activity, "tip_text"));
        numberText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before dismissing so the dismiss listener, whenever it runs, does not also
                // report.
                dismissType = DismissType.Complete;
                if (mPopWindow != null) {
                    if (mPopWindow.isShowing()) {
                        mPopWindow.dismiss();
                        //压缩图片再完成
                        final List<LocalMediaInfo> readySelectResultList = new ArrayList<>();
                        // Images may be answered synchronously from cache or later from background
                        // tasks, in any order. Results are therefore collected here and reported
                        // when the count reaches the selection size, and their order can differ
                        // from the selection order.
                        final int size = selectResultList.size();
                        // An empty selection reports at once, since no item would ever trigger the
                        // count check.
                        if (size == 0) {
                            listener.result(selectResultList);
                        }
                        for (final LocalMediaInfo mediaInfo : selectResultList) {
                            // Videos count as ready without compression, so a selection made only
                            // of videos reports inside this loop.
                            if (mediaInfo.type == LocalMediaInfo.Type.Video) {
                                readySelectResultList.add(mediaInfo);
                                if (readySelectResultList.size() == size) {
                                    listener.result(readySelectResultList);
                                }
                                continue;
                            }
                            PreviewLoader.getInstance(activity).compressImage(mediaInfo.path, mediaInfo.type, new PreviewLoader.CompressResult() {
                                @Override
                                public void compress(String path, String compressPath, Bitmap bitmap) {
                                    // On failure the item is still counted, keeping its earlier
                                    // size fields and compressPath, so one failed image does not
                                    // block the report.
                                    if (bitmap != null) {
                                        mediaInfo.originHeight = bitmap.getHeight();
                                        mediaInfo.originWidth = bitmap.getWidth();
                                        mediaInfo.compressPath = compressPath;
                                    }
                                    readySelectResultList.add(mediaInfo);
                                    if (readySelectResultList.size() == size) {
                                        listener.result(readySelectResultList);
                                    }
                                }
                            });
                        }

                    }
                }
                // Runs once the loop has started the compression, which works on the item objects
                // and a separate list, so clearing selectResultList here does not empty what is
                // reported later. It also runs when the popup was not showing, which drops the
                // selection without a report.
                resetSelectResultListCheckFlag();
                clearSelectResultList();
            }
        });

        gridAdapter = new MediaGridAdapter(activity, pathList, mGridView, perWidth, DhAlbumApi.getInstance().isShowCamera());
        gridAdapter.setSelectListener(new MediaGridAdapter.SelectListener() {
            @Override
            public void selectInfo(List<LocalMediaInfo> selectList, int selectType) {
                String text = activity.getString(R.string.dh_album_select_done);
                // Type 0 is labelled with a limit of 1 and any other type with 9; only the label
                // reflects the limit here.
                if (selectType == 0) {
                    numberText.setText(text + "(" + selectList.size() + "/1)");
                } else {
                    numberText.setText(text + "(" + selectList.size() + "/9)");
                }
                // Keeps a reference to the adapter's list itself, not a copy.
                selectResultList = selectList;
            }
        });
        quitText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mPopWindow != null) {
                    if (mPopWindow.isShowing()) {
                        // Cancel reports the list after it has been cleared, so the listener gets
                        // an empty list.
                        dismissType = DismissType.Cancel;
                        mPopWindow.dismiss();
                        resetSelectResultListCheckFlag();
                        clearSelectResultList();
                        listener.result(selectResultList);
                    }
                }
            }
        });

        mGridView.setAdapter(gridAdapter);
        mGridView.setOnScrollListener(gridAdapter.new ScrollListener());

        mPopWindow = new PopupWindow(activity);
        mPopWindow.setFocusable(false);
        mPopWindow.setTouchable(true);
        mPopWindow.setOutsideTouchable(false);
        mPopWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        mPopWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        mPopWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mPopWindow.setAnimationStyle(android.R.style.Animation_Translucent);
        mPopWindow.setContentView(popView);
        mPopWindow.getContentView().setFocusable(true);
        mPopWindow.getContentView().setFocusableInTouchMode(true);
        mPopWindow.setWidth(LayoutParams.MATCH_PARENT);
        mPopWindow.setHeight(LayoutParams.MATCH_PARENT);
        mPopWindow.showAtLocation(contextView, Gravity.CENTER, 0, 0);

        // Created unfocusable and switched to focusable only after showAtLocation; update()
        // applies the change to the window already on screen.
        mPopWindow.setFocusable(true);
        mPopWindow.update();
        // Attached after showing. It covers closes not made by the two buttons, such as dismiss()
        // or onDestroy, and reports an empty list for them.
        mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (dismissType == DismissType.None) {
                    resetSelectResultListCheckFlag();
                    clearSelectResultList();
                    listener.result(selectResultList);
                }
            }
        });
    }

    public boolean isShowing() {
        if (mPopWindow != null) {
            return mPopWindow.isShowing();
        }
        return false;
    }

    /**
     * Goes through the dismiss listener, so while dismissType is None the listener receives an
     * empty list.
     */
    public void dismiss() {
        if (mPopWindow != null) {
            if (mPopWindow.isShowing()) {
                mPopWindow.dismiss();
            }
        }
    }

    /**
     * The popup is dismissed, which reports an empty selection if it was showing, and dropped.
     */
    public void onDestroy() {
        if (gridAdapter != null) {
            gridAdapter.onDestroy();
        }
        if (mPopWindow != null) {
            mPopWindow.dismiss();
            mPopWindow = null;
        }
    }

    /**
     * Receives the chosen items after Done, or an empty list after any other close.
     */
    public interface ResultListener {
        void result(List<LocalMediaInfo> resultList);
    }

    /**
     * Unchecks each item of the current selection before the list is cleared, so the item objects
     * do not stay marked as checked.
     */
    private void resetSelectResultListCheckFlag() {
        if (selectResultList.size() <= 0) {
            return;
        }
        for (LocalMediaInfo selectMediaInfo : selectResultList) {
            selectMediaInfo.isChecked = false;
        }
    }

    private void clearSelectResultList() {
        selectResultList.clear();
    }

    /**
     * Does nothing before the first showPopWindow, since the adapter is created there.
     */
    public void gridUpdate(List<LocalMediaInfo> pathList) {
        if (gridAdapter != null) {
            gridAdapter.updateData(pathList);
        }
    }
}
