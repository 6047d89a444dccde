/*
 * Drives the account settings screen the way a user reaches it, from the personal centre, against
 * the test backend: the shown profile, avatar, nickname and sex changes, third-party binding and
 * unbinding, and logout. Each test sets a token for one backend user and checks both the screen
 * text and the user the backend stores. The WEIXIN uid override is reset after each test so its
 * value does not carry into the next one.
 */
package com.milemex.wallpaper.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.*;

import com.milemex.wallpaper.AppTestBase;
import com.milemex.wallpaper.R;
import com.milemex.wallpaper.application.BaseApplication;
import com.milemex.wallpaper.utils.BitmapHelper;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.backend.BackendServer;

public class AccountSettingTest extends AppTestBase {

	/**
	 * Kept so the logout test can check that the personal centre closed as well.
	 */
	private PersonalCenterActivity centre;

	@After
	public void resetUid() {
		UMSocialService.setUid(SHARE_MEDIA.WEIXIN, null);
	}

	/** The user's way in: the personal centre's icon. */
	private AccoutSettingActivity settings(String user) {
		// The token decides which backend user both screens load.
		BaseApplication.getApplication().setToken(backend.tokenFor(user));
		centre = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
		// Waits for the centre to load the user, shown by a non-empty integral text, before
		// opening the settings screen.
		waitUntil(() -> text(centre, R.id.tv_personalcenter_integral).length() > 0);
		return open(centre, R.id.iv_personalcenter_accountsetting, AccoutSettingActivity.class);
	}

	/**
	 * Searches the latest dialog's whole window; FIND_VIEWS_WITH_TEXT matches any view whose text
	 * contains the label, ignoring case.
	 */
	private static ArrayList<View> inDialog(String label) {
		ArrayList<View> found = new ArrayList<View>();
		ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
		return found;
	}

