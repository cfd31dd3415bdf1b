/*
 * Wraps the Unity Ads rewarded video for one activity. The constructor starts the SDK with the
 * unity_id string and registers itself as listener; show plays the rewardedVideo zone when an ad
 * is ready or shows a toast otherwise. onVideoCompleted records whether the viewer skipped, and
 * onHide then calls the callback's onOpenLock only after an unskipped video, so setCallback must
 * run before any video closes. The host's onResume must call onResume to rebind the activity and
 * listener.
 */
package com.privinia.lovescanner;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.unity3d.ads.android.IUnityAdsListener;
import com.unity3d.ads.android.UnityAds;

public class UnityAd implements IUnityAdsListener {
    private Context context;
    private static String LOG_TAG;
    public UnityAd(Context ctx) {
        LOG_TAG = getClass().getSimpleName();
        context = ctx;

        // init unity ads
        UnityAds.init((Activity) context, context.getResources().getString(R.string.unity_id), this);
        UnityAds.setListener(this);
    }

    public void setCallback(UnityAdCallback callbackPar){
        callback = callbackPar;
    }

    public void setDebug(boolean debugPar){
        UnityAds.setTestMode(debugPar);
    }

    public void onResume() {
        UnityAds.changeActivity((Activity) context);
        UnityAds.setListener(this);
    }

    public void show() {
        if (UnityAds.canShow()) {
            UnityAds.setZone("rewardedVideo");
            UnityAds.show();
        } else {
            Toast.makeText(context, context.getString(R.string.notdownload), Toast.LENGTH_SHORT).show();
        }
    }
    // Implement IUnityAdsListener interface methods:
    @Override
    public void onHide() {
        // The flag goes back to true after every hide, so closing a later video without a new
        // unskipped completion grants nothing.
        if (!skipVideo) callback.onOpenLock();
        skipVideo = true;
    }
    @Override
    public void onShow() {
    }

    @Override
    public void onVideoStarted() {
    }

    /**
     * Starts true so a hide with no completion report gives no reward.
     */
    private boolean skipVideo = true;
    @Override
    public void onVideoCompleted(String rewardItemKey, boolean skipped) {
        if (skipped) {
            // Do not reward the user for skipping the ad.
            skipVideo = true;
        } else {
            skipVideo = false;
        }
    }

    @Override
    public void onFetchCompleted() {
    }

    @Override
    public void onFetchFailed() {
    }
    private UnityAdCallback callback = null;
    public interface UnityAdCallback {
        void onOpenLock();
    }
}
