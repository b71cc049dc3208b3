/*
 * Dialog click listener that forwards a click on any button to handleMaxTries on the owning
 * multiple-choice view.
 */
package com.pellefen.vstemystery.controllers.assessment;

import android.content.DialogInterface;

class MaxTriesClickListener implements DialogInterface.OnClickListener {
    final MultipleChoiceView owner;

    MaxTriesClickListener(MultipleChoiceView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.handleMaxTries();
    }
}
