/*
 * Shows and edits the signed-in user's profile: avatar, nickname, sex, user ID and bindings to
 * WeChat, QQ and Sina Weibo. A UserInfo passed in the launching intent fills the views and the
 * three bind flags. Taps then open one of three flows: child activities for name and sex, the
 * camera or gallery followed by a system crop for a new avatar, or a third-party OAuth flow. Bind
 * and unbind both end in aboutBindByThird, which posts a JSON request and, on code "0", restyles
 * the platform button and updates its flag. onActivityResult routes each returned request code and
 * then hands it to the social SDK's SSO handler.
 */
package com.milemex.wallpaper.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.milemex.wallpaper.R;
import com.milemex.wallpaper.application.BaseApplication;
import com.milemex.wallpaper.bean.UserInfo;
import com.milemex.wallpaper.test.UploadIconTask;
import com.milemex.wallpaper.utils.AppManager;
import com.milemex.wallpaper.utils.BitmapHelper;
import com.milemex.wallpaper.utils.FileUtil;
import com.milemex.wallpaper.utils.NetWorkUtil;
import com.milemex.wallpaper.utils.ToastHelper;
import com.milemex.wallpaper.view.ActionSheetDialog;
import com.milemex.wallpaper.view.MyAlertDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.UMSsoHandler;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.Stack;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人资料的设置
 * 
 */
public class AccoutSettingActivity extends BaseActivity implements View.OnClickListener {

    private ImageView ivBack;
    
    private CircleImageView ivPic;   //用户的头像
    private TextView tvTitle;
    
    private TextView tvUploadPic;    //上传自定义头像
    
    private TextView tvId;           //用户名
    
    private TextView tvWeibo;       //微博
    private TextView tvQQ;         //QQ
    private TextView tvWechat;     //微信
    
    private Button btnLogout;     //退出
    
    private TextView tvName;       //用户的名字
    
    private TextView tvSex;       //用户的性别
    
    private RelativeLayout rlSex;   //点击更改性别
    private RelativeLayout rlName;  //点击更改名字
    private RelativeLayout rlId;    //没有ID的话不显示
    
    //标记绑定的类型
    private String channelWechat="1";
    /**
     * Together with channelWechat these are the channel values sent to the server and matched by
     * the switch in aboutBindByThird's success branch, so changing one means changing that switch
     * too.
     */
    private String channelQq="2";
    private String channelSina="3";
    
    //是否已绑定，"1"为已绑定
    private String isBindWeixin="";
    /**
     * Start empty, which equals("1") treats as unbound; showData overwrites them from UserInfo,
     * and a successful server call sets "1" or "0".
     */
    private String isBindQq="";
    private String isBindSina="";
    
    /**
     * Set in onClick before the asynchronous OAuth call; the callbacks read it when they fire, so
     * it holds whichever platform was tapped last.
     */
    private String bindType;  //当前操作的绑定类型
    
