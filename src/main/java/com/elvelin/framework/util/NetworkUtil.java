/*
 * Collects static helpers for connectivity, device identifiers, the screen, number and date
 * formatting, input checks, files, images and QR codes. Every system service is reached through
 * the application instance from app(), so the helpers work without an Activity, except those that
 * take one. Many public methods are aliases that delegate to a single implementation, so a change
 * in behavior belongs in that implementation. reportDeviceInfo joins SellerUtils for the tourist
 * login and blocks its caller until the session is saved.
 */
package com.elvelin.framework.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.ImageView;

import com.elvelin.framework.api.ApiConfig;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.soundcloud.android.crop.Crop;
import com.u3c4u.b2bapp.MaisidiApplication;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * 常用工具：网络状态、设备信息、屏幕、金额/日期格式化、输入校验、图片与二维码。
 * 同一件事的几种叫法由同一段代码完成。
 */
public class NetworkUtil {
	/** 日志上传开关 */
	private static final boolean UPLOAD_LOG = true;
	/**
	 * Side length in pixels of every generated QR bitmap. createQrCode's pixel loop and logo
	 * centering depend on it.
	 */
	private static final int QR_SIZE = 400;
	/**
	 * The leading and trailing .* let matches() succeed when any listed ASCII or full-width symbol
	 * appears anywhere in the text, not only when the whole text is symbols.
	 */
	private static final String SPECIAL_CHARS = ".*[`~!@#$%^&*()+=|{}':;,\\[\\]<>/?！￥…（）—【】‘；：”“’。，、？].*";

	private static Context app() {
		return MaisidiApplication.getInstance();
	}

	// ---------------- 网络 ----------------

	private static NetworkInfo activeNetwork() {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// May be null when no network is active, so every caller checks for null before use.
		return cm.getActiveNetworkInfo();
	}

	/** 当前有连通的网络；type 为 -1 时不限类型 */
	private static boolean connected(int type) {
		NetworkInfo info = activeNetwork();
		// The network must be both active and connected. For example, connected(TYPE_WIFI) is
		// false while only mobile data is up, and connected(-1) is true on any connected type.
		return info != null && info.isConnected() && (type == -1 || info.getType() == type);
	}

	/**
	 * This and the following aliases all call connected(-1) and differ only in name.
	 */
	public static boolean isNetworkAvailable() {
		return connected(-1);
	}

	public static boolean isNetworkConnected() {
		return connected(-1);
	}

	public static boolean isConnected() {
		return connected(-1);
	}

	public static boolean isAvailable() {
		return connected(-1);
	}

	public static boolean hasActiveNetwork() {
		return connected(-1);
	}

	public static boolean isWifiConnected() {
		return connected(ConnectivityManager.TYPE_WIFI);
	}

	public static boolean isWifi() {
		return isWifiConnected();
	}

	public static boolean isWifiAvailable() {
		return isWifiConnected();
	}

	/**
	 * Despite the name, this reports a connected Wi-Fi network, not whether the Wi-Fi radio is
	 * switched on.
	 */
	public static boolean isWifiEnabled() {
		return isWifiConnected();
	}

	public static boolean hasWifiNetwork() {
		return isWifiConnected();
	}

	public static boolean isMobileConnected() {
		return connected(ConnectivityManager.TYPE_MOBILE);
	}

	public static boolean isMobileAvailable() {
		return isMobileConnected();
	}

	public static boolean isMobileNetworkAvailable() {
		return isMobileConnected();
	}

	/** 移动网络且接入点为 cmwap */
	public static boolean isCmwap() {
		// Short-circuit evaluation means getExtraInfo is only read once a mobile connection is
		// confirmed. The APN name is compared ignoring case.
		return isMobileConnected() && "cmwap".equalsIgnoreCase(activeNetwork().getExtraInfo());
	}

	/** 当前网络类型（ConnectivityManager.TYPE_*），无网络为 -1 */
	public static int getNetworkType() {
		NetworkInfo info = activeNetwork();
		// Returns a ConnectivityManager TYPE_* value, such as TYPE_WIFI, when connected, and -1
		// when there is no network or it is not connected.
		return info != null && info.isConnected() ? info.getType() : -1;
	}

	// ---------------- 设备 ----------------

