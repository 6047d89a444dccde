/*
 * Lets the user pick male or female and submits the choice to the server, together with the
 * nickname received from the caller. The caller's "mysex" extra preselects a row. The two rows act
 * as a radio pair through chooseMan and chooseWoman, and sex holds "1" or "2" for the upload. On a
 * "0" response code the activity flags PersonalCenterActivity for refresh, returns result code SEX
 * with a "sex" extra, and closes. Any other response shows a failure toast and the screen stays
 * open.
 */
package com.milemex.wallpaper.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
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

public class SexActivity extends BaseActivity implements View.OnClickListener {
	private ImageView ivBack;
	private TextView tvUpload;
	private CheckBox cbMan, cbWoman;
	private RelativeLayout rlMan, rlWoman;
	/**
	 * sex stays null until a row is chosen. myname is only forwarded to the server as nickName.
	 */
	private String sex, myname;
	/**
	 * Result code handed to setResult on success, so the caller must check for 5 rather than
	 * RESULT_OK.
	 */
	private static final int SEX = 5;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sex);
		initUI();
	}

	private void initUI() {
		ivBack = (ImageView) findViewById(R.id.iv_back);
		ivBack.setOnClickListener(this);
		
		tvUpload = (TextView) findViewById(R.id.tv_upload);
		tvUpload.setOnClickListener(this);

		rlMan = (RelativeLayout) findViewById(R.id.rl_accountsetting_man);
		rlMan.setOnClickListener(this);
		
		cbMan = (CheckBox) findViewById(R.id.cb_accountsetting_man);
		// The check boxes don't take clicks themselves. Taps land on the enclosing rows, whose
		// handlers keep the pair exclusive.
		cbMan.setClickable(false);
		
		rlWoman = (RelativeLayout) findViewById(R.id.rl_accountsetting_woman);
		rlWoman.setOnClickListener(this);
		
		cbWoman = (CheckBox) findViewById(R.id.cb_accountsetting_woman);
		cbWoman.setClickable(false);
		String mysex = getIntent().getStringExtra("mysex");
		myname = getIntent().getStringExtra("myname");
		if (mysex != null) {
			// The null check is needed because switching on a null String throws
			// NullPointerException. Only the exact strings "男" and "女" preselect a row; anything
			// else leaves both unchecked and sex null.
			switch (mysex) {
			case "男":
				chooseMan();
				break;
			case "女":
				chooseWoman();
				break;
			}
		}		
		
	}
	
	/**
	 * 上传性别
	 */
	public void uploadData() {
		if (!NetWorkUtil.isNetworkAvailable(this)) {
			ToastHelper.showToast(this, "请连接网络..");
		} else {
			JSONObject obj = new JSONObject();
			RequestParams params = new RequestParams();
			try {
				obj.put("version", BaseApplication.getApplication()
						.getCurrentVersion());
				obj.put("token", BaseApplication.getApplication().getToken());
				obj.put("nickName", myname);
				obj.put("platform", "2");
				// "1" means male and "2" means female, as set by chooseMan and chooseWoman.
				obj.put("sex", sex);
				String json = obj.toString() + "\0";
				params = new RequestParams();
				params.addHeader("tunnel-command", "0xFF002013");
				params.setBodyEntity(new StringEntity(json, "utf-8"));
			} catch (JSONException e1) {
				e1.printStackTrace();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			// The dialog is shown from onStart and dismissed on the success, error-code and
			// failure paths.
			final CustomProgressDialog progressDialog = CustomProgressDialog
					.createDialog(SexActivity.this);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setMessage("正在提交,请稍候...");
			HttpUtils httpUtils = BaseApplication.getApplication()
					.getHttpUtils();
			httpUtils.send(HttpRequest.HttpMethod.POST,
					"http://server.example:8081", params,
					new RequestCallBack<String>() {

						@Override
						public void onStart() {
							progressDialog.show();
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							ToastHelper.showToast(SexActivity.this, "提交失败");
							progressDialog.dismiss();
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String result = responseInfo.result;
							System.out.println("result>>>>>>>" + result);
							JSONObject jsonObject;
							try {
								jsonObject = new JSONObject(result);
								String code = jsonObject.getString("code");
								if (code.equals("0")) {
									// Raised before returning, so PersonalCenterActivity's static
									// isUpdate is true after a successful change.
									PersonalCenterActivity.isUpdate = true;
									/**
									 * 在sex的bundle中将数据回传
									 */
									// 设置需要传递的参数
									Intent intent = new Intent(
											SexActivity.this,
											AccoutSettingActivity.class);
									intent.putExtra("sex", String.valueOf(sex));
									// The caller reads the extras, for example "sex" = "2" after
									// choosing female, under result code 5.
									setResult(SEX, intent);
									progressDialog.dismiss();
									finish();
									overridePendingTransition(
											R.anim.slide_right_in,
											R.anim.slide_right_out);
								} else {
									ToastHelper.showToast(SexActivity.this,
											"提交失败");
									progressDialog.dismiss();
								}
							} catch (JSONException e) {
								e.printStackTrace();
								// Responses that can't be parsed, or that lack "code", go through
								// onFailure so they get the same toast and dialog dismissal.
								onFailure(null, result);
							}
						}
					});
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
		case R.id.rl_accountsetting_man:
			chooseMan();
			break;
		case R.id.rl_accountsetting_woman:
			chooseWoman();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 选择性别为男
	 */
	private void chooseMan() {
		cbMan.setChecked(true);
		cbWoman.setChecked(false);
		sex = "1";
	}
	
	/**
	 * 选择性别为女
	 */
	private void chooseWoman() {
		cbMan.setChecked(false);
		cbWoman.setChecked(true);
		sex = "2";
	}
}
