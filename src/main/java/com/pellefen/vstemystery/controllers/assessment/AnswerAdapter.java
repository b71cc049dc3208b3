package com.pellefen.vstemystery.controllers.assessment;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pellefen.vstemystery.FreshAiR;
import com.pellefen.vstemystery.model.assessment.Answer;
import com.pellefen.vstemystery.support.AppUtils;

import java.util.ArrayList;

/**
 * Shows each Answer's text in a plain TextView row.
 */
public class AnswerAdapter  extends ArrayAdapter<Answer>{
    final MultipleChoiceView owner;

    public AnswerAdapter(MultipleChoiceView owner, Context context, int id, ArrayList<Answer> answers){
        super(context, id, answers);
        this.owner = owner;
    }

    @Override
    public int getCount() {
        // An empty list reports one row, so the placeholder text appears instead of a blank list.
        return super.getCount() == 0 ? 1 : super.getCount();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        // Recycled rows are always TextViews, because this adapter creates every row it returns.
        TextView tv = (TextView)convertView;
        Answer answer = null;
        // Make sure we have a good reference to the Answer object
        if (position >= 0 && position < super.getCount()) {
            answer = this.getItem(position);
        }
        // Then create text view if needed
        if (tv == null) {
            // Set tv to a new text view
        	tv = new TextView(FreshAiR.getCurrent());
            // Assign tv some generic settings
            tv.setTextColor(Color.BLACK);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            tv.setPadding(AppUtils.dpToPx(5), AppUtils.dpToPx(5), AppUtils.dpToPx(5), AppUtils.dpToPx(5));
            tv.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        if (answer != null) {
            // Set text to the answer
            tv.setText(answer.answerText);
        } else {
            // Reached for the single placeholder row that an empty list produces.
            tv.setText("Error Getting Answers...");
        }
        // Return the view
        return tv;
    }
	
}
