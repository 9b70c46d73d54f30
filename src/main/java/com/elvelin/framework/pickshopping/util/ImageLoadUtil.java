/*
 * Passes image loading to ImageLoaderUtil.displayImage with the same context, URL and view.
 */
package com.elvelin.framework.pickshopping.util;

import android.content.Context;
import android.widget.ImageView;

public class ImageLoadUtil {

	public static void loadImage(Context context, String url, ImageView imageView) {
		ImageLoaderUtil.displayImage(context, url, imageView);
	}
}
