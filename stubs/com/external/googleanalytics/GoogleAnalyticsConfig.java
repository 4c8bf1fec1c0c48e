package com.external.googleanalytics;

/**
 * Stand-in for the analytics client's settings (the analytics service is not part of this build):
 * only whether hits would go over https.
 */
public class GoogleAnalyticsConfig {

	private boolean useHttps = true;

	public void setUseHttps(boolean useHttps) {
		this.useHttps = useHttps;
	}

	public String getUrl() {
		return (useHttps ? "https" : "http") + "://www.google-analytics.com/collect";
	}
}
