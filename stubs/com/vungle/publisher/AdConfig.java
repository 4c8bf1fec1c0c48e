package com.vungle.publisher;

/**
 * Stand-in for Vungle's play options. Here the viewer never tries to close early, so the cancel
 * dialog's texts are kept but never shown.
 */
public class AdConfig {

	private boolean incentivized;
	private String incentivizedUserId;
	private String cancelDialogTitle;
	private String cancelDialogBodyText;
	private String cancelDialogCloseButtonText;
	private String cancelDialogKeepWatchingButtonText;

	public void setIncentivized(boolean incentivized) {
		this.incentivized = incentivized;
	}

	public void setIncentivizedUserId(String userId) {
		this.incentivizedUserId = userId;
	}

	public void setIncentivizedCancelDialogTitle(String title) {
		this.cancelDialogTitle = title;
	}

	public void setIncentivizedCancelDialogBodyText(String text) {
		this.cancelDialogBodyText = text;
	}

	public void setIncentivizedCancelDialogCloseButtonText(String text) {
		this.cancelDialogCloseButtonText = text;
	}

	public void setIncentivizedCancelDialogKeepWatchingButtonText(String text) {
		this.cancelDialogKeepWatchingButtonText = text;
	}
}
