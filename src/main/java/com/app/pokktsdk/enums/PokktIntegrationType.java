package com.app.pokktsdk.enums;

/**
 * How the app embeds the SDK; Unity sends the number.
 */
public enum PokktIntegrationType {
	NATIVE(0), UNITY(1);

	private final int value;

	PokktIntegrationType(int value) {
		this.value = value;
	}

	/** The type with that number, or null when there is none. */
	public static PokktIntegrationType tryParse(int value) {
		for (PokktIntegrationType type : values()) {
			if (type.value == value) {
				return type;
			}
		}
		return null;
	}
}
