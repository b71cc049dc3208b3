/*
 * Plays game 1001 from the served list and answers its questions through the views a player would
 * touch. play starts the game, waits for its reality, sets the current hotspot and advances it,
 * which puts the question on screen. tapAnswer, type, ok and closeModal each act and then run the
 * main looper through waitFor. Results are read back from the reality's state table, its content
 * history and Analytics' private pending list. That list can already hold entries, so the tests
 * count the earlier entries first and compare only the new ones.
 */
package com.pellefen.vstemystery.controllers.assessment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pellefen.vstemystery.FreshAiR;
import com.pellefen.vstemystery.TestApp;
import com.pellefen.vstemystery.cache.Analytics;
import com.pellefen.vstemystery.controllers.GameController;
import com.pellefen.vstemystery.controllers.GameListController;
import com.pellefen.vstemystery.model.AnswerEvent;
import com.pellefen.vstemystery.model.EventType;
import com.pellefen.vstemystery.model.GameEvent;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Each question of the sample game 1001, shown as the game shows a hotspot's actions, answered by
 * tapping and typing.
 */
@RunWith(RobolectricTestRunner.class)
public class AssessmentTest {
	GameController game;
	View root;

	/** Starts game 1001 and shows the actions of the given hotspot, as triggering it does. */
	void play(int hotspotId) {
		FreshAiR activity = TestApp.launch();
		FreshAiR.getInstance().startGame(GameListController.getInstance().findGame(1001));
		game = GameController.getInstance();
		TestApp.waitFor(() -> game.reality != null);
		root = activity.getWindow().getDecorView();
		// Setting currentHotspot and calling advanceOrDismissHotspot shows the hotspot's actions,
		// as a trigger would.
		game.currentHotspot = game.reality.findConditionalObject(hotspotId);
		game.advanceOrDismissHotspot();
		// With a condition that already holds, waitFor only runs the main looper until it is idle.
		TestApp.waitFor(() -> true);
	}

	void tapAnswer(String text) {
		MultipleChoiceView list = TestApp.find(root, MultipleChoiceView.class).get(0);
		// Clicks each row whose text equals the answer, passing its position and id as a real tap
		// would; when no row matches, nothing is clicked.
		for (int p = 0; p < list.getChildCount(); p++)
			if (((TextView) list.getChildAt(p)).getText().toString().equals(text))
				list.performItemClick(list.getChildAt(p), p, list.getItemIdAtPosition(p));
		TestApp.waitFor(() -> true);
	}

	void type(String text) {
		// Fills the first text field under the dialog manager, then clicks each Submit button
		// found there.
		TestApp.find(game.dialogManager, EditText.class).get(0).setText(text);
		for (Button b : TestApp.find(game.dialogManager, Button.class))
			if (b.getText().toString().equals("Submit"))
				b.performClick();
		TestApp.waitFor(() -> true);
	}

