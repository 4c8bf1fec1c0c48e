/*
 * Holds what the app hands the SDK: its identifiers, offerwall and video options, the user's
 * profile and the analytics settings. Each string field starts as "" and each flag as false, while
 * the two enum fields stay null until their setters run. toJSON copies most of these fields into
 * one JSONObject under snake_case keys. The user id, security key, application id, offerwall asset
 * value, screen name and incentivised flag are left out of it and can be read only through their
 * getters.
 */
package com.app.pokktsdk;

import org.json.JSONException;
import org.json.JSONObject;

import com.app.pokktsdk.enums.AnalyticsType;
import com.app.pokktsdk.enums.PokktIntegrationType;

/**
 * What the app tells the SDK: its keys, offerwall and video options, and the user's profile.
 */
public class TellalinConfig {

	/**
	 * These three identifiers are not written by toJSON, so they leave this object only through
	 * their getters.
	 */
	private String thirdPartyUserId = "";
	private String securityKey = "";
	private String applicationId = "";
	/**
	 * Null until setIntegrationType runs, and there is no getter, so toJSON is its only reader.
	 */
	private PokktIntegrationType integrationType;
	private boolean autoCacheVideo;
	private boolean closeOnSuccessFlag;
	/**
	 * Not part of toJSON; the offerwall code can read it only through getOfferWallAssetValue.
	 */
	private String offerWallAssetValue = "";
	private String screenName = "";
	/**
	 * Not sent in toJSON; read through isIncentivised to decide whether a gratified video rewards
	 * the user.
	 */
	private boolean incentivised;
	private boolean skipEnabled;
	private int defaultSkipTime;
	private String customSkipMessage = "";
	private boolean backButtonDisabled;
	private String name = "";
	private String age = "";
	private String sex = "";
	private String mobileNo = "";
	private String emailAddress = "";
	private String location = "";
	private String birthday = "";
	private String maritalStatus = "";
	private String facebookId = "";
	private String twitterHandle = "";
	private String education = "";
	private String nationality = "";
	private String employment = "";
	private String maturityRating = "";
	private String googleAnalyticsID = "";
	private String mixPanelProjectToken = "";
	private String flurryApplicationKey = "";
	/**
	 * Null until setSelectedAnalyticsType runs.
	 */
	private AnalyticsType selectedAnalyticsType;

	/** The app's settings and the user's profile, as sent to the server with the app info. */
	public JSONObject toJSON() throws JSONException {
		// JSONObject.put with a null value removes the key instead of storing null, so a setter
		// given null, or an enum never set, leaves its key out of the result.
		JSONObject json = new JSONObject();
		// An enum is written by its constant name when the JSON is turned into text, for example
		// "UNITY" rather than its number 1.
		json.put("integration_type", integrationType);
		json.put("auto_cache_video", autoCacheVideo);
		json.put("close_on_success_flag", closeOnSuccessFlag);
		json.put("skip_enabled", skipEnabled);
		// Sent as a JSON number; no range is checked, so a negative or zero skip time passes
		// through unchanged.
		json.put("default_skip_time", defaultSkipTime);
		json.put("custom_skip_message", customSkipMessage);
		json.put("back_button_disabled", backButtonDisabled);
		// Profile values are sent as plain strings; one never set goes out as "", so the key is
		// present but empty.
		json.put("name", name);
		json.put("age", age);
		json.put("sex", sex);
		json.put("mobile_no", mobileNo);
		json.put("email_address", emailAddress);
		json.put("location", location);
		json.put("birthday", birthday);
		json.put("marital_status", maritalStatus);
		json.put("facebook_id", facebookId);
		json.put("twitter_handle", twitterHandle);
		json.put("education", education);
		json.put("nationality", nationality);
		json.put("employment", employment);
		json.put("maturity_rating", maturityRating);
		// The three analytics keys are sent whatever analytics type is chosen, NONE included.
		json.put("google_analytics_id", googleAnalyticsID);
		json.put("mixpanel_project_token", mixPanelProjectToken);
		json.put("flurry_application_key", flurryApplicationKey);
		// When no analytics type was chosen this key is absent from the result (see the null rule
		// above).
		json.put("analytics_type", selectedAnalyticsType);
		return json;
	}

