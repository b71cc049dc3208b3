/*
 * Adds an audio URL to the SMS content, so a phone call carries both text and audio. The
 * constructor lets SmsContent read the text first, then reads the trimmed audioURL. toJson adds
 * that key after the base and SMS keys.
 */
package com.pellefen.vstemystery.model.content;

import com.pellefen.vstemystery.support.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneCallContent extends SmsContent {

    /**
     * Stays the empty string if audioURL is missing, since the failure is only logged and printed.
     */
    public String audioUrl = "";


    public PhoneCallContent(JSONObject json) {
        super(json);
        try {
            audioUrl = json.getString("audioURL").trim();
        } catch (JSONException e) {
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
     * Returns a JSONObject representing this PhoneCallContent
     */
    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();
        try {
            json.put("audioURL", audioUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }
}
