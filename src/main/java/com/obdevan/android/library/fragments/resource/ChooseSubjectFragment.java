/*
 * Subject-choosing step of the pin and move flow, and it works only inside
 * ChoosePinLocationActivity. The subject list comes from that activity and is wrapped in a new
 * SubjectListAdapter on each refresh, while pull-to-refresh asks the activity to reload. On resume
 * it sets the title from the pin mode, clears the current subject and makes its floating button
 * the snackbar anchor, then puts the old anchor back on pause. Tapping a default subject picks its
 * default folder at once; any other subject opens ChooseTopicFragment.
 */
package com.obdevan.android.library.fragments.resource;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.obdevan.android.library.R;
import com.obdevan.android.library.common.ObdeVanException;
import com.obdevan.android.library.model.Subject;
import com.obdevan.android.library.pin.ChoosePinLocationActivity;
import com.obdevan.android.library.utilities.SubjectListAdapter;

public class ChooseSubjectFragment extends BaseSubjectFragment
{
    private ChoosePinLocationActivity activity;
    private BaseAdapter               adapter;
    View fab;
    View snackbarView;

    @Override
    public void onAttach( Activity activity )
    {
        super.onAttach( activity );

        if ( activity instanceof ChoosePinLocationActivity )
        {
            this.activity = ( ChoosePinLocationActivity ) activity;
        }
        else
        {
            throw new ClassCastException(
                    String.format( "The parent activity does not implement %s.",
                            ChoosePinLocationActivity.class.getSimpleName() ) );
        }
    }
    
    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        View rootView = super.onCreateView( inflater, container, savedInstanceState );

        ( ( ProgressBar ) rootView.findViewById( R.id.subjects_fragment_progress_bar ) )
                .setVisibility( View.GONE );

        refresh();

        fab = rootView.findViewById( R.id.fab );


        return rootView;
    }

    @Override
    public void onPause() {
        // Puts back the snackbar anchor saved in onResume before the base class pauses.
        getParentActivity().setSnackbarView(snackbarView);
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Saves the current anchor so onPause can restore it after this fragment lends out its
        // floating button.
        snackbarView = getParentActivity().getSnackbarView();
        getParentActivity().setSnackbarView(fab);
        trackScreen( "Pin - Choose Subject Screen" );
        activity.setCurrentFragment( this );

        int titleResourceId;
        
        // PIN and MOVE each pick a title; any other mode throws.
        switch ( activity.getPinMode() )
        {
            case PIN:
                titleResourceId = R.string.pin_study_aid_title;
                break;
            case MOVE:
                titleResourceId = R.string.move_study_aid_title;
                break;
            default:
                throw new ObdeVanException( String.format( "Unexpected pin mode %s.", activity
                        .getPinMode().name() ) );
        }
        
        activity.setTitle( titleResourceId );
        // Clears the subject so that returning to this step does not keep an earlier choice.
        activity.setCurrentSubject( null );
    }

    @Override
    public void onListItemClick( ListView listView, View listItem, int position, long id )
    {
        super.onListItemClick( listView, listItem, position, id );

        // The position indexes the adapter built by the latest refresh.
        Subject subject = ( Subject ) adapter.getItem( position );

        activity.setCurrentSubject( subject );

        // A default subject skips the topic step and goes straight to its default folder.
        if ( subject.isDefault() )
        {
            activity.onTopicSelected( subject.getDefaultFolder() );
        }
        else
        {
            BaseFolderFragment chooseTopicFragment = new ChooseTopicFragment();
            activity.switchContent( chooseTopicFragment, chooseTopicFragment.getClass()
                    .getSimpleName(), false );
        }
    }
    
    @Override
    public void onRefreshRequested()
    {
        activity.requestSubjects();
    }

    @Override
    public void refresh()
    {
        // Each refresh builds a fresh adapter from the activity's current subjects and attaches it
        // to the list.
        adapter = new SubjectListAdapter( LayoutInflater.from( activity ), activity, activity
                .getSubjects(), getOverflowMenuItems(), this );
        getFoldersListView().setAdapter( adapter );
    }

    @Override
    protected String getTrackingLabel()
    {
        return "Pin - Choose Subject";
    }
}