	/** Taps Ok on the dialog, which must say the given title. */
	void ok(String title) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(title, shadowOf(dialog).getTitle().toString());
		// Ok is the dialog's neutral button.
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		TestApp.waitFor(() -> true);
	}

	void closeModal() {
		// The first image button under the dialog manager closes the modal.
		TestApp.find(game.dialogManager, ImageButton.class).get(0).performClick();
		TestApp.waitFor(() -> true);
	}

	Object state(int id, String property) {
		return game.reality.stateTable.getValue(id, property);
	}

	boolean inHistory(int contentId) {
		for (AnswerEvent event : game.reality.contentHistory)
			if (event.contents.get(0) == game.reality.findContentById(contentId))
				return true;
		return false;
	}

	/** The notes of the analytics events of a type logged for a question, oldest first. */
	@SuppressWarnings("unchecked")
	static List<String> logged(EventType type, String question) throws Exception {
		// pendingEvents is private, and reflection reads the events not yet sent.
		Field pending = Analytics.class.getDeclaredField("pendingEvents");
		pending.setAccessible(true);
		List<String> notes = new ArrayList<String>();
		for (GameEvent event : (List<GameEvent>) pending.get(null))
			if (event.type == type && event.name.equals(question))
				notes.add(event.detail + ":" + event.note);
		return notes;
	}

	boolean questionShown() {
		// The question counts as still up while any of the three question views is shown.
		return !TestApp.find(root, MultipleChoiceView.class).isEmpty() || !TestApp.find(root, AssessmentView.class).isEmpty()
				|| !TestApp.find(root, NumericQuestionView.class).isEmpty();
	}

	@Test
	public void multipleChoiceJudgesTheTappedRowWithStockFeedback() throws Exception {
		play(210);
		String question = "The scratches lead to one of three doors. Which one was forced?";
		// Counting the earlier events lets the check below compare only this test's answers.
		int before = logged(EventType.ANSWER_ASSESSMENT, question).size();
		tapAnswer("The red door");
		ok("No");
		assertEquals(Boolean.FALSE, state(210, "answeredCorrectly"));
		assertTrue(questionShown());
		tapAnswer("The blue door");
		ok("Yes");
		assertFalse(questionShown());
		assertEquals(Boolean.TRUE, state(210, "answeredCorrectly"));
		// Two answers make takenCount 2, and exceededTries stays null because the limit was not
		// reached.
		assertEquals(2, state(210, "takenCount"));
		assertNull(state(210, "exceededTries"));
		List<String> notes = logged(EventType.ANSWER_ASSESSMENT, question);
		assertEquals(List.of("The red door:Incorrect", "The blue door:Correct"), notes.subList(before, notes.size()));
		assertTrue(inHistory(7));
		// The correct answer finishes the hotspot and clears currentHotspot.
		assertNull(game.currentHotspot);
	}

	@Test
	public void multipleChoicePastItsTriesShowsTheMaxTriesDialogAndEnds() throws Exception {
		play(210);
		String question = "The scratches lead to one of three doors. Which one was forced?";
		int before = logged(EventType.REACH_MAX_TRIES_ON_ASSESSMENT, question).size();
		tapAnswer("The green door");
		ok("No");
		tapAnswer("The red door");
		ok("No");
		// Two wrong answers use up the tries: the max tries dialog follows the second No, and its
		// note holds the attempt count with nothing after the colon.
		ok("Maximum Tries Reached");
		assertFalse(questionShown());
		assertEquals(Boolean.TRUE, state(210, "exceededTries"));
		assertEquals(Boolean.FALSE, state(210, "answeredCorrectly"));
		List<String> notes = logged(EventType.REACH_MAX_TRIES_ON_ASSESSMENT, question);
		assertEquals(List.of("Attempted 2 times:"), notes.subList(before, notes.size()));
	}

	@Test
	public void fillInTheBlankComparesTheTrimmedTextIgnoringCaseWithoutFeedback() throws Exception {
		play(202);
		closeModal(); // the phone call before the question
		String question = "The little statue is known as the Iron ____.";
		int before = logged(EventType.ANSWER_ASSESSMENT, question).size();
		// An empty answer is judged wrong and counts as a try but shows no feedback dialog, so the
		// question stays up.
		type("");
		assertTrue(questionShown());
		assertEquals(Boolean.FALSE, state(202, "answeredCorrectly"));
		assertEquals(1, state(202, "takenCount"));
		// " BOY " passes after trimming and ignoring case, yet the log keeps the text as typed,
		// spaces included.
		type(" BOY ");
		assertFalse(questionShown());
		assertEquals(Boolean.TRUE, state(202, "answeredCorrectly"));
		List<String> notes = logged(EventType.ANSWER_ASSESSMENT, question);
		assertEquals(List.of(":Incorrect", " BOY :Correct"), notes.subList(before, notes.size()));
		assertTrue(inHistory(9));
	}

	@Test
	public void numericQuestionShowsTheCustomFeedbackForWrongAndRight() throws Exception {
		play(203);
		// 1900 is wrong and shows content 12, the wrong-answer feedback; 1901.0 below is right and
		// shows content 11.
		type("1900");
		assertSame(game.reality.findContentById(12), game.currentContent);
		closeModal();
		assertTrue(questionShown());
		assertEquals(Boolean.FALSE, state(203, "answeredCorrectly"));
		type("1901.0"); // a decimal answer is read as typed
		assertSame(game.reality.findContentById(11), game.currentContent);
		closeModal();
		assertFalse(questionShown());
		assertEquals(Boolean.TRUE, state(203, "answeredCorrectly"));
		assertTrue(inHistory(10));
	}

	@Test
	public void numericQuestionEndsOnceItsTriesAreUsed() throws Exception {
		play(203);
		// Three wrong answers, each followed by closing its feedback, use up the tries, so the
		// question goes away and exceededTries becomes true.
		for (int i = 0; i < 3; i++) {
			assertTrue(questionShown());
			type("1900");
			closeModal();
		}
		assertFalse(questionShown());
		assertEquals(Boolean.TRUE, state(203, "exceededTries"));
	}
}
