/*
 * Base model for every piece of content. A static factory turns JSON into the right subclass, and
 * toJson writes the shared fields back. fromJson maps the "type" string to a subclass constructor
 * or to VRObject.parse, then sets the type enum, id, title and audio settings on the result.
 * Subclasses call super.toJson and add their own keys. The type strings in fromJson and toJson
 * mirror each other, so a new content kind needs a branch in both. isQuestion groups the three
 * types built as Assessment.
 */
package com.pellefen.vstemystery.model.content;

import com.pellefen.vstemystery.model.assessment.Assessment;
import com.pellefen.vstemystery.model.vr.VRObject;
import com.pellefen.vstemystery.support.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class Content {

    public ContentType type;
    public String title;
    public int contentId;
    /**
     * Set to -1 when the JSON has no audioID or it is null, and toJson then leaves that key out.
     */
    public int audioId;
    public boolean audioAutoPlay;
    public boolean audioAutoDismiss;

    public Media media;


    /**
     * Returns a Content object from the given JSON
     */
    public static Content fromJson(JSONObject json) {
        // An unknown type string leaves this null. The id assignment below then throws, the catch
        // logs it, and the method returns null.
        Content object = null;

        try {
            String type = json.getString("type");
            if (type.equals("plainText")) {
                object = new TextContent(json);
                // The subclass constructors do not set type, so each branch assigns it right after
                // construction. toJson and isQuestion depend on it.
                object.type = ContentType.TEXT;
            } else if (type.equals("image")) {
                object = new ImageContent(json);
                object.type = ContentType.IMAGE;
            } else if (type.equals("plainTextLeftImg")) {
                object = new TextAndImageContent(json);
                object.type = ContentType.TEXT_WITH_IMAGE;
            } else if (type.equals("video")) {
                object = new VideoContent(json);
                object.type = ContentType.VIDEO;
            } else if (type.equals("multipleChoice")) {
                object = new Assessment(json, ContentType.MULTIPLE_CHOICE);
                object.type = ContentType.MULTIPLE_CHOICE;
            } else if (type.equals("fillInTheBlank")) {
                object = new Assessment(json, ContentType.FILL_IN_THE_BLANK);
                object.type = ContentType.FILL_IN_THE_BLANK;
            } else if (type.equals("numericQuestion")) {
                object = new Assessment(json, ContentType.NUMERIC_QUESTION);
                object.type = ContentType.NUMERIC_QUESTION;
            } else if (type.equals("VR")) {
                // VRObject.parse picks the concrete object, and type is set to VR here.
                object = VRObject.parse(json);
                object.type = ContentType.VR;
            } else if (type.equals("phoneCall")) {
                object = new PhoneCallContent(json);
                object.type = ContentType.PHONE_CALL;
            } else if (type.equals("phoneSMS")) {
                object = new SmsContent(json);
                object.type = ContentType.PHONE_SMS;
            } else if (type.equals("none")) {
                object = new Content();
                object.type = ContentType.NONE;
            }
            object.contentId = json.getInt("id");
            if (object.type != ContentType.NONE) { // if Content type is set to NONE, there will be no title
                object.title = json.getString("title");
            }

            // check to see if Content will autoplay audio
            if (!json.has("audioID") || json.isNull("audioID")) {
                object.audioId = -1;

            } else {
                object.audioId = json.getInt("audioID");

                // audioAutoPlay is read only when an audio id is present; otherwise it stays
                // false.
                if (json.has("audioAutoPlay") && !json.isNull("audioAutoPlay")) {
                    object.audioAutoPlay = json.getBoolean("audioAutoPlay");
                }
            }

            // check to see if Content will autoclose when audio is finished playing
            if (json.has("audioAutoDismiss") && !json.isNull("audioAutoDismiss")) {
                // Read independently of audioID, so this can be true even when audioId is -1.
                object.audioAutoDismiss = json.getBoolean("audioAutoDismiss");
            }

        } catch (JSONException e) {
            // Errors are logged, not thrown. A failure after construction still returns the partly
            // filled object; for example, a missing title leaves title null.
            Logger.info("Problem parsing this Content: " + e.getMessage() +
                    "\nFailed Content: " + json.toString());
        } catch (Exception e) {
            Logger.info("Exception with this Content: " + e.getMessage() +
                    "\nFailed Content: " + json.toString());
        }
        return object;
    }


    /**
     * Returns a Content JSONObject
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {

            // Mirrors the string mapping in fromJson, and a null type writes no type key.
            if (type == ContentType.TEXT) {
                json.put("type", "plainText");
            } else if (type == ContentType.IMAGE) {
                json.put("type", "image");
            } else if (type == ContentType.TEXT_WITH_IMAGE) {
                json.put("type", "plainTextLeftImg");
            } else if (type == ContentType.VIDEO) {
                json.put("type", "video");
            } else if (type == ContentType.MULTIPLE_CHOICE) {
                json.put("type", "multipleChoice");
            } else if (type == ContentType.FILL_IN_THE_BLANK) {
                json.put("type", "fillInTheBlank");
            } else if (type == ContentType.NUMERIC_QUESTION) {
                json.put("type", "numericQuestion");
            } else if (type == ContentType.VR) {
                json.put("type", "VR");
            } else if (type == ContentType.PHONE_CALL) {
                json.put("type", "phoneCall");
            } else if (type == ContentType.PHONE_SMS) {
                json.put("type", "phoneSMS");
            } else if (type == ContentType.NONE) {
                json.put("type", "none");
            }

            json.put("id", contentId);
            if (type != ContentType.NONE) { // if Content type is NONE, there will be no title
                json.put("title", title);
            }
            if (audioId != -1) {
                json.put("audioID", audioId);
            }
            // Both flags are always written, even when audioId is -1 and no audioID key is
            // emitted.
            json.put("audioAutoPlay", audioAutoPlay);
            json.put("audioAutoDismiss", audioAutoDismiss);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
     }


    /**
     * Returns true if this Content is a question
     */
    public boolean isQuestion() {
        // True only for the three types that fromJson builds as Assessment.
        switch (type) {
            case MULTIPLE_CHOICE:
            case FILL_IN_THE_BLANK:
            case NUMERIC_QUESTION:
                return true;
            default:
                return false;
        }
    }
}
