package com.belvotia.adapter;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvotia.bean.QuitGame;
import com.belvotia.util.GameQuiteImage;

import java.util.ArrayList;

/**
 * 退出框的推荐游戏列表：每项是游戏图标和名称
 */
public class QuitGameAdapter extends BaseAdapter {

	private Activity mActivity;
	private ArrayList<QuitGame> mList;
	private GameQuiteImage mImageLoader;

	public QuitGameAdapter(Activity activity, ArrayList<QuitGame> list) {
		mActivity = activity;
		mList = list;
		mImageLoader = new GameQuiteImage();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Converts dp to pixels with the screen density. At density 2.0, pad is 12px and the icon
		// 96px square; the int cast truncates, so 1.5 × 6 = 9 stays 9.
		float density = mActivity.getResources().getDisplayMetrics().density;
		int pad = (int) (6 * density);
		int size = (int) (48 * density);
		// A new item is built on each call; convertView is never reused.
		LinearLayout item = new LinearLayout(mActivity);
		item.setOrientation(LinearLayout.VERTICAL);
		item.setGravity(Gravity.CENTER_HORIZONTAL);
		item.setPadding(pad, pad, pad, pad);
		ImageView icon = new ImageView(mActivity);
		icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
		item.addView(icon, new LinearLayout.LayoutParams(size, size));
		TextView name = new TextView(mActivity);
		name.setGravity(Gravity.CENTER);
		name.setSingleLine(true);
		name.setTextSize(12);
		// An ARGB color: full alpha, dark gray.
		name.setTextColor(0xFF333333);
		item.addView(name, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		QuitGame game = mList.get(position);
		name.setText(game.getName());
		// 图标由 GameQuiteImage 异步下载，已下载过的直接从缓存取
		mImageLoader.showImageByAsyncTask(icon, game.getIcon());
		return item;
	}
}
