/*
 * Holds one answer of a question, read from JSON and written back. The constructor reads the
 * trimmed answer text and sets correctness by question type, and toJson emits both as "answer" and
 * "isCorrect".
 */
package com.pellefen.vstemystery.model.assessment;

import com.pellefen.vstemystery.model.content.ContentType;

import org.json.JSONException;
import org.json.JSONObject;

public class Answer {

    public String answerText;
    public boolean correct;


    public Answer(JSONObject json, ContentType type) {
        try {
            answerText = json.getString("answer").trim();
            if (type == ContentType.MULTIPLE_CHOICE) {
                correct = json.getBoolean("isCorrect");
            } else if (type == ContentType.FILL_IN_THE_BLANK) {
                // For fill-in-the-blank the isCorrect key is not read, and every listed answer
                // counts as correct.
                correct = true;
            } else if (type == ContentType.NUMERIC_QUESTION) {
                correct = json.getBoolean("isCorrect");
            }
        } catch (JSONException e) {
            // Errors are only printed, never thrown, so a missing key leaves the defaults: null
            // text and false. Any other content type also leaves correct false.
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns a JSONObject representing this Answer.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("answer", answerText);
            json.put("isCorrect", correct);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }
}
