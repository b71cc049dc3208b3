/*
 * Reads the trimmed text and image id of a text-beside-image item and writes them back on top of
 * the base Content JSON. Content.fromJson creates it for the plainTextLeftImg type.
 */
package com.pellefen.vstemystery.model.content;

import com.pellefen.vstemystery.support.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class TextAndImageContent extends Content {

    public Media imageMedia;

    public String text;
    public int imageId;


    public TextAndImageContent(JSONObject json) {
        try {
            text = json.getString("text").trim();
            // Read after text, so a missing text key skips this line and imageId stays 0.
            imageId = json.getInt("imgID");
        } catch (JSONException e) {
            // Errors are logged and printed, never thrown, and toJson then writes whatever
            // defaults remain.
            Logger.info("Problem parsing this TextAndImageContent: " + e.getMessage() +
                     "\nFailed Content: " + json.toString());
            e.printStackTrace();
        } catch (Exception e) {
            Logger.info("Exception creating TextAndImageContent: " + e.getMessage() +
                     "\nFailed Content: " + json.toString());
            e.printStackTrace();
        }
    }


    /**
     * Returns a JSONObject representing this TextAndImageContent
     */
    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();
        try {
            json.put("text", text);
            json.put("imgID", imageId);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }
}
