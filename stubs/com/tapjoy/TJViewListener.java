package com.tapjoy;

/**
 * Stand-in for Tapjoy's listener of its full-screen views.
 */
public interface TJViewListener {

	void onViewWillOpen(int viewType);

	void onViewDidOpen(int viewType);

	void onViewWillClose(int viewType);

	void onViewDidClose(int viewType);
}
