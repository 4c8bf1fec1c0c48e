package com.external.googleanalytics.requests;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the analytics client's event hit (the analytics service is not part of this
 * build): the hit's fields, in the order they are set.
 */
public class EventHit {

	private final Map<String, String> fields = new LinkedHashMap<>();

	public EventHit(String category, String action) {
		fields.put("ec", category);
		fields.put("ea", action);
	}

	public EventHit applicationName(String name) {
		fields.put("an", name);
		return this;
	}

	public EventHit applicationVersion(String version) {
		fields.put("av", version);
		return this;
	}

	public EventHit displayadId(String id) {
		fields.put("dclid", id);
		return this;
	}

	public EventHit clientId(String id) {
		fields.put("cid", id);
		return this;
	}

	/** The fields as a form-encoded text. */
	public String encode() {
		StringBuilder text = new StringBuilder();
		for (Map.Entry<String, String> field : fields.entrySet())
			text.append(text.length() == 0 ? "" : "&").append(field.getKey()).append('=')
					.append(URLEncoder.encode(String.valueOf(field.getValue()), StandardCharsets.UTF_8));
		return text.toString();
	}
}
