package com.obdevan.android.library.media;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.NotificationCompat;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.obdevan.android.library.R;
import com.obdevan.android.library.utilities.file.FileUtils;
import com.obdevan.android.library.utilities.retrofit.ObdeVanService;
import com.obdevan.android.library.utilities.retrofit.ServiceGenerator;

import java.util.ArrayList;
import java.util.Iterator;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Static upload queue and notification state shared with MediaUploadService. The head of
 * uploadList is the upload shown as current in the notification, and entries are matched by
 * mediaUri.
 */
public class MediaUploadManager {
    public static final String QUOTA_LIMIT_REACHED = "QUOTA_LIMIT_REACHED";
    public static final String AVAILABLE_QUOTA = "AVAILABLE_QUOTA";

    /**
     * Holds the last built notification. updateUploadNotification changes its views in place, so
     * buildUploadNotification must run first.
     */
    static Notification notification;
    static NotificationCompat.Builder builder;
    private static ArrayList<MediaUpload> uploadList = new ArrayList<MediaUpload>();

    /**
     * Removes every entry whose mediaUri equals the given one, so duplicates queued for the same
     * Uri all go at once. Iterator.remove avoids a ConcurrentModificationException while walking
     * the list.
     */
    public static void removeFromUploadList(Uri mediaUri) {
        Iterator<MediaUpload> iterator = uploadList.iterator();

        while (iterator.hasNext()) {
            MediaUpload upload = iterator.next();
            if (upload.mediaUri.equals(mediaUri)) {
                iterator.remove();
            }
        }
    }

    /**
     * Returns the live list, not a copy, so callers' changes affect the queue.
     */
    public static ArrayList<MediaUpload> getUploadList() {
        return uploadList;
    }

    public static int getQueuedUploadsCount() {
        return uploadList.size();
    }

    /**
     * Only empties the queue. In-flight network calls are cancelled by the service's cancel
     * receiver, not here.
     */
    public static void cancelAllUploads() {
        uploadList.clear();
    }

    /**
     * Match is by Uri equality. A Uri queued twice still reports true after the first is handled,
     * until removeFromUploadList removes both.
     */
    public static boolean isInUploadList(Uri mediaUri) {
        boolean isInUploadList = false;

        for (MediaUpload mediaUpload : uploadList) {
            if (mediaUpload.mediaUri.equals(mediaUri)) {
                isInUploadList = true;
                break;
            }
        }

        return isInUploadList;
    }

    /**
     * Precondition: uploadList is not empty, since get(0) throws otherwise. The service calls this
     * only for Uris it found in the list.
     */
    public static Notification buildUploadNotification(Context context) {
        builder = new NotificationCompat.Builder(context);

        // set-up the remote views
        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.notification_upload);
        // The first queued upload is treated as the one in progress.
        MediaUpload upload = uploadList.get(0);
        String fileName = FileUtils.getFileName(context, upload.mediaUri);
        contentView.setTextViewText(android.R.id.content, fileName);

        //  set the cancel click action
        Intent cancelIntent = new Intent(context, MediaUploadCancelReceiver.class);
        cancelIntent.putExtra(MediaUploadService.MEDIA_URI, upload.mediaUri);
        // Request code 810 is shared with the expanded view and with addToUploads. PendingIntent
        // treats intents that differ only in extras as the same, so the latest one built under 810
        // is what fires.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 810, cancelIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        contentView.setOnClickPendingIntent(R.id.cancel, pendingIntent);

        // add it to the builder
        builder.setOngoing(true).
                setCustomContentView(contentView).
                setSmallIcon(android.R.drawable.stat_sys_upload).
                setTicker(String.format(context.getString(R.string.uploading), fileName));

        // update the progress bar
        builder.setProgress(100, 0, true);

