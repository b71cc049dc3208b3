/*
 * Shows a multiple-choice question as a list whose bold header is the question text and whose rows
 * come from AnswerAdapter, then drives the outcome through a short chain of handlers.
 * handleCorrect and handleIncorrect log the answer and record it in the state table when a hotspot
 * is current, then pick feedback by FeedbackType: none, a custom content item, or a plain message.
 * The correct path ends in completeAssessment, which reports to the presenter before dismissing
 * the dialog. The incorrect path goes through handleMaxTries, which ends the question only once
 * tries reaches numTries. Row clicks go to a MultipleChoiceItemListener bound in
 * bindClickListener.
 */
package com.pellefen.vstemystery.controllers.assessment;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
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

import java.util.Collections;

public class MultipleChoiceView extends ListView {
	Assessment assessment;
	AssessmentPresenter presenter;
	
	public MultipleChoiceView(final Assessment assessment, AssessmentPresenter presenter){
		super(FreshAiR.getCurrent());
		final FreshAiR context = FreshAiR.getCurrent();
		
		this.assessment = assessment;
		this.presenter = presenter;
		
		// Shuffles the assessment's own list in place, so the adapter, the handlers'
		// answers.get(position) lookups and any later presentation of the same Assessment all see
		// the shuffled order.
		if(assessment.randomizeAnswers){
			Collections.shuffle(assessment.answers);
		}
		
		// Three identical colour stops make the gradient a solid light grey line, drawn 2 px high
		// between rows.
		int[] colors = new int[] {Color.parseColor("#D3D3D3"), Color.parseColor("#D3D3D3"), Color.parseColor("#D3D3D3")};
        GradientDrawable divider = new GradientDrawable(Orientation.RIGHT_LEFT,
                colors);
        
        this.setDivider(divider);
		this.setDividerHeight(2);
		this.getItemIdAtPosition(0);
		
		this.setBackgroundColor(Color.WHITE);
		this.setCacheColorHint(Color.WHITE);
		
		
		// The question is added as a list header view rather than as a row, so it scrolls with the
		// answers and takes the first ListView position ahead of the adapter rows.
		TextView header = new TextView(context);
		
		header.setTextColor(Color.BLACK);
		header.setSingleLine(false);
		header.setBackgroundResource(R.drawable.edit_style);
		header.setTypeface(Typeface.DEFAULT_BOLD);
		header.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		header.setText(assessment.question);
		header.setPadding(AppUtils.dpToPx(5), AppUtils.dpToPx(5), AppUtils.dpToPx(5), AppUtils.dpToPx(5));
		// setMinHeight takes pixels, so this minimum is 110 px at any screen density, unlike the
		// dp-converted padding.
		header.setMinHeight(110);
		header.setGravity(Gravity.CENTER);
		header.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
		header.requestLayout();

		this.addHeaderView(header);
		// The adapter reads the same, possibly shuffled, answers list; when that list is empty
		// AnswerAdapter still shows one row with an error text.
		this.setAdapter(new AnswerAdapter(this, this.getContext(), android.R.layout.simple_list_item_1,assessment.answers));

		this.bindClickListener();
	}

	public void bindClickListener(){
		this.setOnItemClickListener(new MultipleChoiceItemListener(this));
	}

	/**
	 * Attempt count that handleMaxTries compares with assessment.numTries; it lives on this view,
	 * and AssessmentPresenter.start builds a new view for each presentation, so it starts at 0
	 * each time.
	 */
	int tries = 0;
       /**
        * Reports first, then dismisses: reportResult sends an AnswerEvent only if the presenter
        * was started with reportsResults, and dismissing the dialog runs the presenter's listener,
        * which advances or dismisses the hotspot.
        */
       final void  completeAssessment(){
    	   presenter.reportResult(assessment);
           presenter.endQuestion();
       }
       /**
        * position is used as an index into assessment.answers to get the answer text that is
        * logged.
        */
       final void handleCorrect(final int position){
            final GameController controller = GameController.getInstance();
            if (controller.currentHotspot != null) {
                Analytics.logEvent(EventType.ANSWER_ASSESSMENT, assessment.question,
                        this.assessment.answers.get(position).answerText, "Correct");
                // Logging and the state write happen only when a hotspot is current;
                // answeredCorrectly is stored as true under that hotspot's id.
                controller.reality.stateTable.setValue(true, controller.currentHotspot.id, "answeredCorrectly");
            }

            if (assessment.feedback == FeedbackType.NONE)
            {
                completeAssessment();
            }
            else if (assessment.feedback == FeedbackType.CUSTOM)
            {
                // CUSTOM feedback shows the content item whose id is feedbackIfTrue and completes
                // only after that content is dismissed; any other type besides NONE falls to the
                // generic message below.
                controller.showContent(controller.reality.findContentById(assessment.feedbackIfTrue), assessment.title, Integer.MIN_VALUE, true,
                        new ModalDismissListener() {
                            public void onDismissed() {
                               completeAssessment();
                            }
                        });
            }
            else
            {
            	// The question completes when the message's button is pressed, not when the
            	// message appears.
            	AppUtils.showMessage(FreshAiR.getCurrent(), "Yes", "Your answer was correct.",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            	completeAssessment();
                            }
                        });
            }
        }
       /**
        * Mirrors handleCorrect but writes false to answeredCorrectly, overwriting any earlier
        * value for the hotspot, and every feedback path ends in handleMaxTries instead of
        * completing.
        */
       final void handleIncorrect(final int position){
           	final GameController controller = GameController.getInstance();
            if (controller.currentHotspot != null) {
                Analytics.logEvent(EventType.ANSWER_ASSESSMENT, assessment.question,
                        this.assessment.answers.get(position).answerText, "Incorrect");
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

       /**
        * Ends the question only when tries has reached numTries; otherwise it returns with nothing
        * done and the list stays open for another pick. Example: with numTries 2, tries 1 returns
        * at once and tries 2 finishes the question.
        */
       final void handleMaxTries(){
    	   final GameController controller = GameController.getInstance();
           if (tries >= assessment.numTries)
           {
               // The assessment's data is replaced with a fresh AssessmentData before
               // completeAssessment reports it, so the AnswerEvent carries that new object;
               // exceededTries is then set true for the current hotspot.
               assessment.data = new AssessmentData();
               if (controller.currentHotspot != null) {
                   Analytics.logEvent(EventType.REACH_MAX_TRIES_ON_ASSESSMENT, assessment.question,
                           "Attempted " + tries + " times");
                   controller.reality.stateTable.setValue(true, controller.currentHotspot.id, "exceededTries");
               }
               // NONE and CUSTOM both complete at once with no max-tries notice; only the
               // remaining types show the failure message and wait for its button.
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
	
	
}
