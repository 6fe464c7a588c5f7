/*
 * Stand-in for the Facebook SDK's GraphUser (Facebook's graph service can't be reached here): the
 * JSON profile that the stand-in server gives for the graph's "me" ({"id", "name", "email",
 * "birthday"}).
 */
package com.facebook.model;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class GraphUser {

	private final JSONObject json;

	public GraphUser(JSONObject json) {
		this.json = json;
	}

	public String getId() {
		return json.optString("id", null);
	}

	public String getName() {
		return json.optString("name", null);
	}

	public String getBirthday() {
		return json.optString("birthday", null);
	}

	/** The profile's fields by name; "email" is there only when the profile has one. */
	public Map<String, Object> asMap() {
		Map<String, Object> map = new HashMap<String, Object>();
		Iterator<String> keys = json.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			map.put(key, json.opt(key));
		}
		return map;
	}

	public JSONObject getInnerJSONObject() {
		return json;
	}
}