        // if there's more than 1 upload and we're on API16 or above, show 5 more and "and more"
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && uploadList.size() > 1) {
            // The expanded view rebuilds the whole list each time; removeAllViews clears rows from
            // any earlier build.
            RemoteViews expandedNotification = new RemoteViews(context.getPackageName(), R.layout.notification_upload_expanded);
            expandedNotification.removeAllViews(R.id.upload_list_layout);
            expandedNotification.setTextViewText(android.R.id.content, fileName);

            //  set the cancel click action
            cancelIntent = new Intent(context, MediaUploadCancelReceiver.class);
            cancelIntent.putExtra(MediaUploadService.MEDIA_URI, upload.mediaUri);
            pendingIntent = PendingIntent.getBroadcast(context, 810, cancelIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
            expandedNotification.setOnClickPendingIntent(R.id.cancel, pendingIntent);

            // set the cancel all click action
            Intent cancelIntentAll = new Intent(context, MediaUploadCancelReceiver.class);
            cancelIntentAll.putExtra(MediaUploadService.CANCEL_ALL, true);
            PendingIntent pendingIntentAll = PendingIntent.getBroadcast(context, 811, cancelIntentAll, PendingIntent.FLAG_ONE_SHOT);
            expandedNotification.setOnClickPendingIntent(R.id.cancel_all, pendingIntentAll);

            // Shows entries 1 to 5, so at most five rows besides the current one. For example,
            // with 8 uploads it shows rows for indexes 1 to 5.
            for (int i = 1; i < uploadList.size() && i < 6; i++) {
                MediaUpload listUpload = uploadList.get(i);
                RemoteViews row = new RemoteViews(context.getPackageName(), R.layout.notification_upload_row);
                row.setTextViewText(R.id.upload_name, FileUtils.getFileName(context, listUpload.mediaUri));
                expandedNotification.addView(R.id.upload_list_layout, row);
            }

            // add the and more row
            if (uploadList.size() >= 6) {
                RemoteViews row = new RemoteViews(context.getPackageName(), R.layout.notification_upload_row);
                row.setTextViewText(R.id.upload_name, String.format(context.getString(R.string.and_more), uploadList.size() - 5));
                expandedNotification.addView(R.id.upload_list_layout, row);
            }
            builder.setCustomBigContentView(expandedNotification);
        }
        notification = builder.build();

        return notification;
    }

    /**
     * Updates the upload notification with the percentage complete
     *
     * @param percentComplete 1-100 value indicating the % complete
     * @return the updated notification
     */
    public static Notification updateUploadNotification(int percentComplete) {
        // set the progress bar
        notification.contentView.setProgressBar(android.R.id.progress, 105, percentComplete, false);

        // if there's more than 1 upload and we're on API16 or above, the expanded view is shown too
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && uploadList.size() > 1) {
            // set the progress bar
            notification.bigContentView.setProgressBar(android.R.id.progress, 105, percentComplete, false);
        }

        return notification;
    }

    /**
     * Checks the media quota, then adds this mediaUri to the list of uploads, shows the updated notification,
     * toasts to the user and starts the upload
     *
     * @param context  The context used for the request, notification and service
     * @param mediaUri The uri to the video/image/recording to upload
     */
    public static void addToUploads(final Context context, final Uri mediaUri, final int studyAidId) {

        final String fileName = FileUtils.getFileName(context, mediaUri);
        final long flieSize = FileUtils.getFileSize(context, mediaUri);

        ObdeVanService service = ServiceGenerator.getObdeVanService(context);
        Call<MediaQuotaResponse> call = service.getMediaQuota();
        // The quota check is asynchronous, so the upload is queued only after the server replies.
        // An unsuccessful reply or a body with success false drops the request without queueing,
        // broadcasting or telling the user; a network failure tells the user.
        call.enqueue(new Callback<MediaQuotaResponse>() {
            @Override
            public void onResponse(Call<MediaQuotaResponse> call, Response<MediaQuotaResponse> response) {
                if (response.isSuccessful() && response.body()!= null) {
                    MediaQuotaResponse mediaQuotaResponse = response.body();
                    if (mediaQuotaResponse.success) {
                        // Compares used plus this file's size against available, so it assumes
                        // both quota values are in the same unit as FileUtils.getFileSize.
                        if ((mediaQuotaResponse.quota.used + flieSize) > mediaQuotaResponse.quota.available) {
                            // broadcast the error
                            Intent intent = new Intent(QUOTA_LIMIT_REACHED);
                            intent.putExtra(AVAILABLE_QUOTA, mediaQuotaResponse.quota.available);
                            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                        } else {
                            addToUploads(context, mediaUri, studyAidId, fileName, flieSize);
                        }
                    }
                }
            }
            @Override
            public void onFailure(Call<MediaQuotaResponse> call, Throwable t) {
                Toast.makeText(context, R.string.connection_problem_message, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Appends to the queue before starting the service, because MediaUploadService.onStartCommand
     * ignores Uris that are not in uploadList.
     */
    private static void addToUploads(final Context context, final Uri mediaUri, int studyAidId, String fileName, long flieSize) {
        MediaUpload upload = new MediaUpload(mediaUri, fileName, flieSize);
        uploadList.add(upload);

        // if we have more than 1 uploading and we are on API16 or above, update the notification
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && uploadList.size() > 1) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // show 5 more in the list
            RemoteViews expandedNotification = new RemoteViews(context.getPackageName(), R.layout.notification_upload_expanded);
            expandedNotification.removeAllViews(R.id.upload_list_layout);
            expandedNotification.setTextViewText(android.R.id.content, FileUtils.getFileName(context, uploadList.get(0).mediaUri));

            //  set the cancel click action
            Intent cancelIntentConcurrentUploads = new Intent(context, MediaUploadCancelReceiver.class);
            cancelIntentConcurrentUploads.putExtra(MediaUploadService.MEDIA_URI, uploadList.get(0).mediaUri);
            // Reuses request code 810, so this per-item cancel replaces the one built by
            // buildUploadNotification.
            PendingIntent pendingIntentConcurrentUploads = PendingIntent.getBroadcast(context, 810, cancelIntentConcurrentUploads, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
            expandedNotification.setOnClickPendingIntent(R.id.cancel, pendingIntentConcurrentUploads);


            for (int i = 1; i < uploadList.size() && i < 6; i++) {
                MediaUpload mediaUpload = uploadList.get(i);
                RemoteViews row = new RemoteViews(context.getPackageName(), R.layout.notification_upload_row);
                row.setTextViewText(R.id.upload_name, FileUtils.getFileName(context, mediaUpload.mediaUri));
                expandedNotification.addView(R.id.upload_list_layout, row);
            }

            // add the and more row
            if (uploadList.size() >= 6) {
                RemoteViews moreRow = new RemoteViews(context.getPackageName(), R.layout.notification_upload_row);
                moreRow.setTextViewText(R.id.upload_name, String.format(context.getString(R.string.and_more), uploadList.size() - 5));
                expandedNotification.addView(R.id.upload_list_layout, moreRow);
            }

            // setup the cancel receiver
            Intent cancelIntentAll = new Intent(context, MediaUploadCancelReceiver.class);
            cancelIntentAll.putExtra(MediaUploadService.CANCEL_ALL, true);
            // Request code 811 keeps cancel-all separate from the per-item 810 intent, so it is
            // not overwritten.
            PendingIntent pendingIntentAll = PendingIntent.getBroadcast(context, 811, cancelIntentAll, PendingIntent.FLAG_ONE_SHOT);
            expandedNotification.setOnClickPendingIntent(R.id.cancel_all, pendingIntentAll);

            // rebuild the notification
            builder.setCustomBigContentView(expandedNotification);
            notification = builder.build();
            manager.notify(MediaUploadService.FOREGROUND_ID, notification);
        }

        // Toast to the user so they know it's been enqueued
        Toast.makeText(context, R.string.adding_media_to_queue, Toast.LENGTH_SHORT).show();

        // start the service
        Intent intent = new Intent(context, MediaUploadService.class);
        intent.putExtra(MediaUploadService.MEDIA_URI, mediaUri);
        // -1 means no study aid. Leaving the extra out makes the service's getIntExtra default
        // back to -1.
        if (studyAidId != -1) {
            intent.putExtra("STUDY_AID_ID", studyAidId);
        }
        context.startService(intent);


    }
}
