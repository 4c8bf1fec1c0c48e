package com.app.pokktsdk;

import android.content.Context;

import com.app.pokktsdk.model.Network;

/**
 * An ad network adapter: it reports what its SDK does through PokktCustomNetworkVideoDelegate.
 */
public interface AdNetwork {

	void initNetwork(Context context, TellalinConfig tellalinConfig, Network network) throws Exception;

	void cacheVideo(Network network) throws Exception;

	void playVideo();
}
