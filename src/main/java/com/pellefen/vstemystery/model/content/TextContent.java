/*
 * Holds the trimmed text of a plain text item. The constructor reads it, and toJson writes it back
 * under the same text key on top of the base Content JSON.
 */
package com.pellefen.vstemystery.model.content;

import com.pellefen.vstemystery.support.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class TextContent extends Content {

    public String text;


    public TextContent(JSONObject json) {
        try {
            text = json.getString("text").trim();
        } catch (JSONException e) {
            // A missing text key leaves text null. toJson then puts null, which JSONObject treats
            // as removing the key.
            Logger.info("Problem parsing this TextContent: " + e.getMessage() +
                     "\nFailed Content: " + json.toString());
            e.printStackTrace();
        } catch (Exception e) {
            Logger.info("Exception creating TextContent: " + e.getMessage() +
                     "\nFailed Content: " + json.toString());
            e.printStackTrace();
        }
    }


    /**
     * Returns a JSONObject representing this TextContent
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
