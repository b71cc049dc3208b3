/*
 * Holds the trimmed text of an SMS item and writes it back under the text key on top of the base
 * Content JSON. PhoneCallContent builds on it, so the simple class name in the log messages names
 * whichever subclass is being built.
 */
package com.pellefen.vstemystery.model.content;

import com.pellefen.vstemystery.support.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class which represents an SMS
 */
public class SmsContent extends Content {

    public String text;


    /**
     * Creates an SmsContent from the given JSON
     */
    public SmsContent(JSONObject json) {
        try {
            text = json.getString("text").trim();
        } catch (JSONException e) {
            // A missing text key leaves text null. The error is logged and printed rather than
            // thrown.
            Logger.info("Problem parsing this " + this.getClass().getSimpleName() + ": " + e.getMessage() +
                     "\nFailed Content: " + json.toString());
            e.printStackTrace();
        } catch (Exception e) {
            Logger.info("Exception creating " + this.getClass().getSimpleName() + ": " + e.getMessage() +
                     "\nFailed Content: " + json.toString());
            e.printStackTrace();
        }
    }


    /**
     * Returns a JSONObject representing this SmsContent
     */
    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();
        try {
            json.put("text", text);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }
}
