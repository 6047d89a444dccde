/*
 * Registers a new account from a phone number, email and password. signUp checks the network and
 * then the fields in order, stopping at the first problem with a toast. It then posts the fields
 * as JSON and keeps the request in handlerSignUp, so that cancelling the progress dialog can abort
 * it. A "0" code closes the screen, "8" reports the user name as taken, and a failed request shows
 * a retry toast.
 */
package com.milemex.wallpaper.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.milemex.wallpaper.R;
import com.milemex.wallpaper.application.BaseApplication;
import com.milemex.wallpaper.utils.NetWorkUtil;
import com.milemex.wallpaper.utils.ToastHelper;
import com.milemex.wallpaper.view.CustomProgressDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册页面
 */
public class SignUpActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView tvTitle;
	private ImageView ivBack;
	private Button btnSignUp;
	private EditText etPhone, etPassword, etEmail;
	/**
	 * Set from httpUtils.send in signUp and read only by the progress dialog's cancel listener.
	 */
	private HttpHandler handlerSignUp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signup);
		initUI();
	}

	private void initUI() {
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText(R.string.signup_signup);

		ivBack = (ImageView) findViewById(R.id.iv_back);
		ivBack.setOnClickListener(this);

		etPhone = (EditText) findViewById(R.id.et_signup_phone);
		// Disabling long-press on these fields keeps the text selection and paste menu from
		// opening.
		etPhone.setLongClickable(false);
		etPassword = (EditText) findViewById(R.id.et_signup_password);
		etPassword.setLongClickable(false);
		etEmail = (EditText) findViewById(R.id.et_signup_email);
		etEmail.setLongClickable(false);
		
		btnSignUp = (Button) findViewById(R.id.btn_signup_signup);
		btnSignUp.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			overridePendingTransition(R.anim.slide_right_in,
					R.anim.slide_right_out);
			break;
		case R.id.btn_signup_signup:
			signUp();
			break;
		default:
			break;
		}
	}

	/**
	 * 校验邮箱格式
	 */
	private boolean checkEmail(String email) {
		boolean flag = false;
		try {
			String check = "^([a-z0-9A-Z]+[-|_|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
			Pattern regex = Pattern.compile(check);
			Matcher matcher = regex.matcher(email);
			flag = matcher.matches();
		} catch (Exception e) {
			flag = false;
		}
		return flag;
	}

	/**
	 * 注册功能
	 */
	private void signUp() {
		if (!NetWorkUtil.isNetworkAvailable(this)) {
			ToastHelper.showToast(this, "请连接网络");
			return;
		}
		String phone = etPhone.getText().toString();
		String password = etPassword.getText().toString();
		String email = etEmail.getText().toString();
		// Checks stop at the first failure in this order: phone of exactly 11 characters,
		// non-empty email, email format, then a password of at least 6 characters. For example, a
		// 10-digit phone is rejected before the email is looked at.
		if (phone.length() != 11) {
			ToastHelper.showToast(SignUpActivity.this, "请输入正确手机号码");
		} else if (TextUtils.isEmpty(email)) {
			ToastHelper.showToast(SignUpActivity.this, "请输入邮箱地址");
		} else if (!checkEmail(email)) {
			ToastHelper.showToast(SignUpActivity.this, "请输入正确的邮箱地址");
		} else if (password.length() < 6) {
			ToastHelper.showToast(SignUpActivity.this, "请输入6-16位密码");
		} else {
			JSONObject obj = new JSONObject();
			RequestParams params = new RequestParams();
			try {
				obj.put("version", BaseApplication.getApplication()
						.getCurrentVersion());
				obj.put("userName", phone);
				obj.put("mailAddr", email);
				obj.put("platform", "2");
				obj.put("userPassword", password);
				// The body is the JSON text followed by a NUL character, sent as UTF-8, with the
				// command named in the tunnel-command header.
				String json = obj.toString() + "\0";
				params = new RequestParams();
				params.addHeader("tunnel-command", "0xFF00200c");
				params.setBodyEntity(new StringEntity(json, "utf-8"));
			} catch (JSONException e1) {
				e1.printStackTrace();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			final CustomProgressDialog progressDialog = CustomProgressDialog
					.createDialog(SignUpActivity.this);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setMessage("正在注册,请稍候...");
			progressDialog
					.setOnCancelListener(new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							// Cancelling the dialog aborts the pending request through the handler
							// returned by send.
							handlerSignUp.cancel();
							ToastHelper.showToast(SignUpActivity.this, "取消注册");
						}
					});
			HttpUtils httpUtils = BaseApplication.getApplication()
					.getHttpUtils();
			handlerSignUp = httpUtils.send(HttpRequest.HttpMethod.POST,
					"http://server.example:8081", params,
					new RequestCallBack<String>() {

						@Override
						public void onStart() {
							progressDialog.show();
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							progressDialog.dismiss();
							ToastHelper.showToast(SignUpActivity.this,
									"注册失败，请稍后再试");
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String result = responseInfo.result;
							System.out.println("result>>>>>>>" + result);
							JSONObject jsonObject;
							try {
								jsonObject = new JSONObject(result);
								String code = jsonObject.getString("code");
								// On success the screen closes; the dialog is still dismissed by
								// the call after the try block.
								if (code.equals("0")) {
									ToastHelper.showToast(SignUpActivity.this,
											"注册成功");
									finish();
									overridePendingTransition(
											R.anim.slide_right_in,
											R.anim.slide_right_out);
								} else if (code.equals("8")) {
									progressDialog.dismiss();
									ToastHelper.showToast(SignUpActivity.this,
											"用户名已经存在");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// Runs after every parse outcome, including a JSONException, so the
							// dialog comes down after any response.
							progressDialog.dismiss();
						}
					});
		}
	}
}