	/**
	 * Returns "" until setThirdPartyUserId runs, never null unless a setter stored null.
	 */
	public String getThirdPartyUserId() {
		return thirdPartyUserId;
	}

	public void setThirdPartyUserId(String thirdPartyUserId) {
		this.thirdPartyUserId = thirdPartyUserId;
	}

	public String getSecurityKey() {
		return securityKey;
	}

	public void setSecurityKey(String securityKey) {
		this.securityKey = securityKey;
	}

	public String getApplicationId() {
		return applicationId;
	}

	public void setApplicationId(String applicationId) {
		this.applicationId = applicationId;
	}

	/**
	 * The value is kept as given, null included, which drops integration_type from toJSON.
	 */
	public void setIntegrationType(PokktIntegrationType integrationType) {
		this.integrationType = integrationType;
	}

	public boolean isAutoCacheVideo() {
		return autoCacheVideo;
	}

	public void setAutoCacheVideo(boolean autoCacheVideo) {
		this.autoCacheVideo = autoCacheVideo;
	}

	/**
	 * False until set; it reaches the server both here and in toJSON under close_on_success_flag.
	 */
	public boolean getCloseOnSuccessFlag() {
		return closeOnSuccessFlag;
	}

	public void setCloseOnSuccessFlag(boolean closeOnSuccessFlag) {
		this.closeOnSuccessFlag = closeOnSuccessFlag;
	}

	public String getOfferWallAssetValue() {
		return offerWallAssetValue;
	}

	public void setOfferWallAssetValue(String offerWallAssetValue) {
		this.offerWallAssetValue = offerWallAssetValue;
	}

	public String getScreenName() {
		return screenName;
	}

	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	/**
	 * PokktCustomNetworkVideoDelegate.onVideoGratified tests this before telling Unity of a
	 * reward, so with false no reward event is sent.
	 */
	public boolean isIncentivised() {
		return incentivised;
	}

	public void setIncentivised(boolean incentivised) {
		this.incentivised = incentivised;
	}

	/**
	 * The setters from here on have no getter; toJSON is the only place their values are read.
	 */
	public void setSkipEnabled(boolean skipEnabled) {
		this.skipEnabled = skipEnabled;
	}

	public void setDefaultSkipTime(int defaultSkipTime) {
		this.defaultSkipTime = defaultSkipTime;
	}

	public void setCustomSkipMessage(String customSkipMessage) {
		this.customSkipMessage = customSkipMessage;
	}

	public void setBackButtonDisabled(boolean backButtonDisabled) {
		this.backButtonDisabled = backButtonDisabled;
	}

	/**
	 * The profile setters store values as given, with no trimming or format check; age, for
	 * example, stays text.
	 */
	public void setName(String name) {
		this.name = name;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public void setMobileNo(String mobileNo) {
		this.mobileNo = mobileNo;
	}

	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public void setMaritalStatus(String maritalStatus) {
		this.maritalStatus = maritalStatus;
	}

	public void setFacebookId(String facebookId) {
		this.facebookId = facebookId;
	}

	public void setTwitterHandle(String twitterHandle) {
		this.twitterHandle = twitterHandle;
	}

	public void setEducation(String education) {
		this.education = education;
	}

	public void setNationality(String nationality) {
		this.nationality = nationality;
	}

	public void setEmployment(String employment) {
		this.employment = employment;
	}

	public void setMaturityRating(String maturityRating) {
		this.maturityRating = maturityRating;
	}

	public void setGoogleAnalyticsID(String googleAnalyticsID) {
		this.googleAnalyticsID = googleAnalyticsID;
	}

	public void setMixPanelProjectToken(String mixPanelProjectToken) {
		this.mixPanelProjectToken = mixPanelProjectToken;
	}

	public void setFlurryApplicationKey(String flurryApplicationKey) {
		this.flurryApplicationKey = flurryApplicationKey;
	}

	/**
	 * Passing null removes analytics_type from the JSON that toJSON builds.
	 */
	public void setSelectedAnalyticsType(AnalyticsType selectedAnalyticsType) {
		this.selectedAnalyticsType = selectedAnalyticsType;
	}
}
