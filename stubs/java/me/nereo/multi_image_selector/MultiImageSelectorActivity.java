// Stand-in for me.nereo.multi_image_selector.MultiImageSelectorActivity, written here: a screen (built in
// code) listing the device's images from MediaStore, newest first, in a three-column grid. In single mode
// a tap returns that image; in multi mode taps toggle up to EXTRA_SELECT_COUNT images (starting from
// EXTRA_DEFAULT_SELECTED_LIST) and "完成" returns them. With EXTRA_SHOW_CAMERA the first cell takes a photo
// (the camera's small picture, saved to the cache dir). The result carries the paths under EXTRA_RESULT
// and echoes the caller's "flag" extra.
package me.nereo.multi_image_selector;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * Builds the whole screen in onCreate from the intent extras, then fills images from MediaStore
 * either at once or after the permission prompt is answered; each change to images or selected is
 * followed by notifyDataSetChanged so GridAdapter redraws the cells and marks. When showCamera is
 * set, grid position 0 is the camera cell and every image sits one position later, which
 * onCellClick and getItem both undo. The only place setResult is called is finishWith, always with
 * RESULT_OK.
 */
public class MultiImageSelectorActivity extends Activity {
	/** 最多可选张数 */
	public static final String EXTRA_SELECT_COUNT = "max_select_count";
	/** MODE_SINGLE / MODE_MULTI */
	public static final String EXTRA_SELECT_MODE = "select_count_mode";
	public static final String EXTRA_SHOW_CAMERA = "show_camera";
	/** 已选图片路径（ArrayList<String>） */
	public static final String EXTRA_DEFAULT_SELECTED_LIST = "default_list";
	/** 结果：选中图片的路径（ArrayList<String>） */
	public static final String EXTRA_RESULT = "select_result";
	public static final int MODE_SINGLE = 0;
	public static final int MODE_MULTI = 1;
	private static final int REQUEST_CAMERA = 100;

