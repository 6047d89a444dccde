/*
 * Builds a centered share dialog with a cancel icon and four platform buttons for one
 * ImageContent. The constructor registers per-platform share content on the application-wide
 * social controller, so it is in place before any button is pressed. A platform click stores a
 * channel code, starts postShare through that controller and dismisses the dialog. When the share
 * callback reports code 200, getData posts a report with that channel to the server and toasts on
 * a "0" reply. builder() must run before setCancelable, setCanceledOnTouchOutside or show, because
 * only builder creates the Dialog.
 */
package com.milemex.wallpaper.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.milemex.wallpaper.R;
import com.milemex.wallpaper.application.BaseApplication;
import com.milemex.wallpaper.bean.ImageContent;
import com.milemex.wallpaper.utils.NetWorkUtil;
import com.milemex.wallpaper.utils.ToastHelper;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.io.File;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageDialog implements View.OnClickListener {

	private Context context;
	/**
	 * Null until builder() runs, so the setters and show() throw NullPointerException if called
	 * first.
	 */
	private Dialog dialog;
	private ImageContent imagecontent;
	private Display display;
	private ImageView ivCancel;
	private TextView tvWechat, tvWechatfd, tvQQ, tvWeibo;
	/**
	 * Written by onClick before each share (1, 4, 2, 3 for the four platform buttons) and read
	 * later by getData when the share completes.
	 */
	private int channel;
	
	/**
	 * The default display is kept so builder can size the view and window against the screen
	 * width.
	 */
	public ImageDialog(Context context, ImageContent imagecontent) {
		this.context = context;
		this.imagecontent = imagecontent;
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		display = windowManager.getDefaultDisplay();
		// Share content is registered here, so the controller holds this image's content as soon
		// as the dialog object exists.
		setShareContent();
	}

	/**
	 * Inflates the layout, routes every button's clicks to this object's onClick and creates the
	 * Dialog; returns this for chained calls.
	 */
	public ImageDialog builder() {
		// 获取Dialog布局
		View view = LayoutInflater.from(context).inflate(
				R.layout.view_imagedialog, null);

		// 设置Dialog最小宽度为屏幕宽度
		view.setMinimumWidth(display.getWidth());

		// 获取自定义Dialog布局中的控件
		ivCancel = (ImageView) view.findViewById(R.id.iv_image_cancle);
		ivCancel.setOnClickListener(this);
		tvWechat = (TextView) view.findViewById(R.id.tv_image_wechat);
		tvWechat.setOnClickListener(this);
		tvWechatfd = (TextView) view.findViewById(R.id.tv_image_wechatfd);
		tvWechatfd.setOnClickListener(this);
		tvQQ = (TextView) view.findViewById(R.id.tv_image_qq);
		tvQQ.setOnClickListener(this);
		tvWeibo = (TextView) view.findViewById(R.id.tv_image_weibo);
		tvWeibo.setOnClickListener(this);

		// 定义Dialog布局和参数
		dialog = new Dialog(context, R.style.Image_DialogStyle);
		dialog.setContentView(view);

		// 调整dialog背景大小
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setGravity(Gravity.CENTER);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.x = 0;
		lp.y = 0;
		// The window is 90% of the display width, e.g. a 1080-pixel-wide screen gives (int)(1080 *
		// 0.9) = 972.
		lp.width = (int) (display.getWidth() * 0.9);
		dialogWindow.setAttributes(lp);

		return this;
	}

	/**
	 * Returns this so it can be chained after builder().
	 */
	public ImageDialog setCancelable(boolean cancel){
		dialog.setCancelable(cancel);
		return this;
	}
	
	public ImageDialog setCanceledOnTouchOutside(boolean cancel){
		dialog.setCanceledOnTouchOutside(cancel);
		return this;
	}
	
	public void show() {
		dialog.show();
	}
	
    private void performShare(SHARE_MEDIA platform) {
        // The share itself is performed by the shared controller; this class only learns the
        // outcome through the listener below.
        BaseApplication.getApplication().getmController().postShare(context, platform,
                new SocializeListeners.SnsPostListener() {
                    
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onComplete(SHARE_MEDIA platform, int eCode,
                            SocializeEntity entity) {
                    	String showText = platform.toString();
                        // Code 200 is the only case that triggers the server report through
                        // getData; any other code shows a failure toast instead.
                        if (eCode == 200) {
				   		  	getData();
                            showText += "平台分享成功";
                        } else {
                            showText += "平台分享失败";
                            Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
                        }
                        
                    }
                });

    }
    
	// 定义自定义对话框Item的操作结果接口
	public interface OnSheetItemClickListener {
		void onClick(int which);
	}

	@Override
	public void onClick(View v) {
		// Each platform case sets channel before calling performShare, because the completion
		// callback passes through getData, which reads it.
		switch (v.getId()) {
		case R.id.iv_image_cancle:
			// 隐藏dialog
			dialog.dismiss();
			break;
		case R.id.tv_image_wechat:
			channel = 1;
			performShare(SHARE_MEDIA.WEIXIN);
			dialog.dismiss();
			break;
		case R.id.tv_image_wechatfd:
			channel = 4;
			performShare(SHARE_MEDIA.WEIXIN_CIRCLE);
			dialog.dismiss();
			break;
		case R.id.tv_image_qq:
			channel = 2;
			performShare(SHARE_MEDIA.QQ);
			dialog.dismiss();
			break;
		case R.id.tv_image_weibo:
			channel = 3;
			performShare(SHARE_MEDIA.SINA);
			dialog.dismiss();
			break;
		default:
			break;
		}
	}
	
    private void setShareContent(){

		// One image built from the content's source URL is reused by all four platform contents.
		UMImage urlImage = new UMImage(context, imagecontent.getSourceUrl());
		
    	// Each platform gets the same text, title, target URL (the source URL) and image, and each
    	// content object is passed to setShareMedia on the controller in turn.
    	WeiXinShareContent weixinContent = new WeiXinShareContent();
		weixinContent.setShareContent("来自精美壁纸社区APP--有张壁纸");
		weixinContent.setTitle("有张壁纸");
		weixinContent.setTargetUrl(imagecontent.getSourceUrl());
		weixinContent.setShareMedia(urlImage);
		BaseApplication.getApplication().getmController().setShareMedia(weixinContent);
		
		CircleShareContent circlesharecontent = new CircleShareContent();
		circlesharecontent.setShareContent("来自精美壁纸社区APP--有张壁纸");
		circlesharecontent.setTitle("有张壁纸");
		circlesharecontent.setTargetUrl(imagecontent.getSourceUrl());
		circlesharecontent.setShareMedia(urlImage);
		BaseApplication.getApplication().getmController().setShareMedia(circlesharecontent);
		
		QQShareContent qqsharecontent = new QQShareContent();
		qqsharecontent.setShareContent("来自精美壁纸社区APP--有张壁纸");
		qqsharecontent.setTitle("有张壁纸");
		qqsharecontent.setTargetUrl(imagecontent.getSourceUrl());
		qqsharecontent.setShareMedia(urlImage);
		BaseApplication.getApplication().getmController().setShareMedia(qqsharecontent);
		
		SinaShareContent sinasharecontent = new SinaShareContent();
		sinasharecontent.setShareContent("来自精美壁纸社区APP--有张壁纸");
		sinasharecontent.setTitle("有张壁纸");
		sinasharecontent.setTargetUrl(imagecontent.getSourceUrl());
		sinasharecontent.setShareMedia(urlImage);
		BaseApplication.getApplication().getmController().setShareMedia(sinasharecontent);
    }
    
    public void setShareImageName(String imgName) {
    	if (imgName.startsWith("http://") || imgName.startsWith("https://")) {
    		BaseApplication.getApplication().getmController().setShareMedia(new UMImage(context, imgName));
    	} else {
    		File imgFile = new File(imgName);
    		if (!imgFile.exists()) {
    			// A local path that does not exist passes null as the share media.
    			BaseApplication.getApplication().getmController().setShareMedia(null);
    		} else {
    			BaseApplication.getApplication().getmController().setShareMedia(new UMImage(context, imgFile));
    		}
    	}
    }
    
	/**
	 * Does nothing unless the network is available; otherwise it posts version, contentId, token,
	 * channel and platform "2" as JSON.
	 */
	public void getData() {
		if(NetWorkUtil.isNetworkAvailable(context)){
			String json = "";
			JSONObject obj = new JSONObject();
			RequestParams params = new RequestParams();
			try {
				obj.put("version", BaseApplication.getApplication().getCurrentVersion());
				obj.put("contentId", imagecontent.getContentId());
				obj.put("token", BaseApplication.getApplication().getToken());
				obj.put("channel", channel);
				obj.put("platform", "2");
				// The body is the JSON text followed by one NUL character, e.g.
				// {"platform":"2",...} plus \0.
				json = obj.toString() + "\0";
				params = new RequestParams();
				// The command travels in the tunnel-command header while the JSON goes in the
				// UTF-8 string body.
				params.addHeader("tunnel-command", "0xFF002016");
				
				params.setBodyEntity(new StringEntity(json,"utf-8"));
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) { 
				e.printStackTrace();
			}
			// The request is sent through the application's shared HttpUtils instance, with the
			// result delivered to the callback below.
			BaseApplication
			.getApplication()
			.getHttpUtils()
			.send(HttpRequest.HttpMethod.POST,
					"http://api.wallpaper.example:8081", 
					params,
					new RequestCallBack<String>(){

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String result = responseInfo.result;
							try {
								JSONObject jsonObject = new JSONObject(result);
								// getString throws JSONException when "code" is missing, which is
								// caught below, so a reply without it shows nothing.
								String code = jsonObject.getString("code");
								// Only the string "0" produces the success toast; other codes are
								// ignored silently.
								if (code.equals("0")) {
									ToastHelper.showToast(context, "分享成功");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
			
						// A failed request gives no feedback to the user.
						@Override
						public void onFailure(HttpException error, String msg) {
						}
						 
					});
		}
	}
	
	
}
