/*
 * Drives the account screens of the app under Robolectric against the server that TestApp.server()
 * returns. Each test launches the app, opens the second tab and taps rows of the realities
 * carousel to reach the login, registration or group form. openMyRealities sets the shared fields
 * root and frontend, so it must run before tapFirstRow or logIn. Assertions read the form fields
 * of the FrontendView singleton, the latest alert dialog and the server's request log.
 */
package com.pellefen.vstemystery.controllers.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import com.pellefen.vstemystery.FreshAiR;
import com.pellefen.vstemystery.TestApp;
import com.pellefen.vstemystery.cache.MediaHandler;
import com.pellefen.vstemystery.controllers.GameListController;
import com.pellefen.vstemystery.controllers.carousel.RealitiesMenuView;
import com.pellefen.vstemystery.controllers.main_ui.ModalMenu;
import com.pellefen.vstemystery.controllers.tabs.TabBar;
import com.pellefen.vstemystery.model.GroupManager;
import com.pellefen.vstemystery.model.UserAccount;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import widget.refresh.RefreshListView;

@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
	/**
	 * Decor view of the launched activity; every tap and screen-text lookup searches under it.
	 */
	private View root;
	private FrontendView frontend;

	/**
	 * Launches a fresh activity, caches its decor view and the FrontendView singleton, then taps
	 * the tab at index 1, which the group test expects to be labelled My Realities.
	 */
	private void openMyRealities() {
		FreshAiR activity = TestApp.launch();
		root = activity.getWindow().getDecorView();
		frontend = FrontendView.getInstance();
		TestApp.tap(TabBar.tabs.get(1));
	}

	/** Taps the first row under the list's pull-to-refresh header. */
	private void tapFirstRow(int page) {
		// Child 1 of the carousel is a ViewFlipper whose children are the list pages: page 0 leads
		// to the login and register forms, page 2 to the group form.
		RealitiesMenuView realities = TestApp.find(root, RealitiesMenuView.class).get(0);
		ListView list = (ListView) ((android.widget.ViewFlipper) realities.getChildAt(1)).getChildAt(page);
		// Position 1 skips the pull-to-refresh header at position 0.
		list.performItemClick(list.getChildAt(1), 1, 0);
		// Half a second of idle time lets the form the row opens be laid out before the caller
		// reads its fields.
		TestApp.idleFor(500);
	}

	/**
	 * Fills the login form and waits until the progress dialog closes, so the caller sees the
	 * outcome of the request, either an alert or the reloaded list.
	 */
	private void logIn(String username, String password) {
		frontend.usernameField.setText(username);
		frontend.passwordField.setText(password);
		TestApp.tap(root, "Log In");
		TestApp.waitFor(() -> !frontend.progressDialog.isShowing());
	}

	@Test
	public void logInChecksItsFieldsShowsTheServersErrorAndListsTheUsersRealities() {
		openMyRealities();
		tapFirstRow(0);
		// With empty fields the empty username is flagged through the field's hint.
		TestApp.tap(root, "Log In");
		assertEquals("Please enter your username.", frontend.usernameField.getHint().toString());

		// A wrong password shows the server's error in an alert and leaves the account logged out.
		logIn("alice", "wrong");
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertFalse(UserAccount.getInstance().isLoggedIn());

		logIn("alice", "wonderland");
		// A correct login reloads the list with the user's own realities, drafts included, and the
		// list request carries the user name.
		TestApp.waitFor(() -> TestApp.listLoaded() && TestApp.screenText(root).contains("Museum Walk (draft)"));
		assertTrue(TestApp.screenText(root).contains("Log Out as \"alice\""));
		assertTrue(TestApp.server().requests().stream().anyMatch(r -> r.contains("gamelist.php?version=app&user=alice")));

		// The first row now logs out: the list returns to the login prompt, the tab label goes
		// back to Log In and no modal stays open.
		tapFirstRow(0);
		TestApp.waitFor(() -> TestApp.listLoaded() && TestApp.screenText(root).contains("Click Here to Log In"));
		assertEquals("Log In", frontend.tabBar.getLoginLabel());
		assertTrue(ModalMenu.modalStack.isEmpty());
	}

	@Test
	public void registerValidatesBothStepsAndFillsTheLoginFormOrShowsTheTakenName() {
		openMyRealities();
		tapFirstRow(0);
		TestApp.tap(root, "Register");
		// A name that fails the username check keeps the first step open with its message.
		frontend.registerUsernameField.setText("no-");
		TestApp.tap(root, "Next");
		assertEquals("Please enter a valid username.", frontend.registerStepText.getText().toString());

		frontend.registerUsernameField.setText("bob");
		frontend.emailField.setText("bob2@example.com");
		TestApp.tap(root, "Next");
		frontend.newPasswordField.setText("secret");
		frontend.confirmPasswordField.setText("other");
		TestApp.tap(root, "Submit");
		// Mismatched passwords show their message on the password step.
		assertEquals("Passwords do not match, please retype passwords.", frontend.passwordStepText.getText().toString());
		frontend.confirmPasswordField.setText("secret");
		TestApp.tap(root, "Submit");
		// A name the server already holds produces an alert quoting it; OK dismisses the alert and
		// the form keeps its values.
		TestApp.waitFor(() -> TestApp.screenText(root).contains("The username 'bob' is already taken."));
		TestApp.tap(root, "OK");

		// Only the username changes; the email and both passwords are reused, and Submit is tapped
		// directly because the form is still on the password step.
		frontend.registerUsernameField.setText("dave");
		TestApp.tap(root, "Submit");
		TestApp.waitFor(() -> TestApp.screenText(root).contains("Welcome, dave"));
		// On success the new name is copied into the login form and the server holds the account.
		assertEquals("dave", frontend.usernameField.getText().toString());
		assertTrue(TestApp.server().hasAccount("dave"));
	}

	@Test
	public void registeringWithTheServerUnreachableShowsTheFailureAndFreesTheForm() throws Exception {
		openMyRealities();
		tapFirstRow(0);
		TestApp.tap(root, "Register");
		frontend.registerUsernameField.setText("erin");
		frontend.emailField.setText("erin@example.com");
		TestApp.tap(root, "Next");
		frontend.newPasswordField.setText("secret");
		frontend.confirmPasswordField.setText("secret");
		// defaultUrl is read and swapped through reflection because it is not public; the loopback
		// port 1 address keeps the registration request from reaching the server.
		Field server = MediaHandler.class.getDeclaredField("defaultUrl");
		server.setAccessible(true);
		Object url = server.get(null);
		server.set(null, "http://127.0.0.1:1/");
		try {
			TestApp.tap(root, "Submit");
			TestApp.waitFor(() -> !frontend.progressDialog.isShowing());
		} finally {
			server.set(null, url);
		}
		// The failure shows an Error Registering alert, and the password field is enabled again so
		// the user can retry.
		assertEquals("Error Registering", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertTrue(frontend.newPasswordField.isEnabled());
	}

	@Test
	public void joiningAGroupListsItsRealitiesAndJoiningItAgainDoesNothing() {
		openMyRealities();
		// The first row of page 2 opens the group name form.
		tapFirstRow(2);
		frontend.groupNameField.setText("Explorers");
		TestApp.tap(root, "OK");
		// Waits until the group's list holds two realities.
		TestApp.waitFor(() -> TestApp.listLoaded() && GameListController.getInstance().getGroupGames().size() == 2);
		assertEquals("Explorers", GroupManager.getInstance().getGroupName());
		assertEquals("My Realities", TabBar.tabs.get(1).label);
		assertTrue(TestApp.server().requests().stream().anyMatch(r -> r.contains("&group=Explorers")));

		// Counts list requests before the second join so the final assertion can show that the
		// join issued none.
		long requests = TestApp.server().requests().stream().filter(r -> r.contains("gamelist.php")).count();
		tapFirstRow(2);
		// The same name in a different case is treated as the group already joined, so no list is
		// fetched; the one-second idle gives any request time to appear.
		frontend.groupNameField.setText("explorers");
		TestApp.tap(root, "OK");
		TestApp.idleFor(1000);
		assertEquals(requests, TestApp.server().requests().stream().filter(r -> r.contains("gamelist.php")).count());
	}
}
