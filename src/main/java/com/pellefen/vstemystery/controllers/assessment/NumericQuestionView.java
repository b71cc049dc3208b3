/*
 * Shows a numeric question made of a bold prompt, a phone-keypad text field and a Submit button,
 * all placed by hand in onLayout. The constructor reads the expected number from the first
 * answer's text and the comparison operator from answerOp. Pressing Submit runs checkAnswer, which
 * counts a try, strips the entry down to digits, points and a leading sign, parses it and compares
 * it with the expected value. The result goes to handleCorrect or handleIncorrect, which log it,
 * record answeredCorrectly for the current hotspot and show feedback; the incorrect path then asks
 * handleMaxTries whether the try limit ends the question. Completion reports to the presenter and
 * then dismisses the dialog.
 */
package com.pellefen.vstemystery.controllers.assessment;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.InputType;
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
import com.pellefen.vstemystery.support.Logger;

/**
 * Object that represents a numeric question.
 */
public class NumericQuestionView extends ViewGroup {

    Assessment assessment;

    private TextView prompt;
    private EditText input;
    private Button submitButton;

    /**
     * Parsed once in the constructor from answers.get(0).answerText; it stays 0 if that parse
     * fails.
     */
    private float expectedValue;
    /**
     * Holds the last submitted value, or NaN when the entry could not be parsed.
     */
    private float enteredValue;
    /**
     * Set by parseComparison; it stays null if the expected value fails to parse, because that
     * parse runs first in the same try block.
     */
    private ComparisonOperator comparison;

    AssessmentPresenter presenter;
    /**
     * Initialize the view
     * @param assessment the assessment to display
     */
    public NumericQuestionView(Assessment assessment,AssessmentPresenter presenter) {
        super(FreshAiR.getCurrent());
         FreshAiR context = FreshAiR.getCurrent();
        this.assessment = assessment;
         this.presenter = presenter;
        
        // Any failure here, such as an empty answers list, text that is not a number or a null
        // answerOp, is only printed. With comparison left null, checkAnswer matches no operator
        // and judges every submission incorrect.
        try {
            this.expectedValue = Float.parseFloat(this.assessment.answers.get(0).answerText);
            this.comparison = this.parseComparison(this.assessment.answerOp);
        } catch (Exception e) {
            e.printStackTrace();
        }

       this.setBackgroundColor(Color.WHITE);

        this.prompt = new TextView(context);
        this.prompt.setTextColor(Color.BLACK);
        this.prompt.setTypeface(Typeface.DEFAULT_BOLD);
        this.prompt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        this.prompt.setText(assessment.question);
       this.prompt.setGravity(Gravity.CENTER);

        this.input = new EditText(context);
        this.input.setBackgroundColor(Color.WHITE);
        this.input.setBackgroundResource(R.drawable.edit_style);
        this.input.setTextColor(Color.BLACK);
        this.input.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
        // A phone keypad lets the user type symbols such as '*', '#' or ',', which stripNonNumeric
        // removes before parsing.
        this.input.setInputType(InputType.TYPE_CLASS_PHONE);

        this.submitButton = new Button(context);
        this.submitButton.setText("Submit");
        this.submitButton.setGravity(Gravity.CENTER);
        this.submitButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAnswer();
            }
        });

        this.addView(this.prompt);
        this.addView(this.input);
        this.addView(this.submitButton);
    }
    /**
     * Counts submissions; checkAnswer increments it before judging, and handleMaxTries compares it
     * with assessment.numTries.
     */
    int tries = 0;
       /**
        * Reports before dismissing; the result is sent only when the presenter was started with
        * reportsResults, and dismissing triggers the presenter's listener that advances or
        * dismisses the hotspot.
        */
       final void  completeAssessment(){
    	   presenter.reportResult(assessment);
           presenter.endQuestion();
       }



      /**
       * Logs the parsed value as text (2.5f logs as "2.5") and stores answeredCorrectly as true,
       * both only when a hotspot is current. It then completes at once, after the custom content
       * named by feedbackIfTrue is dismissed, or after the generic message's button is pressed.
       */
      private void handleCorrect(float value){
           final GameController controller = GameController.getInstance();
           if (controller.currentHotspot != null) {
               Analytics.logEvent(EventType.ANSWER_ASSESSMENT, assessment.question,
                       value + "", "Correct");
               controller.reality.stateTable.setValue(true, controller.currentHotspot.id, "answeredCorrectly");
           }

           if (assessment.feedback == FeedbackType.NONE)
           {
               completeAssessment();
           }
           else if (assessment.feedback == FeedbackType.CUSTOM)
           {
               controller.showContent(controller.reality.findContentById(assessment.feedbackIfTrue), assessment.title, Integer.MIN_VALUE, true,
                       new ModalDismissListener() {
                           public void onDismissed() {
                               completeAssessment();
                           }
                       });
           }
           else
           {
               AppUtils.showMessage(FreshAiR.getCurrent(), "Yes", "Your answer was correct.",
                       new DialogInterface.OnClickListener() {
                           public void onClick(DialogInterface dialog, int which) {
                               completeAssessment();
                           }
                       });
           }
       }
