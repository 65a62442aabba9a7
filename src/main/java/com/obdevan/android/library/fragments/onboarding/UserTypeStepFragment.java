/*
 * Shows three user classifications (educator, student, professional) as tappable layouts, each
 * opening a list of subtypes, and records the chosen subtype id under "usertype" in the page data.
 * beforeShow requests the user types for the selected country. The success callback groups them by
 * classification and, when the profile already has a classification and user type, replays the
 * matching layout click and preselects the subtype. The list adapter is backed by the shared
 * subTypes list, so every list change clears and refills that same list and then notifies the
 * adapter. A selection counts only while selectedUserTypeId is above the -1 sentinel.
 */
package com.obdevan.android.library.fragments.onboarding;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.obdevan.android.library.R;
import com.obdevan.android.library.fragments.onboarding.adapters.UserTypeArrayAdapter;
import com.obdevan.android.library.model.onboarding.UserType;
import com.obdevan.android.library.model.request.onboarding.UpdateOnboardingRequest;
import com.obdevan.android.library.model.response.onboarding.GetUserTypesResponse;
import com.obdevan.android.library.utilities.DialogHelper;
import com.obdevan.android.library.utilities.Globals;
import com.obdevan.android.library.utilities.UIUtils;
import com.obdevan.android.library.utilities.animation.AnimationHelper;
import com.obdevan.android.library.utilities.onboarding.OnboardingService;

import java.util.ArrayList;
import java.util.Map;

public class UserTypeStepFragment extends BaseOnboardingStepFragment {

    /**
     * Subtypes grouped by classification key; stays null until the first successful user-types
     * response, and showSubtypesList treats null as an empty list.
     */
    private Map<String, ArrayList<UserType>> userTypesHash;
    /**
     * The same list instance is handed to the adapter, so it is cleared and refilled in place
     * rather than replaced.
     */
    private ArrayList<UserType> subTypes = new ArrayList<UserType>();
    private ListView subTypesList;
    private String currentDataSetDisplayed = "";
    /**
     * -1 means nothing selected; isPageValid and onCreateView both test against this sentinel.
     */
    private int selectedUserTypeId = -1;
    private int selectedUserTypePosition = -1;
    /**
     * Set once the single retry after a failed user-types request has been sent, so a second
     * failure shows a toast instead of retrying again.
     */
    private boolean getUserTypesSecondAttempt;
    private ArrayAdapter<UserType> listAdapter;

    View teacherTypeLayout;
    View studentTypeLayout;
    View professionalTypeLayout;

