/*
 * Two-value mode whose isEnabled is true only for ENABLED; close checks it first.
 */
package net.daum.adam.publisher.impl.mraid;

/**
 * Enabled only for the view that a two-part expand opens.
 */
public enum ExpandMode {
	DISABLED, ENABLED;

	public boolean isEnabled() {
		return this == ENABLED;
	}
}
