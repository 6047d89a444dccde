/*
 * Uploads a profile icon file in the background behind a progress dialog that cannot be cancelled,
 * then toasts success or failure. The header is NUL-terminated JSON holding version, token, image
 * type and platform, and it is passed with the file and a fixed tunnel-command value to
 * PostHeadIcon.sendPostIcon.
 */
package com.milemex.wallpaper.test;

import android.content.Context;
import android.os.AsyncTask;

import com.milemex.wallpaper.application.BaseApplication;
import com.milemex.wallpaper.utils.FileUtil;
import com.milemex.wallpaper.utils.ToastHelper;
import com.milemex.wallpaper.view.CustomProgressDialog;

import java.io.File;
import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadIconTask extends AsyncTask<String, Integer, String> {
	private Context context;
	private String path;
	private CustomProgressDialog progressDialog;
	
	public UploadIconTask(Context context, String path) {
		this.context = context;
		this.path = path;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		progressDialog = CustomProgressDialog.createDialog(context);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setCancelable(false);
		progressDialog.setMessage("正在上传头像");
		progressDialog.show();
	}
	
	@Override
	protected String doInBackground(String... params) {
		JSONObject obj = new JSONObject();
		String result = "";
		try {
			obj.put("version", BaseApplication.getApplication().getCurrentVersion());
			obj.put("token", BaseApplication.getApplication().getToken());
			obj.put("imageType", FileUtil.imageType(path));
			obj.put("platform", "2");
			String string = obj.toString() + "\0";
			byte[] jsonString = string.getBytes("utf-8");
			File file = new File(path);
			result = PostHeadIcon.sendPostIcon("http://api.service.example:8081",
					jsonString, file, "0xFF00200b");
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// If building the header throws, nothing is sent and the result stays empty, which
		// onPostExecute reports as a failure.
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		progressDialog.dismiss();
		if (result != null) {
			System.out.print(result);
			//上传成功
			try {
				JSONObject jsonObject = new JSONObject(result);
				// Only code "0" counts as success. A non-JSON body or a missing code key throws
				// and falls through to the failure toast.
				if (jsonObject.getString("code").equals("0")) {
					ToastHelper.showToast(context, "上传成功");
					return;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		ToastHelper.showToast(context, "上传失败");
	}
}
