/*
 * Runs short view animations. toggleViewVisibility picks a fade or slide-from-right animation from
 * an AnimationType and changes the view's visibility around it. animateImageViewColour fades a
 * colour filter on an ImageView in or out by scaling the colour's alpha on each frame. Animations
 * are loaded from platform and library anim resources through private helpers, and the class holds
 * no state, so each call is independent.
 */
package com.obdevan.android.library.utilities.animation;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.obdevan.android.library.R;
import com.obdevan.android.library.common.ObdeVanException;

public class AnimationHelper {

	/**
	 * Chooses the in- or out-animation by whether endVisibility is View.VISIBLE, so INVISIBLE and
	 * GONE both play the out-animation; an AnimationType without a branch throws ObdeVanException
	 * before the view is touched.
	 */
	public static void toggleViewVisibility( Context context, final View viewToAnimate, final int endVisibility, AnimationType animationType) {
		Animation animation;

		switch (animationType) {
		case FADE:
			animation = ( endVisibility == View.VISIBLE ? getFadeInAnimation(context) : getFadeOutAnimation(context) );
			break;
		case SLIDE_FROM_RIGHT:
			animation = ( endVisibility == View.VISIBLE ? getSlideInFromRightAnimation(context) : getSlideOutToRightAnimation(context) );
			break;
		default:
			throw new ObdeVanException( String.format("Unexpected animation type provided: %s.", animationType.name()) );
		}

		// The visibility change is posted for the animation's duration, so a fade-out stays visible
		// while it plays; a view being shown is made visible now so its in-animation can be seen.
		// The Handler binds to the calling thread's Looper, so call this on a thread that has one.
		if (endVisibility == View.VISIBLE) {
			viewToAnimate.setVisibility(View.VISIBLE);
		}
		Handler handler = new Handler();
		handler.postDelayed( new Runnable() {
			@Override
			public void run() {
				viewToAnimate.setVisibility(endVisibility);
			}
		}, animation.getDuration() );

		viewToAnimate.startAnimation(animation);
	}

	/**
	 * Drives a value from 0 to 1 (1 to 0 when reverse) over duration milliseconds and applies
	 * endColour, with its alpha scaled by that value, as an SRC_ATOP filter, so the tint grows
	 * over the image or, reversed, fades away.
	 */
	public static void animateImageViewColour( final ImageView viewToAnimate, final int endColour, final int duration, boolean reverse) {
		ValueAnimator colorAnim;

		if (!reverse) {
			colorAnim = ObjectAnimator.ofFloat(0f, 1f);
		} else {
			colorAnim = ObjectAnimator.ofFloat(1f, 0f);
		}

		colorAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float mul = (Float) animation.getAnimatedValue();
				int alpha = adjustAlpha(endColour, mul);
				viewToAnimate.setColorFilter(alpha, PorterDuff.Mode.SRC_ATOP);
				// At the end of a reverse run the value reaches 0, and the fully transparent
				// filter is replaced by none so the image draws untinted.
				if (mul == 0.0) {
					viewToAnimate.setColorFilter(null);
				}
			}
		});

		colorAnim.setDuration(duration);
		colorAnim.start();
	}

	private static Animation getFadeInAnimation(Context context) {
		return AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
	}

	private static Animation getFadeOutAnimation(Context context) {
		return AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
	}

	private static Animation getSlideInFromRightAnimation(Context context) {
		return AnimationUtils.loadAnimation(context, R.anim.slide_in_right_fast_no_fade);
	}

	private static Animation getSlideOutToRightAnimation(Context context) {
		return AnimationUtils.loadAnimation(context, R.anim.slide_out_right_fast_no_fade);
	}

	/**
	 * Scales only the alpha channel and keeps RGB: for 0x80FF0000 and factor 0.5, alpha 128
	 * becomes round(64.0) = 64, giving 0x40FF0000.
	 */
	private static int adjustAlpha(int color, float factor) {
		int alpha = Math.round(Color.alpha(color) * factor);
		int red = Color.red(color);
		int green = Color.green(color);
		int blue = Color.blue(color);
		return Color.argb(alpha, red, green, blue);
	}

	public static ObjectAnimator buildFloatObjectAnimator(View view, String propertyName, float from, float to) {
		return ObjectAnimator.ofFloat(view, propertyName, from, to);
	}
}