    /**
     * Runs doClick only when the tapped layout's alpha is below 1. doClick animates the chosen
     * layout to alpha 1 and its siblings to 0.8, so a repeated tap on the current choice does
     * nothing.
     */
    private class UserTypeClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (v.getAlpha() < 1) {
                doClick(v);
            }
        }
    }

    /**
     * Gives the classification images press feedback with a color filter, then forwards the
     * release to the parent layout so UserTypeClickListener handles the actual choice.
     */
    private class UserTypeTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            ImageView imageView = (ImageView) view;
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // view is pressed, set color filter
                    // this will not permanently change the state of the image view
                    imageView.getDrawable().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                    imageView.invalidate();
                    // Returning true on the down event is what makes the view keep receiving the
                    // later up and cancel events.
                    return true;
                case MotionEvent.ACTION_UP:
                    // view has been released, clear color filter
                    imageView.getDrawable().clearColorFilter();
                    imageView.invalidate();
                    // raise click event programmatically on the parent layout
                    ((View) view.getParent()).performClick();
                    break;
                case MotionEvent.ACTION_CANCEL:
                    imageView.getDrawable().clearColorFilter();
                    imageView.invalidate();
                    break;
            }

            // The final return is only reached after up or cancel, so those events are reported as
            // not consumed.
            return false;
        }
    }

    public static UserTypeStepFragment newInstance(String key) {
        Bundle args = new Bundle();
        args.putString("key", key);

        UserTypeStepFragment fragment = new UserTypeStepFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public UserTypeStepFragment() {
    }

    /**
     * Callback for when fragment is created
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        subTypesList = (ListView) rootView.findViewById(R.id.fragment_onboarding_user_type_subtype_list);

        // Row views come from the list_item_onboarding_user_type layout; onListItemSelected later
        // reads each row's Integer tag as the user type id.
        listAdapter =
                new UserTypeArrayAdapter(
                        getContext(),
                        getActivity().getLayoutInflater(),
                        R.layout.list_item_onboarding_user_type,
                        subTypes);

        subTypesList.setAdapter(listAdapter);
        subTypesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                onListItemSelected(view, position);
            }
        });

        teacherTypeLayout = rootView.findViewById(R.id.fragment_onboarding_user_type_educator);
        studentTypeLayout = rootView.findViewById(R.id.fragment_onboarding_user_type_student);
        professionalTypeLayout = rootView.findViewById(R.id.fragment_onboarding_user_type_professional);

        View teacherTypeButton = rootView.findViewById(R.id.fragment_onboarding_user_type_educator_image);
        View studentTypeButton = rootView.findViewById(R.id.fragment_onboarding_user_type_student_image);
        View professionalTypeButton = rootView.findViewById(R.id.fragment_onboarding_user_type_professional_image);

        View.OnTouchListener userTypeTouchListener = new UserTypeTouchListener();

        View.OnClickListener userTypeClickListener = new UserTypeClickListener();

        // This touch listener deals with the onTouch of the ImageView
        teacherTypeButton.setOnTouchListener(userTypeTouchListener);
        studentTypeButton.setOnTouchListener(userTypeTouchListener);
        professionalTypeButton.setOnTouchListener(userTypeTouchListener);

        // This one deals with a clickListener on the layout
        teacherTypeLayout.setOnClickListener(userTypeClickListener);
        studentTypeLayout.setOnClickListener(userTypeClickListener);
        professionalTypeLayout.setOnClickListener(userTypeClickListener);

        // The fields live on the fragment and outlive the view, so a selection made before the
        // view was recreated keeps the next button enabled.
        if (selectedUserTypeId == -1) {
            nextButton.setEnabled(false);
        }

        return rootView;
    }

    /**
     * Marks the row in the adapter, stores the id taken from the row view's tag in the page data
     * that callUpdate reads, and enables next. The final notifyDataSetChanged redraws the rows
     * with the new highlight.
     */
    private void onListItemSelected(View view, int position) {
        view.setSelected(true);
        selectedUserTypePosition = position;
        ((UserTypeArrayAdapter) listAdapter).setSelectedPosition(selectedUserTypePosition);
        selectedUserTypeId = (Integer) view.getTag();
        mPage.getData().putInt("usertype", selectedUserTypeId);
        this.notifyPage();
        nextButton.setEnabled(true);
        listAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean isPageValid() {
        return selectedUserTypeId > -1;
    }

    @Override
    public void callUpdate() {
        // Sends whatever id is stored under "usertype", the key that onListItemSelected and the
        // profile preselection write.
        UpdateOnboardingRequest request = UpdateOnboardingRequest.buildStep1Request(mPage.getData().getInt("usertype"));
        OnboardingService.updateStep1(this.getParentActivity(), request, this.getParentActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Replays the saved selection through the list's item-click path with a freshly built row
        // view, so onListItemSelected runs again and rereads the id from that row's tag.
        if (selectedUserTypePosition > -1) {
            subTypesList.setSelection(selectedUserTypePosition);
            subTypesList.performItemClick(
                    subTypesList.getAdapter().getView(selectedUserTypePosition, null, null),
                    selectedUserTypePosition,
                    subTypesList.getAdapter().getItemId(selectedUserTypePosition));
        }
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_onboarding_user_type;
    }

    @Override
    public void onGetUserTypesSuccessful(GetUserTypesResponse response) {
        // Expected keys are "student", "educator" and "professional", the strings that doClick and
        // the switch below pass to showSubtypesList.
        userTypesHash = UserType.sortUserTypes(response.getUserTypes());

        String userClassification = Globals.profile.getUserClassification();

        // The literal string "null" is treated the same as a missing classification, so nothing is
        // preselected.
        if (userClassification != null && !userClassification.isEmpty() && !("null".equals(userClassification))) {
            switch (userClassification) {
                case "student":
                    doClick(studentTypeLayout);
                    break;
                case "educator":
                    doClick(teacherTypeLayout);
                    break;
                case "professional":
                    doClick(professionalTypeLayout);
                    break;
            }

            // Runs for any non-empty classification; a value that matches none of the three cases
            // animates nothing and, with no map entry, leaves the list empty.
            showSubtypesList(userClassification);

            String userType = Globals.profile.getUserType();

            // The first subtype whose name appears anywhere inside the profile's user type string
            // wins. If the profile's user type is "Senior Teacher" and a subtype is named
            // "Teacher", that subtype is chosen and the loop stops.
            for (int x = 0 ;x < subTypes.size(); x++) {
                UserType u = subTypes.get(x);
                if (userType.contains(u.getName())) {
                    selectedUserTypePosition = x;
                    selectedUserTypeId = u.getId();
                    mPage.getData().putInt("usertype", selectedUserTypeId);
                    this.notifyPage();
                    listAdapter.notifyDataSetChanged();
                    ((UserTypeArrayAdapter) listAdapter).setSelectedPosition(selectedUserTypePosition);
                    nextButton.setEnabled(true);
                    break;
                }
            }
        }
    }

    @Override
    public void onGetUserTypesFailed() {
        // Try again once
        if (!getUserTypesSecondAttempt) {
            OnboardingService.getUserTypes(getContext(), getParentActivity().getSelectedCountry().getCode(), getParentActivity());
            getUserTypesSecondAttempt = true;
        } else {
            DialogHelper.showToast(getContext(),R.string.onboarding_get_user_types_failed_message);
        }
    }

    /**
     * Swaps the list contents for one classification. Before the map has loaded, the list is shown
     * empty. A classification missing from the map also leaves the list empty.
     */
    private void showSubtypesList(String type) {
        subTypes.clear();
        if (userTypesHash != null && userTypesHash.get(type) != null) {
            for (UserType userType : userTypesHash.get(type)) {
                subTypes.add(userType);
            }
        }
        listAdapter.notifyDataSetChanged();
        UIUtils.setListViewHeightBasedOnChildren(subTypesList, subTypesList.getWidth());
        subTypesList.setVisibility(View.VISIBLE);
        currentDataSetDisplayed = type;
    }

    /**
     * Clears any subtype selection first, because the list is about to show another
     * classification's subtypes, and disables next until a new subtype is picked. Over 300 ms,
     * every sibling eases from its current scale and alpha down to 0.9 and 0.8, while the chosen
     * layout animates from 0.9 and 0.8 up to 1. The view id then decides which classification key
     * is shown.
     */
    private void doClick(View v) {
        resetSelectedItem();
        nextButton.setEnabled(false);
        int duration = 300;
        AnimatorSet set = new AnimatorSet();
        set.setDuration(duration);

        ViewGroup parent = (ViewGroup) v.getParent();
        ArrayList<AnimatorSet> decrease = new ArrayList<AnimatorSet>();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (v != child) {
                AnimatorSet decreaseSet = new AnimatorSet();
                decreaseSet.setDuration(duration);

                ObjectAnimator scaleDownX2 = AnimationHelper.buildFloatObjectAnimator(child, "scaleX", child.getScaleX(), 0.9f);
                ObjectAnimator scaleDownY2 = AnimationHelper.buildFloatObjectAnimator(child, "scaleY", child.getScaleY(), 0.9f);
                ObjectAnimator animAlpha = AnimationHelper.buildFloatObjectAnimator(child, "alpha", child.getAlpha(), 0.8f);

                decreaseSet.play(animAlpha).with(scaleDownX2).with(scaleDownY2);

                decrease.add(decreaseSet);
            }
        }

        ObjectAnimator scaleDownX = AnimationHelper.buildFloatObjectAnimator(v, "scaleX", 0.9f, 1f);
        ObjectAnimator scaleDownY = AnimationHelper.buildFloatObjectAnimator(v, "scaleY", 0.9f, 1f);
        ObjectAnimator animAlpha = AnimationHelper.buildFloatObjectAnimator(v, "alpha", 0.8f, 1f);

        // Only the first two sibling animations join the set, so the parent needs at least two
        // children besides v; with fewer, get(1) throws.
        set.play(scaleDownX)
                .with(scaleDownY)
                .with(animAlpha)
                .with(decrease.get(0))
                .with(decrease.get(1));
        set.start();

        int viewId = v.getId();

        if (viewId == R.id.fragment_onboarding_user_type_educator) {
            showSubtypesList("educator");
            return;
        }

        if (viewId == R.id.fragment_onboarding_user_type_student) {
            showSubtypesList("student");
            return;
        }

        if (viewId == R.id.fragment_onboarding_user_type_professional) {
            showSubtypesList("professional");
            return;
        }
    }

    /**
     * Removes the id from the page data as well as the fields, so a stale subtype is not sent when
     * the classification changes.
     */
    private void resetSelectedItem() {
        selectedUserTypePosition = -1;
        selectedUserTypeId = -1;
        mPage.getData().remove("usertype");
        ((UserTypeArrayAdapter) listAdapter).setSelectedPosition(-1);
    }

    @Override
    public void beforeShow() {
        // Passes this fragment as the callback, so the first result reaches
        // onGetUserTypesSuccessful or onGetUserTypesFailed here.
        OnboardingService.getUserTypes(getContext(), getParentActivity().getSelectedCountry().getCode(), this);
    }
}
