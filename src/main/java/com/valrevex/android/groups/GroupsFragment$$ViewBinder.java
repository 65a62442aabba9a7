/*
 * Connects GroupsFragment to its layout. bind finds each required view by id, casts it and stores
 * it in the matching fragment field. It also wires both discover buttons to launchDiscoverActivity
 * through debouncing click listeners. It returns an InnerUnbinder that keeps the two clicked
 * views, so that unbind can later detach their listeners and null the fragment's view fields. The
 * fragment calls bind in onCreateView and unbind in onDestroyView.
 */
package com.valrevex.android.groups;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.valrevex.android.R;

public class GroupsFragment$$ViewBinder<T extends GroupsFragment> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // findRequiredView throws if the id is not found in source, and the quoted text names the
    // field or method in that error.
    view = finder.findRequiredView(source, R.id.groups_fragment_invites_layout, "field 'invitesLayout'");
    target.invitesLayout = (ViewGroup) finder.castView(view, R.id.groups_fragment_invites_layout, "field 'invitesLayout'");
    view = finder.findRequiredView(source, R.id.groups_fragment_invites_list_view, "field 'pendingInvitesListView'");
    target.pendingInvitesListView = (ListView) finder.castView(view, R.id.groups_fragment_invites_list_view, "field 'pendingInvitesListView'");
    view = finder.findRequiredView(source, R.id.groups_fragment_groups_layout, "field 'groupsLayout'");
    target.groupsLayout = (ViewGroup) finder.castView(view, R.id.groups_fragment_groups_layout, "field 'groupsLayout'");
    view = finder.findRequiredView(source, R.id.groups_fragment_groups_list_view, "field 'groupsListView'");
    target.groupsListView = (ListView) finder.castView(view, R.id.groups_fragment_groups_list_view, "field 'groupsListView'");
    view = finder.findRequiredView(source, R.id.groups_fragment_no_groups_layout, "field 'noGroupsLayout'");
    target.noGroupsLayout = (ViewGroup) finder.castView(view, R.id.groups_fragment_no_groups_layout, "field 'noGroupsLayout'");
    view = finder.findRequiredView(source, R.id.groups_fragment_groups_discover_btn, "field 'groupsDiscoverButton' and method 'launchDiscoverActivity'");
    target.groupsDiscoverButton = (Button) finder.castView(view, R.id.groups_fragment_groups_discover_btn, "field 'groupsDiscoverButton'");
    // Kept on the unbinder because the listener must later be removed from this exact view.
    unbinder.groupsDiscoverButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.launchDiscoverActivity();
      }
    });
    // This button has no field on the fragment, so the unbinder's reference is the only one kept
    // for it.
    view = finder.findRequiredView(source, R.id.groups_fragment_no_groups_discover_btn, "method 'launchDiscoverActivity'");
    unbinder.noGroupsDiscoverButtonView = view;
    // DebouncingOnClickListener ignores clicks that arrive right after one has been handled, so a
    // quick double tap starts the discover activity once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.launchDiscoverActivity();
      }
    });
    return unbinder;
  }

  /** Creates the unbinder for this target. Override to specify a subclass. */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends GroupsFragment> implements Unbinder {
    private T target;

    View groupsDiscoverButtonView;

    View noGroupsDiscoverButtonView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      // A second call throws because the first call set target to null.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      this.target = null;
    }

    protected void unbind(T target) {
      target.invitesLayout = null;
      target.pendingInvitesListView = null;
      target.groupsLayout = null;
      target.groupsListView = null;
      target.noGroupsLayout = null;
      // Removing the listeners drops the anonymous classes that hold target, so the old views no
      // longer reach the fragment.
      groupsDiscoverButtonView.setOnClickListener(null);
      target.groupsDiscoverButton = null;
      noGroupsDiscoverButtonView.setOnClickListener(null);
    }
  }
}
