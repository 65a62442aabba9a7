/*
 * Animation kinds that AnimationHelper.toggleViewVisibility maps to paired show and hide
 * animations.
 */
package com.obdevan.android.library.utilities.animation;

public enum AnimationType {
	FADE,
	SLIDE_FROM_RIGHT;
}
