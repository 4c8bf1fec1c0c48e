package com.mopub.mobileads;

/**
 * Stand-in for MoPub's error codes: the one a failed load gives here.
 */
public enum MoPubErrorCode {
	NETWORK_NO_FILL
}
