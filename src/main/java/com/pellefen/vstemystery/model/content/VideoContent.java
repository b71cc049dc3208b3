/*
 * Reads a video item's id and optional auto-play flag from JSON and writes both back on top of the
 * base Content JSON. Content.fromJson creates it for the video type.
 */
package com.pellefen.vstemystery.model.content;

import com.pellefen.vstemystery.support.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoContent extends Content {

    public Media videoMedia;

    public int videoId;
    public boolean autoPlay;


    public VideoContent(JSONObject json) {
        try {
            videoId = json.getInt("videoID");
            // videoAutoPlay is optional and defaults to false, but toJson always writes it.
            if(json.has("videoAutoPlay")) {
                autoPlay = json.getBoolean("videoAutoPlay");
            }

        } catch (JSONException e) {
            // A missing videoID is logged and printed. It leaves videoId at 0, and the auto-play
            // flag is not read.
            Logger.info("Problem parsing this VideoContent: " + e.getMessage() +
                     "\nFailed Content: " + json.toString());
            e.printStackTrace();
        } catch (Exception e) {
            Logger.info("Exception creating VideoContent: " + e.getMessage() +
                     "\nFailed Content: " + json.toString());
            e.printStackTrace();
        }
    }


    /**
     * Returns a JSONObject representing this VideoContent
     */
    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();
        try {
            json.put("videoID", videoId);
            json.put("videoAutoPlay", autoPlay);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }
}
