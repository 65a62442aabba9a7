/*
 * Shows the subject list and lets the user add, rename and delete subjects, building on the add
 * and edit views that BaseFolderFragment manages. Tapping add first checks the connection, shows a
 * loading dialog and requests the profile. When the profile arrives, the subject count is compared
 * with the quota, and the result either opens the upgrade overlay or shows the add view. Overflow
 * item 1 turns a row into an inline editor, and item 2 asks for confirmation before deleting.
 * Names typed into either editor are validated and then sent to SubjectHelper, whose results go to
 * three handlers that refresh the list on success.
 */
package com.obdevan.android.library.fragments.resource;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obdevan.android.library.R;
import com.obdevan.android.library.interfaces.SubjectOverflowMenuItemClickListener;
import com.obdevan.android.library.model.Subject;
import com.obdevan.android.library.net.ApiClient;
import com.obdevan.android.library.upgrade.UpgradeOverlayActivity;
import com.obdevan.android.library.upgrade.UpgradeTrigger;
import com.obdevan.android.library.utilities.DeviceHelper;
import com.obdevan.android.library.utilities.DialogHelper;
import com.obdevan.android.library.utilities.Globals;
import com.obdevan.android.library.utilities.SubjectHelper;
import com.obdevan.android.library.utilities.profile.ProfileService;
import com.obdevan.android.library.utilities.profile.ProfileUpdateListener;

