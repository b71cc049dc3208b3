/*
 * Describes one media file (image, video or audio) and resolves through MediaHandler where it
 * lives remotely and locally. fromJson reads id, label and type, then builds both URIs from the
 * filename or url key according to type. resolveUris later re-resolves the local URI, and toJson
 * writes back only the remote location. Parse errors are logged, and the partly filled object is
 * still returned, never null.
 */
package com.pellefen.vstemystery.model.content;

import com.pellefen.vstemystery.cache.MediaHandler;
import com.pellefen.vstemystery.support.Logger;

import java.net.URI;

import org.json.JSONException;
import org.json.JSONObject;

public class Media {

    public URI remoteUri, localUri;
    public int mediaId;
    String label;
    /**
     * Stays null for a type string other than image, video or audio, and then neither URI is set.
     */
    MediaType type;


    /**
     * Returns a Media object from the given JSON
     * Uses MediaHandler to resolve Uris
     */
    public static Media fromJson(JSONObject json) {
        Media object = new Media();

        try {
            object.mediaId = json.getInt("id");
            object.label = json.getString("label");

            String type = json.getString("type");
            if (type.compareTo("image") == 0) {
                object.type = MediaType.IMAGE;
                object.localUri = MediaHandler.resolveServerUri(json.getString("filename").trim(), true);
                object.remoteUri = MediaHandler.resolveDefaultUri(json.getString("filename").trim());

            } else if (type.compareTo("video") == 0) {
                object.type = MediaType.VIDEO;

                // When a youtubeID key is present, the local URI is resolved with false, the same
                // as the remote one. Only the key's presence is checked, not its value.
                if(json.has("youtubeID")) {
                    object.localUri = MediaHandler.resolveMediaUri(json.getString("url").trim(), false);
                } else
                    object.localUri = MediaHandler.resolveMediaUri(json.getString("url").trim(), true);
                object.remoteUri = MediaHandler.resolveMediaUri(json.getString("url").trim(), false);

            } else if (type.compareTo("audio") == 0) {
                object.type = MediaType.AUDIO;
                // Audio prefers a url key and falls back to filename when url is absent.
                if (json.has("url")) {
                    object.localUri = MediaHandler.resolveMediaUri(json.getString("url").trim(), true);
                    object.remoteUri = MediaHandler.resolveMediaUri(json.getString("url").trim(), false);
                } else {
                    object.localUri = MediaHandler.resolveServerUri(json.getString("filename").trim(), true);
                    object.remoteUri = MediaHandler.resolveServerUri(json.getString("filename").trim(), false);
                }
            }
        } catch (JSONException e) {
            Logger.info("Error parsing Media object: " + e.getMessage() +
                         "\nMedia Object: " +  json.toString());
        } catch (Exception e) {
            Logger.info("Exception with Media: " + e.getMessage() +
                     "\nMedia Object: " +  json.toString());
        }
        return object;
    }


    /**
     * Resolves the local Uri through the MediaHandler.
     * For images, the local Uri is rebuilt from the resolved "_m" variant when both
     * the "_m" and "_t" variants resolve to local files.
     */
    public void resolveUris() {
        if (this.type == MediaType.IMAGE) {
            String uri = localUri.toString();
            // Inserts a suffix before the last four characters, taken as the extension:
            // file:/x/cat.jpg gives file:/x/cat_m.jpg and file:/x/cat_t.jpg. A URI shorter than
            // four characters makes substring throw.
            String mediumUri = new StringBuilder(uri.substring(0, uri.length() - 4)).append("_m").append(uri.substring(uri.length() - 4)).toString();
            String thumbUri = new StringBuilder(uri.substring(0, uri.length() - 4)).append("_t").append(uri.substring(uri.length() - 4)).toString();

            URI mediumImage = MediaHandler.resolveMediaUri(mediumUri, true);
            URI thumbImage = MediaHandler.resolveMediaUri(thumbUri, true);
            // localUri changes only when both variants resolve to file URIs; otherwise it keeps
            // its current value.
            if(mediumImage.getScheme().equals("file") && thumbImage.getScheme().equals("file")) {
                uri = mediumImage.toString();
                // Cuts the six characters before the end and re-adds the last four, which removes
                // the suffix: file:/x/cat_m.jpg becomes file:/x/cat.jpg.
                localUri = URI.create(new StringBuilder(uri.substring(0, uri.length() - 6)).append(uri.substring(uri.length() - 4)).toString());
            }
        } else {
            localUri = MediaHandler.resolveMediaUri(localUri.toString(), true);
        }
    }


    /**
     * Returns a JSONObject representing this Media
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", mediaId);
            json.put("label", label);
            if (type == MediaType.IMAGE) {
                json.put("type", "image");
                // Images write only the last path segment of the remote URI as the filename key
                // that fromJson reads. A null type writes neither type nor location.
                json.put("filename", remoteUri.toString().substring(remoteUri.toString().lastIndexOf("/") + 1));
            } else if (type == MediaType.VIDEO) {
                json.put("type", "video");
                json.put("url", remoteUri.toString());
            } else if (type == MediaType.AUDIO) {
                json.put("type", "audio");
                json.put("url", remoteUri.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }
}
