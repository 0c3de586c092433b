/*
 * Five MRAID states; the controller starts in LOADING and uses isResized to allow expand and
 * resize from RESIZED as well as from DEFAULT.
 */
package net.daum.adam.publisher.impl.mraid;

/**
 * MRAID state of the ad view, as the page reads it from mraid.getState().
 */
public enum MraidViewState {
	LOADING, DEFAULT, EXPANDED, RESIZED, HIDDEN;

	public boolean isExpanded() {
		return this == EXPANDED;
	}

	public boolean isResized() {
		return this == RESIZED;
	}
}
