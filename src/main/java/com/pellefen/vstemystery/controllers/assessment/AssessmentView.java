/*
 * Shows a free-text question with an answer box and a Submit button, and grades the typed answer
 * against the assessment's accepted answers. Submit leads to checkAnswer, which counts the
 * attempt, logs it and takes the correct or incorrect path. Each path first shows feedback chosen
 * by the assessment's feedback type: none, custom content looked up by id, or a plain message
 * dialog. It continues only after that feedback is dismissed. A correct answer, or an incorrect
 * one once attempts reach numTries, ends in resetAndNotify. When a hotspot is set, its
 * answeredCorrectly, takenCount and exceededTries entries are updated along the way.
 */
package com.pellefen.vstemystery.controllers.assessment;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pellefen.vstemystery.FreshAiR;
import com.pellefen.vstemystery.R;
import com.pellefen.vstemystery.cache.Analytics;
import com.pellefen.vstemystery.controllers.GameController;
import com.pellefen.vstemystery.controllers.main_ui.ModalDismissListener;
import com.pellefen.vstemystery.model.EventType;
import com.pellefen.vstemystery.model.assessment.Assessment;
import com.pellefen.vstemystery.model.assessment.AssessmentData;
import com.pellefen.vstemystery.model.assessment.FeedbackType;
import com.pellefen.vstemystery.support.AppUtils;

public class AssessmentView extends ViewGroup {
    Assessment assessment;
    AssessmentPresenter callback;
    /**
     * Counts submissions for this view's lifetime. It is only ever incremented, so each new view
     * starts again at zero.
     */
    int attempts = 0;

    TextView questionView;
    EditText answerInput;
    Button submitButton;

    public AssessmentView(Assessment assessment, AssessmentPresenter callback) {
        super(FreshAiR.getCurrent());
        Context context = FreshAiR.getCurrent();
        this.assessment = assessment;
        this.callback = callback;

        this.setBackgroundColor(Color.WHITE);

        questionView = new TextView(context);
        questionView.setTextColor(Color.BLACK);
        questionView.setTypeface(Typeface.DEFAULT_BOLD);
        questionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        questionView.setText(assessment.question);
        questionView.setGravity(Gravity.CENTER);

        answerInput = new EditText(context);
        answerInput.setBackgroundColor(Color.WHITE);
        answerInput.setBackgroundResource(R.drawable.edit_style);
        answerInput.setTextColor(Color.BLACK);
        answerInput.setImeOptions(EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        answerInput.setInputType(EditorInfo.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        submitButton = new Button(context);
        submitButton.setText("Submit");
        submitButton.setGravity(Gravity.CENTER);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAnswer();
            }
        });

        this.addView(questionView);
        this.addView(answerInput);
        this.addView(submitButton);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int yPos = AppUtils.dpToPx(15);
        int xPos = AppUtils.dpToPx(7);
        // contentWidth serves as the right edge of each child, so content starts 7 dp in and ends
        // 10 dp short of the view's width.
        int contentWidth = this.getWidth() - (AppUtils.dpToPx(5) * 2);
        // The question and the answer box each take a quarter of the height, stacked from 15 dp
        // down; e.g. an 800 px tall view gives each 200 px.
        int height = this.getHeight() / 4;

