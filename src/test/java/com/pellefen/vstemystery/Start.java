package com.pellefen.vstemystery;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;


import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the program: the game-server stand-in and the main activity under Robolectric, its host.
 * Prints what the screen shows at the splash and at the browsing screen, and saves a screenshot of
 * the latter to target/screen.png. Run: mvn -B test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void start() throws Exception {
		FreshAiR activity = TestApp.start();
		View root = activity.getWindow().getDecorView();
		System.out.println("== Splash screen:\n" + TestApp.screenText(root));
		TestApp.waitFor(() -> TestApp.listLoaded());
		TestApp.idleFor(6000);
		root = activity.getWindow().getDecorView();
		System.out.println("== Browsing screen:\n" + TestApp.screenText(root));
		Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(screen));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== Screenshot: target/screen.png");
	}
}
