package com.app.pokktsdk.model;

import java.util.Map;

/**
 * An ad network the app uses: its name (its adapter is com.tellalin.thirdparty.<name>Network) and
 * the custom data that adapter needs (app id, zone id, keys, ...).
 */
public class Network {

	private final String name;
	private final Map<String, String> customData;

	public Network(String name, Map<String, String> customData) {
		this.name = name;
		this.customData = customData;
	}

	public String getName() {
		return name;
	}

	public Map<String, String> getCustomData() {
		return customData;
	}
}
