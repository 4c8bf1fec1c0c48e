package com.supersonic.mediationsdk.sdk;

/**
 * Stand-in for Supersonic's entry point: the one SDK instance.
 */
public class SupersonicFactory {

	private static final Supersonic instance = new Supersonic();

	public static Supersonic getInstance() {
		return instance;
	}
}