        questionView.layout(xPos, yPos, contentWidth, yPos + height);
        answerInput.layout(xPos, questionView.getBottom(), contentWidth, questionView.getBottom() + height);
        // The button is 100 dp wide, right-aligned to contentWidth, and spans from 65 dp to 25 dp
        // above the bottom.
        submitButton.layout(contentWidth - AppUtils.dpToPx(100), this.getHeight() - AppUtils.dpToPx(65), contentWidth, this.getHeight() - AppUtils.dpToPx(25));
    }

    /**
     * Gives the assessment a fresh AssessmentData, then reports it to the presenter before ending
     * the question.
     */
    final void resetAndNotify() {
        assessment.data = new AssessmentData();
        callback.reportResult(assessment);
        callback.endQuestion();
    }

    private void showCorrectFeedback() {
        final GameController controller = GameController.getInstance();
        if (controller.currentHotspot != null)
            controller.reality.stateTable.setValue(true, controller.currentHotspot.id, "answeredCorrectly");
        if (assessment.feedback == FeedbackType.NONE) {
            resetAndNotify();
        } else if (assessment.feedback == FeedbackType.CUSTOM) {
            // CUSTOM feedback shows the content whose id is feedbackIfTrue and ends the question
            // once that content is dismissed.
            controller.showContent(controller.reality.findContentById(assessment.feedbackIfTrue), assessment.title, Integer.MIN_VALUE, true, new ModalDismissListener() {
                @Override
                public void onDismissed() {
                    resetAndNotify();
                }
            });
        } else {
            // Any other feedback type gets a plain "Yes" dialog, and its button ends the question.
            AppUtils.showMessage(FreshAiR.getCurrent(), "Yes", "Your answer was correct.", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    resetAndNotify();
                }
            });
        }
    }

    private void showIncorrectFeedback() {
        final GameController controller = GameController.getInstance();
        if (assessment.feedback == FeedbackType.NONE) {
            handleIncorrectAttempt();
        } else if (assessment.feedback == FeedbackType.CUSTOM) {
            controller.showContent(controller.reality.findContentById(assessment.feedbackIfFalse), assessment.title, Integer.MIN_VALUE, true, new ModalDismissListener() {
                @Override
                public void onDismissed() {
                    handleIncorrectAttempt();
                }
            });
        } else {
            AppUtils.showMessage(FreshAiR.getCurrent(), "No", "Your answer was incorrect.", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handleIncorrectAttempt();
                }
            });
        }
    }

    /**
     * Runs only after the incorrect feedback is dismissed. The input is refocused and its text
     * selected, so the next try replaces the old answer.
     */
    final void handleIncorrectAttempt() {
        GameController controller = GameController.getInstance();
        if (controller.currentHotspot != null) {
            controller.reality.stateTable.setValue(false, controller.currentHotspot.id, "answeredCorrectly");
            controller.reality.stateTable.incrementCount(controller.currentHotspot.id, "takenCount");
        }
        answerInput.requestFocus();
        answerInput.selectAll();

        // attempts was already counted in checkAnswer, so with numTries 3 the third wrong answer
        // ends the assessment; a numTries of 0 or less ends it on the first wrong answer.
        if (attempts >= assessment.numTries) {
            if (controller.currentHotspot != null) {
                Analytics.logEvent(EventType.REACH_MAX_TRIES_ON_ASSESSMENT, assessment.question,
                        "Attempted " + attempts + " times");
                controller.reality.stateTable.setValue(true, controller.currentHotspot.id, "exceededTries");
            }
            // With NONE or CUSTOM feedback the question ends at once; only the default type shows
            // a notice first.
            if (assessment.feedback == FeedbackType.NONE) {
                resetAndNotify();
            } else if (assessment.feedback == FeedbackType.CUSTOM) {
                resetAndNotify();
            } else {
                AppUtils.showMessage(FreshAiR.getCurrent(), "Maximum Tries Reached",
                        "Sorry, you have exceeded the maximum number of attempts and have no more attempts left to take for this assessment. You have failed this assessment.",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                resetAndNotify();
                            }
                        });
            }
        }
    }

    /**
     * Every call counts as one attempt, whatever the result.
     */
    final void checkAnswer() {
        boolean isCorrect = false;
        attempts++;
        // default to false
        for (int a = 0; a < assessment.answers.size(); a++) {
            // Input is trimmed and compared ignoring case, so " Paris " matches "paris"; an empty
            // answers list can never be correct.
            if (answerInput.getText().toString().trim().equalsIgnoreCase(assessment.answers.get(a).answerText)) {
                isCorrect = true;
                break;
            }
        }

        String result = isCorrect ? "Correct" : "Incorrect";
        // The raw, untrimmed input text is logged along with the result.
        Analytics.logEvent(EventType.ANSWER_ASSESSMENT, assessment.question, answerInput.getText().toString(), result);

        if (isCorrect) {
            showCorrectFeedback();
        } else {
            showIncorrectFeedback();
        }
    }
}
