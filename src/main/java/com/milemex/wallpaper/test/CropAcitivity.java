/*
 * Lets the user crop an image file, passed as the "path" extra, to one of two fixed aspect ratios
 * and sets the result as the device wallpaper. The two ImageButtons switch the crop box between
 * 13:10 and 7:10 and swap their highlight backgrounds, and the ratio is saved and restored when
 * the activity is recreated. Confirming shows a progress dialog and crops and applies the
 * wallpaper on a worker thread; the handler then reports the outcome, hides the dialog and closes
 * the screen.
 */
package com.milemex.wallpaper.test;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.edmodo.cropper.CropImageView;
import com.milemex.wallpaper.R;
import com.milemex.wallpaper.ui.BaseActivity;
import com.milemex.wallpaper.utils.DialogHelper;
import com.milemex.wallpaper.utils.ToastHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;

public class CropAcitivity extends BaseActivity{
	
    private static final String ASPECT_RATIO_X = "ASPECT_RATIO_X";
    private static final String ASPECT_RATIO_Y = "ASPECT_RATIO_Y";
	/**
	 * 13 marks the vertical choice and 7 the horizontal one; Y stays 10 in the shown code, so the
	 * ratios are 13:10 and 7:10.
	 */
	private int mAspectRatioX = 13;
	private int mAspectRatioY = 10;
	
	private CropImageView cropImageView;
	
	private ImageButton ibtnVertical;
	private ImageButton ibtnHorizontal;
	private Button btnCancel;
	private Button btnSure;
	
	private Bitmap croppedImage;

	
    @Override
    protected void onSaveInstanceState(Bundle bundle) {
            super.onSaveInstanceState(bundle);
            bundle.putInt(ASPECT_RATIO_X, mAspectRatioX);
            bundle.putInt(ASPECT_RATIO_Y, mAspectRatioY);
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
            super.onRestoreInstanceState(bundle);
            // This runs after onCreate, so the buttons already exist. Clicking the button that
            // matches the saved X reapplies both the ratio and the highlight, and its click
            // handler resets X to 13 or 7.
            mAspectRatioX = bundle.getInt(ASPECT_RATIO_X);
            mAspectRatioY = bundle.getInt(ASPECT_RATIO_Y);
            (mAspectRatioX == 7 ? ibtnHorizontal : ibtnVertical).performClick();
    }
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crop);
		initUI();
	}

	private void initUI() {
		 final String path = getIntent().getStringExtra("path");
		 
		 cropImageView = (CropImageView) findViewById(R.id.iv_crop_image);
		 // Sets the aspect ratio X and Y and will
         // update this between activity restores.
         cropImageView.setAspectRatio(mAspectRatioX, mAspectRatioY);
         cropImageView.setFixedAspectRatio(true);
         
		 cropImageView.setImageBitmap(ImageLoader.getInstance().loadImageSync("file://" + path));
		 
		 ibtnVertical = (ImageButton) findViewById(R.id.ibtn_crop_vertical);
		 ibtnVertical.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mAspectRatioX = 13;
				cropImageView.setAspectRatio(mAspectRatioX, mAspectRatioY);
				ibtnVertical.setBackgroundResource(R.drawable.crop_chose);
				ibtnHorizontal.setBackgroundResource(R.drawable.crop_unchose);
			}
		});
		 
		 ibtnHorizontal = (ImageButton) findViewById(R.id.ibtn_crop_horizontal);
		 ibtnHorizontal.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mAspectRatioX = 7;
				cropImageView.setAspectRatio(mAspectRatioX, mAspectRatioY);
				ibtnVertical.setBackgroundResource(R.drawable.crop_unchose);
				ibtnHorizontal.setBackgroundResource(R.drawable.crop_chose);
			}
		});
		 
		 btnCancel = (Button) findViewById(R.id.btn_crop_cancle);
		 btnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
			}
		});
		 
		 btnSure = (Button) findViewById(R.id.btn_crop_sure);
		 btnSure.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					DialogHelper.showProgressDialog(CropAcitivity.this, "正在设置壁纸，请稍后~~");
					processThread();
				}
			});
	}
	
	private void processThread() {
		new Thread(){
			public void run() {
				// Cropping and setting the wallpaper run off the main thread. Results go back
				// through handler as message 0 on success and 1 on an IOException.
				croppedImage = cropImageView.getCroppedImage();
				WallpaperManager wallpaperManager = WallpaperManager.getInstance(CropAcitivity.this); 
				try {
					wallpaperManager.setBitmap(croppedImage);
				} catch (IOException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(1);
					return;
				}
				
				handler.sendEmptyMessage(0);
			};
		}.start();
	}
	
	/**
	 * Created with the activity on the main thread, so handleMessage runs there and may touch the
	 * dialog and the UI; any what other than 0 shows the failure toast.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ToastHelper.showToast(CropAcitivity.this, msg.what == 0 ? "设置壁纸成功" : "设置壁纸失败");
			DialogHelper.hideProgressDialog();
			// Both outcomes close the screen with the same slide-right transition as Cancel.
			finish();
			overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
		}
	};
}