	private static TelephonyManager telephony() {
		return (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
	}

	public static String getOperatorName() {
		return telephony().getNetworkOperatorName();
	}

	/** 无权限时为 "" */
	@SuppressWarnings("deprecation")
	public static String getImei() {
		try {
			// Throws SecurityException when the phone-state permission is missing; that case is
			// mapped to "".
			return telephony().getDeviceId();
		} catch (SecurityException e) {
			return "";
		}
	}

	/** 无权限时为 "" */
	public static String getSimSerialNumber() {
		try {
			return telephony().getSimSerialNumber();
		} catch (SecurityException e) {
			return "";
		}
	}

	public static String getMacAddress() {
		WifiManager wm = (WifiManager) app().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		return wm.getConnectionInfo().getMacAddress();
	}

	public static String getAndroidId() {
		// Becomes the login's gukey through getIdentifier and getGukey.
		return Settings.Secure.getString(app().getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/** 设备标识（ANDROID_ID） */
	public static String getIdentifier() {
		return getAndroidId();
	}

	/** 登录时随请求发送的设备标识 */
	public static String getGukey() {
		// SellerUtils.signIn sends this value as "gukey", so changing the identifier changes what
		// the login server receives.
		return getIdentifier();
	}

	public static boolean isServiceRunning(String className) {
		ActivityManager am = (ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for every running service. The match is on the fully qualified
		// class name, so a simple name never matches.
		for (ActivityManager.RunningServiceInfo info : am.getRunningServices(Integer.MAX_VALUE)) {
			if (info.service.getClassName().equals(className)) {
				return true;
			}
		}
		return false;
	}

	public static boolean isUploadLogEnabled() {
		// Constant switch; both accessors return it unchanged.
		return UPLOAD_LOG;
	}

	public static boolean shouldUploadLogInfo() {
		return isUploadLogEnabled();
	}

	/**
	 * 以游客身份登录（引导页）：参数依次为 usertype、手机号、…、加密后的密码、…；成功后保存会话，
	 * 调用方随后读取的 dt_seller_type / euserId 即来自这里，所以等登录结束才返回。
	 */
	public static void reportDeviceInfo(final String... params) {
		// signIn performs blocking network I/O, so it runs on its own thread. Android refuses
		// network calls on the main thread.
		Thread t = new Thread() {
			@Override
			public void run() {
				try {
					// Index 1 is the mobile number and index 3 the encrypted password. With fewer
					// than four arguments the array access throws inside the thread and is only
					// printed.
					String text = SellerUtils.signIn(params[1], params[3]);
					JSONObject json = text == null ? null : new JSONObject(text);
					// The session is saved only when Code equals "0000" and Data is a JSON object.
					// Any other reply leaves the stored preferences untouched.
					if (json != null && "0000".equals(json.optString("Code")) && json.optJSONObject("Data") != null) {
						SellerUtils.saveSession(params[0], params[1], params[3], json.getJSONObject("Data"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		t.start();
		try {
			// join makes the caller wait until the login thread finishes. saveSession writes with
			// apply, which updates the in-memory preferences at once, so reads after this return
			// see the new values.
			t.join();
		} catch (InterruptedException e) {
			// Restores the interrupt flag. In that case this method returns before the login ends,
			// and the session values may not be written yet.
			Thread.currentThread().interrupt();
		}
	}

	public static void report(String... params) {
		reportDeviceInfo(params);
	}

	// ---------------- 屏幕 ----------------

	private static DisplayMetrics metrics() {
		return app().getResources().getDisplayMetrics();
	}

	/** {宽, 高} 像素 */
	public static int[] getScreenSize() {
		// Pixel size in the current orientation, so width and height swap when the device rotates.
		return new int[] { metrics().widthPixels, metrics().heightPixels };
	}

	public static int getScreenHeight() {
		return metrics().heightPixels;
	}

	/** 屏幕密度（dp 到 px 的倍数） */
	public static float getDensity() {
		// Multiplier from dp to px; for example, 16dp at density 2.0 is 32px. The next four
		// methods are aliases.
		return metrics().density;
	}

	public static float getScreenDensity() {
		return getDensity();
	}

	public static float getScale() {
		return getDensity();
	}

	public static float getScreenScale() {
		return getDensity();
	}

	public static float getDefaultDimension() {
		return getDensity();
	}

	public static void hideSoftInput(Activity activity) {
		View focus = activity.getCurrentFocus();
		// The window token comes from the focused view; with nothing focused, no keyboard is
		// hidden.
		if (focus != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}

	public static void hideKeyboard(Activity activity) {
		hideSoftInput(activity);
	}

	// ---------------- 格式化 ----------------

	/** 保留 scale 位小数（四舍五入）；不是数字时按 0 */
	public static String formatDecimal(String number, int scale) {
		BigDecimal value;
		try {
			// A null argument throws NullPointerException on trim(), so null, blank and
			// non-numeric text all end up as zero: formatDecimal(null, 2) gives "0.00".
			value = new BigDecimal(number.trim());
		} catch (Exception e) {
			value = BigDecimal.ZERO;
		}
		// HALF_UP rounds ties away from zero: "2.345" gives "2.35" and "-2.345" gives "-2.35" at
		// scale 2. toPlainString never uses exponent form, so "1E+3" at scale 0 gives "1000".
		return value.setScale(scale, BigDecimal.ROUND_HALF_UP).toPlainString();
	}

	public static String formatAmount(String number, int scale) {
		return formatDecimal(number, scale);
	}

	public static String formatMoney(String number, int scale) {
		return formatDecimal(number, scale);
	}

	public static String formatPrice(String number, int scale) {
		return formatDecimal(number, scale);
	}

	/** 元转分（整数文本），如 "12.5" 得 "1250" */
	public static String formatFee(String yuan) {
		// "12.345" becomes 1234.5 and rounds to "1235". Unlike formatDecimal, non-numeric or null
		// input throws instead of becoming zero.
		return new BigDecimal(yuan).movePointRight(2).setScale(0, BigDecimal.ROUND_HALF_UP).toPlainString();
	}

	public static String formatDate(long millis) {
		return TimeUtil.formatTime("yyyy-MM-dd", millis);
	}

	/** 服务器日期 "/Date(毫秒)/" 转 yyyy-MM-dd */
	public static String formatDate(String serverDate) {
		return TimeUtil.formatServerTime("yyyy-MM-dd", serverDate);
	}

	/** 服务器日期 "/Date(毫秒)/" 转 yyyy-MM-dd HH:mm */
	public static String formatTime(String serverDate) {
		return TimeUtil.formatServerTime("yyyy-MM-dd HH:mm", serverDate);
	}

	public static String formatDateTime(String serverDate) {
		return formatTime(serverDate);
	}

	/** 去掉昵称里的表情等四字节字符 */
	public static String normalizeNickname(String nickname) {
		// Strips each UTF-16 surrogate pair, which covers every code point above U+FFFF. Unpaired
		// surrogates are left in place.
		return nickname == null ? null : nickname.replaceAll("[\\ud800-\\udbff][\\udc00-\\udfff]", "");
	}

	public static String formatNickname(String nickname) {
		return normalizeNickname(nickname);
	}

	/** 去掉空的账户项 */
	public static String[] getAccountItems(String[] items) {
		List<String> list = new ArrayList<String>();
		// Null and empty entries are dropped while the order of the others is kept. A null array
		// throws NullPointerException.
		for (String item : items) {
			if (item != null && item.length() > 0) {
				list.add(item);
			}
		}
		return list.toArray(new String[list.size()]);
	}

	// ---------------- 校验 ----------------

	/** 11 位手机号 */
	public static boolean isValidPhone(String phone) {
		// matches() needs the whole string: "13000000000" passes, "12000000000" fails on the
		// second digit, and 10 or 12 digits fail.
		return phone != null && phone.matches("1[3-9]\\d{9}");
	}

	public static boolean isMobileNo(String phone) {
		return isValidPhone(phone);
	}

	public static boolean isMobileNumber(String phone) {
		return isValidPhone(phone);
	}

	/** length 位数字验证码 */
	public static boolean isValidCode(String code, int length) {
		// With length 6 the pattern is \d{6}; with length 0 only the empty string passes.
		return code != null && code.matches("\\d{" + length + "}");
	}

	/** 密码只含字母和数字 */
	public static boolean isPasswordValid(String password) {
		// The + rejects the empty string, and any character outside ASCII letters and digits
		// fails.
		return password != null && password.matches("[A-Za-z0-9]+");
	}

	/** 含特殊符号 */
	public static boolean containsSpecialChar(String text) {
		return text != null && text.matches(SPECIAL_CHARS);
	}

	public static boolean hasSpecialChars(String text) {
		return containsSpecialChar(text);
	}

	public static boolean isInvalidText(String text) {
		return containsSpecialChar(text);
	}

	public static boolean isSdCardMounted() {
		// Only the fully mounted, writable state counts; a read-only mount returns false.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** MD5（32 位小写十六进制） */
	public static String encryptPassword(String password) throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest(password.getBytes("UTF-8"));
		StringBuilder sb = new StringBuilder();
		for (byte b : digest) {
			// Masking with 0xff makes negative bytes print as two hex digits, so byte -1 gives
			// "ff" and every digest is exactly 32 characters.
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	// ---------------- 文件与图片 ----------------

	public static String readFileToString(String path) throws IOException {
		return FileUtils.readFileToString(new File(path), "UTF-8");
	}

	/** 文件内容转 Base64；读不到时为 null */
	public static String encodeImage(String path) {
		try {
			// NO_WRAP keeps the result on one line with no line breaks. An unreadable file prints
			// its stack trace and yields null.
			return Base64.encodeToString(FileUtils.readFileToByteArray(new File(path)), Base64.NO_WRAP);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String fileToBase64(String path) {
		return encodeImage(path);
	}

	public static String encodeFileToBase64(String path) {
		return encodeImage(path);
	}

	/** 裁剪后的图片文件转成上传用的 Base64 */
	public static String resolveImagePath(String path) {
		return encodeImage(path);
	}

	/** 缩成 size×size 的 PNG 再转 Base64 */
	public static String encodeThumbnail(String path, int size) {
		// extractThumbnail scales the decoded image and center-crops it to exactly size by size
		// pixels.
		Bitmap thumb = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(path), size, size);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument 100 has no effect on the output.
		thumb.compress(Bitmap.CompressFormat.PNG, 100, out);
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}

	/** 时间戳加随机数的文件名（不带扩展名） */
	public static String generateFileName() {
		// Current milliseconds, an underscore, then a random number from 0 to 9999.
		return System.currentTimeMillis() + "_" + new Random().nextInt(10000);
	}

	public static String newFileName() {
		return generateFileName();
	}

	/** 存为 dir + name（JPEG） */
	public static void saveBitmap(Bitmap bitmap, String name, String dir) {
		try {
			// The path is a plain concatenation, so dir must end with a separator. A write failure
			// is only printed.
			BitmapUtils2.saveBitmap(bitmap, dir + name);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** 存到系统图片目录下的 yng.jpg 并通知图库 */
	public static void saveImage(Activity activity, Bitmap bitmap) throws IOException {
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		dir.mkdirs();
		// The file name is the same on every call, so each save replaces the previous image.
		File file = new File(dir, "yng.jpg");
		FileOutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} finally {
			out.close();
		}
		// The broadcast asks the media scanner to index the file so it shows up in the gallery.
		activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
	}

	public static void saveBitmap(Activity activity, Bitmap bitmap) throws IOException {
		saveImage(activity, bitmap);
	}

	/** 裁成正方形（android-crop），结果在 onActivityResult 的 Crop.REQUEST_CROP 里 */
	public static void startImageCrop(Activity activity, Uri source) {
		// The cropped output goes to a uniquely named file in the app's cache directory.
		Uri output = Uri.fromFile(new File(activity.getCacheDir(), generateFileName() + ".jpg"));
		// asSquare fixes the crop aspect ratio at 1:1.
		Crop.of(source, output).asSquare().start(activity);
	}

	public static void startCrop(Activity activity, Uri source) {
		startImageCrop(activity, source);
	}

	public static void loadHtml(WebView webView, String html) {
		// A null base URL and inline HTML mean characters such as '#' and '%' need no
		// percent-encoding, which plain loadData would require.
		webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
	}

	// ---------------- 二维码 ----------------

	/** content 的二维码，logo 不为 null 时画在中间 */
	public static Bitmap createQrCode(Bitmap logo, String content) throws WriterException {
		Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
		hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
		// Level H is the strongest QR error correction, which lets the code stay readable with a
		// logo covering its center.
		hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
		// Quiet-zone border of one module around the code.
		hints.put(EncodeHintType.MARGIN, 1);
		BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE, hints);
		int[] pixels = new int[QR_SIZE * QR_SIZE];
		for (int y = 0; y < QR_SIZE; y++) {
			for (int x = 0; x < QR_SIZE; x++) {
				// Row-major layout that setPixels expects, with stride QR_SIZE: (x=3, y=2) lands
				// at index 803.
				pixels[y * QR_SIZE + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		Bitmap qr = Bitmap.createBitmap(QR_SIZE, QR_SIZE, Bitmap.Config.ARGB_8888);
		qr.setPixels(pixels, 0, QR_SIZE, 0, 0, QR_SIZE, QR_SIZE);
		if (logo != null) {
			// Centers the logo: a 100×80 logo is drawn at (150, 160). A logo larger than 400 gets
			// negative offsets and is clipped.
			new Canvas(qr).drawBitmap(logo, (QR_SIZE - logo.getWidth()) / 2f, (QR_SIZE - logo.getHeight()) / 2f, null);
		}
		return qr;
	}

	public static void showQrCode(Bitmap logo, String content, ImageView imageView) throws WriterException {
		imageView.setImageBitmap(createQrCode(logo, content));
	}

	/** 不带 logo 的二维码 */
	public static void loadQrCode(String content, ImageView imageView) {
		try {
			// Any failure, including WriterException, is printed and the ImageView keeps its old
			// image; showQrCode passes the exception to its caller instead.
			imageView.setImageBitmap(createQrCode(null, content));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
