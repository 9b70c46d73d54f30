/*
 * Wraps the Universal Image Loader singleton, plus one Fresco view helper, behind shortcuts that
 * fill in placeholders, corner radius and bitmap quality. The int overloads all end in
 * displayImageOptions, which builds options through buildDisplayOptionsWithConfig; the Drawable
 * variant builds equivalent options inline. Each display call attaches a FadeInListener, whose
 * shared static list makes a URL fade in only the first time it loads.
 */
package com.elvelin.framework.pickshopping.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.u3c4u.b2bapp.R;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ImageLoaderUtil {
	/**
	 * Null or empty URIs are ignored, so the view keeps its current image.
	 */
	public static void loadUri(SimpleDraweeView draweeView, String uri) {
		if(!TextUtils.isEmpty(uri))
			draweeView.setImageURI(Uri.parse(uri));
	}
	
	public static void displayImage(Context context,String imageUrl,ImageView imageView){
		// Uses logo_gray for the loading, empty and failed states and a corner radius of 20.
		displayRoundedImage(context, imageUrl, imageView, R.drawable.logo_gray, R.drawable.logo_gray, R.drawable.logo_gray, 20);
	}
	
	public static void displayImageWithPlaceholders(Context context,String imageUrl,ImageView imageView,int loadingPlaceholder,int emptyPlaceholder,int errorPlaceholder){
		// Corner radius 0 gives square corners.
		displayImageOptions(context, imageUrl, imageView, loadingPlaceholder, emptyPlaceholder, errorPlaceholder, 0, true);
	}
	
	public static void displayRoundedImage(Context context,String imageUrl,ImageView imageView,int loadingPlaceholder,int emptyPlaceholder,int errorPlaceholder,int cornerRadius){
		displayImageOptions(context, imageUrl, imageView, loadingPlaceholder, emptyPlaceholder, errorPlaceholder, cornerRadius, true);
	}
	
	public static void displayImageOptions(Context context,String imageUrl,ImageView imageView,int loadingPlaceholder,int emptyPlaceholder,int errorPlaceholder,int cornerRadius,boolean highQuality){
		FadeInListener listener = new FadeInListener();
		ImageLoader loader = ImageLoader.getInstance();
		DisplayImageOptions options = buildDisplayOptionsWithConfig(loadingPlaceholder, emptyPlaceholder, errorPlaceholder, cornerRadius, highQuality);
		loader.displayImage(imageUrl, imageView, options,listener);
	}
	
	public static DisplayImageOptions buildDisplayOptions(int loadingPlaceholder,int emptyPlaceholder,int errorPlaceholder,int cornerRadius){
		return buildDisplayOptionsWithConfig(loadingPlaceholder, emptyPlaceholder, errorPlaceholder, cornerRadius, true);
	}
	
	/**
	 * Shared by every int overload and by AvatarLoader.loadRoundedThumbnail. Images are cached in
	 * memory and on disk, downsampled by an integer factor, and drawn through a
	 * RoundedBitmapDisplayer; highQuality picks ARGB_8888 (4 bytes per pixel, with alpha) over
	 * RGB_565 (2 bytes, no alpha).
	 */
	public static DisplayImageOptions buildDisplayOptionsWithConfig(int loadingPlaceholder,int emptyPlaceholder,int errorPlaceholder,int cornerRadius,boolean highQuality){
		return new DisplayImageOptions.Builder()
		.showImageOnLoading(loadingPlaceholder)
		.showImageForEmptyUri(emptyPlaceholder)
		.showImageOnFail(errorPlaceholder)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.displayer(new RoundedBitmapDisplayer(cornerRadius))
		.bitmapConfig(highQuality ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565)
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.build();
	}
	
	/**
	 * Same settings as buildDisplayOptionsWithConfig with highQuality true, but takes Drawable
	 * placeholders instead of resource ids.
	 */
	public static void displayImageWithDrawables(Context context, String imageUrl, ImageView imageView, Drawable loadingPlaceholder, Drawable emptyPlaceholder, Drawable errorPlaceholder, int cornerRadius) {
		FadeInListener listener = new FadeInListener();
		ImageLoader loader = ImageLoader.getInstance();
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageOnLoading(loadingPlaceholder)
		.showImageForEmptyUri(emptyPlaceholder)
		.showImageOnFail(errorPlaceholder)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.displayer(new RoundedBitmapDisplayer(cornerRadius))
		.bitmapConfig(Bitmap.Config.ARGB_8888)
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.build();
		loader.displayImage(imageUrl, imageView, options,listener);
	}
	
	private static class FadeInListener extends SimpleImageLoadingListener {
		/**
		 * Static, so every listener instance shares one record of URLs that have already faded in;
		 * the synchronized wrapper guards each single call on the list.
		 */
		static final List<String> loadedUrls = Collections.synchronizedList(new LinkedList<String>());
		
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if(loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// A URL animates for 500 ms only on its first successful load; later loads of the
				// same URL, cache hits included, show at once. contains scans every URL recorded
				// so far.
				boolean firstDisplay = !loadedUrls.contains(imageUri);
				if(firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					loadedUrls.add(imageUri);
				}
			}
		}
	}
}
