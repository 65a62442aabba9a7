package com.obdevan.android.library.utilities;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnDismissListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.obdevan.android.library.R;
import com.obdevan.android.library.common.BaseActivity;

import java.util.Date;

/**
 * Convenient helper for showing dialogs with a consistent look thoughout the application.
 *
 */
public class DialogHelper {

    /**
     * Starting at the epoch means the first connection error dialog always passes the five second
     * gap check. The field is static, so the throttle is shared by every caller and every activity
     * in the process.
     */
    private static Date timeOfLastConnectionErrorDialog = new Date(0);

    /**
     * Shows a simple Toast.
     *
     * @param context
     *            current context
     * @param messageResourceId
     *            message to show
     */
    public static void showToast(Context context, int messageResourceId) {
        // Resolves the resource here so both overloads end in the single String-based toast call.
        String message = context.getString(messageResourceId);
        showToast(context, message);
    }

    /**
     * Shows a simple Toast.
     *
     * @param context
     *            current context
     * @param message
     *            message to show
     */
    public static void showToast(Context context, String message) {
        // Toasts are shown even when the context is not an active BaseActivity, unlike the dialogs
        // in this class.
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Shows a simple short duration Toast.
     *
     * @param context
     *            current context
     * @param messageResourceId
     *            message to show
     */
    public static void showShortToast(Context context, int messageResourceId) {
        String message = context.getString(messageResourceId);
        showShortToast(context, message);
    }

    /**
     * Shows a simple short duration Toast.
     *
     * @param context
     *            current context
     * @param message
     *            message to show
     */
    public static void showShortToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows a simple dialog with an OK button. The dialog will be cancelable.
     *
     * @param context
     *            current context
     * @param titleResourceId
     *            title of the dialog, resource ID
     * @param messageResourceId
     *            message to show, resource ID
     * @return the shown dialog. Will return <code>null</code> if the application
     *         is in background.
     */
    public static AlertDialog showDialog(Context context, int titleResourceId, int messageResourceId) {
        // Defaults to cancelable, so back press dismisses the dialog.
        return showDialog(context, titleResourceId, messageResourceId, true);
    }

    /**
     * Shows a simple dialog with an OK button.
     *
     * @param context
     *            current context
     * @param titleResourceId
     *            title of the dialog, resource ID
     * @param messageResourceId
     *            message to show, resource ID
     * @param isCancelable
     *            should the dialog be cancelable
     * @return the shown dialog. Will return <code>null</code> if the application
     *         is in background.
     */
    public static AlertDialog showDialog(Context context, int titleResourceId, int messageResourceId,
                                         boolean isCancelable) {
        String title = context.getString(titleResourceId);
        String message = context.getString(messageResourceId);
        return showDialog(context, title, message, isCancelable);
    }

    /**
     * Shows a simple dialog with an OK button. The dialog will be cancelable.
     *
     * @param context
     *            current context
     * @param title
     *            title of the dialog
     * @param message
     *            message to show
     * @return the shown dialog. Will return <code>null</code> if the application
     *         is in background.
     */
    public static AlertDialog showDialog(Context context, String title, String message) {
        return showDialog(context, title, message, true);
    }

    /**
     * Shows a simple dialog with an OK button.
     *
     * @param context
     *            current context
     * @param title
     *            title of the dialog
     * @param message
     *            message to show
     * @param isCancelable
     *            should the dialog be cancelable
     * @return the shown dialog. Will return <code>null</code> if the application
     *         is in background.
     */
    public static AlertDialog showDialog(Context context, String title, String message, boolean isCancelable) {
        // The message is placed in the inflated content view; the message argument passed on is
        // used only by the view-building step, not set on the builder.
        View dialogContentView = buildBasicDialogLayout(context, message);
        return showDialog(context, title, message, dialogContentView, isCancelable);
    }

    /**
     * Shows a dialog containing the specified content with an OK button.
     *
     * @param context
     *            current context
     * @param titleResourceId
     *            title of the dialog, resource ID
     * @param messageResourceId
     *            message to show, resource ID
     * @param contentView View containing the content for the dialog
     * @param isCancelable
     *            should the dialog be cancelable
     * @return the shown dialog. Will return <code>null</code> if the application
     *         is in background.
     */
    public static AlertDialog showDialog(Context context, int titleResourceId, int messageResourceId, View contentView,
                                         boolean isCancelable) {
        return showDialog(context, titleResourceId, messageResourceId, contentView, isCancelable, null);
    }

    /**
     * Shows a simple dialog with an OK button.
     *
     * @param context
     *            current context
     * @param titleResourceId
     *            title of the dialog, resource ID
     * @param messageResourceId
     *            message to show, resource ID
     * @param dismissListener
     *            what to run when the dialog closes
     * @return the shown dialog. Will return <code>null</code> if the application
     *         is in background.
     */
    public static AlertDialog showDialog(Context context, int titleResourceId, int messageResourceId, DialogInterface.OnDismissListener dismissListener) {
        return showDialog(context, titleResourceId, messageResourceId, true, dismissListener);
    }

    /**
     * Shows a simple dialog with an OK button.
     *
     * @param context
     *            current context
     * @param titleResourceId
     *            title of the dialog, resource ID
     * @param messageResourceId
     *            message to show, resource ID
     * @param isCancelable
     *            should the dialog be cancelable
     * @param dismissListener
     *            what to run when the dialog closes
     * @return the shown dialog. Will return <code>null</code> if the application
     *         is in background.
     */
    public static AlertDialog showDialog(Context context, int titleResourceId, int messageResourceId,
                                         boolean isCancelable, DialogInterface.OnDismissListener dismissListener) {
        // The resource ID is resolved twice, once here for the content view and again in the
        // delegate for the message string.
        View dialogContentView = buildBasicDialogLayout(context, messageResourceId);
        return showDialog(context, titleResourceId, messageResourceId, dialogContentView, isCancelable, dismissListener);
    }

    /**
     * Shows a simple dialog with an OK button. The dialog will be cancelable.
     *
     * @param context
     *            current context
     * @param title
     *            title of the dialog
     * @param message
     *            message to show
     * @param dismissListener
     *            what to run when the dialog closes
     * @return the shown dialog. Will return <code>null</code> if the application
     *         is in background.
     */
    public static AlertDialog showDialog(Context context, String title, String message,
                                         DialogInterface.OnDismissListener dismissListener) {
        View dialogContentView = buildBasicDialogLayout(context, message);
        return showDialog(context, title, message, dialogContentView, true, dismissListener);
    }

    /**
     * Shows a simple dialog with an OK button.
     *
     * @param context
     *            current context
     * @param title
     *            title of the dialog
     * @param message
     *            message to show
     * @param isCancelable
     *            should the dialog be cancelable
     * @param dismissListener
     *            what to run when the dialog closes
     * @return the shown dialog. Will return <code>null</code> if the application
     *         is in background.
     */
    public static AlertDialog showDialog(Context context, String title, String message, boolean isCancelable,
                                         DialogInterface.OnDismissListener dismissListener) {
        View dialogContentView = buildBasicDialogLayout(context, message);
        return showDialog(context, title, message, dialogContentView, isCancelable, dismissListener);
    }

    /**
     * Shows a dialog containing the specified content with an OK button.
     *
     * @param context
     *            current context
     * @param titleResourceId
     *            title of the dialog, resource ID
     * @param messageResourceId
     *            message to show, resource ID
     * @param contentView View containing the content for the dialog
     * @param isCancelable
     *            should the dialog be cancelable
     * @param dismissListener
     *            what to run when the dialog closes
     * @return the shown dialog. Will return <code>null</code> if the application
     *         is in background.
     */
    public static AlertDialog showDialog(Context context, int titleResourceId, int messageResourceId,
                                         View contentView, boolean isCancelable, DialogInterface.OnDismissListener dismissListener) {
        String title = context.getString(titleResourceId);
        String message = context.getString(messageResourceId);
        return showDialog(context, title, message, contentView, isCancelable, dismissListener);
    }

    /**
     * Shows a dialog containing the specified content with an OK button.
     *
     * @param context
     *            current context
     * @param title
     *            title of the dialog
     * @param message
     *            message to show
     * @param contentView View containing the content for the dialog
     * @param isCancelable
     *            should the dialog be cancelable
     * @return the shown dialog. Will return <code>null</code> if the application
     *         is in background.
     */
    public static AlertDialog showDialog(Context context, String title, String message,
                                         View contentView, boolean isCancelable) {
        return showDialog(context, title, message, contentView, isCancelable, null);
    }

    /**
     * Shows a dialog containing the specified content with an OK button.
     *
     * @param context
     *            current context
     * @param title
     *            title of the dialog
     * @param message
     *            message to show
     * @param contentView View containing the content for the dialog
     * @param isCancelable
     *            should the dialog be cancelable
     * @param dismissListener
     *            what to run when the dialog closes
     * @return the shown dialog. Will return <code>null</code> if the application
     *         is in background.
     */
    public static AlertDialog showDialog(Context context, String title, String message,
                                         View contentView, boolean isCancelable, DialogInterface.OnDismissListener dismissListener) {
        // The builder carries the shared AppDialog style, so every dialog from this helper looks
        // the same.
        Builder dialogBuilder = getDialogBuilder(context);

        // The OK button only dismisses; any follow-up work belongs in the dismiss listener, which
        // also fires on cancel.
        dialogBuilder.setPositiveButton(R.string.ok, new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // Outside touches still close the dialog even when this is false, because the show step
        // always enables cancel on touch outside.
        dialogBuilder.setCancelable(isCancelable);

        // Title is drawn by a custom header layout rather than the builder's own title, so the
        // content view is appended under that header.
        View entireDialogView = buildEntireDialogLayout(context, contentView, title);
        dialogBuilder.setView(entireDialogView);

        // Returns null when the context is not an active BaseActivity, which is how the
        // "application is in background" null return in the docs comes about.
        return createAndShowDialog(context, dialogBuilder, dismissListener);
    }

    /**
     * Shows a dialog for connection errors letting user know that the action
     * failed because the connection failed.
     *
     * @param context
     *            current context
     */
    public static void showConnectionErrorDialog(Context context) {
        // Goes through the throttled path, so a second call within five seconds of the last shown
        // error dialog does nothing.
        showConnectionErrorDialog(context, R.string.connection_problem_message, null);
    }

    /**
     * Shows a dialog for connection errors letting user know that the action
     * failed because the connection failed.
     *
     * @param context
     *            current context
     * @param dismissListener
     *            what to run when the dialog closes
     */
    public static void showConnectionErrorDialog(Context context, DialogInterface.OnDismissListener dismissListener) {
        showConnectionErrorDialog(context, R.string.connection_problem_message, dismissListener);
    }

    /**
     * Shows a dialog for connection errors letting user know that the action
     * failed because the connection failed.
     *
     * @param context
     *            current context
     * @param messageResourceId
     *            custom message to show
     */
    public static void showConnectionErrorDialog(Context context, int messageResourceId) {
        String message = context.getString(messageResourceId);
        showConnectionErrorDialog(context, message, null);
    }

    /**
     * Shows a dialog for connection errors letting user know that the action
     * failed because the connection failed.
     *
     * @param context
     *            current context
     * @param messageResourceId
     *            custom message to show
     * @param dismissListener
     *            what to run when the dialog closes
     */
    public static void showConnectionErrorDialog(Context context, int messageResourceId, DialogInterface.OnDismissListener dismissListener) {
        String message = context.getString(messageResourceId);
        showConnectionErrorDialog(context, message, dismissListener);
    }

    /**
     * Shows a dialog for connection errors letting user know that the action
     * failed because the connection failed.
     *
     * @param context
     *            current context
     * @param message
     *            custom message to show
     */
    public static void showConnectionErrorDialog(Context context, String message) {
        showConnectionErrorDialog(context, message, null);
    }

    /**
     * Shows a dialog for connection errors letting user know that the action
     * failed because the connection failed.
     *
     * @param context
     *            current context
     * @param message
     *            custom message to show
     * @param dismissListener
     *            what to run when the dialog closes
     */
    public static void showConnectionErrorDialog(Context context, String message, DialogInterface.OnDismissListener dismissListener) {
        // Don't allow show dialog quick succession and don't allow if context is null
        if (context != null) {
            Date now = new Date();
            // Gap must exceed 5000 ms; a call exactly 5000 ms after the last one is still dropped.
            // Example: last at t=10000, a call at t=14999 is skipped and one at t=15001 shows.
            if (now.getTime() - timeOfLastConnectionErrorDialog.getTime() > 5 * 1000) {
                // The timestamp is updated before showing, so a call that then returns no dialog
                // because the activity is inactive still starts a new five second quiet period.
                timeOfLastConnectionErrorDialog = now;

                String title = context.getString(R.string.error);
                // Not cancelable by back press, though an outside touch still dismisses it through
                // the show step.
                showDialog(context, title, message, false, dismissListener);
            }
        }
    }

    /**
     * Shows a modal dialog where the user makes a choice by either theirs.
     *
     * @param context
     *            current context
     * @param titleResourceId
     *            title of the dialog, resource ID
     * @param contentView View containing the main content of the dialog
     * @param postiveButtonCaptionResourceId
     *            caption for the OK button, resource ID
     * @param negativeButtonCaptionResourceId
     *            caption for the cancel button, resource ID
     * @param positiveButtonClickListener
     *            listener for OK button clicks
     * @param negativeButtonClickListener
     *            listener for cancel button clicks
     */
    public static void showDialogWithOptions(final Context context, int titleResourceId,
                                              View contentView,
                                              int postiveButtonCaptionResourceId, int negativeButtonCaptionResourceId,
                                              OnClickListener positiveButtonClickListener,
                                              OnClickListener negativeButtonClickListener) {

        String title = context.getString(titleResourceId);
        String postiveButtonCaption = context.getString(postiveButtonCaptionResourceId);
        String negativeButtonCaption = context.getString(negativeButtonCaptionResourceId);

        // An empty message is passed along only as a value; the visible content is the caller's
        // view.
        showDialogWithOptions(context, title, "", contentView, postiveButtonCaption, negativeButtonCaption,
                positiveButtonClickListener, negativeButtonClickListener, null);
    }

    /**
     * Shows a modal dialog where the user makes a choice by either theirs.
     *
     * @param context
     *            current context
     * @param titleResourceId
     *            title of the dialog, resource ID
     * @param messageResourceId
     *            content of the dialog
     * @param postiveButtonCaptionResourceId
     *            caption for the OK button, resource ID
     * @param negativeButtonCaptionResourceId
     *            caption for the cancel button, resource ID
     * @param positiveButtonClickListener
     *            listener for OK button clicks
     * @param negativeButtonClickListener
     *            listener for cancel button clicks
     */
    public static void showDialogWithOptions(final Context context, int titleResourceId,
                                              int messageResourceId,
                                              int postiveButtonCaptionResourceId, int negativeButtonCaptionResourceId,
                                              OnClickListener positiveButtonClickListener,
                                              OnClickListener negativeButtonClickListener) {

        String title = context.getString(titleResourceId);
        String message = context.getString(messageResourceId);

        LayoutInflater li = getInflater(context);
        // Inflated with no parent, so layout params from the root of the XML are not applied until
        // the view is added to the dialog layout.
        View dialogContentView = li.inflate(R.layout.basic_dialog_content_view, null);

        TextView dialogTextView = (TextView) dialogContentView.findViewById(R.id.basic_dialog_text_view);
        dialogTextView.setText(message);

        String postiveButtonCaption = context.getString(postiveButtonCaptionResourceId);
        String negativeButtonCaption = context.getString(negativeButtonCaptionResourceId);
        showDialogWithOptions(context, title, message, dialogContentView, postiveButtonCaption, negativeButtonCaption,
                positiveButtonClickListener, negativeButtonClickListener, null);
    }

    /**
     * Shows a modal dialog where the user can press ok and anyway will be stopped using the application
     * for another action.
     *
     * @param context
     *            current context
     * @param titleResourceId
     *            title of the dialog, resource ID
     * @param messageResourceId
     *            content of the dialog
     * @param postiveButtonCaptionResourceId
     *            caption for the OK button, resource ID
     * @param positiveButtonClickListener
     *            listener for OK button clicks
     * @param dismissListener
     *            what to run when the dialog closes
     */
    public static void showDialogWithOptions(final Context context, int titleResourceId,
                                              int messageResourceId,
                                              int postiveButtonCaptionResourceId,
                                              OnClickListener positiveButtonClickListener, OnDismissListener dismissListener) {

        String title = context.getString(titleResourceId);
        String message = context.getString(messageResourceId);
        View dialogContentView = buildBasicDialogLayout(context, messageResourceId);

        String postiveButtonCaption = context.getString(postiveButtonCaptionResourceId);
        // Passing a null negative caption and listener means no cancel button is added.
        showDialogWithOptions(context, title, message, dialogContentView, postiveButtonCaption, null,
                positiveButtonClickListener, null, dismissListener);
    }

    /**
     * Shows a modal dialog where the user can press ok and anyway will be stopped using the application
     * for another action.
     *
     * @param context
     *            current context
     * @param titleResourceId
     *            title of the dialog, resource ID
     * @param contentView content of the dialog
     * @param postiveButtonCaptionResourceId
     *            caption for the OK button, resource ID
     * @param positiveButtonClickListener
     *            listener for OK button clicks
     */
    public static void showDialogWithOptions(final Context context, int titleResourceId,
                                              View contentView,
                                              int postiveButtonCaptionResourceId,
                                              OnClickListener positiveButtonClickListener) {

        String title = context.getString(titleResourceId);
        String postiveButtonCaption = context.getString(postiveButtonCaptionResourceId);
        // Single-button variant with no dismiss listener; the message is null because the content
        // comes from the given view.
        showDialogWithOptions(context, title, null, contentView, postiveButtonCaption, null,
                positiveButtonClickListener, null, null);
    }

    /**
     * Shows a modal dialog where the user makes a choice by either theirs.
     *
     * @param context
     *            current context
     * @param title
     *            title of the dialog
     * @param message
     *            content of the dialog
     * @param postiveButtonCaption
     *            caption for the OK button
     * @param negativeButtonCaption
     *            caption for the cancel button
     * @param positiveButtonClickListener
     *            listener for OK button clicks
     * @param negativeButtonClickListener
     *            listener for cancel button clicks
     */
    public static void showDialogWithOptions(final Context context, String title, String message,
                                              String postiveButtonCaption, String negativeButtonCaption,
                                              OnClickListener positiveButtonClickListener,
                                              OnClickListener negativeButtonClickListener) {

        LayoutInflater li = getInflater(context);
        View dialogContentView = li.inflate(R.layout.basic_dialog_content_view, null);

        TextView dialogTextView = (TextView) dialogContentView.findViewById(R.id.basic_dialog_text_view);
        dialogTextView.setText(message);

        showDialogWithOptions(context, title, message, dialogContentView, postiveButtonCaption, negativeButtonCaption,
                positiveButtonClickListener, negativeButtonClickListener, null);
    }

    /**
     * Shows a modal dialog where the user makes a choice by either theirs.
     *
     * @param context
     *            current context
     * @param title
     *            title of the dialog
     * @param message
     *            message to show
     * @param contentView View containing the content for the dialog
     * @param postiveButtonCaption
     *            caption for the OK button
     * @param negativeButtonCaption
     *            caption for the cancel button
     * @param positiveButtonClickListener
     *            listener for OK button clicks
     * @param negativeButtonClickListener
     *            listener for cancel button clicks
     * @param dismissListener
     *            what to run when the dialog closes
     */
    public static void showDialogWithOptions(final Context context, String title, String message,
                                              View contentView,
                                              String postiveButtonCaption, String negativeButtonCaption,
                                              final OnClickListener positiveButtonClickListener,
                                              final OnClickListener negativeButtonClickListener,
                                              OnDismissListener dismissListener) {

        // The positive listener is called through a wrapper, so a null listener throws when the
        // button is pressed rather than when the dialog is built.
        Builder dialogBuilder = getDialogBuilder(context);

        dialogBuilder.setPositiveButton(postiveButtonCaption, new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                positiveButtonClickListener.onClick(dialog, which);
            }
        });

        // A cancel button is added only when both a caption and a listener are given; either one
        // being null leaves the dialog with a single button.
        if (negativeButtonCaption != null && negativeButtonClickListener != null) {
            dialogBuilder.setNegativeButton(negativeButtonCaption, new OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    negativeButtonClickListener.onClick(dialog, which);
                }
            });
        }

        View entireDialogView = buildEntireDialogLayout(context, contentView, title);
        dialogBuilder.setView(entireDialogView);

        // The built dialog is not returned, so callers cannot dismiss it themselves; it is shown
        // only for an active BaseActivity.
        createAndShowDialog(context, dialogBuilder, dismissListener);
    }

    /**
     * Shows a modal dialog where the user makes a choice by either theirs.
     *
     * @param context
     *            current context
     * @param titleResourceId
     *            title of the dialog, resource ID
     * @param choices
     *            available options in choice
     * @param onClick
     *            listener for selections
     */
    public static void showMultiChoiceDialog(Context context, int titleResourceId, String[] choices,
                                              OnClickListener onClick) {
        String title = context.getString(titleResourceId);
        showMultiChoiceDialog(context, title, choices, onClick);
    }

    /**
     * Shows a modal dialog where the user makes a choice by either theirs.
     *
     * @param context
     *            current context
     * @param title
     *            title of the dialog
     * @param choices
     *            available options in choice
     * @param onClick
     *            listener for selections
     */
    public static void showMultiChoiceDialog(Context context, String title, String[] choices,
                                              OnClickListener onClick) {
        Builder dialogBuilder = getDialogBuilder(context);

        dialogBuilder.setTitle(title);
        // Choosing an item calls onClick with its index and closes the dialog, as the platform
        // does for plain item lists.
        dialogBuilder.setItems(choices, onClick);

        createAndShowDialog(context, dialogBuilder, null);
    }

    /**
     * Shows a modal dialog where the user makes a single choice from a list.
     *
     * @param context
     *            current context
     * @param titleResourceId
     *            title of the dialog, resource ID
     * @param contentView
     *            Content of the dialog to show
     * @param adapter
     *            adapter with data
     * @param checkedItem
     *            item to initially get checked
     * @param onClick
     *            listener for selections
     */
    public static void showSingleChoiceDialog(Context context, int titleResourceId, View contentView,
                                               ListAdapter adapter, int checkedItem, OnClickListener onClick) {
        Builder dialogBuilder = getDialogBuilder(context);

        // Inflate custom title
        LayoutInflater li = getInflater(context);
        // The header layout here serves as a custom title, while the content view argument is
        // never added.
        View entireView = li.inflate(R.layout.action_bar_dialog_header, null);
        dialogBuilder.setCustomTitle(entireView);

        // checkedItem is the index to preselect; -1 means nothing is checked at first.
        dialogBuilder.setSingleChoiceItems(adapter, checkedItem, onClick);

        TextView titleTxt = (TextView) entireView.findViewById(R.id.action_bar_dialog_header_title_text_view);
        String title = context.getString(titleResourceId);
        titleTxt.setText(title);

        createAndShowDialog(context, dialogBuilder, null);
    }

    /**
     * Creates a progress dialog with the same style as other dialogs within the
     * application. The dialog is created but it's not shown to the user (you
     * need to call {@link AlertDialog#show()} first).
     *
     * @param context
     *            current context
     * @param titleResourceId
     *            title of the dialog
     * @param messageResourceId
     *            message to show
     * @return the created dialog
     */
    public static AlertDialog getProgressDialog(Context context, int titleResourceId, int messageResourceId) {
        return getProgressDialog(context, titleResourceId, messageResourceId, true);
    }

    /**
     * Creates a progress dialog with the same style as other dialogs within the
     * application. The dialog is created but it's not shown to the user (you
     * need to call {@link AlertDialog#show()} first).
     *
     * @param context
     *            current context
     * @param titleResourceId
     *            title of the dialog
     * @param messageResourceId
     *            message to show
     * @param isCancelable
     *            should the dialog be cancelable
     * @return the created dialog
     */
    public static AlertDialog getProgressDialog(Context context, int titleResourceId, int messageResourceId, boolean isCancelable) {
        String title = context.getString(titleResourceId);
        String message = context.getString(messageResourceId);
        return getProgressDialog(context, title, message, isCancelable);
    }

    /**
     * <p>
     * Creates a progress dialog with the same style as other dialogs
     * within the application. The dialog is not shown.
     * </p>
     *
     * <p>
     * <strong>Warning:</strong> caller must call dismiss on the returned dialog
     * once it has been shown.
     * </p>
     *
     * @param context
     *            current context
     * @param title
     *            title of the dialog
     * @param message
     *            message to show
     *
     * @return the created dialog
     */
    public static AlertDialog getProgressDialog(Context context, String title, String message) {
        return getProgressDialog(context, title, message, true);
    }

    /**
     * <p>
     * Creates a progress dialog with the same style as other dialogs
     * within the application. The dialog is not shown.
     * </p>
     *
     * <p>
     * <strong>Warning:</strong> caller must call dismiss on the returned dialog
     * once it has been shown.
     * </p>
     *
     * @param context
     *            current context
     * @param title
     *            title of the dialog
     * @param message
     *            message to show
     * @param isCancelable
     *            should the dialog be cancelable
     *
     * @return the created dialog
     */
    public static AlertDialog getProgressDialog(Context context, String title, String message, boolean isCancelable) {

        Builder dialogBuilder = getDialogBuilder(context);

        LayoutInflater li = getInflater(context);
        View dialogContentView = li.inflate(R.layout.basic_progress_dialog_content_view, null);

        TextView progerssDialogTextView = (TextView) dialogContentView.findViewById(R.id.basic_progress_dialog_text_view);
        progerssDialogTextView.setText(message);

        View entireDialogView = buildEntireDialogLayout(context, dialogContentView, title);

        dialogBuilder.setView(entireDialogView);
        dialogBuilder.setCancelable(isCancelable);

        // Created but not shown or tracked, so the caller owns showing and dismissing it and no
        // active-activity check applies.
        return dialogBuilder.create();
    }

    public static AlertDialog getMinimalProgressDialog(Context context) {

        Builder dialogBuilder = getDialogBuilder(context);

        LayoutInflater li = getInflater(context);
        View dialogContentView = li.inflate(R.layout.minimal_progress_dialog_content_view, null);

        dialogBuilder.setView(dialogContentView);

        AlertDialog dialog = dialogBuilder.create();
        // Clearing the window background leaves only the inflated progress view visible. The
        // window exists once create() has run.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        return dialog;
    }

    /**
     * Returns a bare ProgressDialog without the shared style or layout; the caller sets it up and
     * shows it.
     */
    public static ProgressDialog getEmptyProgressDialog(Context context, boolean isCancelable) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setCancelable(isCancelable);
        return dialog;
    }

    private static LayoutInflater getInflater(Context context) {
        // Looked up from the given context on each call, so views use that context and its theme.
        return (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    private static Builder getDialogBuilder(Context context) {
        // Every dialog gets the AppDialog theme through the two-argument builder constructor.
        return new Builder(context, R.style.AppDialog);
    }

    private static View buildBasicDialogLayout(Context context, int messageResourceId) {
        String message = context.getString(messageResourceId);
        return buildBasicDialogLayout(context, message);
    }

    private static View buildBasicDialogLayout(Context context, String message) {

        LayoutInflater li = getInflater(context);
        View dialogLayout = li.inflate(R.layout.basic_dialog_content_view, null);

        TextView dialogTextView = (TextView) dialogLayout.findViewById(R.id.basic_dialog_text_view);
        dialogTextView.setText(message);

        return dialogLayout;
    }

    private static View buildEntireDialogLayout(Context context, View contentView, String title) {

        LayoutInflater li = getInflater(context);
        // The header root is cast to LinearLayout because the content is appended after the title
        // by addView.
        LinearLayout entireView = (LinearLayout) li.inflate(R.layout.action_bar_dialog_header, null);

        TextView titleTxt = (TextView) entireView.findViewById(R.id.action_bar_dialog_header_title_text_view);
        titleTxt.setText(title);

        // contentView must not already have a parent, or addView throws; reusing one view across
        // two dialogs fails here.
        entireView.addView(contentView);

        return entireView;
    }

    private static AlertDialog createAndShowDialog(Context context, Builder dialogBuilder, OnDismissListener onDismissListener) {
        AlertDialog dialog = null;

        // Only a BaseActivity that reports itself active gets a dialog, which avoids showing a
        // window for an activity in the background. Any other context returns null with nothing
        // shown.
        if (context != null && context instanceof BaseActivity) { // add another check so that it doesn't crash
            BaseActivity activity = (BaseActivity) context;

            if(activity.isActive()) {
                dialog = dialogBuilder.create();

                dialog.setOnDismissListener(onDismissListener);
                // Always enabled, so even a dialog built as non-cancelable still closes when the
                // user touches outside it.
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
            }
        }
        return dialog;
    }

    public static void showPersistentDialogWithOptions(final Context context, Dialog dialog, int titleResourceId, View contentView, int postiveButtonCaptionResourceId, View.OnClickListener clickListener) {
        String title = context.getString(titleResourceId);
        String postiveButtonCaption = context.getString(postiveButtonCaptionResourceId);

        // Must be called before setContentView, or the platform throws because window features are
        // fixed once content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View entireDialogView = buildEntireDialogLayout(context, contentView, title);
        dialog.setContentView(entireDialogView);

        // The button is looked up in the content the caller supplies; the view must contain an
        // item with this ID or the next line throws.
        Button okButton = dialog.findViewById(R.id.btn_create);
        okButton.setOnClickListener(clickListener);
        okButton.setText(context.getString(postiveButtonCaptionResourceId));

        createAndShowDialog(context, dialog);
    }

    public static void showPersistentDialogWithOptions(final Context context, Dialog dialog, int titleResourceId, View contentView,
                                                       int negativeButtonCaptionResourceId, int positiveButtonCaptionResourceId,
                                                       View.OnClickListener positiveClickListener, View.OnClickListener negativeClickListener) {
        String title = context.getString(titleResourceId);
        String positiveButtonCaption = context.getString(positiveButtonCaptionResourceId);
        String negativeButtonCaption = context.getString(negativeButtonCaptionResourceId);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View entireDialogView = buildEntireDialogLayout(context, contentView, title);
        dialog.setContentView(entireDialogView);

        // This variant expects both btn_cancel and btn_ok in the given content view.
        Button cancelButton = dialog.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(negativeClickListener);
        cancelButton.setText(context.getString(negativeButtonCaptionResourceId));

        Button okButton = dialog.findViewById(R.id.btn_ok);
        okButton.setOnClickListener(positiveClickListener);
        okButton.setText(context.getString(positiveButtonCaptionResourceId));

        createAndShowDialog(context, dialog);
    }

    /**
     * Unlike the builder path, the dialog is returned even when not shown, and no dismiss or
     * outside-touch behaviour is set here.
     */
    private static Dialog createAndShowDialog(Context context, Dialog dialog) {

        if (context instanceof BaseActivity) { // add another check so that it doesn't crash
            BaseActivity activity = (BaseActivity) context;
            if (activity.isActive()) {
                dialog.show();
            }
        }
        return dialog;
    }

}
