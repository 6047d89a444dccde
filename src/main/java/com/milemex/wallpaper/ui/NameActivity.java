/*
 * Lets the user edit their nickname and submit it to the server. The current name and sex arrive
 * as intent extras. The sex is turned into a numeric code and resent unchanged with the new name.
 * A tap on the upload view calls uploadData, which posts the JSON body with a command header and
 * shows a progress dialog while it waits. On success, the new name is returned to the caller
 * through setResult with result code NAME, and the screen closes.
 */
package com.milemex.wallpaper.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.milemex.wallpaper.R;
import com.milemex.wallpaper.application.BaseApplication;
import com.milemex.wallpaper.utils.NetWorkUtil;
import com.milemex.wallpaper.utils.ToastHelper;
import com.milemex.wallpaper.view.CustomProgressDialog;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class NameActivity extends BaseActivity implements View.OnClickListener {
	private ImageView ivBack;
	private TextView tvUpload;
	private EditText etName;
	private int sex;
	/**
	 * Result code the caller can match in onActivityResult to recognise a returned nickname.
	 */
	private static final int NAME = 4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_name);
		initUI();
	}

	private void initUI() {
		ivBack = (ImageView) findViewById(R.id.iv_back);
		ivBack.setOnClickListener(this);
		tvUpload = (TextView) findViewById(R.id.tv_upload);
		tvUpload.setOnClickListener(this);
		etName = (EditText) findViewById(R.id.et_accountsetting_name);
		// Turns off the long-press menu on the name field.
		etName.setLongClickable(false);
		String myName = getIntent().getStringExtra("myname");
		String mysex = getIntent().getStringExtra("mysex");
		if (myName != null) {
			etName.setText(myName);
			// Places the cursor after the existing name so typing continues at the end.
			etName.setSelection(etName.getText().length());
		}
		// The "mysex" extra is mapped to the code the server expects: "男" gives 1 and any other
		// value gives 2.
		if (mysex.equals("男")) {
			sex = 1;
		} else {
			sex = 2;
		}
	}

	/**
	 * Checks the network and then a non-empty name before building any request, so neither a
	 * dialog nor a request is created in those cases.
	 */
	public void uploadData() {
		if (!NetWorkUtil.isNetworkAvailable(this)) {
			ToastHelper.showToast(this, "请连接网络..");
		} else {
			if (TextUtils.isEmpty(etName.getText().toString())) {
				ToastHelper.showToast(this, "请输入昵称");
			} else {
				JSONObject obj = new JSONObject();
				RequestParams params = new RequestParams();
				try {
					obj.put("version", BaseApplication.getApplication()
							.getCurrentVersion());
					obj.put("token", BaseApplication.getApplication()
							.getToken());
					obj.put("nickName", etName.getText().toString());
					obj.put("sex", sex);
					obj.put("platform", "2");
					// The body is the JSON text followed by a NUL character, the same framing the
					// other requests use.
					String json = obj.toString() + "\0";
					params = new RequestParams();
					// The header carries the command that selects the profile update on the shared
					// endpoint.
					params.addHeader("tunnel-command", "0xFF002013");
					params.setBodyEntity(new StringEntity(json, "utf-8"));
				} catch (JSONException e1) {
					e1.printStackTrace();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				final CustomProgressDialog progressDialog = CustomProgressDialog
						.createDialog(this);
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.setMessage("正在提交,请稍候...");
				BaseApplication.getApplication()
						.getHttpUtils()
						.send(HttpRequest.HttpMethod.POST, "http://api.service.example:8081",
								params, new RequestCallBack<String>() {
									// The dialog is shown only when the request actually starts,
									// and each outcome below dismisses it.
									@Override
									public void onStart() {

										progressDialog.show();

									}

									@Override
									public void onSuccess(
											ResponseInfo<String> responseInfo) {
										String result = responseInfo.result;
										System.out.println("result>>>>>>>"
												+ result);
										JSONObject jsonObject;
										try {
											jsonObject = new JSONObject(result);
											if (jsonObject.getString("code")
													.equals("0")) {
												// Tells the personal center to reload, since the
												// nickname it shows has changed.
												PersonalCenterActivity.isUpdate = true;
												Intent intent = new Intent(
														NameActivity.this,
														AccoutSettingActivity.class);
												// The returned name is read from the field again at
												// reply time, so it is whatever the field holds when
												// the server answers.
												intent.putExtra(
														"name",
														etName.getText()
																.toString());
												// setResult must come before finish for the caller
												// to receive the name.
												setResult(NAME, intent);
												progressDialog.dismiss();
												NameActivity.this.finish();
												overridePendingTransition(
														R.anim.slide_right_in,
														R.anim.slide_right_out);

											} else {
												ToastHelper.showToast(
														NameActivity.this,
														"提交失败");
												progressDialog.dismiss();
											}
										} catch (JSONException e) {
											e.printStackTrace();
											// A reply that is not valid JSON goes through
											// onFailure, so the user sees the failure toast and
											// the dialog is dismissed.
											onFailure(null, result);
										}
									}

									@Override
									public void onFailure(HttpException error,
											String msg) {
										ToastHelper.showToast(
												NameActivity.this, "提交失败");
										progressDialog.dismiss();
									}
								});
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			overridePendingTransition(R.anim.slide_right_in,
					R.anim.slide_right_out);
			break;
		case R.id.tv_upload:
			uploadData();
			break;
		default:
			break;
		}
	}
}
