/*
 * Drives the wallpaper upload flow from the classify screen's upload button onward. The image
 * picker is answered with a file written to external storage, then the upload screen shows the
 * backend's labels, the add-label screen adds more, and the upload is sent. Each test builds the
 * activities itself from the intents the app started and feeds results back with receiveResult. It
 * then checks the toasts and the backend's state. A token set on the application stands for being
 * logged in; without one, sending opens LoginActivity.
 */
package com.milemex.wallpaper.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.milemex.wallpaper.AppTestBase;
import com.milemex.wallpaper.R;
import com.milemex.wallpaper.application.BaseApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stub.backend.BackendServer;

/** Native graphics: the picked PNG is a real image that decodes. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UploadTest extends AppTestBase {

	/**
	 * Writes a blank 64x48 PNG to external storage. PNG is lossless, so the quality argument 100
	 * has no effect. The width of 64 is what uploadsWithLabels waits for in the decoded preview.
	 */
	private File png() throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), "pick.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	/** ClassifyActivity's 上传壁纸, the picker answering with the file; waits for the backend's labels. */
	private UpLoadPicActivity openUpload(File file) {
		Activity classify = Robolectric.buildActivity(ClassifyActivity.class).setup().get();
		click(classify, R.id.tv_classify_upload);
		// The picker intent must be fetched first, because receiveResult needs the exact intent
		// that was started for a result.
		ShadowActivity.IntentForResult pick = shadowOf(classify).getNextStartedActivityForResult();
		assertEquals("image/*", pick.intent.getType());
		shadowOf(classify).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		// Answering the picker makes the classify screen start the upload screen, and that intent
		// is reused unchanged to build it.
		Intent intent = shadowOf(classify).getNextStartedActivity();
		UpLoadPicActivity upload = Robolectric.buildActivity(UpLoadPicActivity.class, intent).setup().get();
		// Six is the count of distinct labels in the seeded backend (nature, sky, city, 风景, cute,
		// minimal), so the wait ends once every one of them is shown as a tag.
		waitUntil(() -> tags(upload).getChildCount() == 6);
		return upload;
	}

	private static ViewGroup tags(Activity upload) {
		return (ViewGroup) upload.findViewById(R.id.ll_upload_auto);
	}

	private static void tap(Activity upload, String label) {
		ViewGroup tags = tags(upload);
		// Every child is cast to TextView, so a tag of another view type would throw. A label that
		// matches no tag is ignored without failing the test.
		for (int i = 0; i < tags.getChildCount(); i++) {
			if (((TextView) tags.getChildAt(i)).getText().toString().equals(label)) {
				tags.getChildAt(i).performClick();
				return;
			}
		}
	}

	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	private static int top(Activity upload) {
		return upload.findViewById(R.id.ll_upload_top).getVisibility();
	}

	/** 添加标签, the label typed (or nothing) and 完成 tapped, the result handed back. */
	private void addTab(UpLoadPicActivity upload, String text) {
		// While the add-label screen is open, the upload screen hides its top bar; the bar must be
		// visible again once the result is handed back.
		click(upload, R.id.tv_upload_addtab);
		assertEquals(View.GONE, top(upload));
		ShadowActivity.IntentForResult started = shadowOf(upload).getNextStartedActivityForResult();
		AddtabActivity addtab = Robolectric.buildActivity(AddtabActivity.class, started.intent).setup().get();
		View cancel = addtab.findViewById(R.id.iv_upload_cancleat), sure = addtab.findViewById(R.id.iv_upload_sureat);
		((EditText) addtab.findViewById(R.id.et_upload_addtab)).setText(text);
		// An empty text shows only the cancel button, and any text swaps it for the confirm
		// button, so an empty label can only be cancelled.
		assertEquals(text.isEmpty(), cancel.getVisibility() == View.VISIBLE);
		assertEquals(text.isEmpty(), sure.getVisibility() == View.GONE);
		(text.isEmpty() ? cancel : sure).performClick();
		// The add-label screen's own result code and intent are passed back as they are; a cancel
		// leaves the tag list unchanged.
		shadowOf(upload).receiveResult(started.intent, shadowOf(addtab).getResultCode(), shadowOf(addtab).getResultIntent());
		assertEquals(View.VISIBLE, top(upload));
	}

	@Test
	public void uploadsWithLabels() throws Exception {
		UpLoadPicActivity upload = openUpload(png());
		ImageView pic = (ImageView) upload.findViewById(R.id.iv_uploadpic_pic);
		// The preview is ready once it holds the 64-pixel-wide bitmap decoded from the picked
		// file, which needs the native graphics mode.
		waitUntil(() -> pic.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) pic.getDrawable()).getBitmap().getWidth() == 64);
		// Tapping a backend label toggles it. City tapped twice ends unselected, so only sky stays
		// chosen.
		tap(upload, "sky");
		tap(upload, "city");
		tap(upload, "city");
		addTab(upload, "");
		addTab(upload, "gone");
		addTab(upload, "mine");
		// The 6 backend labels plus the two typed ones make 8. The empty entry was cancelled and
		// added nothing.
		assertEquals(8, tags(upload).getChildCount());
		tap(upload, "gone");
		// Tapping a label the user added removes its tag instead of selecting it: 8 - 1 = 7.
		assertEquals(7, tags(upload).getChildCount());

		// With no token, sending goes to the login screen instead of uploading.
		click(upload, R.id.iv_upload_send);
		assertEquals(LoginActivity.class.getName(), shadowOf(upload).getNextStartedActivity().getComponent().getClassName());
		BaseApplication.getApplication().setToken(backend.tokenFor("13800000001"));

		// Now logged in, sending hides the top bar. The cancel button below abandons that upload
		// and brings the bar back.
		click(upload, R.id.iv_upload_send);
		assertEquals(View.GONE, top(upload));
		click(upload, R.id.iv_upload_cancleul);
		assertEquals(View.VISIBLE, top(upload));

		click(upload, R.id.iv_upload_send);
		// The screen finishes only after this third send, the one that goes through.
		waitUntil(upload::isFinishing);
		assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
		assertEquals(1, ShadowToast.shownToastCount()); // the cancelled upload told nothing
		assertEquals("100%", ((TextView) ((ViewGroup) upload.findViewById(R.id.pb_upload)).getChildAt(1)).getText().toString());
		// An upload gets a later time than every existing wallpaper, so it is first in the
		// newest-first list.
		BackendServer.Wallpaper newest = backend.wallpapers().get(0);
		assertEquals("13800000001", newest.uploader);
		// The order follows selecting and adding: sky, then mine. City was deselected and gone was
		// removed.
		assertEquals(Arrays.asList("sky", "mine"), newest.labels);
		assertEquals(newest, backend.uploadsOf("13800000001").get(0));
	}

	@Test
	public void sendWithoutLabelAsksForOne() throws Exception {
		// Logged in beforehand so that the send reaches the label check instead of the login
		// screen.
		BaseApplication.getApplication().setToken(backend.tokenFor("13800000001"));
		UpLoadPicActivity upload = openUpload(png());
		tap(upload, "sky");
		// The second tap deselects sky, leaving no label chosen.
		tap(upload, "sky");
		click(upload, R.id.iv_upload_send);
		assertEquals("请选择标签", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void fileOver10MbIsRefused() throws Exception {
		BaseApplication.getApplication().setToken(backend.tokenFor("13800000001"));
		File big = new File(Environment.getExternalStorageDirectory(), "big.png");
		try (RandomAccessFile file = new RandomAccessFile(big, "rw")) {
			// 10 * 1024 * 1024 + 1 = 10485761 bytes, one byte over the limit. The content is not
			// an image, which does not matter because openUpload only waits for the labels.
			file.setLength(10 * 1024 * 1024 + 1);
		}
		UpLoadPicActivity upload = openUpload(big);
		tap(upload, "sky");
		click(upload, R.id.iv_upload_send);
		assertEquals("亲您上传的文件太大了，请上传10m以下的壁纸", ShadowToast.getTextOfLatestToast());
		// The seeded user has no uploads, so an empty list shows that nothing reached the backend.
		assertTrue(backend.uploadsOf("13800000001").isEmpty());
	}
}
