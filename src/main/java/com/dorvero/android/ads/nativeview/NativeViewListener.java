package com.dorvero.android.ads.nativeview;

/**
 * Interface for listening events when the Native Ad is attached or failed to attach to users container view.
 */
public interface NativeViewListener {

	/**
	 * Called when Vmax Native Ad is attached to the users container view successfully.
	 * 
	 */
	public void onAttachSuccess();

	/**
	 * Called if Vmax Native Ad failed to attach to the users container view.
	 * 
	 * @param adType
	 * @param error
	 */
	public void onAttachFailed(String adType,NativeAdException error);
}
