/*
 * Base for onboarding wizard steps. It inflates a shared frame with a scroll view and a Next
 * button, places the subclass's own layout inside it, and calls the subclass's callUpdate when
 * Next is tapped and isPageValid passes. The host activity supplies the Page model through
 * PageFragmentCallbacks, and each step writes flags into the page data and then calls notifyPage,
 * so the Next button's enabled state follows page completion. It also holds shared slide-and-fade
 * animations for an inline new-option row, with hooks that subclasses override to report and close
 * such rows on back press. The service callbacks are empty defaults.
 */
package com.obdevan.android.library.fragments.onboarding;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.obdevan.android.library.R;
import com.obdevan.android.library.fragments.BaseFragment;
import com.obdevan.android.library.model.response.onboarding.GetOnboardingStep1Response;
import com.obdevan.android.library.model.response.onboarding.GetOnboardingStep2Response;
import com.obdevan.android.library.model.response.onboarding.GetOnboardingStep3Response;
import com.obdevan.android.library.model.response.onboarding.GetUserTypesResponse;
import com.obdevan.android.library.model.response.onboarding.UpdateOnboardingResponse;
import com.obdevan.android.library.onboarding.BaseOnboardingActivity;
import com.obdevan.android.library.utilities.DeviceHelper;
import com.obdevan.android.library.utilities.animation.AnimationHelper;
import com.obdevan.android.library.utilities.animation.AnimationType;
import com.obdevan.android.library.utilities.onboarding.OnboardingServiceListener;
import com.tech.freak.wizardpager.model.Page;
import com.tech.freak.wizardpager.ui.PageFragmentCallbacks;

public abstract class BaseOnboardingStepFragment extends BaseFragment implements OnboardingServiceListener
{
	/**
	 * Argument-bundle key for the page key; subclass create methods put it and onActivityCreated
	 * reads it to look up the Page.
	 */
	public static final String ARG_KEY = "key";

	/**
	 * Set in onAttach and cleared in onDetach; onActivityCreated falls back to the activity if it
	 * is null at that point.
	 */
	protected PageFragmentCallbacks mCallbacks;
	protected String mKey;
	/**
	 * Page model looked up by key in onActivityCreated; its completed and required flags drive the
	 * Next button, so notifyPage and updateButtonState must not run before that lookup.
	 */
	protected Page mPage;

	private ScrollView scrollView;
	protected Button nextButton;

	protected boolean hasBackButton;
	private BaseOnboardingActivity parentActivity;
	/**
	 * Held in a field so hideNewOptionView can remove the same watcher instance that
	 * showNewOptionView attached.
	 */
	private TextWatcher optionEditTextWatcher;

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		// The root comes from the shared base layout; the step-specific content is added into its
		// fragment_container further down.
		View rootView = inflater.inflate( R.layout.fragment_onboarding_base, container, false );

		scrollView = (ScrollView) rootView.findViewById( R.id.onboarding_fragment_base_scroll_view );

