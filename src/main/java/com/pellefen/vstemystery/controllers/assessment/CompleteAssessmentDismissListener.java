/*
 * Modal dismiss listener that calls completeAssessment on the owning multiple-choice view once the
 * modal content is dismissed.
 */
package com.pellefen.vstemystery.controllers.assessment;

import com.pellefen.vstemystery.controllers.main_ui.ModalDismissListener;

class CompleteAssessmentDismissListener implements ModalDismissListener {
    final MultipleChoiceView owner;
    CompleteAssessmentDismissListener(MultipleChoiceView owner) {
        this.owner = owner;
    }

    @Override
    public void onDismissed() {
        owner.completeAssessment();
    }
}
