/*
 * Two placement kinds; the lowercased name is sent to the page in the first change event.
 */
package net.daum.adam.publisher.impl.mraid;

/**
 * Where the ad is placed: inline in the app's layout, or as an interstitial.
 */
public enum PlacementType {
	INLINE, INTERSTITIAL;

	public boolean isInterstitial() {
		return this == INTERSTITIAL;
	}
}
