package com.obdevan.android.library.fragments.onboarding;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obdevan.android.library.R;
import com.obdevan.android.library.fragments.onboarding.adapters.SubjectAdapter;
import com.obdevan.android.library.model.onboarding.Subject;
import com.obdevan.android.library.model.request.onboarding.UpdateOnboardingRequest;
import com.obdevan.android.library.model.response.onboarding.UpdateOnboardingResponse;
import com.obdevan.android.library.utilities.DialogHelper;
import com.obdevan.android.library.utilities.UIUtils;
import com.obdevan.android.library.utilities.retrofit.ObdeVanService;
import com.obdevan.android.library.utilities.retrofit.ServiceGenerator;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/*
 * Presents the subjects step of the onboarding process
 */
public class SubjectsStepFragment extends BaseOnboardingStepFragment implements SubjectUpdateListener
{
    private ListView subjectListView;
    private SubjectAdapter adapter;

    private ViewGroup newSubjectLayout;
    private View newSubjectView;
    private EditText newSubjectNameEditText;
    private EditText newSubjectExamLevelEditText;
    private ImageView newSubjectImageView;
    private View addSubjectView;
    private TextView addSubjectTextView;

    private ArrayList<Subject> subjects;

    public static SubjectsStepFragment create(String key)
    {
        Bundle b = new Bundle();
        b.putString("key", key);

        SubjectsStepFragment f = new SubjectsStepFragment();
        f.setArguments(b);

        return f;
    }

