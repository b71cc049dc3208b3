/*
 * Checks the start sequence against the test game server's list: a single splash view shows first,
 * and once the list has loaded and 6 s have passed, the browsing view shows each served featured
 * title.
 */
package com.pellefen.vstemystery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.pellefen.vstemystery.controllers.SplashView;
import com.pellefen.vstemystery.controllers.detail.FrontendView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void startShowsSplashThenFeaturedCardsOfTheServedList() {
		FreshAiR activity = TestApp.start();
		View root = activity.getWindow().getDecorView();
		assertEquals(1, TestApp.find(root, SplashView.class).size());

		TestApp.waitFor(() -> TestApp.listLoaded());
		// 6000 ms lets the delayed switch from the splash to the browsing screen run.
		TestApp.idleFor(6000);
		assertEquals(1, TestApp.find(root, FrontendView.class).size());
		String text = TestApp.screenText(root);
		for (String title : new String[] { "The Old Town Mystery", "Harbour Lights Heist", "Backyard Bug Hunt", "Cathedral Tower Quiz" })
			assertTrue(text, text.contains(title));
	}
}
