/*
 * Pager adapter for the full-screen wallpaper viewer. Each page loads one ImageContent's source
 * image with xUtils BitmapUtils and adds back, collect, download, set-wallpaper and share
 * controls. Downloads are saved under CommonUrl.SDPATH, named after the last segment of the source
 * URL, and each page checks that same path to decide whether to download again. Collecting needs a
 * login token. With synchronization on, downloadCollect saves the file first and then calls
 * collect, which may hand over to cancelCollect depending on the server's code. Wide images pan
 * sideways in a Handler loop that CustomBitmapLoadCallBack starts and stops.
 */
package com.milemex.wallpaper.test;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.milemex.wallpaper.R;
import com.milemex.wallpaper.application.BaseApplication;
import com.milemex.wallpaper.bean.ImageContent;
import com.milemex.wallpaper.common.CommonUrl;
import com.milemex.wallpaper.ui.LoginActivity;
import com.milemex.wallpaper.utils.FileUtil;
import com.milemex.wallpaper.utils.NetWorkUtil;
import com.milemex.wallpaper.utils.ToastHelper;
import com.milemex.wallpaper.view.CustomProgressDialog;
import com.milemex.wallpaper.view.ImageDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.File;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pages are plain Views, not fragments. The list is held by reference, so collect-flag changes
 * made here are seen by any page built later for that position.
 */
public class ImageContentAdapterbyXutils extends PagerAdapter {
	private LayoutInflater inflater;
	private BitmapUtils bitmapUtils;
	private Context context;
	private DisplayImageOptions options;
	/**
	 * Read once in the constructor from the "isSynchronization" preference, defaulting to false. A
	 * later change to the setting takes effect only in a new adapter.
	 */
	private Boolean isSynchronization;
	/**
	 * There is one handle per operation kind, shared by all pages. A second download started
	 * before the first ends replaces the handle, so the cancel listener stops only the newest
	 * request.
	 */
	private HttpHandler handlerDown;
	private HttpHandler handlerDownCollect;
	private HttpHandler handlerCollect;

	private TranslateAnimation mShowAction;
	private TranslateAnimation mHiddenAction;

	private List<ImageContent> list;