		// Next button
		nextButton = (Button) rootView.findViewById( R.id.nextButton );
		nextButton.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View view )
			{
				// Tapping Next does nothing unless the subclass reports the page valid; callUpdate
				// is then responsible for sending the step's data.
				if ( isPageValid() )
				{
					callUpdate();
				}
			}
		} );

		// Add the page view
		FrameLayout fragmentContainer = (FrameLayout) rootView.findViewById( R.id.fragment_container );
		// The layout id comes from the subclass's getLayoutResourceId override.
		View pageView = inflater.inflate( getLayoutResourceId(), null );
		fragmentContainer.addView( pageView );

		return rootView;
	}

	/**
	 * Empty hooks; subclasses override them, as InterestsStepFragment does with beforeShow to fill
	 * its views from the activity's data.
	 */
	public void onHide()
	{

	}

	public void beforeShow()
	{

	}

	//***********************************************************************************************
	// Lifecycle
	//***********************************************************************************************

	@Override
	public void onActivityCreated( @Nullable Bundle savedInstanceState )
	{
		super.onActivityCreated( savedInstanceState );
		Bundle args = getArguments();
		// The arguments must carry ARG_KEY; a fragment built without an arguments bundle fails
		// here with a NullPointerException.
		mKey = args.getString( ARG_KEY );

		if ( mCallbacks == null )
		{
			mCallbacks = (PageFragmentCallbacks) getActivity();
		}

		// The lookup needs mKey and mCallbacks set first, so the order of these steps matters.
		mPage = mCallbacks.onGetPage( mKey );
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Runs on every resume, so the page data is re-notified and the Next button is
		// re-evaluated when the step comes back.
		notifyPage();
	}

	@Override
	public void onAttach( Activity activity )
	{
		super.onAttach( activity );

		// The activity must be a BaseOnboardingActivity or this cast throws ClassCastException
		// before the callbacks check runs; it must also implement PageFragmentCallbacks.
		parentActivity = (BaseOnboardingActivity) activity;

		if ( !( activity instanceof PageFragmentCallbacks ) )
		{
			throw new ClassCastException( "Activity must implement PageFragmentCallbacks" );
		}

		mCallbacks = (PageFragmentCallbacks) activity;
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		// Cleared on detach; onActivityCreated re-resolves it from the activity if it is still
		// null there.
		mCallbacks = null;
	}

	/**
	 * Decides whether tapping Next proceeds to callUpdate.
	 */
	public abstract boolean isPageValid();

	/**
	 * Called from the Next button only after isPageValid returns true; subclasses send their
	 * step's data here.
	 */
	public abstract void callUpdate();

	@Override
	public BaseOnboardingActivity getParentActivity()
	{
		return parentActivity;
	}

	//***********************************************************************************************
	// Misc
	//***********************************************************************************************

	public boolean handleBackPressed()
	{
		// Returns true only when an add-option row was open and has been closed, letting the
		// caller consume the back press; with the base defaults it always returns false.
		boolean handled = false;
		if ( areAddViewsOpen() )
		{
			hideAddViews();
			handled = true;
		}
		return handled;
	}

	protected ScrollView getScrollView()
	{
		return scrollView;
	}

	/**
	 * Three cases: completed enables Next; not completed and required disables it; not completed
	 * and optional leaves the button in whatever state it already had.
	 */
	protected void updateButtonState()
	{
		boolean completed = mPage.isCompleted();
		if ( completed )
		{
			nextButton.setEnabled( true );
		}
		else if ( mPage.isRequired() )
		{
			nextButton.setEnabled( false );
		}
	}

	protected void notifyPage()
	{
		// Notifies the page of changed data, then refreshes the Next button from the page's flags.
		mPage.notifyDataChanged();
		updateButtonState();
	}

	//***********************************************************************************************
	// New Option Item Methods
	//***********************************************************************************************

	protected void showNewOptionView( final ViewGroup newOptionContainer, final View newOptionView, final EditText newOptionEditText, final ImageView confirmAddButton )
	{
		// The row opens with the cancel icon; the text watcher attached later swaps it to the
		// confirm icon once text is typed.
		confirmAddButton.setImageResource( R.drawable.cancel_button_selector );
		AnimatorSet animations = new AnimatorSet();
		// change container height
		ValueAnimator increaseNewOptionLayoutHeightAnimator = ValueAnimator.ofInt( newOptionContainer.getHeight(), newOptionView.getHeight() );
		increaseNewOptionLayoutHeightAnimator.setDuration( 300 );
		increaseNewOptionLayoutHeightAnimator.addUpdateListener( new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate( ValueAnimator valueAnimator )
			{
				int currentValue = (Integer) valueAnimator.getAnimatedValue();
				ViewGroup.LayoutParams layoutParams = newOptionContainer.getLayoutParams();
				layoutParams.height = currentValue;
				newOptionContainer.setLayoutParams( layoutParams );
			}
		} );
		// move new list item
		ObjectAnimator moveNewOptionListItemAnimator = ObjectAnimator.ofFloat( newOptionView, View.X, DeviceHelper.getScreenSize( getParentActivity() ).x, 0 + newOptionContainer.getPaddingLeft() );
		moveNewOptionListItemAnimator.setDuration( 300 );
		// fade in
		final ObjectAnimator fadeInNewOptionListItemAnimator = ObjectAnimator.ofFloat( newOptionView, View.ALPHA, 0f, 1f );
		fadeInNewOptionListItemAnimator.setDuration( 300 );
		fadeInNewOptionListItemAnimator.addListener( new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart( Animator animation )
			{
				// Visibility is set when the fade starts, after the height step, so the row
				// appears at alpha 0 and fades in.
				newOptionView.setVisibility( View.VISIBLE );
			}

			@Override
			public void onAnimationEnd( Animator animation )
			{
				DeviceHelper.showKeyboard( getParentActivity() );
				// The keyboard opens only after the row is fully shown; removing the listeners
				// makes this end handler run once.
				fadeInNewOptionListItemAnimator.removeAllListeners();
				// A new watcher is created on each show and stored so the hide path can detach it.
				optionEditTextWatcher = new TextWatcher() {
					@Override
					public void beforeTextChanged( CharSequence charSequence, int start, int count, int after )
					{
					}

					@Override
					public void onTextChanged( CharSequence charSequence, int start, int before, int count )
					{
						// A single character inserted at index 0 with nothing replaced, such as
						// typing the first letter into an empty field, flips the button to the
						// confirm icon.
						if ( start == 0 && before == 0 && count == 1 )
						{
							// The flip turns 0 to 90 degrees, swaps the image while edge-on, then
							// turns 270 to 360, so the swap is not seen; two 50 ms steps, 100 ms
							// in total.
							final ObjectAnimator flip1 = ObjectAnimator.ofFloat( confirmAddButton, View.ROTATION_Y, 0, 90 );
							flip1.setDuration( 50 );
							final ObjectAnimator flip2 = ObjectAnimator.ofFloat( confirmAddButton, View.ROTATION_Y, 270, 360 );
							flip2.setDuration( 50 );
							flip1.addListener( new Animator.AnimatorListener() {
								@Override
								public void onAnimationStart( Animator animator )
								{}

								@Override
								public void onAnimationEnd( Animator animator )
								{
									confirmAddButton.setImageResource( R.drawable.onboarding_option_confirm_button_selector );
									flip2.start();
								}

								@Override
								public void onAnimationCancel( Animator animator )
								{}

								@Override
								public void onAnimationRepeat( Animator animator )
								{}
							} );
							flip1.start();
						}
						else if ( start == 0 && before == 1 && count == 0 )
						{
							final ObjectAnimator flip1 = ObjectAnimator.ofFloat( confirmAddButton, View.ROTATION_Y, 360, 270 );
							flip1.setDuration( 50 );
							final ObjectAnimator flip2 = ObjectAnimator.ofFloat( confirmAddButton, View.ROTATION_Y, 90, 0 );
							flip2.setDuration( 50 );
							flip1.addListener( new Animator.AnimatorListener() {
								@Override
								public void onAnimationStart( Animator animator )
								{}

								@Override
								public void onAnimationEnd( Animator animator )
								{
									flip2.start();
									confirmAddButton.setImageResource( R.drawable.cancel_button_selector );
								}

								@Override
								public void onAnimationCancel( Animator animator )
								{}

								@Override
								public void onAnimationRepeat( Animator animator )
								{}
							} );
							flip1.start();
						}
					}

					@Override
					public void afterTextChanged( Editable editable )
					{
					}
				};
				// The watcher attaches only after the show animation ends, so text changes made
				// earlier do not flip the icon.
				newOptionEditText.addTextChangedListener( optionEditTextWatcher );
			}

			@Override
			public void onAnimationCancel( Animator animation )
			{
			}

			@Override
			public void onAnimationRepeat( Animator animation )
			{
			}
		} );
		// play animations
		animations.play( moveNewOptionListItemAnimator ).with( fadeInNewOptionListItemAnimator );
		// The height change runs first, then the slide and fade together, about 600 ms in all.
		animations.play( increaseNewOptionLayoutHeightAnimator ).before( moveNewOptionListItemAnimator );
		animations.start();
		// focus edit text
		newOptionEditText.requestFocus();
	}

	/**
	 * Base defaults report nothing open; subclasses with add rows override these three so back
	 * press and hideNewOptionView take effect.
	 */
	protected boolean areAddViewsOpen()
	{
		return false;
	}

	protected boolean isAddViewOpen( View newOptionView )
	{
		return false;
	}

	protected void hideAddViews()
	{

	}

	protected void hideNewOptionView( final ViewGroup newOptionContainer, final View newOptionView, final EditText newOptionEditText )
	{
		// Does nothing unless the subclass's isAddViewOpen reports the row open; the base version
		// always returns false.
		if ( isAddViewOpen( newOptionView ) )
		{
			// The text is cleared while the watcher is still attached, so a one-letter entry flips
			// the icon back to cancel here.
			newOptionEditText.setText( "" );
			AnimatorSet animations = new AnimatorSet();
			// move
			ObjectAnimator moveNewListItemAnimator = ObjectAnimator.ofFloat( newOptionView, View.X, 0 + newOptionContainer.getPaddingLeft(), DeviceHelper.getScreenSize( getParentActivity() ).x );
			moveNewListItemAnimator.setDuration( 300 );
			// collapse
			ValueAnimator decreaseNewOptionLayoutHeightAnimator = ValueAnimator.ofInt( newOptionContainer.getHeight(), 0 );
			decreaseNewOptionLayoutHeightAnimator.setDuration( 300 );
			decreaseNewOptionLayoutHeightAnimator.addUpdateListener( new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate( ValueAnimator valueAnimator )
				{
					int currentValue = (Integer) valueAnimator.getAnimatedValue();
					ViewGroup.LayoutParams layoutParams = newOptionContainer.getLayoutParams();
					layoutParams.height = currentValue;
					newOptionContainer.setLayoutParams( layoutParams );
				}
			} );
			// fade
			final ObjectAnimator fadeOutNewListItemAnimator = ObjectAnimator.ofFloat( newOptionView, View.ALPHA, 1f, 0f );
			fadeOutNewListItemAnimator.setDuration( 300 );
			fadeOutNewListItemAnimator.addListener( new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart( Animator animation )
				{
				}

				@Override
				public void onAnimationEnd( Animator animation )
				{
					// When the fade ends, the row is hidden and the watcher detached, just as the
					// container starts to collapse.
					newOptionView.setVisibility( View.INVISIBLE );
					fadeOutNewListItemAnimator.removeAllListeners();
					newOptionEditText.removeTextChangedListener( optionEditTextWatcher );
				}

				@Override
				public void onAnimationCancel( Animator animation )
				{
				}

				@Override
				public void onAnimationRepeat( Animator animation )
				{
				}
			} );
			// play animations
			animations.play( moveNewListItemAnimator ).with( fadeOutNewListItemAnimator );
			// Slide and fade run together first, then the container collapses, the reverse of the
			// show order; about 600 ms overall.
			animations.play( moveNewListItemAnimator ).before( decreaseNewOptionLayoutHeightAnimator );
			animations.start();
		}
	}

	/**
	 * Shows with VISIBLE or hides with GONE, fading through AnimationHelper in both cases.
	 */
	public void toggleAddOptionView( View v, boolean showView )
	{
		if(showView)
			AnimationHelper.toggleViewVisibility(getContext(), v, View.VISIBLE, AnimationType.FADE);
		else
			AnimationHelper.toggleViewVisibility( getContext(), v, View.GONE, AnimationType.FADE );
	}


	//***********************************************************************************************
	// Getters and Setters
	//***********************************************************************************************

	public Button getNextButton()
	{
		return nextButton;
	}

	public void setNextButton( Button nextButton )
	{
		this.nextButton = nextButton;
	}

	//***********************************************************************************************
	// OnboardingServiceListener
	//***********************************************************************************************

	@Override
	public void onGetStep1Successful( GetOnboardingStep1Response response )
	{

	}

	/**
	 * Every OnboardingServiceListener callback in this class is empty; a step overrides only the
	 * ones it needs.
	 */
	@Override
	public void onGetStep1Failed()
	{

	}

	@Override
	public void onUpdateInitialStepSuccessful( UpdateOnboardingResponse response )
	{

	}

	@Override
	public void onUpdateInitialStepFailed()
	{

	}

	@Override
	public void onUpdateStep1Successful( UpdateOnboardingResponse response )
	{

	}

	@Override
	public void onUpdateStep1Failed()
	{

	}

	@Override
	public void onGetUserTypesSuccessful( GetUserTypesResponse response )
	{

	}

	@Override
	public void onGetUserTypesFailed()
	{

	}

	@Override
	public void onGetStep2Successful( GetOnboardingStep2Response response )
	{

	}

	@Override
	public void onGetStep2Failed()
	{

	}

	@Override
	public void onUpdatePlaceAndLevelsSuccessful( UpdateOnboardingResponse response )
	{

	}

	@Override
	public void onUpdatePlaceAndLevelsFailed()
	{

	}

	@Override
	public void onUpdateInterestsSuccessful( UpdateOnboardingResponse response )
	{

	}

	@Override
	public void onUpdateInterestsFailed()
	{

	}

	@Override
	public void onGetStep3Successful( GetOnboardingStep3Response response )
	{

	}

	@Override
	public void onGetStep3Failed()
	{

	}

	@Override
	public void onUpdateStep3Successful( UpdateOnboardingResponse response )
	{

	}

	@Override
	public void onUpdateStep3Failed()
	{

	}

}
