package com.external.googleanalytics;

import com.external.googleanalytics.http.SpotlightGAHttpClient;
import com.external.googleanalytics.requests.EventHit;

/**
 * Stand-in for the analytics client (the analytics service is not part of this build): post builds
 * a hit's measurement-protocol payload and hands it to the http client, which logs it.
 */
public class GoogleAnalytics {

	private final String trackingId;
	private final GoogleAnalyticsConfig config;
	private SpotlightGAHttpClient httpClient;

	public GoogleAnalytics(String trackingId, GoogleAnalyticsConfig config) {
		this.trackingId = trackingId;
		this.config = config;
	}

	public void setHttpClient(SpotlightGAHttpClient httpClient) {
		this.httpClient = httpClient;
	}

	public void post(EventHit hit) {
		httpClient.post(config.getUrl(), "v=1&tid=" + trackingId + "&t=event&" + hit.encode());
	}
}
