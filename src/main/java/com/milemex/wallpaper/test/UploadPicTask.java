/*
 * Uploads a picture file with its labels as one streamed POST in the background, optionally
 * driving a circular progress bar, and closes the given activity when the server accepts it.
 * doInBackground writes a NUL-terminated JSON header followed directly by the raw file bytes. It
 * publishes percent progress as chunks are written, and 100 once the reply has been read.
 * onPostExecute parses the reply and toasts the outcome.
 */
package com.milemex.wallpaper.test;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.milemex.wallpaper.application.BaseApplication;
import com.milemex.wallpaper.utils.FileUtil;
import com.milemex.wallpaper.utils.ToastHelper;
import com.milemex.wallpaper.view.RateTextCircularProgressBar;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadPicTask extends AsyncTask<String, Integer, String>{
	private RateTextCircularProgressBar pbUpload;
	private List<String> listMark;
	private Context context;
	private String path;
	private Activity activity;
	
	public UploadPicTask(RateTextCircularProgressBar pbUpload, List<String> listMark, 
			Context context, String path, Activity activity) {
		this.pbUpload = pbUpload;
		this.listMark = listMark;
		this.context = context;
		this.path = path;
		this.activity = activity;
	}
	
	/**
	 * Variant without a progress bar: pbUpload stays null, and each progress call checks for that.
	 */
	public UploadPicTask(List<String> listMark, Context context, String path, Activity activity) {
		this.listMark = listMark;
		this.context = context;
		this.path = path;
		this.activity = activity;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (pbUpload != null)
			pbUpload.setProgress(0);
	}
	
	@SuppressLint("NewApi")
	@Override
	protected String doInBackground(String... params) {
		JSONObject obj = new JSONObject();
		String result = "";
		try {
			obj.put("version", BaseApplication.getApplication().getCurrentVersion());
			obj.put("token", BaseApplication.getApplication().getToken());
			obj.put("imageType", FileUtil.imageType(path));
			obj.put("platform", "2");
			String labels = "";
			for (int i = 0; i < listMark.size(); i++) {
				labels += listMark.get(i) + ";";
			}
			// Joins the labels with ";" and drops the trailing one, so ["sky", "sea"] becomes
			// "sky;sea;" and then "sky;sea"; an empty list gives an empty string.
			obj.put("labels", labels.isEmpty() ? labels : labels.substring(0,labels.length() - 1));
			
			String string = obj.toString() + "\0";
			byte[] jsonString = string.getBytes("utf-8");
			File file = new File(path);
			
			URL url = null;
			URLConnection conn = null;
			DataOutputStream ds = null;
			FileInputStream fStream = null;
			InputStream in = null;
			try {
				url = new URL("http://api.service.example:8081");
				conn = url.openConnection();

				conn.setRequestProperty("accept", "*/*");
				conn.setRequestProperty("connection", "Keep-Alive");
				conn.setRequestProperty("tunnel-command", "0xFF00200a");
				conn.setRequestProperty("user-agent", "Mozilla/4.0");
				// The server reads the JSON header and the image from one binary body, so no
				// multipart framing is written.
				conn.setRequestProperty("Content-Type", "binary/octet-stream");

				conn.setDoOutput(true);
				conn.setDoInput(true);

				ds = new DataOutputStream(conn.getOutputStream());
				ds.write(jsonString);
				fStream = new FileInputStream(file);
				int bufferSize = 1024;
				byte[] buffer = new byte[bufferSize];
				int length = 0;
				// Taken as the file's total size when computing the percentage.
				long available = fStream.available();
				long current = 0;

				while ((length = fStream.read(buffer)) != -1) {
					ds.write(buffer, 0, length);
					current += length;
					// For example, a 4096-byte file gives 25 after the first 1024-byte chunk.
					// Values of 98 and above are held back, so the bar reaches 100 only after the
					// reply is read. If available reports 0 the ratio is infinite and casts to a
					// large int, so nothing is published.
					int progress = (int) (((float) current / available) * 100);
					if (progress < 98) {
						publishProgress(progress);
					}
				}

				fStream.close();
				ds.flush();

				in = conn.getInputStream();
				// The whole reply is collected before decoding, so multibyte UTF-8 characters are
				// never split across buffers.
				ByteArrayOutputStream outStream = new ByteArrayOutputStream();
				byte[] buffer2 = new byte[1024];
				int len = 0;
				while ((len = in.read(buffer2)) != -1) {
					outStream.write(buffer2, 0, len);
				}
				outStream.close();
				in.close();
				byte[] b = outStream.toByteArray();

				publishProgress(100);
				result = new String(b, Charset.forName("utf-8"));
			} catch (Exception e) {
				System.out.println("发送 POST 请求出现异常！" + e);
				e.printStackTrace();
				// The exception message becomes the result; onPostExecute will normally fail to
				// parse it as JSON and show the failure toast.
				result = e.getMessage();
			} finally {
				try {
					if (in != null) {
						in.close();
					}
					if (fStream != null) {
						fStream.close();
					}
					if (ds != null) {
						ds.close();
					}
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	@Override
	protected void onProgressUpdate(Integer... values) {
		if (pbUpload != null)
			pbUpload.setProgress(values[0]);
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (result != null) {
			System.out.print(result);
			//上传成功
			try {
				JSONObject jsonObject = new JSONObject(result);
				// Success needs code "0", and then the toast is shown and the activity is closed.
				// Other codes or text that cannot be parsed fall through to the failure toast.
				if (jsonObject.getString("code").equals("0")) {
					ToastHelper.showToast(context, "上传成功");
					activity.finish();
					return;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			ToastHelper.showToast(context, "上传失败");
		}
	}
}
