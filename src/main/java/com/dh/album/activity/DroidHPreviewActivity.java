/*
 * Shows a single image, named by path in the launching intent, with a checkbox for whether it is
 * selected. onCreate reads the path and the starting checked state, then asks PreviewLoader to
 * compress the image; the callback stores the bitmap and sends an empty message, and
 * PreviewHandler puts that bitmap on the image view. When Done is pressed, DroidHPreviewManager
 * hears of the selection only if the checkbox now differs from its starting state. onDestroy
 * always notifies the manager, whichever button closed the screen.
 */
package com.dh.album.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.dh.album.activitydatamanager.DroidHPreviewManager;
import com.dh.album.handler.UIHandler;
import com.dh.album.mediaload.PreviewLoader;
import com.dh.base.album.R;
import com.dh.base.commutils.LogUtil;
import com.dh.base.commutils.SystemFuncUtils;

public class DroidHPreviewActivity extends Activity {
	private TextView tvCancel;
	private TextView tvDone;
	private ImageView ivOriginal;
	private CheckBox cbSelect;
	private TextView tvSelect;
	/**
	 * Created in a field initializer, so it binds to the looper of the thread that builds the
	 * activity, which is the main thread.
	 */
	private Handler handler = new PreviewHandler(this);
	private Bitmap bitmap;
	/**
	 * Always this; it lets the anonymous compress callback write the bitmap field.
	 */
	private DroidHPreviewActivity activity;
	/**
	 * Checked state at launch, kept so Done can tell whether the user changed it.
	 */
	private boolean isChecked;
	public static final String CHECKED = "checked";
	public static final String IMG_PATH = "img_path";
	public static final String VIDEO_PATH = "video_path";
	private String path;
	private ImageView img;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dh_pop_grid_original_image);
		initView();
		activity = this;
		path = getIntent().getStringExtra(IMG_PATH);
		isChecked = getIntent().getBooleanExtra(CHECKED,false);
		cbSelect.setChecked(isChecked);
		// A null bitmap is still stored and still triggers the message, so the view is then set to
		// null rather than left unchanged.
		PreviewLoader.getInstance(activity).compressImage(path, new PreviewLoader.CompressResult() {
			@Override
			public void compress(String path, String result, Bitmap bm) {
				activity.bitmap = bm;
				if(bm != null){
					LogUtil.d("compress Bitmap：" + bm.toString());
				}else{
					LogUtil.e("compress Bitmap：" + "null");
				}
				// The message code carries no meaning; handleMessage ignores what and only reads
				// the stored bitmap.
				handler.sendEmptyMessage(0);
			}
		});
		SystemFuncUtils.showNavigationBar(activity, activity.getResources().getColor(R.color.dh_album_background_horizontal_bar));
		SystemFuncUtils.showStatusBar(activity, activity.getResources().getColor(R.color.dh_album_background_horizontal_bar));
		LogUtil.d("path=" + path);
	}

	private class ClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// The ids are distinct, so at most one of these separate ifs matches a given view.
			if(v.getId() == R.id.tv_cancel){
				finish();
			}
			if(v.getId() == R.id.tv_done){
				// finish() only schedules the close, so the checkbox is still read below. Example:
				// launched checked, user unchecks, then selectOnClick(false) runs; left unchanged,
				// no call is made.
				finish();
				boolean isChecked = cbSelect.isChecked();
				if(DroidHPreviewActivity.this.isChecked != isChecked) {
					DroidHPreviewManager.getInstance().selectOnClick(isChecked);
				}
			}
			if(v.getId() == R.id.cb_select){
				LogUtil.d("cbSelect isChecked :" + cbSelect.isChecked());
			}
			// The label is a separate view, so a tap on it flips the checkbox by hand.
			if(v.getId() == R.id.tv_select){
				LogUtil.d("cbSelect isChecked :" + cbSelect.isChecked());
				if(cbSelect.isChecked()) {
					cbSelect.setChecked(false);
				}else{
					cbSelect.setChecked(true);
				}
			}
		}
	}
	private void initView(){
		tvCancel = findViewById(R.id.tv_cancel);
		tvDone = findViewById(R.id.tv_done);
		ivOriginal = findViewById(R.id.iv_original);
		cbSelect = findViewById(R.id.cb_select);
		tvSelect = findViewById(R.id.tv_select);
		ClickListener clickListener = new ClickListener();
		tvCancel.setOnClickListener(clickListener);
		tvDone.setOnClickListener(clickListener);
		cbSelect.setOnClickListener(clickListener);
		tvSelect.setOnClickListener(clickListener);
	}

	private static class PreviewHandler extends UIHandler<DroidHPreviewActivity> {

		PreviewHandler(DroidHPreviewActivity reference) {
			super(reference);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The activity is reached through referent, and the update is skipped when that yields
			// null.
			DroidHPreviewActivity activity = referent.get();
			if(activity != null){
				activity.ivOriginal.setImageBitmap(activity.bitmap);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Runs after Cancel as well as Done.
		DroidHPreviewManager.getInstance().onDestroy();
	}
}
