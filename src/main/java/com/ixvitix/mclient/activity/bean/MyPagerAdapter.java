/*
 * Pager adapter for the image carousel: each page is an ImageView showing either a built-in
 * resource or a bitmap loaded from a URL on a background thread. Tapping a page with a non-empty
 * url opens it through UrlAction as a web_url action. instantiateItem adds the view to the
 * container and destroyItem removes it.
 */
package com.ixvitix.mclient.activity.bean;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixvitix.mclient.activity.UrlAction;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 轮播图页：内置图片或从服务器地址载入的图片，点击打开其网页
 */
public class MyPagerAdapter extends PagerAdapter {
	private Activity activity;
	private List<NewsBean> list;

	public MyPagerAdapter(Activity activity, List<NewsBean> list) {
		this.activity = activity;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the view itself as the page key, so comparing identities is
		// enough here.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		final NewsBean bean = list.get(position);
		final ImageView imageView = new ImageView(activity);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		// A non-zero resource id takes precedence. 0 means no built-in image, so the URL is used
		// instead.
		if (bean.getImgid() != 0) {
			imageView.setImageResource(bean.getImgid());
		} else if (bean.getImgUrl() != null) {
			// The URL is opened off the main thread, and the bitmap is set through runOnUiThread
			// because views may only be changed on the UI thread.
			new Thread() {
				public void run() {
					try {
						InputStream in = new URL(bean.getImgUrl()).openStream();
						// decodeStream returns null for data it cannot decode, which leaves the
						// view empty.
						final Bitmap bitmap = BitmapFactory.decodeStream(in);
						in.close();
						activity.runOnUiThread(new Runnable() {
							public void run() {
								imageView.setImageBitmap(bitmap);
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();
		}
		imageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A null or empty url makes the tap do nothing.
				if (bean.getUrl() != null && bean.getUrl().length() > 0) {
					Map<String, Object> url = new HashMap<String, Object>();
					url.put("actionType", UrlAction.ACTION_WEB_URL);
					url.put("url", bean.getUrl());
					UrlAction.doAction(activity, url, new HashMap<String, String>());
				}
			}
		});
		// The page has to be added to the container before it is returned as the key.
		container.addView(imageView);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