/**
 * Same shape as handleCorrect, but it records false, overwriting an earlier true for that hotspot.
 * Every branch continues into handleMaxTries rather than completing, so a wrong answer ends the
 * question only when the try limit is reached.
 */
private void handleIncorrect(float value){
    final GameController controller = GameController.getInstance();
    if (controller.currentHotspot != null) {
        Analytics.logEvent(EventType.ANSWER_ASSESSMENT, assessment.question,
                value + "", "Incorrect");
        controller.reality.stateTable.setValue(false, controller.currentHotspot.id, "answeredCorrectly");
    }

    if (assessment.feedback == FeedbackType.NONE)
    {
        handleMaxTries();
    }
    else if (assessment.feedback == FeedbackType.CUSTOM)
    {
        controller.showContent(controller.reality.findContentById(assessment.feedbackIfFalse), assessment.title, Integer.MIN_VALUE, true,
                new ModalDismissListener() {
                    public void onDismissed() {
                        handleMaxTries();
                    }
                });
    }
    else
    {
        AppUtils.showMessage(FreshAiR.getCurrent(), "No", "Your answer was incorrect.",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        handleMaxTries();
                    }
                });
    }
}
        final void handleMaxTries(){
            final GameController controller = GameController.getInstance();
            // Below the limit nothing happens and the prompt stays open for another submission.
            // Because checkAnswer counts before judging, numTries 3 allows three submissions: the
            // third wrong one gives tries 3 and ends the question. A numTries of 0 or less ends
            // the question on the first wrong answer.
            if (tries >= assessment.numTries)
            {
                // The assessment's data is replaced with a fresh AssessmentData before completion
                // reports it, and exceededTries is set for the current hotspot.
                assessment.data = new AssessmentData();
                if (controller.currentHotspot != null) {
                    Analytics.logEvent(EventType.REACH_MAX_TRIES_ON_ASSESSMENT, assessment.question,
                            "Attempted " + tries + " times");
                    controller.reality.stateTable.setValue(true, controller.currentHotspot.id, "exceededTries");
                }
                // NONE and CUSTOM complete at once; only the other feedback types show the failure
                // message first and complete when its button is pressed.
                if (assessment.feedback == FeedbackType.NONE)
                {
                    completeAssessment();
                }
                else if (assessment.feedback == FeedbackType.CUSTOM)

                {
                    completeAssessment();
                }
                else
                {
                    AppUtils.showMessage(FreshAiR.getCurrent(), "Maximum Tries Reached", "Sorry, you have exceeded the maximum number of attempts and " +
                            "have no more attempts left to take for this assessment. You have failed this assessment.",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    completeAssessment();
                                }
                            });
                }
            }
        }
    /**
     * Parse a comparison operator programmatically from a string representation
     * @param comparison string representation of operator
     * @return comparison operator
     */
    private ComparisonOperator parseComparison(String comparison) {
    	Logger.info("kim compare by ? " + comparison);
        // Any string that matches none of the keywords falls back to EQUAL_TO.
        ComparisonOperator result = ComparisonOperator.EQUAL_TO;

        // Matching is case-sensitive, so "lessThanEqualsTo" does not contain "equalsTo" (its E is
        // upper case), and this chain picks LESS_THAN for it.
        if (comparison.contains("equalsTo"))
            result = ComparisonOperator.EQUAL_TO;
        else if (comparison.contains("lessThan"))
            result = ComparisonOperator.LESS_THAN;
        else if (comparison.contains("greaterThan"))
            result = ComparisonOperator.GREATER_THAN;

        // These two checks run after the chain so that they can overwrite its pick:
        // "greaterThanEqualsTo" first becomes GREATER_THAN, then GREATER_THAN_OR_EQUAL_TO.
        if (comparison.contains("lessThanEqualsTo"))
            result = ComparisonOperator.LESS_THAN_OR_EQUAL_TO;
        if (comparison.contains("greaterThanEqualsTo"))
            result = ComparisonOperator.GREATER_THAN_OR_EQUAL_TO;

        return result;
    }

    /**
     * Keeps digits and decimal points, plus a sign in the first position. Everything else is
     * dropped, so "3.5" stays "3.5".
     */
    private String stripNonNumeric(String text) {
        // String.replace swaps every occurrence of a rejected character, not just the one at i, so
        // a later sign also removes a leading sign of the same kind: "-3-" becomes "3", and "$-4"
        // loses both '$' and '-' to become "4".
        String result = text;

        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            if ((ch >= '0' && ch <= '9') || ch == '.') //ASCII characters between 0-9, and the decimal point
                continue;
            else if (i == 0 && (ch == '+' || ch == '-')) //special cases: pre-pending a sign
                continue;
            else
                result = result.replace(ch, ' ');
        }

        // Removing spaces last also drops any spaces the user typed. Several decimal points all
        // survive, so "1.2.3" reaches parseFloat and fails there.
        return result.replaceAll(" ", "");
    }

    /**
     * Check if an answer is correct
     */
    final void checkAnswer() {
        boolean valid = false;
        // Counted before parsing, so an empty or unparseable entry still uses up a try.
        tries++;

        String answerText = this.input.getText().toString();
        answerText = this.stripNonNumeric(answerText);

        try {
            // If the text is empty or cannot be parsed, enteredValue becomes NaN, which no
            // comparison accepts, so the answer is judged incorrect.
            this.enteredValue = Float.parseFloat(answerText);
        } catch (Exception e) {
        	Logger.info("kim" + e.getLocalizedMessage());
            e.printStackTrace();
            this.enteredValue = Float.NaN;
        }

        // If comparison is null, no branch matches and valid stays false. EQUAL_TO compares floats
        // exactly, but both sides come from parseFloat, so an expected "2.50" and an entered "2.5"
        // both give 2.5f and match.
        if (this.comparison == ComparisonOperator.EQUAL_TO) {
            if (this.enteredValue == this.expectedValue) {
                valid = true;
            }
        } else if (this.comparison == ComparisonOperator.LESS_THAN) {
            if (this.enteredValue < this.expectedValue) {
                valid = true;
            }
        } else if (this.comparison == ComparisonOperator.GREATER_THAN) {
            if (this.enteredValue > this.expectedValue) {
                valid = true;
            }
        } else if (this.comparison == ComparisonOperator.LESS_THAN_OR_EQUAL_TO) {
            if (this.enteredValue <= this.expectedValue) {
                valid = true;
            }
        } else if (this.comparison == ComparisonOperator.GREATER_THAN_OR_EQUAL_TO) {
            if (this.enteredValue >= this.expectedValue) {
                valid = true;
            }
        }

        // Each Submit press reaches exactly one of the two handlers; repeated wrong answers keep
        // the view open until handleMaxTries ends it.
        if (valid) {
            this.handleCorrect(this.enteredValue);
        } else {
            this.handleIncorrect(this.enteredValue);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Positions come from getWidth and getHeight rather than from the l, t, r and b arguments.
        // The prompt and the field each get a quarter of the height, stacked downward from the top
        // padding.
        int leftPad = AppUtils.dpToPx(7);
        int topPad = AppUtils.dpToPx(15);
        // w is the right edge shared by all three children: the width less twice dpToPx(5), while
        // the left edge sits at dpToPx(7).
        int w = ((getWidth()) - (AppUtils.dpToPx(5) * 2));
        int quarterHeight = this.getHeight()/4;
        this.prompt.layout(leftPad, topPad, w, topPad+quarterHeight);
        // The field starts at the prompt's bottom, so it moves with the prompt. Example: a 400 px
        // tall view gives quarterHeight 100, so the prompt spans topPad to topPad+100 and the
        // field takes the next 100 px.
        this.input.layout(leftPad, this.prompt.getBottom(), w, quarterHeight + this.prompt.getBottom());
        // The button is 100 dp wide, right-aligned to w, and runs from 65 dp to 25 dp above the
        // bottom, so it is 40 dp tall.
        this.submitButton.layout(w-AppUtils.dpToPx(100), this.getHeight()-AppUtils.dpToPx(65), w, this.getHeight()-AppUtils.dpToPx(25));
    }
}
