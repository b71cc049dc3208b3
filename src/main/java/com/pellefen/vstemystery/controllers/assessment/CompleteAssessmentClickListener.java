/*
 * Dialog click listener that forwards a press on any button to completeAssessment on the owning
 * multiple-choice view.
 */
package com.pellefen.vstemystery.controllers.assessment;

import android.content.DialogInterface;

class CompleteAssessmentClickListener implements DialogInterface.OnClickListener {
    final MultipleChoiceView owner;

    CompleteAssessmentClickListener(MultipleChoiceView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.completeAssessment();
    }
}
