/*
 * Carries the values an offerwall request is built from: app and device facts, the user's contact
 * details, paging, timing and security values. Each string field starts as "" so a getter returns
 * "" rather than null until its setter runs, unless a setter is handed null. The pairs only store
 * and return values, with no check or conversion, so numbers such as screen height or the
 * timestamp are kept as text exactly as set. The one boolean, close_on_success_flag, is false
 * until set.
 */
package com.app.pokktsdk;

/**
 * What the offerwall request is built from: app, device and user values, "" until set.
 */
public class TellalinPackage {

	/**
	 * Held apart from device_id, so both identifiers can be set and read on their own.
	 */
	private String androidID = "";
	private String app_bundle_name = "";
	private String app_version = "";
	/**
	 * The app's id on the offer server, held as text.
	 */
	private String appid = "";
	private String asset_value = "";
	private String carrier_name = "";
	private String connection_type = "";
	private String device_id = "";
	/**
	 * Model text as set; no format is imposed.
	 */
	private String device_model = "";
	private String device_type = "";
	private String email_address = "";
	private String language = "";
	private String mac_address = "";
	private String maturity_rating = "";
	private String mobile_no = "";
	private String os_version = "";
	/**
	 * Page number as text; nothing here checks that it is numeric.
	 */
	private String page = "";
	/**
	 * Free text; whatever string is set is returned unchanged.
	 */
	private String pub_meta = "";
	private String screen_density_category = "";
	/**
	 * The density values are kept as text, so a value such as "320.0" stays a string with its
	 * decimal part.
	 */
	private String screen_density_x = "";
	private String screen_density_y = "";
	private String screen_height = "";
	private String sdk_version = "";
	/**
	 * Stored and returned as given; nothing here encodes or hashes it.
	 */
	private String security_key = "";
	/**
	 * A string like every other field, so any unit or format is the setter's choice.
	 */
	private String timestamp = "";
	private String token = "";
	private String uid = "";
	/**
	 * The one non-string field; false until its setter runs.
	 */
	private boolean close_on_success_flag;

	/**
	 * Returns "" until setAndroidID runs.
	 */
	public String getAndroidID() {
		return androidID;
	}

	public void setAndroidID(String androidID) {
		this.androidID = androidID;
	}

	public String getApp_bundle_name() {
		return app_bundle_name;
	}

	public void setApp_bundle_name(String app_bundle_name) {
		this.app_bundle_name = app_bundle_name;
	}

	public String getApp_version() {
		return app_version;
	}

	public void setApp_version(String app_version) {
		this.app_version = app_version;
	}

	public String getAppid() {
		return appid;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	/**
	 * Returns "" until set; nothing ties it to the config's offerwall asset value automatically.
	 */
	public String getAsset_value() {
		return asset_value;
	}

	public void setAsset_value(String asset_value) {
		this.asset_value = asset_value;
	}

	public String getCarrier_name() {
		return carrier_name;
	}

	public void setCarrier_name(String carrier_name) {
		this.carrier_name = carrier_name;
	}

	public String getConnection_type() {
		return connection_type;
	}

	public void setConnection_type(String connection_type) {
		this.connection_type = connection_type;
	}

	public String getDevice_id() {
		return device_id;
	}

	public void setDevice_id(String device_id) {
		this.device_id = device_id;
	}

	public String getDevice_model() {
		return device_model;
	}

	public void setDevice_model(String device_model) {
		this.device_model = device_model;
	}

	public String getDevice_type() {
		return device_type;
	}

	public void setDevice_type(String device_type) {
		this.device_type = device_type;
	}

	public String getEmail_address() {
		return email_address;
	}

	public void setEmail_address(String email_address) {
		this.email_address = email_address;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	/**
	 * Returns "" until set, so a caller cannot tell "not read" from "read as empty".
	 */
	public String getMac_address() {
		return mac_address;
	}

	public void setMac_address(String mac_address) {
		this.mac_address = mac_address;
	}

	public String getMaturity_rating() {
		return maturity_rating;
	}

	public void setMaturity_rating(String maturity_rating) {
		this.maturity_rating = maturity_rating;
	}

	public String getMobile_no() {
		return mobile_no;
	}

	public void setMobile_no(String mobile_no) {
		this.mobile_no = mobile_no;
	}

	public String getOs_version() {
		return os_version;
	}

	public void setOs_version(String os_version) {
		this.os_version = os_version;
	}

	public String getPage() {
		return page;
	}

	public void setPage(String page) {
		this.page = page;
	}

	public String getPub_meta() {
		return pub_meta;
	}

	public void setPub_meta(String pub_meta) {
		this.pub_meta = pub_meta;
	}

	public String getScreen_density_category() {
		return screen_density_category;
	}

	public void setScreen_density_category(String screen_density_category) {
		this.screen_density_category = screen_density_category;
	}

	public String getScreen_density_x() {
		return screen_density_x;
	}

	public void setScreen_density_x(String screen_density_x) {
		this.screen_density_x = screen_density_x;
	}

	public String getScreen_density_y() {
		return screen_density_y;
	}

	public void setScreen_density_y(String screen_density_y) {
		this.screen_density_y = screen_density_y;
	}

	public String getScreen_height() {
		return screen_height;
	}

	public void setScreen_height(String screen_height) {
		this.screen_height = screen_height;
	}

	public String getSdk_version() {
		return sdk_version;
	}

	public void setSdk_version(String sdk_version) {
		this.sdk_version = sdk_version;
	}

	public String getSecurity_key() {
		return security_key;
	}

	public void setSecurity_key(String security_key) {
		this.security_key = security_key;
	}

	/**
	 * Returns "" until set, never a number.
	 */
	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	/**
	 * False until the setter below runs.
	 */
	public boolean getClose_on_success_flag() {
		return close_on_success_flag;
	}

	/**
	 * The only writer of close_on_success_flag, paired with getClose_on_success_flag above.
	 */
	public void setClose_on_success_slag(boolean close_on_success_flag) {
		this.close_on_success_flag = close_on_success_flag;
	}
}
