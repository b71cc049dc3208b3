package com.pellefen.vstemystery.model;

import com.pellefen.vstemystery.model.content.Content;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pairs content with an answer title. The constructor always stores exactly one content.
 */
public class AnswerEvent {

	public ArrayList<Content> contents = new ArrayList<Content>(1);
	public String title;

	public AnswerEvent(Content content, String title) {
		contents.add(content);
		this.title = title;
	}

	/**
	 * The first content is compared by its id, along with the title, so that content restored from
	 * a save matches the game's own. When this list is non-empty, otherEvent must also have a first
	 * element.
	 */
	public boolean isSameAs(AnswerEvent otherEvent) {
		boolean result = false;
		if ((!this.contents.isEmpty())
				&& (this.contents.get(0).contentId == otherEvent.contents.get(0).contentId)
				&& (this.title.equals(otherEvent.title))) {
			result = true;
		}
		return result;
	}

	public JSONObject toJson() {
		JSONObject object = new JSONObject();
		try {
			object.put("title", title);
			// The "content" key is omitted when the list is empty.
			if (!contents.isEmpty()) {
				object.put("content", contents.get(0).toJson());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return object;
	}
}
