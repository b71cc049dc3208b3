package com.pellefen.vstemystery.controllers.assessment;

import android.view.ViewGroup;

import com.pellefen.vstemystery.FreshAiR;
import com.pellefen.vstemystery.controllers.GameController;
import com.pellefen.vstemystery.controllers.main_ui.ModalDismissListener;
import com.pellefen.vstemystery.model.AnswerEvent;
import com.pellefen.vstemystery.model.assessment.Assessment;
import com.pellefen.vstemystery.model.content.ContentType;
import com.pellefen.vstemystery.support.AppUtils;

/**
 * Presenter that shows a single question to the user
 */
public class AssessmentPresenter {
     String title = "";
     ViewGroup view = null;
    boolean reportsResults;
    /**
     * The controller argument is not stored. Each method looks up GameController.getInstance()
     * instead.
     */
    public AssessmentPresenter(final GameController controller) {
    }

    /**
     * Start presenting an assessment
     * @param assesment the assessment to show
     * @param title the heading of the question
     * @param reportsResults flag that indicates if the result should be reported to the game controller
     */
    public void start(Assessment assesment, int position, String title, boolean reportsResults) {
        this.title = title;
        this.reportsResults = reportsResults;

        // For an unrecognised type only an error message appears. No dialog opens, and view keeps
        // whatever it held before.
        boolean shouldShow = false;
        if (assesment.type == ContentType.MULTIPLE_CHOICE) {
            shouldShow = true;
            this.view = new MultipleChoiceView(assesment, this);
        } else if (assesment.type == ContentType.FILL_IN_THE_BLANK) {
            shouldShow = true;
            this.view = new AssessmentView(assesment, this);
        } else if (assesment.type == ContentType.NUMERIC_QUESTION) {
            shouldShow = true;
            this.view = new NumericQuestionView(assesment, this);
        } else {
        	AppUtils.showMessage(FreshAiR.getCurrent(), "AOType Not Found", "Assessment Object found, but the type is not recognized.");
        }

        if (shouldShow) {
            GameController controller = GameController.getInstance();
            // The assessment must carry media with a local URI, because its string form is passed here
            // unconditionally. Closing the dialog advances or dismisses the current hotspot.
            controller.dialogManager.presentView(this.view, title, position, false, assesment.media.localUri.toString(),
                    new ModalDismissListener() {
                        public void onDismissed() {
                            GameController controller = GameController.getInstance();
                            controller.advanceOrDismissHotspot();
                        }
                    }, assesment.audioAutoPlay);
        }
    }

    /**
     * Dismiss the question
     */
    public void endQuestion() {
    	
        GameController controller = GameController.getInstance();
	     controller.dialogManager.dismiss();
    	
    }


    /**
     * Does nothing unless start was called with reportsResults true. The event carries the title
     * from that call.
     */
    public void reportResult(Assessment assessment) {
    	if (this.reportsResults) {
    	    GameController.getInstance().onResult(new AnswerEvent(assessment, this.title));
    	}
      }
}