    /**
     * Fixed file name under the external storage root; camera() points the capture here and the
     * camera result branch rebuilds the same path.
     */
    private static final String PHOTO_FILE_NAME = "temp_photo.jpg";
    /**
     * Request codes 1 to 5 must stay distinct, because onActivityResult switches on the code
     * alone.
     */
    private static final int NAME=4;
    private static final int SEX=5;
    /**
     * Set only by camera() and the camera result branch, so after a gallery pick it can still be
     * null when the crop branch tries to delete it.
     */
    private File tempFile;
    private static final int PHOTO_REQUEST_CAMERA = 1;// 拍照
    private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
    private static final int PHOTO_REQUEST_CUT = 3;// 裁剪
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accountsetting);
        initUI();
    }

    private void initUI() {
    	rlId = (RelativeLayout) findViewById(R.id.rl_accoutsetting_id);
    	
        ivBack = (ImageView) findViewById(R.id.iv_back);
        ivBack.setOnClickListener(this);
        
        ivPic=(CircleImageView) findViewById(R.id.iv_accountsetting_pic);
        ivPic.setBorderColor(Color.parseColor("#FFFFFF"));
        ivPic.setScaleType(ImageView.ScaleType.CENTER_CROP);
        
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText(R.string.accountsetting_title);
        
        tvUploadPic=(TextView) findViewById(R.id.tv_accountsetting_uploadpic);
        tvUploadPic.setOnClickListener(this);
        
        tvId=(TextView) findViewById(R.id.tv_accountsetting_id);
        
        tvWeibo=(TextView) findViewById(R.id.tv_accountsetting_weibo);
        tvWeibo.setOnClickListener(this);
        
        tvQQ=(TextView) findViewById(R.id.tv_accountsetting_qq);
        tvQQ.setOnClickListener(this);
        
        tvWechat=(TextView) findViewById(R.id.tv_accountsetting_wechat);
        tvWechat.setOnClickListener(this);
        
        btnLogout=(Button) findViewById(R.id.btn_accountsetting_logout);
        btnLogout.setOnClickListener(this);
        
        tvSex=(TextView) findViewById(R.id.tv_accountsetting_sex1);  //显示性别的TExtView
        
        rlSex=(RelativeLayout) findViewById(R.id.rl_accountsetting_sex);
        rlSex.setOnClickListener(this);
        
        rlName=(RelativeLayout) findViewById(R.id.rl_accountsetting_name);
        rlName.setOnClickListener(this);
        
        tvName=(TextView) findViewById(R.id.tv_accountsetting_name); //显示用户的昵称
        
        //获取传递过来的数据，并显示
        Bundle bundle=getIntent().getExtras();
        // Without extras or a "userinfo" entry the views keep their layout defaults and all bind
        // flags stay empty, so every platform button acts as a bind button.
        if(bundle!=null){
            UserInfo userInfo=(UserInfo) bundle.getSerializable("userinfo");
            if(userInfo!=null){
                showData(userInfo);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tv_accountsetting_uploadpic://头像
            // Either sheet item starts an external activity, and its result comes back through
            // onActivityResult, which crops the image and then uploads it.
            new ActionSheetDialog(this).builder().setCancelable(false).setCanceledOnTouchOutside(false)
            .addSheetItem("照相机", ActionSheetDialog.SheetItemColor.Gray, new ActionSheetDialog.OnSheetItemClickListener() {
                @Override
                public void onClick(int which) {
                    camera();
                }
            }).addSheetItem("手机相册", ActionSheetDialog.SheetItemColor.Gray, new ActionSheetDialog.OnSheetItemClickListener() {
                @Override
                public void onClick(int which) {
                    gallery();
                }
            }).show();
            break;
        case R.id.rl_accountsetting_name://昵称
            Intent intentName = new Intent(AccoutSettingActivity.this,NameActivity.class);
            // Current name and sex go across as display text; the answer comes back under request
            // code NAME with a "name" extra.
            intentName.putExtra("myname", tvName.getText().toString());
            intentName.putExtra("mysex", tvSex.getText().toString());
            startActivityForResult(intentName, NAME);
            overridePendingTransition(R.anim.slide_left_in,R.anim.slide_left_out);
            break;
        case R.id.rl_accountsetting_sex: //性别
        	 Intent intentSex = new Intent(AccoutSettingActivity.this,SexActivity.class);
             intentSex.putExtra("myname", tvName.getText().toString());
             intentSex.putExtra("mysex", tvSex.getText().toString());
             // Same extras as the name screen; the answer comes back under SEX with a "sex" extra
             // holding a code, not display text.
             startActivityForResult(intentSex, SEX);
            overridePendingTransition(R.anim.slide_left_in,R.anim.slide_left_out);
            break;
        case R.id.tv_accountsetting_weibo: //微博
            // bindType has to be set before the auth call because the callbacks read this field
            // instead of receiving the channel as an argument.
            bindType=channelSina;
            // A flag of "1" means already bound, so the tap unbinds: the local OAuth grant is
            // deleted first, then the server is told.
            if(isBindSina.equals("1")){  //已经绑定了微博账号,绑定按钮状态也要跟着改变,,不能直接退出
                logoutByThird(SHARE_MEDIA.SINA,tvWeibo);
            }else{
                loginByThird(SHARE_MEDIA.SINA,tvWeibo);
            }
            break;
        case R.id.tv_accountsetting_qq:  //QQ
            bindType=channelQq;
            if(isBindQq.equals("1")){
                logoutByThird(SHARE_MEDIA.QQ,tvQQ);
            }else{
                loginByThird(SHARE_MEDIA.QQ,tvQQ);
            }
            break;
        case R.id.tv_accountsetting_wechat: //微信
            bindType=channelWechat;
            if(isBindWeixin.equals("1")){
                logoutByThird(SHARE_MEDIA.WEIXIN,tvWechat);
            }else{
                loginByThird(SHARE_MEDIA.WEIXIN,tvWechat);
            }
            break;
        case R.id.btn_accountsetting_logout://退出
            // Only the positive button logs out; the negative button's handler is empty.
            MyAlertDialog logdialog=new MyAlertDialog(this).builder().setTitle("退出当前账号").setMsg("确定退出？").setPositiveButton("确认退出", new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    logOut();
                }
            }).setNegativeButton("取消", new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    
                }
            });
            logdialog.show();
            break;
        case R.id.iv_back:
            finish();
            overridePendingTransition(R.anim.slide_right_in,R.anim.slide_right_out);
            break;
        }
    }

    /**
     * Posts a bind request (isBind true, carrying the platform uid) or an unbind request (no uid)
     * for the given channel, along with app version, platform "2" and the session token. The two
     * cases differ in the uid field and the tunnel-command header value. When offline, only a
     * toast is shown and nothing is sent.
     */
    public void aboutBindByThird(final String uid, String channel, final boolean isBind, final TextView tv) {
        if (!NetWorkUtil.isNetworkAvailable(this)) {
            ToastHelper.showToast(this, "请连接网络..");
        } else {
            JSONObject obj = new JSONObject();
            RequestParams params = new RequestParams();
            try {
                obj.put("version", BaseApplication.getApplication().getCurrentVersion());
                obj.put("platform", "2");
                if (isBind) // 绑定校验接口是三方平台返回的授权ID
                    obj.put("uid", uid);
                obj.put("channel", channel);
                obj.put("token", BaseApplication.getApplication().getToken());
                // A NUL character is appended after the JSON text before it becomes the UTF-8
                // request body.
                String json = obj.toString() + "\0";
                params = new RequestParams();
                if(isBind) {
                	params.addHeader("tunnel-command", "0xFF00201d");
                } else {
                	params.addHeader("tunnel-command", "0xFF00201e");
                }
                params.setBodyEntity(new StringEntity(json, "utf-8"));
            } catch (JSONException e1) {
                e1.printStackTrace();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            BaseApplication.getApplication().getHttpUtils().send(HttpRequest.HttpMethod.POST, "http://api.backend.example:8081", params, new RequestCallBack<String>() {

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    String result = responseInfo.result;
                    System.out.println("result>>>>>>>" + result);
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // Only code "0" changes the UI and flags. For example, binding QQ (channel
                        // "2") styles tv as bound and sets isBindQq to "1". Codes "16" and "17"
                        // get specific messages, and any other code gets the generic failure
                        // toast.
                        if (jsonObject.getString("code").equals("0")) {
                            if (isBind) {
                                bind(tv);
                                switch (channel) {
								case "1":
									isBindWeixin = "1";
									ToastHelper.showToast(AccoutSettingActivity.this, "微信绑定成功");
									break;
								case "2":
									isBindQq = "1";
									ToastHelper.showToast(AccoutSettingActivity.this, "QQ绑定成功");
									break;
								case "3":
									isBindSina = "1";
									ToastHelper.showToast(AccoutSettingActivity.this, "新浪绑定成功");
									break;
								}
                            } else {
                                noBind(tv);
                                switch (channel) {
								case "1":
									isBindWeixin = "0";
									ToastHelper.showToast(AccoutSettingActivity.this, "微信解绑成功");
									break;
								case "2":
									isBindQq = "0";
									ToastHelper.showToast(AccoutSettingActivity.this, "QQ解绑成功");
									break;
								case "3":
									isBindSina = "0";
									ToastHelper.showToast(AccoutSettingActivity.this, "新浪解绑成功");
									break;
								}
                            }
                            // Raised after any successful bind or unbind, whatever the channel.
                            PersonalCenterActivity.isUpdate = true;
                        } else if(jsonObject.getString("code").equals("16")){
                        	ToastHelper.showToast(AccoutSettingActivity.this, "第三方登陆的账号,最少绑定一个");
                        } else if(jsonObject.getString("code").equals("17")){
                        	ToastHelper.showToast(AccoutSettingActivity.this, "已有账号绑定，不能重复绑定。");
                        }else {
                            ToastHelper.showToast(AccoutSettingActivity.this, "操作失败");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A body that is not valid JSON is reported the same way as a transport
                        // failure.
                        onFailure(null, result);
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    ToastHelper.showToast(AccoutSettingActivity.this, "操作失败");
                }
            });
        }
    }

    /**
     * Removes the token and two settings from shared preferences and clears the in-memory token.
     * It then finishes every stacked activity whose toString contains "PersonalCenterActivity"
     * after its first character, and finally closes itself.
     */
    private void logOut() {
        // reset info
        SharedPreferences.Editor ed = BaseApplication.getApplication().getSharedPreferences().edit();
        ed.remove("isSynchronization");
        ed.remove("isPush");
        ed.remove("token");
        // commit writes synchronously, so the stored token is gone before any screen is closed.
        ed.commit();

        BaseApplication.getApplication().setToken(null);

        Stack<Activity> actStack = AppManager.getActivityStack();
        if (actStack != null) {
            for (int i = 0; i < actStack.size(); i++) {
                // Activity name maybe other
                if (actStack.get(i).toString().indexOf("PersonalCenterActivity") > 0) {
                    actStack.get(i).finish();
                }
            }
        }
        finish();

        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }


        
        /**
         * 以下是上传爱的自定图片
         */
        
        //从相册选择
        public void gallery() {
            // Any image type can be picked; the chosen Uri returns as the result data and goes
            // straight to crop.
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
        }

        // 使用照相机拍照获取图片
        public void camera() {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // 判断存储卡是否可以用，可用进行存储
            if (FileUtil.hasSdcard()) {

                // An output Uri is given only when an SD card is present, so the full photo lands
                // in tempFile; without a card the camera result branch shows a toast instead of
                // cropping.
                tempFile = new File(Environment.getExternalStorageDirectory(),PHOTO_FILE_NAME);
                Uri uri = Uri.fromFile(tempFile);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            }
            startActivityForResult(intent, PHOTO_REQUEST_CAMERA);
        }

        

        @Override
        protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
            switch (requestCode) {
            case PHOTO_REQUEST_CAMERA:
                if (resultCode != RESULT_OK)
                    break;
                if (FileUtil.hasSdcard()) {
                    tempFile = new File(Environment.getExternalStorageDirectory(), PHOTO_FILE_NAME); // 页面重建后字段为空
                    crop(Uri.fromFile(tempFile));
                } else {
                    Toast.makeText(AccoutSettingActivity.this, "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT).show();
                }
                break;
            case PHOTO_REQUEST_GALLERY:
                // A cancelled pick returns null data, which skips cropping.
                if (data != null) {
                    Uri uri = data.getData();
                    crop(uri);
                }
                break;
            case PHOTO_REQUEST_CUT:
                if (data != null) {
                    // crop asked for return-data, so the 250x250 bitmap arrives in the "data"
                    // extra. It is saved, its path is kept in BitmapHelper.USERPICPATH, it is
                    // shown at once, and it is handed to UploadIconTask.
                    Bitmap bitmap = data.getParcelableExtra("data");
                    String filePath=BitmapHelper.saveCroppedImage(bitmap);  //返回剪切图片路径
                    BitmapHelper.USERPICPATH=filePath; //保存一份图片本地路径
                    ivPic.setImageBitmap(bitmap);
                    UploadIconTask uploadIconTask=new UploadIconTask(this,filePath);
                    uploadIconTask.execute();
                    PersonalCenterActivity.isUpdate = true;
                }
                // Runs whether or not the crop returned data; when tempFile is null after a
                // gallery pick, the resulting exception is caught here.
                try {
                    tempFile.delete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case NAME:
            	if(data!=null){
            		String name=data.getExtras().getString("name");
            		tvName.setText(name);
            	}
            	break;
            case SEX:
            	if(data!=null){
            		String sex=data.getExtras().getString("sex");
            		// The sex screen's "1" shows male and any other value shows female, while
            		// showData maps "2" to female and anything else to male.
            		tvSex.setText(sex.equals("1")?"男":"女");
            	}
        	break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        	    // Every result, including the ones handled above, is also offered to the social
        	    // SDK. Only a request code with a registered SSO handler completes the
        	    // authorization that loginByThird waits for.
        	    UMSsoHandler ssoHandler = BaseApplication.getApplication().getmController().getConfig().getSsoHandler(requestCode);
            if (ssoHandler != null) {
               ssoHandler.authorizeCallBack(requestCode, resultCode, data);
            }
        }

        /**
         * 裁剪图片方法实现,使用系统自带的剪切方法，有些手机不兼容，应该对其进行处理
         * 
         * @param uri
         */
        private void crop(Uri uri) {
            // Asks the system crop activity for a square 1:1 region scaled to 250x250 JPEG and
            // returned inline in the result rather than written to a file.
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(uri, "image/*");
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", 250);  //更改了比例,图片被压
            intent.putExtra("outputY", 250);
            intent.putExtra("outputFormat", "JPEG");// 返回格式
            intent.putExtra("noFaceDetection", true);
            intent.putExtra("return-data", true);  //数据
            startActivityForResult(intent, PHOTO_REQUEST_CUT);
        }

        /**
         * On completion, takes the platform uid from the returned bundle and binds it under the
         * current bindType. Start, error and cancel do nothing, so a failed or cancelled
         * authorization shows no message.
         */
        private void loginByThird(SHARE_MEDIA media,final TextView tv) {
        	// 再次授权回调
            BaseApplication.getApplication().getmController().doOauthVerify(this, media, new SocializeListeners.UMAuthListener() {
            	
                @Override
                public void onStart(SHARE_MEDIA platform) {
                }

                @Override
                public void onError(SocializeException e, SHARE_MEDIA platform) {
                }

                @Override
                public void onComplete(Bundle value, SHARE_MEDIA platform) {
                    // 获取相关授权信息
                    String uid = value.getString("uid");  //授权成功返回的ID
                    aboutBindByThird(uid, bindType, true,tv);
                }

                @Override
                public void onCancel(SHARE_MEDIA platform) {
                }
            });
        }

        private void logoutByThird(SHARE_MEDIA media, final TextView tv) {
            // Deletes the local authorization first, then asks the server to unbind; the status
            // passed to onComplete is not checked.
            BaseApplication.getApplication().getmController().deleteOauth(this, media, new SocializeListeners.SocializeClientListener() {

                @Override
                public void onStart() {
                }

                @Override
                public void onComplete(int status, SocializeEntity entity) {
                    aboutBindByThird(null, bindType, false,tv);
                }
            });
        }
        /**
         * Styles a platform button as bound (cancel-bind background, unbind label, white text);
         * noBind restores the bind look with gray text.
         */
        private void bind(TextView tv){
            tv.setBackgroundResource(R.drawable.accountsetting_cancelbind);
            tv.setText(R.string.accountsetting_unbind);
            tv.setTextColor(getResources().getColor(R.color.white));
        }
        private void noBind(TextView tv){
        	tv.setBackgroundResource(R.drawable.accountsetting_bind);
    		tv.setText(R.string.accountsetting_bind);
    		tv.setTextColor(getResources().getColor(R.color.grays));
        }
        private void showData(UserInfo userInfo){  //用户数据利用universimageloader加载头像
            String url=userInfo.getUserIconUrl();
            // An empty URL shows the app icon; otherwise Universal Image Loader fetches it with
            // memory and disk caching, and RGB_565 uses two bytes per pixel instead of four.
            if(url.equals("")){
                ivPic.setImageDrawable(getResources().getDrawable(R.drawable.app_icon));
            }else{
                DisplayImageOptions defaultOptions = 
                        new DisplayImageOptions.Builder()
                        .showImageOnLoading(R.drawable.a)
                        .showImageForEmptyUri(R.drawable.b)
                        .showImageOnFail(R.drawable.b)
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .considerExifParams(true)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .build();
                ImageLoader.getInstance().displayImage(url, ivPic, defaultOptions);
            }
            // An empty nickname leaves the text blank and shows a hint instead.
            if(!userInfo.getNickName().equals("")){
            	tvName.setText(userInfo.getNickName());
            }else{
            	tvName.setHint("您还没有昵称");
            }
            tvId.setText(userInfo.getUserName());
            // Any sex code other than "2" displays as male.
            tvSex.setText(userInfo.getSex().equals("2")?"女":"男");  //1为男，2为女
            isBindWeixin = userInfo.getIsBindWeixin();
            isBindQq = userInfo.getIsBindQq();
            isBindSina = userInfo.getIsBindSina();
            
            // Each platform button's look follows its flag, where "1" means bound and any other
            // value, including "0", means unbound.
            if(isBindWeixin.equals("1")){
            	bind(tvWechat);
            }else{
            	noBind(tvWechat);
            }
            
            if(isBindQq.equals("1")){
            	bind(tvQQ);
            }else{
            	noBind(tvQQ);
            }
            if(isBindSina.equals("1")){
            	bind(tvWeibo);
            }else{
            	noBind(tvWeibo);
            }
            // Hides the ID row when the user name is empty; nothing here shows it again.
            if(userInfo.getUserName().equals("")){  //如果没有用户名则隐藏
            	rlId.setVisibility(View.GONE);
            }
           
        }
}