    @Override
    protected int getLayoutResourceId() { return R.layout.fragment_onboarding_subjects; }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        subjectListView = (ListView) view.findViewById(R.id.onboarding_subjects_fragment_subject_list_view);
        newSubjectLayout = (ViewGroup) view.findViewById(R.id.onboarding_subjects_fragment_new_subject_layout);
        newSubjectView = view.findViewById(R.id.onboarding_subjects_fragment_new_subject_view);
        newSubjectNameEditText = (EditText) view.findViewById(R.id.onboarding_subject_list_item_name_edit_text);
        // These two edit texts are found in the whole fragment view, unlike the button, which is
        // looked up inside newSubjectView
        newSubjectExamLevelEditText = (EditText) view.findViewById(R.id.onboarding_subject_list_item_exam_level_edit_text);
        newSubjectImageView = (ImageView) newSubjectView.findViewById(R.id.onboarding_subject_list_item_button);
        newSubjectImageView.setImageResource(R.drawable.cancel_button_selector);
        newSubjectImageView.setVisibility(View.VISIBLE);
        newSubjectImageView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Check to see if the user didn't enter the subject name
                if(TextUtils.isEmpty(newSubjectNameEditText.getText().toString()))
                {
                    // Clicking the cross with nothing entered just closes the new subject view
                    hideNewOptionView(newSubjectLayout, newSubjectView, newSubjectNameEditText);

                    // Refresh the subject list view to ensure we don't have excess space
                    refreshListView();
                }
                else
                {
                    String name = newSubjectNameEditText.getText().toString();

                    // Check if someone has chosen an exam level where one is required
                    String examLevel = newSubjectExamLevelEditText.getText().toString();

                    // When an exam level is required and missing, a message is shown and the form
                    // stays open with its input kept
                    if(getParentActivity().isExamLevelRequired() && TextUtils.isEmpty(examLevel))
                    {
                        // Exam level is required and the subject name is not empty
                        DialogHelper.showToast(getParentActivity(), R.string.onboarding_exam_level_required_message);
                    }
                    else if(!doesSubjectExist(name))
                    {
                        // Check if the subject already exists and do nothing if it does

                        // Close the new subject view
                        hideNewOptionView(newSubjectLayout, newSubjectView, newSubjectNameEditText);

                        // Add the subject to the list
                        subjects.add(new Subject(name, examLevel));
                        refreshListView();

                        // Mark the step as valid
                        mPage.getData().putBoolean("subjectsOk", true);
                        notifyPage();
                    }
                }
            }
        });

        // Clicking add first commits any name typed in the open form, so a typed subject is not
        // lost when the form is cleared below
        addSubjectView = view.findViewById(R.id.onboarding_subjects_fragment_add_subject_view);
        addSubjectView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // First check if there is an open new subject view that has a typed subject name
                boolean wasSubjectAdded = true;

                if(!TextUtils.isEmpty(newSubjectNameEditText.getText().toString()))
                {
                    // Note: no need to worry about subject quota here since if we can click "add"
                    // then we've established that we are under the limit
                    String name = newSubjectNameEditText.getText().toString();
                    String examLevel = newSubjectExamLevelEditText.getText().toString();

                    if(getParentActivity().isExamLevelRequired() && TextUtils.isEmpty(examLevel))
                    {
                        // Exam level is required and the subject name is not empty
                        DialogHelper.showToast(getParentActivity(), R.string.onboarding_exam_level_required_message);

                        // Stops the form being cleared and reopened so the user can enter the
                        // missing exam level
                        wasSubjectAdded = false;
                    }
                    else if(!doesSubjectExist(name))
                    {
                        // Check if the subject already exists and do nothing if it does

                        // Add the subject to the list
                        subjects.add(new Subject(name, examLevel));
                        refreshListView();

                        // Mark the step as valid
                        mPage.getData().putBoolean("subjectsOk", true);
                        notifyPage();
                    }
                }

                // A duplicate name still counts as added here, so its text is discarded when the
                // form is cleared
                if(wasSubjectAdded)
                {
                    // Set up the new subject view
                    newSubjectNameEditText.setText("");
                    newSubjectExamLevelEditText.setText("");

                    showNewOptionView(newSubjectLayout, newSubjectView, newSubjectNameEditText, newSubjectImageView);
                    // The add button hides while the form is open; refreshListView shows it again
                    // while under quota
                    toggleAddOptionView(addSubjectView, false);
                }
            }
        });

        addSubjectTextView = (TextView) addSubjectView.findViewById(R.id.onboarding_add_option_text_view);
        addSubjectTextView.setText(R.string.onboarding_add_subject_button_caption);
        nextButton.setText(R.string.button_label_finish);

        return view;
    }

    @Override
    public void beforeShow()
    {
        super.beforeShow();

        // Set up the subject list using the existing and suggested subjects
        subjects = new ArrayList<>();

        if(getParentActivity().getExistingSubjects() != null)
        {
            subjects.addAll(getParentActivity().getExistingSubjects());
        }

        if(getParentActivity().getSuggestedSubjects() != null)
        {
            subjects.addAll(getParentActivity().getSuggestedSubjects());
        }

        adapter = new SubjectAdapter(getParentActivity(), subjects, this);
        subjectListView.setAdapter(adapter);

        // Set up the list height based on the full height of its elements
        final ViewTreeObserver listViewTreeObserver = subjectListView.getViewTreeObserver();
        listViewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                // Clean up the listener
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                {
                    listViewTreeObserver.removeOnGlobalLayoutListener(this);
                }
                else
                {
                    listViewTreeObserver.removeGlobalOnLayoutListener(this);
                }

                UIUtils.setListViewHeightBasedOnChildren(subjectListView, subjectListView.getWidth());
            }
        });

        // Display the add button only if we haven't reached the subject quota
        addSubjectView.setVisibility(subjects.size() < getParentActivity().getSubjectQuota() ? View.VISIBLE : View.GONE);

        // The step is valid only if there is at least one subject
        mPage.getData().putBoolean("subjectsOk", subjects.size() > 0);
        notifyPage();
    }

    @Override
    public boolean isPageValid()
    {
        // Check to see if the user has at least one subject
        return mPage.isCompleted();
    }

    @Override
    public void callUpdate()
    {
        // The button is disabled while the request runs so it cannot send twice; only failure
        // turns it back on
        nextButton.setEnabled(false);
        nextButton.setClickable(false);

        // Update the onboarding step
        final UpdateOnboardingRequest request = buildUpdateRequest();
        ObdeVanService obdeVanService = ServiceGenerator.getObdeVanService(getActivity());
        Call<UpdateOnboardingResponse> call = obdeVanService.updateOnboardingStep(request);
        call.enqueue(new Callback<UpdateOnboardingResponse>()
        {
            @Override
            public void onResponse(Call<UpdateOnboardingResponse> call, Response<UpdateOnboardingResponse> response)
            {
                if(!response.isSuccessful())
                {
                    nextButton.setEnabled(true);
                    nextButton.setClickable(true);
                    DialogHelper.showToast(getActivity(), R.string.onboarding_update_step_3_failed_message);
                    return;
                }

                // An empty successful response still launches the home screen, only without
                // tracking
                if(response.isSuccessful() && response.body() != null)
                {
                    String userClassification = response.body().getProfile().getUserClassification();

                    // A null classification is switched on as an empty string; other values are
                    // tracked as nothing
                    switch(userClassification != null ? userClassification : "")
                    {
                        case "professional":
                            trackScreen("Professional Signup");
                            break;
                        case "student":
                            trackScreen("Student Signup");
                            break;
                        case "educator":
                            trackScreen("Educator Signup");
                            break;
                    }
                }

                // The home screen is launched on every successful response
                getParentActivity().launchHomeActivity();
            }

            @Override
            public void onFailure(Call<UpdateOnboardingResponse> call, Throwable t)
            {
                nextButton.setEnabled(true);
                nextButton.setClickable(true);
                DialogHelper.showToast(getActivity(), R.string.onboarding_update_step_3_failed_message);
            }
        });
    }

    @Override
    public void onSubjectNameUpdated(int position, String newName)
    {
        subjects.get(position).setName(newName);
    }

    @Override
    public void onSubjectExamLevelUpdated(int position, String newExamLevel)
    {
        subjects.get(position).setExamLevel(newExamLevel);
    }

    @Override
    public void onSubjectDeleted(int position)
    {
        subjects.remove(position);
        refreshListView();

        // The step is valid only if there is at least one subject
        mPage.getData().putBoolean("subjectsOk", subjects.size() > 0);
        notifyPage();
    }

    @Override
    protected boolean areAddViewsOpen()
    {
        return isAddViewOpen(newSubjectView);
    }

    @Override
    protected boolean isAddViewOpen(View newOptionView)
    {
        // The argument is ignored; this always checks newSubjectView
        return newSubjectView.getVisibility() == View.VISIBLE;
    }

    @Override
    protected void hideAddViews()
    {
        if(isAddViewOpen(newSubjectView))
        {
            hideNewOptionView(newSubjectLayout, newSubjectView, newSubjectNameEditText);
            refreshListView();
        }
    }

    /**
     * Returns true if one of the existing subjects is named after the supplied parameter.
     */
    private boolean doesSubjectExist(String name)
    {
        boolean subjectExists = false;

        for(Subject subject : subjects)
        {
            if(subject.getName().equalsIgnoreCase(name))
            {
                subjectExists = true;
                break;
            }
        }

        return subjectExists;
    }

    /**
     * Refreshes the subject list view
     */
    private void refreshListView()
    {
        // Old text watchers are cleared before rows are rebound, so edits are not reported for the
        // wrong position
        adapter.clearTextWatchers();
        adapter.notifyDataSetChanged();
        UIUtils.setListViewHeightBasedOnChildren(subjectListView, subjectListView.getWidth());

        boolean canAddMore = canAddMoreSubjects();

        if(canAddMore)
        {
            // The visibility checks avoid toggling the add view when it is already in the wanted
            // state
            if(addSubjectView.getVisibility() == View.GONE)
            {
                toggleAddOptionView(addSubjectView, true);
            }
        }
        else
        {
            if(addSubjectView.getVisibility() == View.VISIBLE)
            {
                toggleAddOptionView(addSubjectView, false);
            }
        }
    }

    /**
     * Returns true if the number of subjects is under the subject quota
     */
    private boolean canAddMoreSubjects()
    {
        // Example: with a quota of 5, 4 subjects allow one more and 5 allow none
        return subjects.size() < getParentActivity().getSubjectQuota();
    }

    /**
     * Builds an update request using the list of subjects
     */
    private UpdateOnboardingRequest buildUpdateRequest()
    {
        // Each list stays null unless it has at least one subject, so an empty group is sent as
        // null, not as an empty list
        ArrayList<Subject> existingSubjects = null;
        ArrayList<Subject> suggestedSubjects = null;

        for (Subject subject : subjects)
        {
            if (subject.isExisting())
            {
                if (existingSubjects == null)
                {
                    existingSubjects = new ArrayList<>();
                }

                existingSubjects.add(subject);
            }
            else
            {
                if (suggestedSubjects == null)
                {
                    suggestedSubjects = new ArrayList<>();
                }

                suggestedSubjects.add(subject);
            }
        }

        // Build the subjects request
        return UpdateOnboardingRequest.buildStep3Request(suggestedSubjects, existingSubjects);
    }
}