	private final ArrayList<String> images = new ArrayList<String>();
	private ArrayList<String> selected = new ArrayList<String>();
	private int max;
	private int mode;
	private boolean showCamera;
	private int cellSize;
	private Button done;
	private BaseAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent in = getIntent();
		max = in.getIntExtra(EXTRA_SELECT_COUNT, 9);
		mode = in.getIntExtra(EXTRA_SELECT_MODE, MODE_MULTI);
		showCamera = in.getBooleanExtra(EXTRA_SHOW_CAMERA, true);
		if (in.getStringArrayListExtra(EXTRA_DEFAULT_SELECTED_LIST) != null) {
			selected = new ArrayList<String>(in.getStringArrayListExtra(EXTRA_DEFAULT_SELECTED_LIST));
		}
		cellSize = getResources().getDisplayMetrics().widthPixels / 3;

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		LinearLayout bar = new LinearLayout(this);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		bar.setBackgroundColor(Color.DKGRAY);
		TextView title = new TextView(this);
		title.setText("图片");
		title.setTextColor(Color.WHITE);
		title.setTextSize(18);
		title.setPadding(cellSize / 8, 0, 0, 0);
		bar.addView(title, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		done = new Button(this);
		done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishWith(selected);
			}
		});
		bar.addView(done);
		done.setVisibility(mode == MODE_MULTI ? View.VISIBLE : View.GONE);
		root.addView(bar, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		GridView grid = new GridView(this);
		grid.setNumColumns(3);
		adapter = new GridAdapter();
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onCellClick(position);
			}
		});
		root.addView(grid, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		setContentView(root);
		updateDone();

		String permission = Build.VERSION.SDK_INT >= 33 ? "android.permission.READ_MEDIA_IMAGES"
				: Manifest.permission.READ_EXTERNAL_STORAGE;
		if (Build.VERSION.SDK_INT >= 23 && checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[] { permission }, 0);
		} else {
			loadImages();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Loads whether or not the permission was granted; a denial is left to loadImages, which
		// catches SecurityException and shows a toast.
		loadImages();
	}

	private void loadImages() {
		images.clear();
		Cursor cursor = null;
		try {
			cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Images.Media.DATA }, null, null,
					MediaStore.Images.Media.DATE_ADDED + " DESC");
			while (cursor != null && cursor.moveToNext()) {
				String path = cursor.getString(0);
				if (path != null && new File(path).exists()) {
					images.add(path);
				}
			}
		} catch (SecurityException e) {
			Toast.makeText(this, "没有读取图片的权限", Toast.LENGTH_SHORT).show();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		adapter.notifyDataSetChanged();
	}

	private void onCellClick(int position) {
		if (showCamera && position == 0) {
			Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			if (camera.resolveActivity(getPackageManager()) != null) {
				startActivityForResult(camera, REQUEST_CAMERA);
			} else {
				Toast.makeText(this, "没有可用的相机", Toast.LENGTH_SHORT).show();
			}
			return;
		}
		// With the camera cell shown, a tap at grid position 3 maps to images index 2.
		String path = images.get(showCamera ? position - 1 : position);
		if (mode == MODE_SINGLE) {
			finishWith(single(path));
		} else if (selected.contains(path)) {
			selected.remove(path);
		} else if (selected.size() >= max) {
			Toast.makeText(this, "最多选择 " + max + " 张", Toast.LENGTH_SHORT).show();
		} else {
			selected.add(path);
		}
		updateDone();
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQUEST_CAMERA || resultCode != RESULT_OK || data == null || data.getExtras() == null) {
			return;
		}
		Bitmap photo = (Bitmap) data.getExtras().get("data");
		File dir = getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir();
		File file = new File(dir, "camera_" + System.currentTimeMillis() + ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (Exception e) {
			Toast.makeText(this, "照片保存失败", Toast.LENGTH_SHORT).show();
			return;
		}
		if (mode == MODE_SINGLE) {
			finishWith(single(file.getPath()));
		} else {
			// The photo is added without the max check, and the current selection is returned at
			// once.
			selected.add(file.getPath());
			finishWith(selected);
		}
	}

	private static ArrayList<String> single(String path) {
		ArrayList<String> list = new ArrayList<String>();
		list.add(path);
		return list;
	}

	private void updateDone() {
		done.setText("完成(" + selected.size() + "/" + max + ")");
		// Done stays disabled until at least one image is selected, so an empty result is never
		// returned from it.
		done.setEnabled(!selected.isEmpty());
	}

	private void finishWith(ArrayList<String> paths) {
		setResult(RESULT_OK, new Intent().putStringArrayListExtra(EXTRA_RESULT, paths)
				.putExtra("flag", getIntent().getIntExtra("flag", 0)));
		finish();
	}

	private class GridAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return images.size() + (showCamera ? 1 : 0);
		}

		@Override
		public Object getItem(int position) {
			return showCamera ? (position == 0 ? null : images.get(position - 1)) : images.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FrameLayout cell = new FrameLayout(MultiImageSelectorActivity.this);
			cell.setLayoutParams(new AbsListView.LayoutParams(cellSize, cellSize));
			String path = (String) getItem(position);
			if (path == null) {
				TextView camera = new TextView(MultiImageSelectorActivity.this);
				camera.setText("拍照");
				camera.setGravity(Gravity.CENTER);
				camera.setBackgroundColor(Color.LTGRAY);
				cell.addView(camera);
				return cell;
			}
			ImageView image = new ImageView(MultiImageSelectorActivity.this);
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			cell.addView(image);
			Picasso.with(MultiImageSelectorActivity.this).load(new File(path)).resize(cellSize, cellSize).centerCrop()
					.into(image);
			if (mode == MODE_MULTI) {
				TextView mark = new TextView(MultiImageSelectorActivity.this);
				mark.setText(selected.contains(path) ? "✓" : "○");
				mark.setTextColor(Color.WHITE);
				mark.setTextSize(20);
				mark.setPadding(0, 0, cellSize / 16, 0);
				cell.addView(mark, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
						FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
			}
			return cell;
		}
	}
}
