/*
 * A frame layout that shows one floating banner ad for a unit id. fetchHeadAd starts an
 * AdRequestTask, and its callback keeps the returned BannerContent. It then shows the banner image
 * from a local file in a GifImageView, preloads the banner's web URL into the shared
 * EngageWebView, and places the layout by the banner's size and offsets unless the override flag
 * keeps the caller's layout. A click hides the banner, records this layout in a static field,
 * reports a click event and opens AdHeadActivity. removeAllHeadAd cancels a running request and
 * raises a flag that makes any late result be dropped.
 */
package com.greedygame.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.greedygame.android.ads_head.BannerContent;
import com.greedygame.android.ads_head.GifImageView;
import com.greedygame.android.ads_head.webview.EngageWebView;
import com.greedygame.android.helper.GreedyAPI;
import com.greedygame.android.helper.IFloatAdInterface;
import com.greedygame.android.helper.Utilities;
import com.greedygame.android.tasks.AdRequestTask;
import com.greedygame.android.tasks.ReportEventTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FloatAdLayout extends FrameLayout implements IFloatAdInterface {

	/**
	 * Set only in the click handler, just before AdHeadActivity is started, so it holds the layout
	 * whose ad was opened last.
	 */
	public static FloatAdLayout openedFloatAdLayout = null;

	private GifImageView bannerView = null;
	private BannerContent bannerContent = null;
	/**
	 * Raised by removeAllHeadAd and cleared by each fetchHeadAd; while it is set, the request
	 * callback discards its result.
	 */
	private boolean isAttemptRemove = false;
	private String unitId = null;
	private Activity activity = null;
	private AdRequestTask f_task = null;
	/**
	 * When true, the callback leaves the layout params alone. The XML constructor sets it, but
	 * fetchHeadAd(String) clears it, fetchHeadAd(String, boolean) sets it from its argument, and
	 * the three-argument form keeps the current value.
	 */
	private boolean isOveride = false; 

	/**
	 * A single params object that the callback changes and reapplies, instead of creating a new
	 * one for each banner.
	 */
	private LayoutParams params ;

	public FloatAdLayout(Context context) {
		super(context);
		params = new LayoutParams(android.widget.FrameLayout.LayoutParams.MATCH_PARENT,android.widget.FrameLayout.LayoutParams.MATCH_PARENT);
		bannerContent = new BannerContent();
		// A context that is not an Activity makes the cast throw, so the agent's stored game
		// activity is used to start AdHeadActivity instead.
		try{
			activity = (Activity) context;
		}catch(Exception e){
			activity = GreedyGameAgent.gameActivity;
		}
	}
	
	public FloatAdLayout(Context context , AttributeSet attrs){
		super(context, attrs);
		Utilities.LogD("FloatAdLayout(Context context, AttributeSet attrs)");
		bannerContent = new BannerContent();
		isOveride = true;
		// Built from the XML attributes, so the declared dimensions hold whenever the override
		// flag stays set.
		params = new LayoutParams(context,attrs);
		try{
			activity = (Activity) context;
		}catch(Exception e){
			Utilities.LogD("casting failed from layout context");
			activity = GreedyGameAgent.gameActivity;
		}
	}

	@Override
	public void fetchHeadAd(String _unitId) throws AgentInitNotCalledException {
		isAttemptRemove = false;
		isOveride = false;
		unitId = _unitId;
		// Passes if either the game activity or the game id is set; only when both are null does
		// it throw.
		if (GreedyGameAgent.gameActivity != null || GreedyGameAgent.gameId != null) {
			// Offsets of -1 mean no position adjustment, because the callback applies offsets only
			// when one of them is positive.
			fetchHeadAd(unitId, -1, -1);
		} else {
			Throwable t = new Throwable(
					"call this function after GreedyGameAgent's init method");
			AgentInitNotCalledException ex = new AgentInitNotCalledException(
					"GreedyGameAgent's init is not called", t);
			throw ex;

		}
	}
	@Override
	public void fetchHeadAd(String _unitId , boolean _isOveride) throws AgentInitNotCalledException {
		isAttemptRemove = false;
		isOveride = _isOveride;
		unitId = _unitId;
		if (GreedyGameAgent.gameActivity != null || GreedyGameAgent.gameId != null) {
			fetchHeadAd(unitId, -1, -1);
		} else {
			Throwable t = new Throwable(
					"call this function after GreedyGameAgent's init method");
			AgentInitNotCalledException ex = new AgentInitNotCalledException(
					"GreedyGameAgent's init is not called", t);
			throw ex;

		}
	}

	@Override
	public void fetchHeadAd(String _unitId, final int diX, final int diY) throws AgentInitNotCalledException {
		isAttemptRemove = false;
		unitId = _unitId;
		if (GreedyGameAgent.gameActivity != null || GreedyGameAgent.gameId != null) {
			
			
			Utilities.LogD("[4.0] FetchHeadAd - "+unitId + " with "+diX +"," +diY +", previous unitId=" + bannerContent.getUnitId());
			// Requesting the unit already loaded makes no new request and only makes the layout
			// visible again.
			if (unitId.equals(bannerContent.getUnitId())) {

				if (getVisibility() != View.VISIBLE) {
					setVisibility(View.VISIBLE);
				}

			} else {

				// A request still running for another unit is cancelled before the new one starts.
				if (f_task != null	&& f_task.getStatus() == AsyncTask.Status.RUNNING) {
					f_task.cancel(true);
				}

				f_task = new AdRequestTask(unitId,new AdRequestTask.onUnitTaskDone() {
					public void onDone(BannerContent _bannerContent) {
						
						// A null result or a removal made while the request was running leaves the
						// current banner and visibility unchanged.
						if(_bannerContent == null) return;
						
						if(isAttemptRemove) return;
						
						bannerContent = _bannerContent;
						
						// The image view is created and added on the first result only, then
						// reused for later banners.
						if (bannerView == null) {
							bannerView = new GifImageView(getContext());
							
							addView(bannerView,new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
						}
						
						// -------------------- web view part :: start ---------------------
	

						EngageWebView.getInstanceWithContext(getContext()).loadUrl(bannerContent.getWebUrl());
		
						// -------------------- web view part :: end ------------------------
						
						// apply position adjustments when given
						if(  diX > 0  || diY > 0 ) {
							// For example, fetchHeadAd(u, 0, 30) applies the offsets, while
							// fetchHeadAd(u) passes -1, -1 and keeps the banner's own position.
							bannerContent.setdiXY(diX, diY);
						}
						
						// Sizes the layout to the banner and anchors it at the top-left, so a
						// banner at x 20, y 40 gets a left margin of 20 and a top margin of 40.
						if(!isOveride){
							params.width = bannerContent.getWidth();
							params.height = bannerContent.getHeight();
							params.gravity = Gravity.TOP | Gravity.LEFT;
							params.leftMargin = bannerContent.getX();
							params.topMargin = bannerContent.getY();
							setLayoutParams(params);
						}
						
						bannerView.setFromFile(bannerContent.getLocalPath());
	
						bannerView.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								
								// hide banner view first
								show(false);
								openedFloatAdLayout = FloatAdLayout.this;                                 
								reportClickEvent();
								// The activity gets the banner's local image path and web URL as
								// extras.
								Intent i = new Intent(getContext(), AdHeadActivity.class);
								i.putExtra("localpath", bannerContent.getLocalPath());
								i.putExtra("url", bannerContent.getWebUrl());
								activity.startActivity(i);
		
							}
						});
	
						show(true);
						
					}
				});
				f_task.execute();
			}
		} else {
			Throwable t = new Throwable(
					"call this function after GreedyGameAgent's init method");
			AgentInitNotCalledException ex = new AgentInitNotCalledException(
					"GreedyGameAgent's init is not called", t);
			throw ex;
		}
	}

	@Override
	public void removeAllHeadAd() {
		Utilities.LogD("[4.0] removeAllHeadAd - "+unitId);
		isAttemptRemove = true;
		if(f_task!=null && f_task.getStatus() == AsyncTask.Status.RUNNING){
			f_task.cancel(true);
		}
		show(false);
	}

	/**
	 * Per-instance click counter; it is sent with each click and then incremented, so the first
	 * click reports 0.
	 */
	int times = 0;
	private void reportClickEvent() {
		GreedyGlobals ggGlobals = GreedyGlobals.getInstance();
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		params.add(new BasicNameValuePair("game_id", ggGlobals.getGameId()));
		params.add(new BasicNameValuePair("theme_id", ggGlobals.getTheme()));
		params.add(new BasicNameValuePair("random", ggGlobals.getRandom()));
		params.add(new BasicNameValuePair("times", Integer.toString(times)));

		params.add(new BasicNameValuePair("unit", bannerContent.getUnitId()));

		
		GreedyAPI.API sync_api = GreedyAPI.apiEvent("adhead_click", params);

		ReportEventTask task = new ReportEventTask(getContext());
		task.execute(sync_api);
		times++;

	}
	
	
	/**
	 * Visibility is set only when it differs, toggling between VISIBLE and GONE so a hidden banner
	 * takes no space.
	 */
	public void show(boolean visible) {

		if (visible) {
			if (getVisibility() != View.VISIBLE) {
				setVisibility(View.VISIBLE);
			}
		} else {
			if (getVisibility() != View.GONE) {
				setVisibility(View.GONE);
			}
		}

	}
	
	
	

}