	private static void tapInDialog(String label) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Taps the first match and requires the tap to have closed the dialog.
		inDialog(label).get(0).performClick();
		assertFalse(dialog.isShowing());
	}

	/** Submits a sub-screen and hands its result back to the settings screen. */
	private static void submit(AccoutSettingActivity s, Activity sub) {
		// Peeks at the intent without removing it, so the same intent can be answered later with
		// the sub-screen's result.
		Intent started = shadowOf(s).peekNextStartedActivityForResult().intent;
		sub.findViewById(R.id.tv_upload).performClick();
		// The sub-screen finishes itself once its request has been answered.
		waitUntil(sub::isFinishing);
		// Passes the sub-screen's result code and data back to the settings screen, as the system
		// would through onActivityResult.
		shadowOf(s).receiveResult(started, shadowOf(sub).getResultCode(), shadowOf(sub).getResultIntent());
	}

	@Test
	public void showsUserAndChangesIconNameAndSex() throws Exception {
		AccoutSettingActivity s = settings("13800000001");
		BackendServer.User u = backend.userByName("13800000001");
		assertEquals("Tester", text(s, R.id.tv_accountsetting_name));
		assertEquals("13800000001", text(s, R.id.tv_accountsetting_id));
		assertEquals("男", text(s, R.id.tv_accountsetting_sex1));
		assertEquals("绑定", text(s, R.id.tv_accountsetting_qq));
		ImageView pic = (ImageView) s.findViewById(R.id.iv_accountsetting_pic);
		// No avatar has been uploaded yet, so the image comes from the app icon resource.
		assertEquals(R.drawable.app_icon, shadowOf(pic.getDrawable()).getCreatedFromResId());

		// avatar: action sheet → camera or album → crop → save, show, upload
		s.findViewById(R.id.tv_accountsetting_uploadpic).performClick();
		tapInDialog("照相机");
		// The request code is read first, because getNextStartedActivity removes the entry it
		// comes from.
		int shot = shadowOf(s).peekNextStartedActivityForResult().requestCode;
		Intent camera = shadowOf(s).getNextStartedActivity();
		// A cancelled camera result must not start a crop.
		shadowOf(s).receiveResult(camera, Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(s).getNextStartedActivity()); // no photo, no crop
		// the screen rebuilt while the camera was open still crops the photo
		AccoutSettingActivity again = Robolectric.buildActivity(AccoutSettingActivity.class, s.getIntent()).setup().get();
		again.onActivityResult(shot, Activity.RESULT_OK, null);
		assertEquals(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), shadowOf(again).getNextStartedActivity().getData());
		s.findViewById(R.id.tv_accountsetting_uploadpic).performClick();
		tapInDialog("照相机");
		camera = shadowOf(s).getNextStartedActivity();
		shadowOf(s).receiveResult(camera, Activity.RESULT_OK, null);
		assertEquals(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), shadowOf(s).getNextStartedActivity().getData());
		s.findViewById(R.id.tv_accountsetting_uploadpic).performClick();
		tapInDialog("手机相册");
		Intent pick = shadowOf(s).getNextStartedActivity();
		// A 60x60 PNG written to external storage is returned as the album pick, through its file
		// uri.
		File png = new File(Environment.getExternalStorageDirectory(), "pick.png");
		Bitmap picked = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
		try (FileOutputStream out = new FileOutputStream(png)) {
			picked.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(s).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		Intent crop = shadowOf(s).getNextStartedActivity();
		assertEquals(Uri.fromFile(png), crop.getData());
		// The crop result carries the bitmap in the data extra; the screen shows it, saves it to
		// BitmapHelper.USERPICPATH and uploads it, so the saved file's bytes must equal what the
		// backend stored.
		shadowOf(s).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", picked));
		assertEquals(picked, ((BitmapDrawable) pic.getDrawable()).getBitmap());
		toast("上传成功");
		assertArrayEquals(Files.readAllBytes(new File(BitmapHelper.USERPICPATH).toPath()), u.icon);

		NameActivity name = open(s, R.id.rl_accountsetting_name, NameActivity.class);
		EditText et = (EditText) name.findViewById(R.id.et_accountsetting_name);
		assertEquals("Tester", et.getText().toString());
		et.setText("");
		name.findViewById(R.id.tv_upload).performClick();
		// Submitting an empty name must show the prompt toast; the test then enters a name on the
		// same sub-screen.
		assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
		et.setText("新名字");
		submit(s, name);
		assertEquals("新名字", u.nickName);
		assertEquals("新名字", text(s, R.id.tv_accountsetting_name));

		SexActivity sex = open(s, R.id.rl_accountsetting_sex, SexActivity.class);
		// The sex sub-screen opens with the user's current value checked, matching the text shown
		// earlier.
		assertTrue(((CheckBox) sex.findViewById(R.id.cb_accountsetting_man)).isChecked());
		sex.findViewById(R.id.rl_accountsetting_woman).performClick();
		submit(s, sex);
		// The backend stores sex as a code string, and choosing the other row stores "2".
		assertEquals("2", u.sex);
		assertEquals("女", text(s, R.id.tv_accountsetting_sex1));

		// Replaying the earlier crop result with a token the backend rejects must toast the
		// failure and leave no progress dialog showing.
		BaseApplication.getApplication().setToken("expired"); // code 3
		shadowOf(s).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", picked));
		toast("上传失败");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void bindsUnbindsAndRefusesAnotherUsersUid() {
		AccoutSettingActivity s = settings("13800000001");
		// Binding and unbinding share one button, whose text follows the current state.
		s.findViewById(R.id.tv_accountsetting_wechat).performClick();
		toast("微信绑定成功");
		assertEquals("解绑", text(s, R.id.tv_accountsetting_wechat));
		// The backend records the binding under platform "1" and the uid the social service
		// returned.
		assertEquals("13800000001", backend.userByUid("1", "WEIXIN-user").userName);
		s.findViewById(R.id.tv_accountsetting_wechat).performClick();
		toast("微信解绑成功");
		assertEquals("绑定", text(s, R.id.tv_accountsetting_wechat));
		assertNull(backend.userByUid("1", "WEIXIN-user"));
		// A uid that is already bound to another backend user must be refused, and the button must
		// stay on bind.
		UMSocialService.setUid(SHARE_MEDIA.WEIXIN, "wx-uid-2"); // code 17
		s.findViewById(R.id.tv_accountsetting_wechat).performClick();
		toast("已有账号绑定，不能重复绑定。");
		assertEquals("绑定", text(s, R.id.tv_accountsetting_wechat));
	}

	@Test
	public void unbindingTheLastLoginGivesCode16() {
		// This user came from a QQ login on platform "2" and has only that binding, so the unbind
		// must be refused and the backend must keep the uid.
		AccoutSettingActivity s = settings("ch2_qq-uid-3");
		assertEquals("解绑", text(s, R.id.tv_accountsetting_qq));
		s.findViewById(R.id.tv_accountsetting_qq).performClick();
		toast("第三方登陆的账号,最少绑定一个");
		assertEquals("qq-uid-3", backend.userByName("ch2_qq-uid-3").uids.get("2"));
	}

	@Test
	public void logoutClearsTokenAndClosesScreens() {
		// MainActivity is built first so its personal icon can be tapped after logout.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Stored preferences are seeded so the test can show that logout clears all of them, not
		// only the token.
		BaseApplication.getApplication().getSharedPreferences().edit().putString("token", "t")
				.putBoolean("isPush", true).putBoolean("isSynchronization", true).commit();
		AccoutSettingActivity s = settings("13800000001");
		s.findViewById(R.id.btn_accountsetting_logout).performClick();
		assertEquals(1, inDialog("确定退出？").size());
		// Confirming must clear the in-memory token and every preference, and finish both the
		// settings screen and the personal centre.
		tapInDialog("确认退出");
		assertNull(BaseApplication.getApplication().getToken());
		assertTrue(BaseApplication.getApplication().getSharedPreferences().getAll().isEmpty());
		assertTrue(s.isFinishing());
		assertTrue(centre.isFinishing());
		main.findViewById(R.id.iv_main_personal).performClick();
		// With no token, the personal icon leads to the login screen.
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
