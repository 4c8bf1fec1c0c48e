package com.tellalin.layout;

import android.content.Context;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/**
 * The offerwall's screen, built in code: a thin horizontal progress bar (id 18) above the
 * offer page's WebView (id 17).
 */
public class WebLayout {

	public static final int WEB_VIEW_ID = 17;
	public static final int PROGRESS_ID = 18;
	private final Context context;

	public WebLayout(Context context) {
		this.context = context;
	}

	public LinearLayout createLayout() {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		ProgressBar progress = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		progress.setId(PROGRESS_ID);
		layout.addView(progress, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		WebView webView = new WebView(context);
		webView.setId(WEB_VIEW_ID);
		layout.addView(webView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		return layout;
	}
}
