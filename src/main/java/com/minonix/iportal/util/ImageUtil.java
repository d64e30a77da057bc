/*
 * Displays an image through Universal Image Loader using the caller's options with a
 * rounded-bitmap displayer swapped in.
 */
package com.minonix.iportal.util;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class ImageUtil {

	/**
	 * 以圆形显示网络或本地（drawable://）图片
	 */
	public static void showNetWorkRoundImage(String url, ImageView imageView, DisplayImageOptions options) {
		// cloneFrom copies the given options into a new builder, so the caller's options object is
		// left as is and only the displayer differs.
		DisplayImageOptions round = new DisplayImageOptions.Builder().cloneFrom(options)
				.displayer(new RoundedBitmapDisplayer(1000)).build();
		ImageLoader.getInstance().displayImage(url, imageView, round);
	}
}
