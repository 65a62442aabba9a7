/*
 * Specialises the base fragment for activities of the home activity type. Attach checks the
 * activity's type and stores it, and view creation inflates the subclass layout and pushes a
 * section title to that activity. Attach must run before onCreateView, since the title step reads
 * the stored activity.
 */
package com.obdevan.android.library.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obdevan.android.library.common.BaseHomeActivity;

public abstract class BaseHomeFragment extends BaseFragment
{
    // the parent activity as typed to the home base class
    private BaseHomeActivity parentActivity;

    // -------------------------------------------------------------------------------------------
    // overridden from superclass
    // -------------------------------------------------------------------------------------------

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        // inflate the layout
        View fragment = inflater.inflate( getLayoutResourceId(), container, false );

        // set section title in the action bar
        String title;
        // A nonzero resource id wins over getTitle. For example, a subclass returning 0 and "News"
        // sends "News", while one returning a string id sends the resolved string even if getTitle
        // is overridden too.
        if ( getTitleResourceId() != 0 )
            title = getParentActivity().getString( getTitleResourceId() );
        else
            title = getTitle();
        getParentActivity().setmTitle( title );

        // return the fragment for presentation
        return fragment;
    }

    // ----------------------------------------------------------------------------
    // Activity overrides
    // ----------------------------------------------------------------------------

    @Override
    public void onAttach( Activity activity )
    {
        super.onAttach( activity );

        // Fails at attach with a ClassCastException naming the required type, so a wrong host is
        // caught before any title is set.
        if ( activity instanceof BaseHomeActivity )
            this.parentActivity = ( BaseHomeActivity ) activity;
        else
            throw new ClassCastException( String.format( "The parent activity does not extend %s.", BaseHomeActivity.class.getSimpleName() ) );
    }

    // ----------------------------------------------------------------------------------------------------
    //	abstract methods implemented from superclass
    // ----------------------------------------------------------------------------------------------------

    @Override
    public BaseHomeActivity getParentActivity()
    {
        return parentActivity;
    }
}
