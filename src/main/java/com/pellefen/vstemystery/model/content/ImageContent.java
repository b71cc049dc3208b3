/*
 * Reads an image item's image id and auto-full-screen flag from JSON and writes them back on top
 * of the base Content JSON. Content.fromJson creates it for the "image" type and then fills the
 * shared fields.
 */
package com.pellefen.vstemystery.model.content;

import com.pellefen.vstemystery.support.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageContent extends Content {

    public Media imageMedia;

    public int imageId;
    public boolean autoFullScreen;


    public ImageContent(JSONObject json) {
        try {
            imageId = json.getInt("imgID");
            // imgAutoFull is optional and defaults to false, but toJson always writes it.
            if(json.has("imgAutoFull")) {
                autoFullScreen = json.getBoolean("imgAutoFull");
            }
        } catch (JSONException e) {
            // A missing imgID is logged, and imageId stays 0.
            Logger.info("Problem parsing this ImageContent: " + e.getMessage() +
                     "\nFailed ImageContent: " + json.toString());
        } catch (Exception e) {
            Logger.info("Exception creating ImageContent: " + e.getMessage() +
                     "\nFailed ImageContent: " + json.toString());
        }
    }


    /**
     * Returns a JSONObject representing this ImageContent
     */
    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();
        try {
            json.put("imgID", imageId);
            json.put("imgAutoFull", autoFullScreen);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }
}
