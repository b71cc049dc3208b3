/*
 * Dialog listener that ends the owning multiple-choice view's assessment by calling
 * completeAssessment, whichever button is clicked.
 */
package com.pellefen.vstemystery.controllers.assessment;

import android.content.DialogInterface;

class CompleteAssessmentButtonListener implements DialogInterface.OnClickListener {
    final MultipleChoiceView owner;

    CompleteAssessmentButtonListener(MultipleChoiceView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.completeAssessment();
    }
}
