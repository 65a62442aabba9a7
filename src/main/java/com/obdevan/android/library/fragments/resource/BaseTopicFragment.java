/*
 * Shows the topics of one subject, supplied by subclasses through getCurrentSubject, and lets the
 * user add, rename and delete them inline. The add button opens the add view directly, with no
 * connection or quota check. Overflow item 1 turns a row into an inline editor, item 2 confirms
 * and deletes, and the home button pops the back stack. Names are checked against the topics of
 * the same subject before SubjectHelper creates or renames them, and three static handlers refresh
 * the list on success. Handlers and views are assigned in onCreateView, which the other methods
 * rely on.
 */
package com.obdevan.android.library.fragments.resource;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obdevan.android.library.R;
import com.obdevan.android.library.interfaces.TopicOverflowMenuItemClickListener;
import com.obdevan.android.library.model.Folder;
import com.obdevan.android.library.model.Subject;
import com.obdevan.android.library.utilities.DeviceHelper;
import com.obdevan.android.library.utilities.DialogHelper;
import com.obdevan.android.library.utilities.SubjectHelper;

public abstract class BaseTopicFragment extends BaseFolderFragment implements
        TopicOverflowMenuItemClickListener
{
    /**
     * Row currently being renamed; it is set by editTopic and returned to the base class through
     * getListItemBeingEdited.
     */
    private View                    listItemBeingEdited;
    private Handler                 updateTopicHandler;
    private Handler                 addTopicHandler;
    private Handler                 deleteTopicHandler;
    /**
     * Read during onCreateView; if it returns null then, the new-topic box gets no editor listener
     * from this class.
     */
    protected abstract Subject getCurrentSubject();
    private ListView                topicsListView;
    private ProgressBar             savingTopicProgressBar;
    private EditText                newTopicNameEditText;
    private View                    newTopicView;
    protected View                  addTopicButton;

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        View rootView = super.onCreateView( inflater, container, savedInstanceState );
        
        addTopicHandler = new AddTopicHandler( this );
        updateTopicHandler = new UpdateTopicHandler( this );
        deleteTopicHandler = new DeleteTopicHandler( this );
        
        topicsListView = ( ListView ) rootView.findViewById( android.R.id.list );

        newTopicView = rootView.findViewById( R.id.topics_fragment_new_topic_view );
        newTopicNameEditText = ( EditText ) newTopicView
                .findViewById( R.id.add_topic_list_item_name_edit_text );
        // The subject id is captured once, when the view is created, so every topic added from the
        // box goes to that subject.
        if ( getCurrentSubject() != null )
        {
            newTopicNameEditText.setOnEditorActionListener( new OnNewTopicNameEditorActionListener(
                    getCurrentSubject().getId() ) );
        }
        savingTopicProgressBar = ( ProgressBar ) newTopicView
                .findViewById( R.id.add_topic_list_item_progress_bar );

        addTopicButton = rootView.findViewById( R.id.fab );
        addTopicButton.setOnClickListener( new View.OnClickListener()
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
    public boolean onOptionsItemSelected( MenuItem item )
    {
        boolean handled = false;
        
        switch ( item.getItemId() )
        {
            // Home pops the fragment back stack immediately; all other ids are left to the base
            // class.
            case android.R.id.home:
                getFragmentManager().popBackStackImmediate();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected( item );
        }
        
        return handled;
    }

    
    @Override
    public void onMenuItemClick( Folder topic, int menuItemId, View listItem )
    {
        switch ( menuItemId )
        {
            case 1:
                editTopic( topic, listItem );
                break;
            case 2:
                deleteTopic( topic );
                break;
            default:
                throw new IllegalArgumentException(
                        String.format( "Unexpected item ID %s.", menuItemId ) );
        }
    }

    
    @Override
    public void onAddOptionSelected()
    {
        // Unlike the subject screen, no profile or quota check happens before the add view opens.
        if ( isEditViewVisible() )
        {
            hideEditView();
        }
        
        showAddView();
    }
    
    @Override
    protected ProgressBar getSavingProgressBar()
    {
        return savingTopicProgressBar;
    }

    @Override
    protected View getNewFolderView()
    {
        return newTopicView;
    }

    @Override
    protected EditText getNewFolderEditText()
    {
        return newTopicNameEditText;
    }

    @Override
    protected ListView getFoldersListView()
    {
        return topicsListView;
    }

        
    @Override
    protected View getListItemBeingEdited()
    {
        return listItemBeingEdited;
    }

    @Override
    protected int getListItemNameTextViewResourceId()
    {
        return R.id.topic_list_item_name_text_view;
    }

    @Override
    protected int getListItemNameEditTextResourceId()
    {
        return R.id.topic_list_item_name_edit_text;
    }

    @Override
    protected int getLayoutResourceId()
    {
        return R.layout.fragment_topics;
    }

    @Override
    protected int getSwipeRefreshLayoutId()
    {
        return R.id.topics_fragment_swipe_refresh_layout;
    }

    /**
     * Works like editSubject, but takes the row ids from the resource-id getters, so the lookup
     * and the base class share one definition.
     */
    private void editTopic( Folder topic, View listItem )
    {
        if ( isAddViewVisible() )
        {
            hideAddView();
        }
        // hideEditView runs before listItemBeingEdited is replaced, so it still sees the previous
        // row.
        if ( isEditViewVisible() )
        {
            hideEditView();
        }
        
        listItemBeingEdited = listItem;

        TextView titleTextView = ( TextView ) listItem
                .findViewById( getListItemNameTextViewResourceId() );
        EditText titleEditText = ( EditText ) listItem
                .findViewById( getListItemNameEditTextResourceId() );
        
        // INVISIBLE keeps the name's space, so the row does not resize while the editor is shown.
        titleTextView.setVisibility( View.INVISIBLE );
        titleEditText.setVisibility( View.VISIBLE );
        titleEditText.setText( topic.getName() );
        titleEditText.setEnabled( true );
        // Passing both ids sends a submit to the update path, and the duplicate check covers the
        // topic's own subject.
        titleEditText.setOnEditorActionListener( new OnNewTopicNameEditorActionListener(
                        topic.getSubjectId(),
                        topic.getId() ) );
        
        titleEditText.requestFocus();
        
        // The delay lets the focus request above take effect before the keyboard is opened.
        new Handler().postDelayed( new Runnable()
        {
            @Override
            public void run()
            {
                DeviceHelper.showKeyboard( getParentActivity() );
            }
        }, 100 );
    }

    private void deleteTopic( final Folder topic )
    {
        // The topic is deleted only after the user confirms; the "no" button just dismisses the
        // dialog.
        DialogHelper.showDialogWithOptions( getParentActivity(),
                R.string.delete_topic_dialog_title, R.string.delete_topic_confirmation_message,
                R.string.yes, R.string.no, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick( DialogInterface dialog, int which )
                    {
                        // Deleting needs the subject id as well as the topic id, both read from
                        // the Folder.
                        SubjectHelper.deleteTopic( getParentActivity(), topic.getSubjectId(), topic.getId(),
                                getTrackingLabel(), deleteTopicHandler );
                    }
                }, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick( DialogInterface dialog, int which )
                    {
                        dialog.dismiss();
                    }
                } );
    }

    /**
     * Static handlers hold the fragment through their base class and reload the topic list on
     * success.
     */
    private static class AddTopicHandler extends BaseAddFolderHandler<BaseTopicFragment>
    {

        public AddTopicHandler( BaseTopicFragment fragment )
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
            return R.string.could_not_create_topic_dialog_message;
        }
    }

    private static class UpdateTopicHandler extends BaseUpdateFolderHandler<BaseTopicFragment>
    {

        public UpdateTopicHandler( BaseTopicFragment fragment )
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
            return R.string.update_topic_failed_message;
        }
    }

    private static class DeleteTopicHandler extends BaseDeleteFolderHandler<BaseTopicFragment>
    {

        public DeleteTopicHandler( BaseTopicFragment fragment )
        {
            super( fragment );
        }

        /**
         * Unlike subject deletion, no profile request is made here; only the list is refreshed.
         */
        @Override
        protected void onSuccess()
        {
            getFragment().onRefreshRequested();
        }

        @Override
        protected int getErrorMessageResourceId()
        {
            return R.string.delete_topic_failed_message;
        }
    }

    /**
     * Inner class, so it can use getParentActivity, getSavingProgressBar and the handler fields.
     */
    private class OnNewTopicNameEditorActionListener extends BaseOnNewFolderNameEditorActionListener 
    {
        /**
         * subjectId is set by both constructors; a topicId of 0 marks a new topic.
         */
        private int subjectId = 0;
        private int topicId = 0;

        public OnNewTopicNameEditorActionListener( int subjectId ) 
        {
            super();
            this.subjectId = subjectId;
        }

        public OnNewTopicNameEditorActionListener( int subjectId, int topicId ) 
        {
            super();
            this.subjectId = subjectId;
            this.topicId = topicId;
        }

        @Override
        protected boolean validateName( String name )
        {
            boolean isValid = false;
            
            // isEmpty treats null and "" alike, and both are rejected with the blank-name toast.
            if ( TextUtils.isEmpty( name ) )
            {
                DialogHelper.showToast( getParentActivity(),
                        R.string.topic_name_cannot_be_blank_message );
            }
            else if ( SubjectHelper.doesTopicExist( subjectId, name ) )
            {
                DialogHelper.showToast( getParentActivity(),
                        R.string.topic_name_exists_message );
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
            // A listener built with (3, 0) creates a topic in subject 3, while (3, 8) renames
            // topic 8 of subject 3.
            if ( this.topicId > 0 )
            {
                SubjectHelper.updateTopic( getParentActivity(), this.subjectId, this.topicId,
                        name, getTrackingLabel(), updateTopicHandler );
            }
            else
            {
                // The progress bar appears only while a topic is being created, not during a
                // rename.
                getSavingProgressBar().setVisibility( View.VISIBLE );
                SubjectHelper.createNewTopic( getParentActivity(), this.subjectId, name,
                        getTrackingLabel(), addTopicHandler );
            }
        }
    }
}
