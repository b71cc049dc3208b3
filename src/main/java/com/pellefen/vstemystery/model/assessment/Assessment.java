/*
 * Parses a question (multiple choice, fill in the blank or numeric) from JSON and writes it back,
 * adding to the shared Content fields. The constructor reads the try count, question text,
 * feedback mode and answers. It builds one Answer per array entry and passes each the question
 * type it was given. Content.fromJson sets the type field itself afterwards. toJson starts from
 * the base Content JSON and adds the same keys back, repeating answerOp on each answer entry so
 * the constructor can find it again.
 */
package com.pellefen.vstemystery.model.assessment;

import com.pellefen.vstemystery.model.content.Content;
import com.pellefen.vstemystery.model.content.ContentType;
import com.pellefen.vstemystery.support.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Assessment extends Content {

    /**
     * A stored 0 means unlimited and is kept as Integer.MAX_VALUE, so toJson writes that large
     * value rather than 0.
     */
    public int numTries;
    public String question;
    public FeedbackType feedback;
    public int feedbackIfTrue;
    public int feedbackIfFalse;
    public ArrayList<Answer> answers;

    /**
     * One operator is kept for the whole question. The constructor takes it from any answer entry
     * that has an answerOp key, so the last such entry wins.
     */
    public String answerOp;

    /**
     * Stays false when the key is absent from the JSON.
     */
    public boolean randomizeAnswers = false;

    public AssessmentData data;


    public Assessment(JSONObject json, ContentType type) {
        try {
            numTries = json.getInt("numTries");
            if (numTries == 0)
                numTries = Integer.MAX_VALUE;
            question = json.getString("question").trim();
            // An unrecognised feedback string leaves feedback null, and toJson then writes it as
            // "auto".
            if (json.getString("feedback").equals("none")) {
                feedback = FeedbackType.NONE;
            } else if (json.getString("feedback").equals("auto")) {
                feedback = FeedbackType.AUTOMATIC;
            } else if (json.getString("feedback").equals("custom")) {
                feedback = FeedbackType.CUSTOM;
                feedbackIfTrue = json.getInt("feedbackIfTrue");
                feedbackIfFalse = json.getInt("feedbackIfFalse");
            }

            answers = new ArrayList<Answer>();
            JSONArray array = json.getJSONArray("answers");
            for (int i = 0; i < array.length(); i++) {
                if (array.getJSONObject(i).has("answerOp")) {
                    answerOp = array.getJSONObject(i).getString("answerOp");
                }
                answers.add(new Answer(array.getJSONObject(i), type));
            }

            if (json.has("randomizeAnswers")) {
                randomizeAnswers = json.getBoolean("randomizeAnswers");
            }
        } catch (JSONException e) {
            // Errors are only logged, so fields after the failing key keep their defaults and the
            // object is still returned to Content.fromJson.
            Logger.info("Problem parsing this Assessment: " + e.getMessage() +
                     "\nFailed Value: " + json.toString());
        } catch (Exception e) {
            Logger.info("Exception creating Assessment: " + e.getMessage() +
                     "\nFailed Value: " + json.toString());
        }
    }


    /**
     * Returns a JSONObject representing this Assessment
     */
    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();
        try {
            json.put("numTries", numTries);
            json.put("question", question);
            if (feedback == FeedbackType.NONE) {
                json.put("feedback", "none");
            } else if (feedback == FeedbackType.CUSTOM) {
                json.put("feedback", "custom");
                json.put("feedbackIfTrue", feedbackIfTrue);
                json.put("feedbackIfFalse", feedbackIfFalse);
            } else {
                json.put("feedback", "auto");
            }
            JSONArray array = new JSONArray();
            for (Answer answer : answers) {
                // fromJson reads answerOp from the answers.
                array.put(answer.toJson().put("answerOp", answerOp));
            }
            json.put("answers", array);
            json.put("randomizeAnswers", randomizeAnswers);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }
}