public abstract class BaseSubjectFragment extends BaseFolderFragment implements
        SubjectOverflowMenuItemClickListener, ProfileUpdateListener
{
    /**
     * Row currently in inline rename mode; it is set by editSubject and handed to the base class
     * through getListItemBeingEdited, and stays null until the first edit.
     */
    private View                    listItemBeingEdited;
    /**
     * Result handlers passed to SubjectHelper's update, create and delete calls; all three are
     * assigned in onCreateView, so the actions that use them rely on the view having been created.
     */
    private Handler                 updateSubjectHandler;
    private Handler                 addSubjectHandler;
    private Handler                 deleteSubjectHandler;
    private ListView                subjectsListView;
    private ProgressBar             savingSubjectProgressBar;
    private EditText                newSubjectNameEditText;
    private View                    newSubjectView;
    /**
     * Protected so subclasses can reach the floating add button that onCreateView wires up.
     */
    protected View                  addSubjectButton;

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        // The base class builds the root view, so every lookup below depends on the ids in the
        // layout returned by getLayoutResourceId.
        View rootView = super.onCreateView( inflater, container, savedInstanceState );
        
        // Each handler keeps this fragment so its onSuccess can call back into it, for example
        // onRefreshRequested.
        addSubjectHandler = new AddSubjectHandler( this );
        updateSubjectHandler = new UpdateSubjectHandler( this );
        deleteSubjectHandler = new DeleteSubjectHandler( this );
        
        subjectsListView = ( ListView ) rootView.findViewById( android.R.id.list );
        
        newSubjectView = rootView.findViewById( R.id.subjects_fragment_new_subject_view );
        newSubjectNameEditText = ( EditText ) newSubjectView
                .findViewById( R.id.add_subject_list_item_name_edit_text );
        // The new-subject box uses the no-argument listener, so its subjectId stays 0 and
        // afterNameValidated creates a subject instead of updating one.
        newSubjectNameEditText.setOnEditorActionListener( new OnNewSubjectNameEditorActionListener() );
        savingSubjectProgressBar = ( ProgressBar ) newSubjectView.findViewById( R.id.add_subject_list_item_progress_bar );
        
        addSubjectButton = rootView.findViewById( R.id.fab );
        // The floating button takes the same path as the add menu option, so the connection and
        // quota checks apply to both.
        addSubjectButton.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                onAddOptionSelected();
            }
        } );
        
        return rootView;
    }

    
    @Override
    public void onAddOptionSelected()
    {
        // The quota check needs the profile from the server, so without a connection only an error
        // dialog appears and the add view never opens.
        if ( ApiClient.getInstance().doesDeviceHaveConnection( getParentActivity() ) )
        {
            getParentActivity().showLoadingProgressDialog( true );
            // Passes this fragment as the ProfileUpdateListener; the loading dialog shown just
            // above is hidden again in onProfileUpdateFinished.
            ProfileService.requestProfile( getParentActivity(), this );
        }
        else
        {
            DialogHelper.showConnectionErrorDialog( getParentActivity() );
        }
    }

    
    @Override
    public void onProfileUpdateComplete()
    {
        // Using >= also blocks when the count is already over quota: count 5 and quota 5 opens the
        // upgrade screen, while count 4 and quota 5 shows the add view.
        if ( Globals.profile.getSubjectCount() >= Globals.profile.getSubjectQuota() )
        {
            handleQuotaReached();
        }
        else
        {
            // Any open rename is closed first, so only one inline input is visible at a time.
            if ( isEditViewVisible() )
            {
                hideEditView();
            }
            showAddView();
        }
    }

    
    @Override
    public void onProfileUpdateFinished()
    {
        // Hides the dialog that onAddOptionSelected showed before it requested the profile.
        getParentActivity().hideLoadingProgressDialog();
    }
    
    public void handleQuotaReached()
    {
        Intent upgradeActivityIntent = new Intent( getParentActivity(), UpgradeOverlayActivity.class );
        // The trigger is carried as the enum constant's name string under the key UPGRADE_TRIGGER.
        upgradeActivityIntent.putExtra( "UPGRADE_TRIGGER", UpgradeTrigger.CREATE_SUBJECT.name() );
        getParentActivity().showOverlayActivity( upgradeActivityIntent, 1001 );
    }

    
    @Override
    public void onMenuItemClick( Subject subject, int menuItemId, View listItem )
    {
        // Menu ids are fixed here, with 1 for rename and 2 for delete; any other id throws, so
        // each new overflow item needs its own case.
        switch ( menuItemId )
        {
            case 1:
                editSubject( subject, listItem );
                break;
            case 2:
                deleteSubject( subject );
                break;
            default:
                throw new IllegalArgumentException(
                        String.format( "Unexpected item ID %s.", menuItemId ) );
        }
    }
    
    @Override
    protected ProgressBar getSavingProgressBar()
    {
        return savingSubjectProgressBar;
    }

    @Override
    protected View getNewFolderView()
    {
        return newSubjectView;
    }

    @Override
    protected EditText getNewFolderEditText()
    {
        return newSubjectNameEditText;
    }

    @Override
    protected ListView getFoldersListView()
    {
        return subjectsListView;
    }

    @Override
    protected View getListItemBeingEdited()
    {
        return listItemBeingEdited;
    }

    /**
     * These ids must match the ones editSubject looks up directly in the row layout.
     */
    @Override
    protected int getListItemNameTextViewResourceId()
    {
        return R.id.subject_list_item_title_text_view;
    }

    @Override
    protected int getListItemNameEditTextResourceId()
    {
        return R.id.subject_list_item_title_edit_text;
    }

    @Override
    protected int getLayoutResourceId()
    {
        return R.layout.fragment_subjects;
    }

    @Override
    protected int getSwipeRefreshLayoutId()
    {
        return R.id.subjects_fragment_swipe_refresh_layout;
    }

    private void editSubject( Subject subject, View listItem )
    {
        // Closes any open add or edit view before starting a new edit, so at most one input is
        // active.
        if ( isAddViewVisible() )
        {
            hideAddView();
        }
        // hideEditView runs while listItemBeingEdited still points at the previously edited row.
        if ( isEditViewVisible() )
        {
            hideEditView();
        }
        
        listItemBeingEdited = listItem;

        TextView titleTextView = ( TextView ) listItem
                .findViewById( R.id.subject_list_item_title_text_view );
        EditText titleEditText = ( EditText ) listItem
                .findViewById( R.id.subject_list_item_title_edit_text );
        
        // INVISIBLE rather than GONE keeps the title's space, so the row keeps its size while the
        // editor sits in its place.
        titleTextView.setVisibility( View.INVISIBLE );
        titleEditText.setVisibility( View.VISIBLE );
        titleEditText.setText( subject.getName() );
        titleEditText.setEnabled( true );
        // This listener carries the subject's id, so submitting it takes the update path in
        // afterNameValidated.
        titleEditText.setOnEditorActionListener( new OnNewSubjectNameEditorActionListener( subject
                .getId() ) );
        
        titleEditText.requestFocus();
        
        // The keyboard is shown after 100 ms instead of right away, so it opens after the focus
        // request above has been handled.
        new Handler().postDelayed( new Runnable()
        {
            @Override
            public void run()
            {
                DeviceHelper.showKeyboard( getParentActivity() );
            }
        }, 100 );
    }

    private void deleteSubject( final Subject subject )
    {
        // The subject is deleted only after the user confirms; the "no" button just dismisses the
        // dialog.
        DialogHelper.showDialogWithOptions( getParentActivity(),
                R.string.delete_subject_dialog_title,
                R.string.delete_subject_confirmation_message, R.string.yes, R.string.no,
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick( DialogInterface dialog, int which )
                    {
                        // The result of the delete is reported to deleteSubjectHandler, which
                        // refreshes the list on success.
                        SubjectHelper.deleteSubject( getParentActivity(), subject.getId(),
                                getTrackingLabel(), deleteSubjectHandler );
                    }
                },
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick( DialogInterface dialog, int which )
                    {
                        dialog.dismiss();
                    }
                } );
    }

    /**
     * Static nested handlers reach the fragment only through getFragment, and on success each one
     * reloads the list via onRefreshRequested.
     */
    private static class UpdateSubjectHandler extends BaseUpdateFolderHandler<BaseSubjectFragment>
    {

        public UpdateSubjectHandler( BaseSubjectFragment fragment )
        {
            super( fragment );
        }

        @Override
        protected void onSuccess()
        {
            getFragment().onRefreshRequested();
        }

        @Override
        protected int getCouldNotSaveMessageResourceId()
        {
            return R.string.update_subject_failed_message;
        }
    }

    private static class AddSubjectHandler extends BaseAddFolderHandler<BaseSubjectFragment>
    {

        public AddSubjectHandler( BaseSubjectFragment fragment )
        {
            super( fragment );
        }

        @Override
        protected void onSuccess()
        {
            getFragment().onRefreshRequested();
        }

        @Override
        protected int getCouldNotSaveMessageResourceId()
        {
            return R.string.could_not_create_subject_dialog_message;
        }
    }

    private static class DeleteSubjectHandler extends BaseDeleteFolderHandler<BaseSubjectFragment>
    {

        public DeleteSubjectHandler( BaseSubjectFragment fragment )
        {
            super( fragment );
        }

        @Override
        protected void onSuccess()
        {
            // Requests the profile again without a listener, so the next quota check in
            // onProfileUpdateComplete sees the lower subject count.
            ProfileService.requestProfile( getFragment().getActivity() );
            getFragment().onRefreshRequested();
        }

        @Override
        protected int getErrorMessageResourceId()
        {
            return R.string.delete_subject_failed_message;
        }
    }

    /**
     * Inner, non-static class, so it can use getParentActivity, the tracking label and the handler
     * fields of the enclosing fragment.
     */
    private class OnNewSubjectNameEditorActionListener extends
            BaseOnNewFolderNameEditorActionListener
    {
        /**
         * 0 means a new subject; any positive id means renaming that subject.
         */
        private int subjectId = 0;

        public OnNewSubjectNameEditorActionListener()
        {
            super();
        }

        public OnNewSubjectNameEditorActionListener( int subjectId )
        {
            super();
            this.subjectId = subjectId;
        }

        @Override
        protected boolean validateName( String name )
        {
            boolean isValid = false;

            // TextUtils.isEmpty is also true for null, so a null or empty name shows the
            // blank-name toast and is rejected.
            if ( TextUtils.isEmpty( name ) )
            {
                DialogHelper.showToast( getParentActivity(),
                        R.string.subject_name_cannot_be_blank_message );
            }
            else if ( SubjectHelper.doesSubjectExist( name ) )
            {
                DialogHelper.showToast( getParentActivity(),
                        R.string.subject_name_exists_message );
            }
            else
            {
                isValid = true;
            }

            return isValid;
        }

        @Override
        protected void afterNameValidated( String name )
        {
            // A listener built with id 12 updates subject 12, while the default id of 0 creates a
            // new subject.
            if ( subjectId > 0 )
            {
                SubjectHelper.updateSubject( getParentActivity(), subjectId, name,
                        getTrackingLabel(), updateSubjectHandler );
            }
            else
            {
                // Only the create path shows the saving progress bar; the rename path calls the
                // server without it.
                savingSubjectProgressBar.setVisibility( View.VISIBLE );
                SubjectHelper.createNewSubject( getParentActivity(), name, getTrackingLabel(),
                        addSubjectHandler );
            }
        }
    }
}
