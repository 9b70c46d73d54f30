package com.u3c4u.b2bapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvelin.framework.util.NetworkUtil;
import com.elvelin.framework.util.SellerUtils;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * What the system does for the app under Robolectric: runs the main looper while background requests to the
 * stand-in backend come back, starts the services the app starts, and opens the activities it starts.
 */
public final class Host {
	/** The screens opened in this test's app that are not destroyed yet. */
	private static final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();
	private static Application openedIn;

	private Host() {
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Signs in as the sample seller (13800000001 / 123456) through the app's own sign-in, as WXEntryActivity does. */
	public static void signInAsSeller() throws Exception {
		String epwd = NetworkUtil.encryptPassword("123456");
		JSONObject answer = new JSONObject(SellerUtils.signIn("13800000001", epwd));
		SellerUtils.saveSession("0", "13800000001", epwd, answer.getJSONObject("Data"));
	}

	/** Runs the main looper and the started services for ms milliseconds, or until done() is true. */
	public static boolean runUntil(long ms, java.util.function.BooleanSupplier done) {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			// the app's clock moves with the real one, so its delayed messages come due as on a device
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			startServices();
			destroyFinished();
			if (done != null && done.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return false;
	}

	public static void run(long ms) {
		runUntil(ms, null);
	}

	/** Creates and starts each service the app has started since the last call. */
	public static void startServices() {
		Intent intent;
		while ((intent = shadowOf(app()).getNextStartedService()) != null) {
			try {
				@SuppressWarnings("unchecked")
				Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
				Robolectric.buildService(cls, intent).create().startCommand(0, 1);
			} catch (Exception e) {
				System.out.println("[host] service " + intent.getComponent() + " failed: " + e);
			}
		}
	}

	/** Opens a screen as the system does (created, started, resumed); once it finishes, the host destroys it. */
	public static <T extends Activity> T open(Class<T> cls, Intent intent) {
		if (openedIn != app()) {
			opened.clear();
			openedIn = app();
		}
		ActivityController<T> screen = Robolectric.buildActivity(cls, intent).setup();
		opened.add(screen);
		return screen.get();
	}

	/** Destroys the opened screens that have finished, as the system does once they are gone. */
	private static void destroyFinished() {
		for (ActivityController<?> screen : new ArrayList<ActivityController<?>>(opened)) {
			if (openedIn == app() && screen.get().isFinishing()) {
				opened.remove(screen);
				screen.pause().stop().destroy();
			}
		}
	}

	/** Opens the next activity the app has started, or returns null when it started none. */
	public static Activity openNext() throws ClassNotFoundException {
		Intent next = shadowOf(app()).getNextStartedActivity();
		if (next == null || next.getComponent() == null) {
			return null;
		}
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
		return open(cls, next);
	}

	/** The texts a user sees on the activity's window. */
	public static List<String> visibleTexts(Activity activity) {
		List<String> out = new ArrayList<String>();
		collect(activity.getWindow().getDecorView(), out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t != null && t.toString().trim().length() > 0) {
				out.add(t.toString().trim());
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), out);
			}
		}
	}
}
