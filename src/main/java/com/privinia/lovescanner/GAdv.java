/*
 * Sets up both Google Mobile Ads units for one screen. The constructor builds an interstitial and
 * loads the bottom banner, adding each id from the devices_id string array as a test device on
 * both requests. The interstitial loads at once and again from onAdClosed, so after each showing a
 * fresh one starts loading. showAD shows it only if a load has finished. The constructor needs an
 * Activity whose layout already holds adv_bottom, so it must run after setContentView.
 */
package com.privinia.lovescanner;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class GAdv extends Application {
    public InterstitialAd interstitial;
    private Context myActivity;
    Activity activity;
    private static String TAG = GAdv.class.getSimpleName();

    public GAdv(Context context)     {
        myActivity = context;
        // The cast makes passing any Context other than an Activity fail with a
        // ClassCastException.
        activity = (Activity) context;

        interstitial = new InterstitialAd(myActivity);
        interstitial.setAdUnitId(myActivity.getString(R.string.adv_inter));

        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        String[] testers = myActivity.getResources().getStringArray(R.array.devices_id);
        for (int i = 0; i < testers.length; i++)
        {
            adRequestBuilder.addTestDevice(testers[i]);
        }
        final AdRequest adRequest = adRequestBuilder.build();

        interstitial.setAdListener(new AdListener() {
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
                // Reuses the same built request, so the reload keeps the test device list.
                interstitial.loadAd(adRequest);
            }
        });

        interstitial.loadAd(adRequest);

        AdView adView = activity.findViewById(R.id.adv_bottom);
        AdRequest.Builder adRequestBannerBuilder = new AdRequest.Builder();
        for (int i = 0; i < testers.length; i++)
        {
            adRequestBannerBuilder.addTestDevice(testers[i]);
        }
        final AdRequest adRequestBanner = adRequestBannerBuilder.build();
        adView.loadAd(adRequestBanner);

    }
    public void showAD(int delay) {
        // The no-argument Handler posts to the calling thread's looper, so showAD must be called
        // from a thread that has one, such as the main thread; delay is in milliseconds.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (interstitial != null && interstitial.isLoaded()) {
                    interstitial.show();
                }
            }
        }, delay);
    }
}
