/*
 * Maps MraidViewState ordinals to case numbers: LOADING gets 1, and every other state stays 0.
 */
package net.daum.adam.publisher.impl.mraid;

class LoadStateSwitchMap {

	static final int[] viewStateCases = new int[MraidViewState.values().length];

	static {
		try {
			viewStateCases[MraidViewState.LOADING.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
	}

}
