/*
 * Modal dismiss listener that forwards the dismissal of modal content to handleMaxTries on the
 * owning multiple-choice view.
 */
package com.pellefen.vstemystery.controllers.assessment;

import com.pellefen.vstemystery.controllers.main_ui.ModalDismissListener;

class MaxTriesDismissListener implements ModalDismissListener {
    final MultipleChoiceView owner;

    MaxTriesDismissListener(MultipleChoiceView owner) {
        this.owner = owner;
    }

    @Override
    public void onDismissed() {
        owner.handleMaxTries();
    }
}
