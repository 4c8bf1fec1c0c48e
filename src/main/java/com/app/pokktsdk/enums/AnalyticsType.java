package com.app.pokktsdk.enums;

/**
 * The analytics service the app reports to; Unity sends the constant's name.
 */
public enum AnalyticsType {
	NONE, GOOGLE_ANALYTICS, MIXPANEL, FLURRY
}
