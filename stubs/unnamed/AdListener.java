package unnamed;

/**
 * Stand-in for the ad service's listener (not the real ad SDK): the callbacks the app overrides,
 * each doing nothing unless overridden.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }
}
