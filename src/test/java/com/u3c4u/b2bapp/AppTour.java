package com.u3c4u.b2bapp;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.elvelin.framework.activity.TabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start (README: mvn -B test -Dtest=AppTour): the stand-in backend and the app in its host, from the launcher
 * activity through each activity it starts, printing what each screen shows; a PNG of the last screen goes to
 * target/last-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppTour {

	@Test
	public void tour() throws Exception {
		Backend.start();
		Activity a = StartTest.throughGuide();
		System.out.println("[screen] GuideActivity: the guide pages, then its last page's button");
		while (a != null) {
			final Activity current = a;
			Host.runUntil(a instanceof TabActivity ? 4000 : 15000, () -> current.isFinishing());
			System.out.println("[screen] " + a.getClass().getSimpleName() + ": " + Host.visibleTexts(a));
			Activity next = Host.openNext();
			if (next == null) {
				save(a);
			}
			a = next;
		}
	}

	private static void save(Activity a) throws Exception {
		View root = a.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File out = new File("target/last-screen.png");
		try (FileOutputStream f = new FileOutputStream(out)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, f);
		}
		System.out.println("[screen] saved " + out.getAbsolutePath());
	}
}
