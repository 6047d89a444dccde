/*
 * Lists the image files found in the local download folder (CommonUrl.SDPATH) in a grid and lets
 * the user open or delete them. onCreate fills the path list first and only then builds the views,
 * because the adapter and the empty-state check both read that list. A tap opens the image pager
 * on the local paths. A long press asks for confirmation, then deletes the file and removes its
 * entry.
 */
package com.milemex.wallpaper.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milemex.wallpaper.R;
import com.milemex.wallpaper.adapter.MydownloadAdapter;
import com.milemex.wallpaper.common.CommonUrl;
import com.milemex.wallpaper.utils.FileUtil;
import com.milemex.wallpaper.view.MyAlertDialog;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MydownloadActivity extends BaseActivity {
	private ImageView ivBack;
	private TextView tvTitle;
	private GridView gvMydownload;
	private List<String> list = new ArrayList<String>();
	private MydownloadAdapter adapter;
	private RelativeLayout rlBG;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mydownload);
		initData();
		initUI();
	}

	/**
	 * Each entry is the folder path plus a file name, so the list holds full local paths ready for
	 * the adapter and the pager.
	 */
	private void initData() {
		String[] titles = FileUtil.getImageNames(CommonUrl.SDPATH);
		for (int i = 0; i < titles.length; i++) {
			list.add(CommonUrl.SDPATH + titles[i]);
		}
	}

	private void initUI() {
		ivBack = (ImageView) findViewById(R.id.iv_back);
		ivBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.slide_right_in,
						R.anim.slide_right_out);
			}
		});
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText(R.string.personalcenter_mydownload);
		gvMydownload = (GridView) findViewById(R.id.gv_mydownload);
		adapter = new MydownloadAdapter(list, this);
		gvMydownload.setAdapter(adapter);
		gvMydownload.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				startImagePagerActivity(arg2);
			}
		});
		gvMydownload.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					final int arg2, long arg3) {
				new MyAlertDialog(MydownloadActivity.this)
						.builder()
						.setTitle("提示")
						.setMsg("确定从手机删除？")
						.setPositiveButton("确定", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Takes the text after the last '/' of the stored path and joins
								// it back to CommonUrl.SDPATH; for the entry SDPATH + "a.jpg" this
								// yields "a.jpg" and rebuilds the same path.
								String fileName = list.get(arg2).substring(
										list.get(arg2).lastIndexOf("/") + 1,
										list.get(arg2).length());
								File targetFile = new File(CommonUrl.SDPATH
										+ fileName);
								FileUtil.deleteFile(targetFile,
										MydownloadActivity.this);
								// The entry is removed by position after the file is deleted, so
								// the grid and the folder listing stay in step.
								list.remove(arg2);
								adapter.notifyDataSetChanged();
								// When the last file is deleted, the empty-state layout replaces
								// the grid.
								if(list.size()==0||list==null){
									rlBG.setVisibility(View.VISIBLE);
									gvMydownload.setVisibility(View.INVISIBLE);
								}
							}
						})
						.setNegativeButton("取消", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
							}
						}).show();
				// Returning true consumes the long press, so a normal click is not also fired for
				// the same item.
				return true;
			}
		});
		rlBG=(RelativeLayout) findViewById(R.id.rl_noresult);
		// The initial empty-state choice is made once here, after the list has been filled.
		if(list.size()>0&&list!=null){
			rlBG.setVisibility(View.GONE);
		}else{
			rlBG.setVisibility(View.VISIBLE);
			gvMydownload.setVisibility(View.INVISIBLE);
		}
	}

	protected void startImagePagerActivity(int position) {
		Intent intent = new Intent(this, ImageContentActivity.class);
		intent.putExtra("position", String.valueOf(position));
		// The "isDown" extra tells the pager that the list holds local file paths.
		intent.putExtra("isDown", "isDown");
		intent.putExtra("listImage", (Serializable) list);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
	}

}
