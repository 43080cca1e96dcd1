package unnamed;

import android.content.Context;
import android.widget.Toast;

/**
 * Stand-in for the ad service's full-screen ad (not the real ad SDK; no ad server is reached).
 * A load completes at once; show() puts up a plain "Interstitial ad" toast naming the ad unit,
 * once per load, and reports the ad closed.
 */
public class InterstitialAd {

    private final Context context;
    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * The request is ignored and the unit ID goes unchecked, unlike the real ad, which throws when
     * loading without one.
     */
    public void loadAd(AdRequest adRequest) {
        loaded = true;
        if (adListener != null) {
            adListener.onAdLoaded();
        }
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        Toast.makeText(context, "Interstitial ad: " + adUnitId, Toast.LENGTH_SHORT).show();
        if (adListener != null) {
            adListener.onAdClosed();
        }
    }
}
