/*
 * Applies a stored visibility to a view once an Animation ends, so the view stays shown while it
 * animates out; start and repeat events are ignored, and a null view is skipped.
 */
package com.obdevan.android.library.utilities.animation;

import android.view.View;
import android.view.animation.Animation;

public class VisibilityAnimationListener implements Animation.AnimationListener {
	
	private View viewBeingAnimated;
	private int endVisibility;
	
	public VisibilityAnimationListener(View viewBeingAnimated, int endVisibility) {
		this.viewBeingAnimated = viewBeingAnimated;
		this.endVisibility = endVisibility;
	}

	@Override
	public void onAnimationStart(Animation animation) {
		
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		if ( viewBeingAnimated != null ) {
			viewBeingAnimated.setVisibility(endVisibility);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}
}
