/*
 * Drives the login and sign-up screens against the stub backend, checking input validation toasts,
 * sign-up followed by login, and third-party login. Each test starts logged out through login(),
 * fills fields and taps views by id. For a successful login, loggedIn() waits for the screen to
 * finish and checks that the token was stored in shared preferences. It then checks that the token
 * is restored by a fresh application onCreate and that the personal centre was started next.
 * Results are confirmed through the backend's user lookups by name, token and uid.
 */
package com.milemex.wallpaper.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.milemex.wallpaper.AppTestBase;
import com.milemex.wallpaper.R;
import com.milemex.wallpaper.application.BaseApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stub.backend.BackendServer;

public class LoginTest extends AppTestBase {

	/**
	 * Returns the same activity so calls can be chained; performClick runs the view's click
	 * listener at once on the test thread.
	 */
	private static Activity tap(Activity a, int id) {
		a.findViewById(id).performClick();
		return a;
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * The in-memory token is cleared first so the screen starts logged out; setup() takes the
	 * activity through create, start and resume, and a null intent is accepted.
	 */
	private LoginActivity login(Intent intent) {
		BaseApplication.getApplication().setToken(null);
		return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
	}

	/** Logs in on the backend: the token is kept and lasts over a new start; the personal centre opens. */
	private BackendServer.User loggedIn(LoginActivity a) {
		// Login completes asynchronously, so nothing is checked until the activity has called
		// finish.
		waitUntil(a::isFinishing);
		String token = BaseApplication.getApplication().getSharedPreferences().getString("token", null);
		assertEquals(token, BaseApplication.getApplication().getToken());
		// Wiping the in-memory token and rerunning the application's onCreate shows the token
		// comes back from preferences rather than only from memory.
		BaseApplication.getApplication().setToken(null);
		BaseApplication.getApplication().onCreate();
		assertEquals(token, BaseApplication.getApplication().getToken());
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(PersonalCenterActivity.class.getName(), next.getComponent().getClassName());
		// Returns the backend record for the stored token so callers can check which user was
		// logged in.
		return backend.userByToken(token);
	}

	@Test
	public void signUpThenLogIn() {
		LoginActivity a = login(null);
		// The no-account link starts the sign-up screen; its intent is taken from the shadow and
		// built into a real activity.
		tap(a, R.id.tv_login_noaccount);
		Intent intent = shadowOf(a).getNextStartedActivity();
		SignUpActivity s = Robolectric.buildActivity(SignUpActivity.class, intent).setup().get();
		type(s, R.id.et_signup_phone, "13900000009");
		type(s, R.id.et_signup_email, "new.user@mail.example");
		type(s, R.id.et_signup_password, "secret7");
		tap(s, R.id.btn_signup_signup);
		// Sign-up also completes asynchronously, so the toast and the new backend record are
		// checked only after the screen finishes.
		waitUntil(s::isFinishing);
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		assertEquals("new.user@mail.example", backend.userByName("13900000009").mail);

		// The first login screen stayed open while sign-up ran, and the new credentials are
		// entered there.
		type(a, R.id.et_login_phone, "13900000009");
		type(a, R.id.et_login_password, "secret7");
		tap(a, R.id.btn_login_login);
		assertEquals("13900000009", loggedIn(a).userName);
	}

	@Test
	public void loginChecksPhoneAndPasswordAndForgetPassword() {
		LoginActivity a = login(null);
		tap(a, R.id.tv_login_forgetpassword);
		assertEquals("敬请期待", ShadowToast.getTextOfLatestToast());
		// A ten-digit number is rejected, and the phone field also gets an animation.
		type(a, R.id.et_login_phone, "1380000000");
		tap(a, R.id.btn_login_login);
		assertEquals("请输入正确手机号码", ShadowToast.getTextOfLatestToast());
		assertNotNull(a.findViewById(R.id.et_login_phone).getAnimation());
		type(a, R.id.et_login_phone, "13800000001");
		tap(a, R.id.btn_login_login);
		// With a valid phone and an empty password the password check fires, so the phone is
		// checked first.
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		type(a, R.id.et_login_password, "000000");
		tap(a, R.id.btn_login_login);
		// The rejection comes back from a backend request, so the inherited toast helper is used
		// instead of reading the latest toast at once.
		toast("用户名或者密码错误");
		// A failed login leaves the screen open and stores no token.
		assertFalse(a.isFinishing());
		assertNull(BaseApplication.getApplication().getToken());
	}

	@Test
	public void signUpChecksFields() {
		SignUpActivity s = Robolectric.buildActivity(SignUpActivity.class).setup().get();
		// Each row is phone, email, password and expected toast; every row breaks one field and
		// keeps the others valid: a ten-digit phone, an empty email, a domain without a dot, and a
		// five-character password.
		String[][] cases = { { "1390000000", "ab@mail.example", "secret7", "请输入正确手机号码" },
				{ "13900000009", "", "secret7", "请输入邮箱地址" },
				{ "13900000009", "ab@mail", "secret7", "请输入正确的邮箱地址" },
				{ "13900000009", "ab@mail.example", "12345", "请输入6-16位密码" } };
		for (String[] c : cases) {
			type(s, R.id.et_signup_phone, c[0]);
			type(s, R.id.et_signup_email, c[1]);
			type(s, R.id.et_signup_password, c[2]);
			tap(s, R.id.btn_signup_signup);
			assertEquals(c[3], ShadowToast.getTextOfLatestToast());
		}
		// The email field keeps the last row's valid value, and 13800000001 is a user the backend
		// already has, so the backend refuses the sign-up.
		type(s, R.id.et_signup_phone, "13800000001");
		type(s, R.id.et_signup_password, "secret7");
		tap(s, R.id.btn_signup_signup);
		toast("用户名已经存在");
		assertFalse(s.isFinishing());
	}

	@Test
	public void thirdPartyLoginKeepsOneUserPerUid() {
		// Icons, uids and nicknames are parallel arrays; index i + 1 is passed as the platform key
		// to userByUid.
		int[] icons = { R.id.iv_login_wechat, R.id.iv_login_qq, R.id.iv_login_weibo };
		String[] uids = { "WEIXIN-user", "QQ-user", "SINA-user" }, names = { "微信用户", "QQ用户", "微博用户" };
		for (int i = 0; i < 3; i++) {
			LoginActivity a = login(null);
			tap(a, icons[i]);
			BackendServer.User user = loggedIn(a);
			assertEquals(user, backend.userByUid(String.valueOf(i + 1), uids[i]));
			assertEquals(names[i], user.nickName);
			// again, from the viewer: the same user, and the screen just closes
			a = login(new Intent().putExtra("isCollect", "isCollect"));
			tap(a, icons[i]);
			waitUntil(a::isFinishing);
			assertNull(shadowOf(a).getNextStartedActivity());
			// The newly stored token must map to the same backend user as the first login.
			assertEquals(user, backend.userByToken(BaseApplication.getApplication().getToken()));
		}
	}
}
