/*
 * Loads remote images into ImageView widgets, either through one shared Volley request queue or
 * through the Universal Image Loader singleton. The two Volley methods queue an ImageRequest whose
 * listener shows the bitmap, plain or as a rounded drawable, and whose error listener sets a
 * drawable resource. The thumbnail method scales the loaded bitmap to a density-scaled size before
 * rounding it. Each call returns at once, and the view changes later, when the request finishes.
 */
package com.elvelin.framework.pickshopping.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.elvelin.framework.util.NetworkUtil;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.u3c4u.b2bapp.R;

public class AvatarLoader {
	private static RequestQueue sRequestQueue;

	/**
	 * Synchronized so two threads cannot each create a queue; the application context is used so
	 * the queue, kept in a static field, does not hold on to the caller's activity.
	 */
	private static synchronized RequestQueue getRequestQueue(Context context){
		if(sRequestQueue == null){
			sRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
		}
		return sRequestQueue;
	}

	public static void loadImage(Context context,String url,final ImageView view){
		// All calls share one request queue; maxWidth and maxHeight 0 load the image at full
		// size, and RGB_565 cuts memory.
		getRequestQueue(context).add(new ImageRequest(url, new Response.Listener<Bitmap>(){
			@Override
			public void onResponse(Bitmap bitmap) {
				showBitmap(bitmap);
			}

			public void showBitmap(Bitmap bitmap) {
				view.setImageBitmap(bitmap);
			}
		}, 0, 0, Bitmap.Config.RGB_565,  new Response.ErrorListener(){
			@Override
			public void onErrorResponse(VolleyError error) {
				view.setImageResource(R.drawable.logo_gray);
			}
		}));
	}

	public static void loadRoundAvatar(final Context context,String url,final ImageView view,final String type){
		getRequestQueue(context).add(new ImageRequest(url, new Response.Listener<Bitmap>(){
			@Override
			public void onResponse(Bitmap bitmap) {
				showBitmap(bitmap);
			}

			public void showBitmap(Bitmap bitmap) {
				RoundedBitmapDrawable roundedBitmap = RoundedBitmapDrawableFactory.create(context.getResources(), bitmap);
				// Radius is half the shorter side, so a square bitmap becomes a circle; a 200x100
				// bitmap gets radius 50 and a pill shape.
				roundedBitmap.setCornerRadius(Math.min((float)bitmap.getWidth(), (float)bitmap.getHeight()) / 2F);
				view.setImageDrawable(roundedBitmap);
			}
		}, 0, 0, Bitmap.Config.RGB_565,  new Response.ErrorListener(){
			@Override
			public void onErrorResponse(VolleyError error) {
				// type picks the fallback: "2" gives default_user_icon, "3" logo_gray, "4"
				// ico_my_head; null, empty or any other value gives myself_head.
				if(!TextUtils.isEmpty(type) && type.equals("2")){
					view.setImageResource(R.drawable.default_user_icon);
				}else if(!TextUtils.isEmpty(type) && type.equals("3")){
					view.setImageResource(R.drawable.logo_gray);
				}else if(!TextUtils.isEmpty(type) && type.equals("4")){
					view.setImageResource(R.drawable.ico_my_head);
				}else
					view.setImageResource(R.drawable.myself_head);
			}
		}));
	}
	
	
	public static void loadRoundedThumbnail(final Context context,String url,final ImageView imageView,final int thumbnailSize,final int errorPlaceholder){
		ImageLoader loader = ImageLoader.getInstance();
		DisplayImageOptions options = ImageLoaderUtil.buildDisplayOptions(errorPlaceholder, errorPlaceholder, errorPlaceholder, 0);
		loader.displayImage(url, imageView, options, new SimpleImageLoadingListener(){
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				ImageView imageView = (ImageView)view;
				// Skips null or zero-sized results, which would make dim 0 and turn the scale into
				// a division by zero.
				if(loadedImage != null && loadedImage.getWidth() > 0 && loadedImage.getHeight() > 0){
					final int dim = Math.max(loadedImage.getWidth(), loadedImage.getHeight());
					// Scales so the longer side becomes thumbnailSize times getDensity(); one
					// factor is used for both axes, so the aspect ratio is kept.
					float scale = thumbnailSize * NetworkUtil.getDensity() / dim;

					Matrix tempMatrix = new Matrix();
					tempMatrix.postScale(scale, scale);
					// filter true smooths the scaled pixels; the result is a new bitmap, and the
					// rounded drawable then replaces whatever the view shows.
					final Bitmap thumb = Bitmap.createBitmap(loadedImage,0,0,loadedImage.getWidth(),loadedImage.getHeight(),tempMatrix, true);

					RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(context.getResources(), thumb);
					drawable.setCornerRadius(Math.min((float)thumb.getWidth(), (float)thumb.getHeight()) / 2F);
					imageView.setImageDrawable(drawable);
				}
			}
		});
	}
}
