/*
 * Turns a tap on a multiple-choice row into an answer. It counts the try, increments the current
 * hotspot's takenCount when a hotspot is set, and passes the answer index to the owner's correct
 * or incorrect handler.
 */
package com.pellefen.vstemystery.controllers.assessment;

import android.view.View;
import android.widget.AdapterView;

import com.pellefen.vstemystery.controllers.GameController;
import com.pellefen.vstemystery.support.Logger;

class MultipleChoiceItemListener implements AdapterView.OnItemClickListener {
    final MultipleChoiceView owner;
    GameController gameController;

    MultipleChoiceItemListener(MultipleChoiceView owner) {
        this.owner = owner;
        gameController = GameController.getInstance();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, int index, long id) {
        // The first row holds no answer
        index--;
        Logger.logWithPrefix("called");
        if (index >= 0) {
            owner.tries++;
            if (gameController.currentHotspot != null)
                gameController.reality.stateTable.incrementCount(gameController.currentHotspot.id, "takenCount");
            if (owner.assessment.answers.get(index).correct) { owner.handleCorrect(index); }
            else { owner.handleIncorrect(index); }
        }
    }
}
