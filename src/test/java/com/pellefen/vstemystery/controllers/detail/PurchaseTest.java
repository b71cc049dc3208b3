/*
 * Exercises buying a priced reality against the server that TestApp.server() returns. Each test
 * logs in through the FrontendView login form, waits for the list to show the priced reality,
 * opens its details and then taps its price or checks for Play. BillingClient decides how a
 * purchase ends, PurchaseManager holds which products are unlocked, and the server's purchases for
 * each user are read back through TestApp.
 */
package com.pellefen.vstemystery.controllers.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.pellefen.vstemystery.FreshAiR;
import com.pellefen.vstemystery.TestApp;
import com.pellefen.vstemystery.billing.BillingClient;
import com.pellefen.vstemystery.billing.PurchaseManager;
import com.pellefen.vstemystery.controllers.GameListController;
import com.pellefen.vstemystery.model.UserAccount;

import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
	/**
	 * Product id the price button buys; it is unlocked, recorded and restored under this id.
	 */
	private static final String SKU = "com.pellefen.vstemystery.1002";

	/**
	 * Opens the login form directly rather than through the tabs, and waits for both the login and
	 * the loaded list before tapping the reality's title.
	 */
	private View openPricedRealityAs(String username, String password) {
		FreshAiR activity = TestApp.launch();
		View root = activity.getWindow().getDecorView();
		FrontendView.getInstance().showLoginForm();
		FrontendView.getInstance().usernameField.setText(username);
		FrontendView.getInstance().passwordField.setText(password);
		TestApp.tap(root, "Log In");
		TestApp.waitFor(() -> UserAccount.getInstance().isLoggedIn() && TestApp.listLoaded()
				&& TestApp.screenText(root).contains("Harbour Lights Heist"));
		TestApp.tap(root, "Harbour Lights Heist");
		return root;
	}

	@Test
	public void buyingEndsUnpaidOnTheStandInAndTheRealityStaysLocked() {
		View root = openPricedRealityAs("bob", "builder42");
		// A locked reality shows its price where Play would be.
		assertFalse(TestApp.screenText(root).contains("Play\n"));
		TestApp.tap(root, "$1.99");
		// Without an owned product the purchase ends in an alert, nothing unlocks and the server
		// records nothing for the user.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertFalse(PurchaseManager.getInstance().isProductUnlocked(SKU));
		assertTrue(TestApp.screenText(root).contains("$1.99"));
		assertTrue(TestApp.server().purchasesOf("bob").isEmpty());
	}

	@Test
	public void anOwnedProductFinishesThePurchaseRecordsItWithTheServerAndShowsPlay() {
		View root = openPricedRealityAs("alice", "wonderland");
		// Marking the product owned in the billing client lets the tap complete the purchase.
		BillingClient.getInstance().markOwned(SKU);
		TestApp.tap(root, "$1.99");
		TestApp.waitFor(() -> TestApp.screenText(root).contains("Play"));
		assertFalse(TestApp.screenText(root).contains("$1.99"));
		// Recording with the server happens after the screen updates, so it is polled rather than
		// asserted at once.
		TestApp.waitFor(() -> TestApp.server().purchasesOf("alice").contains(SKU));
	}

	@Test
	public void purchasesTheServerRecordedAreRestoredAfterLogin() throws Exception {
		// Started first so its base URL is ready for the request below.
		TestApp.server();
		// Records the purchase for the user with the server before the app is launched, so only
		// the restore after login can unlock it.
		new URL(TestApp.server().baseUrl() + "purchaseReality.php?list=0&isPurchasing=1&productID=" + SKU + "&username=carol").openStream().close();
		View root = openPricedRealityAs("carol", "c4r0l!");
		assertTrue(PurchaseManager.getInstance().isProductUnlocked(SKU));
		assertTrue(TestApp.screenText(root).contains("Play"));
	}
}
