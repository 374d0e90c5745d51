/*
 * Connects an interstitial ad SDK to Unity. One static session holds the interstitial, its
 * listener and the last ad received. Each listener callback sends a message, named after the
 * callback, to the session's Unity game object. requestAD creates or reuses the session and asks
 * for an ad; onReceiveInterstitial stores it, and showAD shows and clears it.
 */
package com.torviren.unitysdk;

import android.app.Activity;

import com.torviren.ad.BFIOErrorCode;
import com.torviren.ad.BFIOInterstitial;
import com.torviren.ad.model.BFIOInterstitalAd;
import com.unity3d.player.UnityPlayer;

public class UnityBFIO {
	
	static UnityBFIO unitySession;
	BFIOInterstitial interstitial;
	AdListener listener;
	Activity activity;
	String gameObject;
	BFIOInterstitalAd ad;
	String appID,adUnitId;

	public UnityBFIO(Activity act,String gameObject,String appID,String adUnitId) {
		activity=act;
		listener=new AdListener();
		interstitial=new  BFIOInterstitial(activity, listener);
		this.gameObject=gameObject;
		this.appID=appID;
		this.adUnitId=adUnitId;
	}
	
	public UnityBFIO() {}
	
	/**
	 * Reusing the session replaces its listener and interstitial but keeps any stored ad.
	 */
	private static UnityBFIO configure(Activity act,String appID,String adUnitId){
		if (unitySession==null)
			unitySession=new UnityBFIO(act,"UnityBFIO",appID,adUnitId);
		else{
			unitySession.appID=appID;
			unitySession.adUnitId=adUnitId;
			unitySession.activity=act;
			unitySession.gameObject="UnityBFIO";
			unitySession.listener=new  AdListener();
			unitySession.interstitial=new  BFIOInterstitial(act,unitySession.listener);
		}
			
		return unitySession;
	}
	
	
	static class AdListener implements BFIOInterstitial.InterstitialListener{

		@Override
		public void onInterstitialFailed(BFIOErrorCode error) {
			// Callbacks always read the static session, so they reach whichever game object it
			// currently names.
			UnityPlayer.UnitySendMessage(unitySession.gameObject, "onInterstitialFailed", "");
			
		}

		@Override
		public void onInterstitialStarted() {
			UnityPlayer.UnitySendMessage(unitySession.gameObject, "onInterstitialStarted", "");
			
		}

		@Override
		public void onInterstitialCompleted() {
			UnityPlayer.UnitySendMessage(unitySession.gameObject, "onInterstitialCompleted", "");
			
		}

		@Override
		public void onInterstitialClicked() {
			UnityPlayer.UnitySendMessage(unitySession.gameObject, "onInterstitialClicked", "");
			
		}

		@Override
		public void onInterstitialDismissed() {
			UnityPlayer.UnitySendMessage(unitySession.gameObject, "onInterstitialDismissed", "");
			
		}

		@Override
		public void onReceiveInterstitial(BFIOInterstitalAd ad) {
			unitySession.ad=ad;
			UnityPlayer.UnitySendMessage(unitySession.gameObject, "onReceiveInterstitial", "");
			
		}
		
	}

	public void showAD(){
		// Shows a stored ad once, then drops it; a later showAD needs a new onReceiveInterstitial.
		if ((ad!=null)&(interstitial!=null)){
			interstitial.showInterstitial(ad);
			ad=null;
		}
	}
	
	public void requestAD(Activity activity,String appID,String adUnitId){
		if (unitySession==null) {
			// The caller becomes the session, and configure then fills in its fields, because the
			// session is no longer null. When a session already exists, the activity argument is
			// ignored.
			unitySession=this;
			UnityBFIO.configure(activity, appID, adUnitId);
		}
		
		unitySession.interstitial.requestInterstitialUnity(appID,adUnitId);
		
	}
}