	public ImageContentAdapterbyXutils(Context context,
			List<ImageContent> list) {
		this.isSynchronization = BaseApplication.getApplication()
				.getSharedPreferences().getBoolean("isSynchronization", false);
		this.inflater = LayoutInflater.from(context);
		this.list = list;
		this.context = context;
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.a)
				.showImageOnFail(R.drawable.b).resetViewBeforeLoading(true)
				.cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.considerExifParams(true)
				// 淡如淡出效果。
				.displayer(new FadeInBitmapDisplayer(300))
				// 构造。
				.build();
		// RGB_565 uses 2 bytes per pixel instead of 4, so a 2000x1200 image takes about 4.8 MB
		// instead of 9.6 MB. Drawable a shows while loading and drawable b on failure.
		bitmapUtils = new BitmapUtils(context);
		bitmapUtils.configDefaultLoadingImage(R.drawable.a);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.b);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		// Y runs from -1.0 to 0.0 of the view's own height over 100 ms. A 48 px tall button
		// therefore starts 48 px above its place and slides down. mHiddenAction below is the
		// reverse.
		mShowAction = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, -1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		mShowAction.setDuration(100);

		mHiddenAction = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, -1.0f);
		mHiddenAction.setDuration(100);
	}

	/**
	 * Removes the page layout that instantiateItem added and returned. That same layout is the key
	 * isViewFromObject compares.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {

		container.removeView((View) object);

	}

	@Override
	public int getCount() {
		return list.size();
	}

	/**
	 * Builds one page: inflates the layout, wires each button to the item at position, starts the
	 * image load, and adds the layout to the pager.
	 */
	@Override
	public Object instantiateItem(ViewGroup view, final int position) {
		
		// The local file name is everything after the last '/' of the source URL. For example, a
		// URL ending in /img/123.jpg gives SDPATH + "123.jpg". downloadPic and downloadCollect
		// derive the same name, so this File is exactly where they write.
		final String path = CommonUrl.SDPATH
				+ list.get(position)
						.getSourceUrl()
						.substring(
								list.get(position).getSourceUrl()
										.lastIndexOf("/") + 1,
								list.get(position).getSourceUrl().length());
		final File file = new File(path);
		View imageLayout = inflater.inflate(R.layout.item_pager_image_xutils,
				view, false);
		assert imageLayout != null;

		LinearLayout llFoot = (LinearLayout) imageLayout
				.findViewById(R.id.ll_imagecontent_foot);
		
		
		ImageView imageView = (ImageView) imageLayout
				.findViewById(R.id.iv_imagecontent_image);

		final ProgressBar spinner = (ProgressBar) imageLayout
				.findViewById(R.id.pb_imagecontent_image);
		// The collect flag is read once and used only to pick the starting icon. Later changes
		// come from collect and cancelCollect, which update the icon and the list item directly.
		final String contentId = list.get(position).getContentId();
		final String ifCollect = list.get(position).getIfCollect();
		// 返回
		final ImageView ivBack = (ImageView) imageLayout
				.findViewById(R.id.iv_imagecontent_back);
		// Closes the hosting screen with a right slide. context must be an Activity, as the cast
		// shows.
		ivBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((Activity) context).finish();
				((Activity) context).overridePendingTransition(
						R.anim.slide_right_in, R.anim.slide_right_out);
			}
		});
		// 收藏
		final ImageView ivCollect = (ImageView) imageLayout
				.findViewById(R.id.iv_imagecontent_collect);
		if (ifCollect.equals("1")) {
			ivCollect.setImageResource(R.drawable.image_collected);
		}
		// Without a token, the user is sent to LoginActivity with the "isCollect" extra. With one,
		// isSynchronization and the SD card decide between a plain collect and
		// download-then-collect.
		ivCollect.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (BaseApplication.getApplication().getToken() == null) {
					Intent intent = new Intent(context, LoginActivity.class);
					intent.putExtra("isCollect", "isCollect");
					context.startActivity(intent);
					((Activity) context).overridePendingTransition(
							R.anim.slide_left_in, R.anim.slide_left_out);
				} else {
					// 判断是否全局下载收藏
					if (isSynchronization) {
						// 预判断是不是已经存在该图片
						if (FileUtil.hasSdcard()) {
							// If the image is already saved, only the server-side collect is
							// needed. Otherwise downloadCollect saves it and calls collect once
							// the download succeeds.
							if (file.exists()) {
								collect(ivCollect, contentId, position);
							} else {
								downloadCollect(position, ivCollect);// 这里是下载再去判断是不是已经收藏了
							}
						} else {
							// Without a card the download is skipped, but the collect request
							// still goes out.
							ToastHelper.showToast(context, "没有sd卡,不能下载,只好收藏咯");
							collect(ivCollect, contentId, position);
						}
					} else {
						collect(ivCollect, contentId, position);
					}
				}
			}
		});

		// 下载
		ImageView ivDownload = (ImageView) imageLayout
				.findViewById(R.id.iv_imagecontent_download);
		// Downloads only when there is a card and nothing is at the derived path yet. An existing
		// file just shows a toast.
		ivDownload.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (FileUtil.hasSdcard()) {
					if (file.exists()) {
						ToastHelper.showToast(context, "壁纸已存在");
					} else {
						downloadPic(position, false);
					}
				} else {
					ToastHelper.showToast(context, "没有sd卡");
				}
			}

		});

		// 设置壁纸
		TextView tvSetWP = (TextView) imageLayout
				.findViewById(R.id.tv_imagecontent_setwallpaper);
		// A saved file goes straight to CropAcitivity with its path. Otherwise downloadPic runs
		// with isSetWp true and opens CropAcitivity itself after the download succeeds.
		tvSetWP.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!FileUtil.hasSdcard()) {
					ToastHelper.showToast(context, "没有sd卡");
				} else {
					if (file.exists()) {
						Intent intent = new Intent(context,
								CropAcitivity.class);
						intent.putExtra("path", file.getPath());
						context.startActivity(intent);
						((Activity) context).overridePendingTransition(
								R.anim.slide_left_in, R.anim.slide_left_out);
					} else {
						downloadPic(position, true);
					}
				}
			}
		});

		// 分享
		final ImageView ivShare = (ImageView) imageLayout
				.findViewById(R.id.iv_imagecontent_share);
		// Sharing also requires a token. The ImageDialog gets the whole ImageContent for this
		// position.
		ivShare.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (BaseApplication.getApplication().getToken() == null) {
					Intent intent = new Intent(context, LoginActivity.class);
					intent.putExtra("isCollect", "isCollect");
					context.startActivity(intent);
					((Activity) context).overridePendingTransition(
							R.anim.slide_left_in, R.anim.slide_left_out);
				} else {
					new ImageDialog(context, list.get(position)).builder()
							.setCancelable(true).setCanceledOnTouchOutside(true)
							.show();
				}
			}
		});

		imageView.setScaleType(ScaleType.CENTER_CROP);
		// The callback starts with the spinner shown and the footer and share button hidden, and
		// reveals them once the bitmap arrives.
		bitmapUtils.display(imageView, list.get(position).getSourceUrl(),
				new CustomBitmapLoadCallBack(spinner, ivShare, llFoot,
						imageView, position, ivBack));
		view.addView(imageLayout, 0);
		return imageLayout;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view.equals(object);
	}

	/**
	 * No state is saved or restored, so after recreation the pager rebuilds every page from the
	 * list.
	 */
	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	@Override
	public Parcelable saveState() {
		return null;
	}

	// 下载
	private void downloadPic(final int position, final boolean isSetWp) {
		// Checks the network before building any dialog. Without a connection, only a toast
		// appears and nothing is written.
		if (!NetWorkUtil.isNetworkAvailable(context)) {
			ToastHelper.showToast(context, "请连接网络..");
		} else {
			final String path = CommonUrl.SDPATH;
			final String fileName = list
					.get(position)
					.getSourceUrl()
					.substring(
							list.get(position).getSourceUrl()
									.lastIndexOf("/") + 1,
							list.get(position).getSourceUrl().length());
			final CustomProgressDialog progressDialog = CustomProgressDialog
					.createDialog(context);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setMessage("正在下载高清壁纸,请稍候...");
			// Cancelling stops the request through handlerDown and deletes the partly written
			// file. A later file.exists() check then can't mistake it for a finished download.
			progressDialog.setOnCancelListener(new OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					handlerDown.cancel();
					FileUtil.deleteFile(
							new File(path + fileName), context);
				}
			});

			// Both flags are false, so there is no resume from a partial file and no automatic
			// renaming. The data lands exactly at path + fileName.
			handlerDown = BaseApplication.getApplication().getHttpUtils()
					.download(list.get(position).getSourceUrl(),
							path + fileName, false, false,
							new RequestCallBack<File>() {
								@Override
								public void onStart() {
									// The dialog appears when the request starts and is dismissed
									// in each success and failure branch below.
									progressDialog.show();
								}

								@Override
								public void onLoading(long total,
										long current, boolean isUploading) {
								}

								@Override
								public void onSuccess(
										ResponseInfo<File> responseInfo) {
									// Tells the media scanner about the new file so that gallery
									// apps can list it.
									context.sendBroadcast(new Intent(
											Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
											Uri.parse("file://" + CommonUrl.SDPATH
													+ fileName)));
									// For set-wallpaper, the crop screen opens on the saved path.
									// Otherwise only a success toast appears.
									if (isSetWp) {
										Intent intent = new Intent(context,
												CropAcitivity.class);
										intent.putExtra("path", path
												+ fileName);
										context.startActivity(intent);
										((Activity) context)
												.overridePendingTransition(
														R.anim.slide_left_in,
														R.anim.slide_left_out);
										progressDialog.dismiss();
									} else {
										ToastHelper.showToast(context, "下载壁纸成功");
										progressDialog.dismiss();
									}
								}

								@Override
								public void onFailure(HttpException error,
										String msg) {
									ToastHelper.showToast(context,
											"下载失败，请检查网络再试");
									// Same cleanup as on cancel: a failed download leaves no
									// partial file behind for the exists() checks to see.
									FileUtil.deleteFile(
											new File(path + fileName),
											context);
									progressDialog.dismiss();
								}
							});
		}
	}

	// 在下载的时候进行收藏并该状态
	private void downloadCollect(final int position, final ImageView ivCollect) {
		// Same download as downloadPic, but on success it calls collect for this position instead
		// of opening the crop screen or showing a toast.
		if (!NetWorkUtil.isNetworkAvailable(context)) {
			ToastHelper.showToast(context, "请连接网络..");
		} else {
			final String path = CommonUrl.SDPATH;
			final String fileName = list
					.get(position)
					.getSourceUrl()
					.substring(
							list.get(position).getSourceUrl()
									.lastIndexOf("/") + 1,
							list.get(position).getSourceUrl().length());
			final CustomProgressDialog progressDialog = CustomProgressDialog
					.createDialog(context);
			final String contentId = list.get(position).getContentId();
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setMessage("正在下载壁纸,请稍候...");
			progressDialog.setOnCancelListener(new OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if (handlerDownCollect != null) {
						handlerDownCollect.cancel();
						FileUtil.deleteFile(
								new File(path + fileName), context);
					}
				}
			});
			handlerDownCollect = BaseApplication.getApplication().getHttpUtils()
					.download(list.get(position).getSourceUrl(),
							path + fileName, false, false,
							new RequestCallBack<File>() {
								@Override
								public void onStart() {
									progressDialog.show();
								}

								@Override
								public void onSuccess(
										ResponseInfo<File> responseInfo) {
									// 通知图片扫面诶器更新
									context.sendBroadcast(new Intent(
											Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
											Uri.parse("file://" + CommonUrl.SDPATH
													+ fileName)));
									progressDialog.dismiss();
									// The download dialog is dismissed first because collect opens
									// its own progress dialog.
									collect(ivCollect, contentId, position);
								}

								@Override
								public void onFailure(HttpException error,
										String msg) {
									ToastHelper.showToast(context,
											"下载与收藏失败，请检查网络再试");
									FileUtil.deleteFile(
											new File(path + fileName),
											context);
									progressDialog.dismiss();
								}
							});
		}
	}

	// 收藏
	public void collect(final ImageView ivCollect, final String contentId,
			final int position) {
		// Sends a collect request. The body is JSON with app version, token, contentId and
		// platform "2", followed by a NUL character, and a tunnel-command header names the
		// operation.
		if (!NetWorkUtil.isNetworkAvailable(context)) {
			ToastHelper.showToast(context, "请连接网络..");
		} else {
			JSONObject obj = new JSONObject();
			RequestParams params = new RequestParams();
			try {
				obj.put("version", BaseApplication.getApplication()
						.getCurrentVersion());
				obj.put("token", BaseApplication.getApplication().getToken());
				obj.put("contentId", contentId);
				obj.put("platform", "2");
				String json = obj.toString() + "\0";
				params = new RequestParams();
				// cancelCollect builds the same body and differs only in this header value.
				params.addHeader("tunnel-command", "0xFF002009");
				params.setBodyEntity(new StringEntity(json, "utf-8"));
			} catch (JSONException e1) {
				e1.printStackTrace();
			} catch (Exception e1) {
				e1.printStackTrace();
			}

			final CustomProgressDialog progressDialog = CustomProgressDialog
					.createDialog(context);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setMessage("正在请求,请稍候...");
			progressDialog.setOnCancelListener(new OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if (handlerCollect != null) {
						handlerCollect.cancel();
						ToastHelper.showToast(context, "取消请求");
					}
				}
			});

		// Kept in handlerCollect so that the dialog's cancel listener can abort it.
		handlerCollect = BaseApplication.getApplication().getHttpUtils().send(
					HttpMethod.POST, "http://api.host.example:8081", params,
					new RequestCallBack<String>() {
						@Override
						public void onStart() {
							progressDialog.show();
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String result = responseInfo.result;
							System.out.println("result>>>>>>>" + result);
							String code;
							try {
								// Code "0" marks the icon and the list item as collected. Code
								// "11" hands over to cancelCollect, passing along the still-open
								// dialog for it to dismiss. Any other code, or a body that doesn't
								// parse, goes to onFailure, which shows a toast and dismisses the
								// dialog.
								code = new JSONObject(result).getString("code");
								if (code.equals("0")) {
									ivCollect.setImageResource(R.drawable.image_collected);
									ToastHelper.showToast(context, "收藏成功");
									list.get(position).setIfCollect("1");
									progressDialog.dismiss();
								} else if (code.equals("11")) {
									cancelCollect(contentId, progressDialog,
											ivCollect, position);
								} else {
									onFailure(null, result);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								onFailure(null, result);
							}

						}

						@Override
						public void onFailure(HttpException error, String msg) {
							ToastHelper.showToast(context, "收藏失败");
							progressDialog.dismiss();
						}
					});
		}
	}

	// 取消收藏
	public void cancelCollect(final String contentId,
			final CustomProgressDialog progressDialog, final ImageView ivCollect,
			final int position) {
		// Sends the uncollect request. On code "0" it resets the icon and sets the item's flag to
		// "0". It reuses the dialog from collect and dismisses it in each response branch.
		if (!NetWorkUtil.isNetworkAvailable(context)) {
			ToastHelper.showToast(context, "请连接网络..");
		} else {
			JSONObject obj = new JSONObject();
			RequestParams params = new RequestParams();
			try {
				obj.put("version", BaseApplication.getApplication()
						.getCurrentVersion());
				obj.put("token", BaseApplication.getApplication().getToken());
				obj.put("contentId", contentId);
				obj.put("platform", "2");
				String json = obj.toString() + "\0";
				params = new RequestParams();
				params.addHeader("tunnel-command", "0xFF002014");
				params.setBodyEntity(new StringEntity(json, "utf-8"));
			} catch (JSONException e1) {
				e1.printStackTrace();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			BaseApplication.getApplication().getHttpUtils().send(
					HttpMethod.POST, "http://api.host.example:8081", params,
					new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String result = responseInfo.result;
							String code;
							try {
								code = new JSONObject(result).getString("code");
								if (code.equals("0")) {
									ToastHelper.showToast(context, "取消收藏成功");
									list.get(position).setIfCollect("0");
									progressDialog.dismiss();
									ivCollect.setImageResource(R.drawable.image_collect);
								} else {
									ToastHelper.showToast(context, "取消收藏失败");
									progressDialog.dismiss();
								}
							} catch (JSONException e) {
								e.printStackTrace();
								onFailure(null, result);
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							ToastHelper.showToast(context, "取消收藏失败");
							progressDialog.dismiss();
						}
					});
		}
	}
	
	
	/**
	 * Per-page bitmap callback. It shows the spinner until the image arrives, then reveals the
	 * controls, centres the image, and starts the pan loop if the image is wider than the screen.
	 */
	class CustomBitmapLoadCallBack extends DefaultBitmapLoadCallBack<ImageView> {
		private ProgressBar spinner;
		private ImageView ivShare;
		private LinearLayout llFoot;
		private ImageView imageView;
		/**
		 * Null until the first completed load. Both the detach listener and the click handler use
		 * it to stop queued pan messages.
		 */
		private Handler handler;
		private int position;
		private ImageView ivBack;

		public CustomBitmapLoadCallBack(ProgressBar spinner, ImageView ivShare,
				LinearLayout llFoot, ImageView imageView, int position,
				ImageView ivBack) {
			this.spinner = spinner;
			this.ivShare = ivShare;
			this.llFoot = llFoot;
			this.imageView = imageView;
			this.position = position;
			this.ivBack = ivBack;
			spinner.setVisibility(View.VISIBLE);
			llFoot.setVisibility(View.INVISIBLE);
			ivShare.setVisibility(View.INVISIBLE);
			// 页面移除或界面关闭时停止平移
			imageView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
				@Override
				public void onViewAttachedToWindow(View v) {
				}

				@Override
				public void onViewDetachedFromWindow(View v) {
					// removeCallbacksAndMessages(null) clears every pending message of this
					// handler, which ends the self-rescheduling loop.
					if (handler != null)
						handler.removeCallbacksAndMessages(null);
				}
			});
		}

		/**
		 * May be called many times during a download, and keeps the spinner visible each time.
		 */
		@Override
		public void onLoading(ImageView container, String uri,
				BitmapDisplayConfig config, long total, long current) {
			// 进度条
			spinner.setVisibility(View.VISIBLE);
		}

		@Override
		public void onLoadCompleted(ImageView container, String uri,
				Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
			spinner.setVisibility(View.GONE);
			llFoot.setVisibility(View.VISIBLE);
			ivShare.setVisibility(View.VISIBLE);
			if (bitmap != null) {
				
				// If the same page completes again, the old loop is cleared before a new handler
				// replaces it.
				if(handler != null)
				handler.removeCallbacksAndMessages(null);
					container.setImageBitmap(bitmap);
				// 开始将图片显示中间位置
				int width = BaseApplication.getApplication().getWidth();
				// For example, with a 1080 px screen and a 2000 px wide bitmap: -1000 + 540 + 50 =
				// -410, so scrollX starts at -410.
				imageView.scrollTo(-bitmap.getWidth() / 2 + width / 2 + 50, 0);

				// 在 -500 与 500 之间来回平移图片
				handler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						// Message 0 raises scrollX by 1 and message 1 lowers it by 1, each
						// rescheduling itself 25 ms later. The direction flips when scrollX equals
						// exactly 500 or -500. At 40 px per second, a full 1000 px sweep takes 25
						// s.
						switch (msg.what) {
						case 0:
							imageView.scrollBy(1, 0);
							if (imageView.getScrollX() == 500) {
								sendEmptyMessageDelayed(1, 25);
							} else {
								sendEmptyMessageDelayed(0, 25);
							}
							break;
						case 1:
							imageView.scrollBy(-1, 0);
							if (imageView.getScrollX() == -500) {
								sendEmptyMessageDelayed(0, 25);
							} else {
								sendEmptyMessageDelayed(1, 25);
							}
							break;
						default:
							break;
						}
					}
				};

				// 当屏幕小于图片才重载动画效果
				if (bitmap.getWidth() > width) {
					// Only a bitmap wider than the screen pans. For example, a 1000 px bitmap on a
					// 1080 px screen stays still.
					handler.sendEmptyMessage(0);
				} else {
					handler.removeCallbacksAndMessages(null);
				}

				// ********************点击操作********************************

				imageView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// A tap toggles the footer, share and back buttons with the slide
						// animations. Hiding also stops the pan loop, and showing them again
						// doesn't restart it.
						if (llFoot.getVisibility() == View.VISIBLE) {
							llFoot.setVisibility(View.GONE);
							ivShare.startAnimation(mHiddenAction);
							ivShare.setVisibility(View.GONE);
							ivBack.startAnimation(mHiddenAction);
							ivBack.setVisibility(View.GONE);
							handler.removeCallbacksAndMessages(null);
						} else if (llFoot.getVisibility() == View.GONE) {
							llFoot.setVisibility(View.VISIBLE);
							ivShare.startAnimation(mShowAction);
							ivShare.setVisibility(View.VISIBLE);
							ivBack.startAnimation(mShowAction);
							ivBack.setVisibility(View.VISIBLE);
						}

					}
				});

			}
		}

	}

}
