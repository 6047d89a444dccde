/*
 * Sets a bitmap or an image file as the home wallpaper through WallpaperManager, and offers
 * several routes to a lock-screen wallpaper. Two of them call vendor-specific WallpaperManager
 * methods by reflection, one opens a vendor gallery activity for the image, and one opens any
 * image viewer so the user finishes the step there. Progress and results are reported with toasts.
 */
package com.milemex.wallpaper.utils;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;

public class WallPaperHelper {

	/**
	 * 将壁纸设为当前壁纸
	 * 
	 * @param context
	 * @param bitmap
	 */
	public static void setWallPaper(Context context, Bitmap bitmap) {
		ToastHelper.showToast(context, "正在设置壁纸，请稍后~~");
		WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
		try {
			// A failure surfaces as an IOException and turns into a failure toast instead of
			// propagating to the caller.
			wallpaperManager.setBitmap(bitmap);
			ToastHelper.showToast(context, "设置壁纸成功");
		} catch (IOException e) {
			e.printStackTrace();
			ToastHelper.showToast(context, "设置壁纸失败");
		}
	}
	
	/**
	 * 将壁纸设为当前壁纸
	 * 
	 * @param context
	 * @param file
	 */
	public static void setWallPaper(Context context, File file) {
		ToastHelper.showToast(context, "正在设置壁纸，请稍后~~");
		WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
		// try-with-resources closes the stream after setStream returns or throws.
		try (InputStream in = new FileInputStream(file)) {
			wallpaperManager.setStream(in);
			ToastHelper.showToast(context, "设置壁纸成功");
		} catch (IOException e) {
			e.printStackTrace();
			ToastHelper.showToast(context, "设置壁纸失败");
		}
	}
	
	/***
	 * 将壁纸设为锁屏壁纸 （魅族）
	 * @param context
	 * @param file
	 */
	public static void setMeiZuLockWallPaper(Context context, File file) {
		try {
			ToastHelper.showToast(context, "正在设置锁屏壁纸，请稍后~~");
            WallpaperManager mWallManager = WallpaperManager.getInstance(context);  
            Class wallpaperClass = mWallManager.getClass();  
            // The method is looked up by name at run time; if it does not exist, getMethod throws
            // and the catch below skips the success toast.
            Method setWallPaperMethod = wallpaperClass.getMethod("setStreamToLockWallpaper", new Class[] { java.io.InputStream.class });  
            try (InputStream in = new FileInputStream(file)) {
                setWallPaperMethod.invoke(mWallManager, in);
            }
            ToastHelper.showToast(context, "锁屏壁纸设置成功");
        } catch (Throwable e) {  
            e.printStackTrace();
        }
	}

	/***
	 * 将壁纸设为锁屏壁纸 （三星）
	 * @param context
	 * @param file
	 */
	public static void setSamsungLockWallPaper(Context context, File file) {
		ToastHelper.showToast(context, "请点击完成以完成设置锁屏壁纸");
		Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
		// With an explicit component, startActivity throws ActivityNotFoundException when that
		// activity is not installed, and this method does not catch it.
		intent.setClassName("com.sec.android.gallery3d", "com.sec.android.gallery3d.app.LockScreen");
		intent.setDataAndType(Uri.fromFile(file), "image/jpeg");
		intent.putExtra("mimeType", "image/jpeg");
		context.startActivity(intent);
	}
	
	public static void setMiuiLockWallPaper(Context context, String filename) {
        try {
        	ToastHelper.showToast(context, "正在设置锁屏壁纸，请稍后~~");
        	WallpaperManager mWallManager = WallpaperManager.getInstance(context);  
            Class wallpaperClass = mWallManager.getClass();  
            // Looks up a two-argument setStream(InputStream, boolean) by reflection; the boolean
            // is passed as true.
            Method setWallPaperMethod = wallpaperClass.getMethod("setStream", new Class[] { java.io.InputStream.class, boolean.class });  
            File f = new File(filename);
            try (InputStream in = new FileInputStream(f)) {
                setWallPaperMethod.invoke(mWallManager, in, true);
            }
            // Unlike the other methods, this success message goes through Toast directly rather
            // than ToastHelper.
            Toast.makeText(context, "锁屏壁纸设置成功", Toast.LENGTH_SHORT).show();  
        } catch (Throwable e) {  
            e.printStackTrace();
        }
	}
	
	/***
	 * 将壁纸设为锁屏壁纸 （其它）
	 * @param context
	 * @param file
	 */
	public static void setOtherWallPaper(Context context, File file) {
		ToastHelper.showToast(context, "请选择系统相册，然后设置锁屏壁纸");
        // ACTION_VIEW lets the user pick any app that can show the image; setting the lock screen
        // is left to that app.
        Intent intent = new Intent(Intent.ACTION_VIEW);  
        intent.putExtra(Intent.EXTRA_TITLE, "请选择系统相册，然后设置锁屏壁纸");
        intent.setDataAndType(Uri.fromFile(file), "image/*");  
        context.startActivity(intent); 
	}
	 
}
