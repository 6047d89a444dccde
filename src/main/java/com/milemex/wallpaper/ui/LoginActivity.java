/*
 * Lets a user sign in either with a phone number and password or through a third-party platform,
 * then stores the returned token and leaves the screen. Password login validates the fields in
 * login() and posts a JSON body. Third-party login runs login(SHARE_MEDIA), then getUserInfo, then
 * loginByThird, filling the shared user field step by step before posting it. Both requests store
 * their handle in handlerLogin so the progress dialog's cancel listener can abort them. The
 * isCollect extra read in initUI decides whether a successful login only closes this screen or
 * opens PersonalCenterActivity.
 */
package com.milemex.wallpaper.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.milemex.wallpaper.R;
import com.milemex.wallpaper.application.BaseApplication;
import com.milemex.wallpaper.bean.UserByThird;
import com.milemex.wallpaper.utils.ToastHelper;
import com.milemex.wallpaper.view.CustomProgressDialog;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登陆界面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private TextView tvTitle;// 标题
	private ImageView ivBack;// 返回
	private ImageView ivQQ, ivWechat, ivWeibo;// QQ，微博，微信
	private TextView tvForgetpassword, tvSignUp;// 忘记密码，注册
	private EditText etPhone,etPassword;// 手机号码,密码
	private Button btnLogin;// 登陆
	/**
	 * Holds the last request that was sent; both progress dialogs' cancel listeners call cancel on
	 * it.
	 */
	private HttpHandler handlerLogin;
	/**
	 * Shared by the third-party flow: onClick sets the channel, the OAuth callback sets uid and
	 * token, getUserInfo sets name and icon, and loginByThird serializes it. The same object is
	 * reused across attempts, so values stay until they are overwritten.
	 */
	private UserByThird user = new UserByThird();
	/**
	 * Kept non-null by initUI so the isCollect.equals checks in the success callbacks cannot
	 * throw.
	 */
	private String isCollect ="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initUI();
	}

	/** 初始化UI */
	private void initUI() {
		
		//接收是否是从收藏界面跳转过来的intent
		isCollect = getIntent().getStringExtra("isCollect");
		// Without the extra, getStringExtra returns null; an empty string makes the later
		// equals("isCollect") checks simply false.
		if(isCollect==null){
			isCollect = "";
		}
		
		
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText(R.string.login_login);
		ivBack = (ImageView) findViewById(R.id.iv_back);
		ivBack.setOnClickListener(this);
		ivWechat = (ImageView) findViewById(R.id.iv_login_wechat);
		ivWechat.setOnClickListener(this);
		ivQQ = (ImageView) findViewById(R.id.iv_login_qq);
		ivQQ.setOnClickListener(this);
		ivWeibo = (ImageView) findViewById(R.id.iv_login_weibo);
		ivWeibo.setOnClickListener(this);
		tvForgetpassword = (TextView) findViewById(R.id.tv_login_forgetpassword);
		tvForgetpassword.setOnClickListener(this);
		tvSignUp = (TextView) findViewById(R.id.tv_login_noaccount);
		tvSignUp.setOnClickListener(this);
		etPhone = (EditText) findViewById(R.id.et_login_phone);
		// Disabling long-press on both fields blocks the text selection and paste menu.
		etPhone.setLongClickable(false);
		etPassword = (EditText) findViewById(R.id.et_login_password);
		etPassword.setLongClickable(false);
		btnLogin = (Button) findViewById(R.id.btn_login_login);
		btnLogin.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			overridePendingTransition(R.anim.slide_right_in,
					R.anim.slide_right_out);
			break;
		case R.id.tv_login_forgetpassword:
			//TODO 找回密码
			ToastHelper.showToast(this, "敬请期待");
			break;
		case R.id.btn_login_login:
			login();
			break;
		case R.id.tv_login_noaccount:
			intent = new Intent(this, SignUpActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_left_in,
					R.anim.slide_left_out);
			break;
		case R.id.iv_login_wechat:
			//channel 为1是微信登陆
			user.setChannel("1");
			login(SHARE_MEDIA.WEIXIN);
			break;
		case R.id.iv_login_weibo:
			//channel 为3是微博登陆
			user.setChannel("3");
			login(SHARE_MEDIA.SINA);
			break;
		case R.id.iv_login_qq:
			//channel 为2是qq登陆
			user.setChannel("2");
			login(SHARE_MEDIA.QQ);
			break;
		}
	}

	/**
	 * 登陆操作
	 */
	private void login() {
		final String phone = etPhone.getText().toString();
		final String password = etPassword.getText().toString();
		// 判断手机号码
		if(phone.length() != 11){
			ToastHelper.showToast(this, "请输入正确手机号码");
			Animation shake = AnimationUtils.loadAnimation(this, R.anim.myanim);
			etPhone.startAnimation(shake);
			return;
		} else if (TextUtils.isEmpty(password)) {
			ToastHelper.showToast(this, "请输入密码");
			Animation shake = AnimationUtils.loadAnimation(this, R.anim.myanim);
			etPassword.startAnimation(shake);
			return;
		} else {
			JSONObject obj = new JSONObject();
			RequestParams params = new RequestParams();

			try {
				obj.put("version",
						BaseApplication.getApplication().getCurrentVersion());
				obj.put("userName", phone);
				obj.put("platform", "2");
				obj.put("userPassword", password);
				// A trailing NUL character is appended to the JSON text, and the result is sent as
				// the UTF-8 request body.
				String str = obj.toString() + "\0";
				params = new RequestParams();
				params.addHeader("tunnel-command", "0xFF00200d");
				params.setBodyEntity(new StringEntity(str, "utf-8"));
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			catch (Exception e1) {
				e1.printStackTrace();
			}
			final CustomProgressDialog progressDialog = CustomProgressDialog
					.createDialog(this);
			progressDialog.setCanceledOnTouchOutside(false);// 点击屏幕不取消
			progressDialog.setMessage("正在登陆,请稍候...");
			// Cancelling the dialog, e.g. with the back key, aborts the request held in
			// handlerLogin and shows a toast.
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					handlerLogin.cancel();
					ToastHelper.showToast(LoginActivity.this, "取消登陆");
				}
			});

			// send returns the request handle stored here. onStart shows the dialog when the
			// request begins, and every outcome path dismisses it.
			handlerLogin = BaseApplication
					.getApplication()
					.getHttpUtils()
					.send(HttpRequest.HttpMethod.POST,
							"http://api.example:8081",
							params, new RequestCallBack<String>() {

								@Override
								public void onStart() {
									progressDialog.show();
								}

								@Override
								public void onSuccess(
										ResponseInfo<String> responseInfo) {
									String result = responseInfo.result;
									JSONObject jsonObject;
									try {
										jsonObject = new JSONObject(result);
										String code = jsonObject.getString("code");
										// Code "0" means success. The token is saved both to
										// shared preferences and to the application object, whose
										// getToken MainActivity checks for null to decide if the
										// user is logged in.
										if(code.equals("0")){
											String token = jsonObject.getString("token");
											SharedPreferences.Editor edit = BaseApplication.getApplication().getSharedPreferences().edit();
											edit.putString("token", token);
											edit.commit();
											BaseApplication.getApplication().setToken(token);
											// When opened from the collection screen, the activity
											// just finishes with a slide-right animation,
											// returning the user there. Otherwise it opens the
											// personal center first and then finishes.
											if(isCollect.equals("isCollect")){
												progressDialog.dismiss();
												LoginActivity.this.finish();
												LoginActivity.this.overridePendingTransition(
														R.anim.slide_right_in,
														R.anim.slide_right_out);
											}else {
												Intent intent = new Intent(
														LoginActivity.this,
														PersonalCenterActivity.class);
												startActivity(intent);
												LoginActivity.this
														.overridePendingTransition(
																R.anim.slide_left_in,
																R.anim.slide_left_out);
												progressDialog.dismiss();
												LoginActivity.this.finish();
											}
										} else if(code.equals("7")){
											progressDialog.dismiss();
											ToastHelper.showToast(LoginActivity.this, "用户名或者密码错误");
										}
									} catch (JSONException e) {
										e.printStackTrace();
										// A body that is not valid JSON, or lacks "code" or
										// "token", goes to onFailure so the user sees the generic
										// failure toast.
										onFailure(null, result);
									}
									// Runs after every parsed branch, so the dialog also closes
									// for codes other than "0" and "7".
									progressDialog.dismiss();
								}

								@Override
								public void onFailure(HttpException error,
										String msg) {
									progressDialog.dismiss();
									ToastHelper.showToast(LoginActivity.this, "登陆失败，请稍后再试");
								}

							});
		}
	}
	
	/**
	 * 第三方账号登陆
	 * @param user
	 */
	private void loginByThird(UserByThird user) {

		// Builds the same request shape as the password login, but with the third-party identity
		// fields and a different command header.
		JSONObject obj = new JSONObject();
		RequestParams params = new RequestParams();

		try {
			obj.put("uid",user.getUid());
			obj.put("platform","2");
			obj.put("accessToken",user.getAccessToken());
			obj.put("userName",user.getUserName());
			obj.put("userIconUrl",user.getUserIconUrl());
			obj.put("channel",user.getChannel());
			obj.put("version",
					BaseApplication.getApplication().getCurrentVersion());
			String str = obj.toString() + "\0";
			params = new RequestParams();
			params.addHeader("tunnel-command", "0xFF00201b");
			params.setBodyEntity(new StringEntity(str, "utf-8"));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		catch (Exception e1) {
			e1.printStackTrace();
		}
		final CustomProgressDialog progressDialog = CustomProgressDialog
				.createDialog(this);
		progressDialog.setCanceledOnTouchOutside(false);// 点击屏幕不取消
		progressDialog.setMessage("正在登陆,请稍候...");
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				handlerLogin.cancel();
				ToastHelper.showToast(LoginActivity.this, "取消登陆");
			}
		});

		handlerLogin = BaseApplication
				.getApplication()
				.getHttpUtils()
				.send(HttpRequest.HttpMethod.POST,
						"http://api.example:8081", params,
						new RequestCallBack<String>() {

							@Override
							public void onStart() {
								progressDialog.show();
							}

							@Override
							public void onSuccess(
									ResponseInfo<String> responseInfo) {
								String result = responseInfo.result;
								JSONObject jsonObject;
								try {
									jsonObject = new JSONObject(result);
									String code = jsonObject.getString("code");
									// Only code "0" is handled here. Any other code closes the
									// dialog with no message.
									if(code.equals("0")){
										String token = jsonObject.getString("token");
										SharedPreferences.Editor edit = BaseApplication.getApplication().getSharedPreferences().edit();
										edit.putString("token", token);
										edit.commit();
										BaseApplication.getApplication().setToken(token);
										if(isCollect.equals("isCollect")){
											progressDialog.dismiss();
											LoginActivity.this.finish();
											LoginActivity.this.overridePendingTransition(
													R.anim.slide_right_in,
													R.anim.slide_right_out);
										}else {
											Intent intent = new Intent(
													LoginActivity.this,
													PersonalCenterActivity.class);
											startActivity(intent);
											LoginActivity.this
													.overridePendingTransition(
															R.anim.slide_left_in,
															R.anim.slide_left_out);
											progressDialog.dismiss();
											LoginActivity.this.finish();
										}
									}
									progressDialog.dismiss();
								} catch (JSONException e) {
									e.printStackTrace();
									// Parse errors, including a success reply without "token",
									// show the generic failure toast through onFailure.
									onFailure(null, result);
								}

							}

							@Override
							public void onFailure(HttpException error,
									String msg) {
								progressDialog.dismiss();
								ToastHelper.showToast(LoginActivity.this, "登陆失败，请稍后再试");
							}

						});

	}

	/**
	 * 第三方登陆
	 * @param platform
	 */
	private void login(SHARE_MEDIA platform) {
		// Starts OAuth on the chosen platform. onStart, onError and onCancel are empty, so a
		// failed or cancelled authorization leaves the screen unchanged with no message.
		BaseApplication.getApplication().getmController().doOauthVerify(this, platform, new SocializeListeners.UMAuthListener() {
			
			@Override
			public void onStart(SHARE_MEDIA platform) {
			}
			
			@Override
			public void onError(SocializeException e, SHARE_MEDIA platform) {
			}
			
			@Override
			public void onComplete(Bundle value, SHARE_MEDIA platform) {
				
				String uid =value.getString("uid");
				String access_token = value.getString("access_token");
				user.setUid(uid);
				// The access token is only replaced when the platform returns one; otherwise the
				// value from an earlier attempt stays.
				if(access_token != null)
					user.setAccessToken(access_token);
				// The profile fetch and the server login continue only with a non-empty uid.
				if (!TextUtils.isEmpty(uid)) {
					 getUserInfo(platform);
				} else {
					Toast.makeText(LoginActivity.this, "授权失败...", Toast.LENGTH_SHORT).show();
				}
				
			}
			
			@Override
			public void onCancel(SHARE_MEDIA platform) {
			}
		});
		
	}
	
	/**
	 * 获取用户信息
	 * @param platform
	 */
	private void getUserInfo(SHARE_MEDIA platform) {
		BaseApplication.getApplication().getmController().getPlatformInfo(LoginActivity.this, platform, new SocializeListeners.UMDataListener() {
			
			@Override
			public void onStart() {
			}
			@Override
			public void onComplete(int status, Map<String, Object> info) {
				
				// A null info map ends the flow with a toast. Otherwise the profile fields are
				// copied into user and the server login is sent.
				if(info!= null){
					if(info.get("access_token") != null)
						user.setAccessToken(String.valueOf(info.get("access_token")));
					// Channel "1" reads the nickname and headimgurl keys; the other channels read
					// screen_name and profile_image_url. String.valueOf turns a missing key into
					// the text "null".
					if(user.getChannel().equals("1")){
						user.setUserName(String.valueOf(info.get("nickname")));
						user.setUserIconUrl(String.valueOf(info.get("headimgurl")));
					}else{
						user.setUserName(String.valueOf(info.get("screen_name")));
						user.setUserIconUrl(String.valueOf(info.get("profile_image_url")));
					}

					loginByThird(user);
				} else {
					Toast.makeText(LoginActivity.this, "第三方登陆失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// SSO授权回调
		UMSsoHandler ssoHandler = BaseApplication.getApplication().getmController().getConfig().getSsoHandler(requestCode) ;
		if(ssoHandler != null){
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
	
}
