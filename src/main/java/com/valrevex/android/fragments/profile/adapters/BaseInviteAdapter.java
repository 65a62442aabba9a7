package com.valrevex.android.fragments.profile.adapters;

import android.content.Context;
import android.content.DialogInterface;

import com.valrevex.android.R;
import com.valrevex.android.fragments.profile.InviteButtonClickListener;
import com.valrevex.android.utilities.BaseProfileAdapter;
import com.obdevan.android.library.common.BaseActivity;
import com.obdevan.android.library.common.ObdeVanException;
import com.obdevan.android.library.model.Invite;
import com.obdevan.android.library.model.InviteType;
import com.obdevan.android.library.utilities.CrashlyticsHelper;
import com.obdevan.android.library.utilities.DialogHelper;

import java.util.ArrayList;

public abstract class BaseInviteAdapter extends BaseProfileAdapter<Invite> {

    private int currentUserProfileId;
    private InviteButtonClickListener buttonClickListener;

    public BaseInviteAdapter(Context context, ArrayList<Invite> items, boolean imageDownloadAllowed,
                             int currentUserProfileId, InviteButtonClickListener buttonClickListener) {
        super(context, items, imageDownloadAllowed);
        this.currentUserProfileId = currentUserProfileId;
        this.buttonClickListener = buttonClickListener;
    }

    @Override
    public Invite getItem(int position) {
        return getItems().get(position);
    }

    @Override
    public long getItemId(int position) {
        return getItems().get(position).getId();
    }

    protected InviteButtonClickListener getButtonClickListener() {
        return buttonClickListener;
    }

    protected int getCurrentUserProfileId() {
        return currentUserProfileId;
    }

    @Override
    protected void onConfirmButtonClick(Invite item) {

    }

    @Override
    protected void onDeleteButtonClick(final Invite item) {
        DialogHelper.showDialogWithOptions(getContext(),
                getConfirmDeleteInviteTitleResourceId(),
                getConfirmDeleteInviteMessageResourceId(),
                R.string.yes, R.string.no,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Track this event in Google Analytics
                        if (getContext() instanceof BaseActivity) {
                            BaseActivity baseActivity = (BaseActivity) getContext();
                            baseActivity.trackEvent("User", getGoogleAnalyticsDeleteAction(), "Invites");
                        } else {
                            CrashlyticsHelper.logNonFatalException(getContext(), new ObdeVanException(String
                                    .format("Context of %s was %s, so could not track delete invite event.",
                                            getClass().getSimpleName(), getContext().getClass().getSimpleName())));
                        }
                        getButtonClickListener().onDeleteInvite(item.getId(), getInviteType());
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
    }

    protected int getConfirmDeleteInviteTitleResourceId() {
        return 0;
    }

    protected int getConfirmDeleteInviteMessageResourceId() {
        return 0;
    }

    protected InviteType getInviteType() {
        return null;
    }

    protected String getGoogleAnalyticsDeleteAction() {
        return null;
    }

}
