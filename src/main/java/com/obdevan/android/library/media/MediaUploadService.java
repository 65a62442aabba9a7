/*
 * Uploads media one item at a time on a background handler thread. Each start request whose uri is
 * still queued in MediaUploadManager becomes a message, and the handler fetches form fields from
 * the server, posts the file as a multipart form to the returned URL, adds the stored location to
 * the media library and then polls until processing finishes. Progress goes into the notification
 * that MediaUploadManager builds and also posts under FOREGROUND_ID. A local cancel broadcast,
 * handled on the main thread, sets cancelCurrent and cancels whichever stored calls exist, and
 * each step checks that flag before going on. Completion is announced with a local
 * MEDIA_UPLOAD_COMPLETE_BROADCAST.
 */
package com.obdevan.android.library.media;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.NotificationCompat;

import com.obdevan.android.library.R;
import com.obdevan.android.library.media.retrofit.ProgressListener;
import com.obdevan.android.library.model.Media;
import com.obdevan.android.library.utilities.AppConfigStore;
import com.obdevan.android.library.utilities.file.FileUtils;
import com.obdevan.android.library.utilities.retrofit.ObdeVanService;
import com.obdevan.android.library.utilities.retrofit.ServiceGenerator;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

public class MediaUploadService extends Service {
    /**
     * Id for the completion notification; it differs from FOREGROUND_ID, so cancelling the
     * progress notification leaves it in place.
     */
    private static int NOTIFY_ID = 2222;

    private ServiceHandler mServiceHandler;
    private Looper mServiceLooper;

    /**
     * Volatile because cancelReceiver writes it on the main thread while the handler thread reads
     * it between upload steps.
     */
    volatile boolean cancelCurrent = false;

    public static final String MEDIA_URI = "mediaUri";
    public static final String MEDIA = "media";

    public final static String CANCEL_ALL = "com.obdevan.android.library.media.MediaUploadService.cancel_all";
    public final static String ACTION_BROADCAST_CANCEL_MEDIA_UPLOAD = "com.obdevan.android.library.media.MediaUploadService.cancel_upload";
    /**
     * MediaUploadManager posts its rebuilt notification under this same id, so both classes update
     * one notification.
     */
    public static int FOREGROUND_ID = 2223;

    NotificationManager notificationManager;

    // these are used for cancelling uploads
    Call<AWSResponse> callGetAWSDetails;
    Call<ResponseBody> callUploadMedia;
    Call<MediaUpdateResponse> callAddMedia;

    /**
     * Last percentage pushed to the notification; reset to 0 for each upload in saveToAWS.
     */
    int alreadyCompleted;
    /**
     * Set from each message, -1 when the start intent had no value, and read later by
     * raiseNotification.
     */
    int studyAidId;

    // Handler that receives messages from the thread
    private final class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Reset per message so a cancel of the previous upload does not make this one stop
            // early.
            cancelCurrent = false;
            Uri mediaUri = msg.getData().getParcelable(MEDIA_URI);
            studyAidId = msg.getData().getInt("STUDY_AID_ID", -1);
            if (mediaUri != null) {
                uploadMedia(mediaUri);
            }
            // stopSelf with this start id stops the service only if no newer start request has
            // arrived, so queued uploads still run.
            stopSelf(msg.arg1);
        }
        public void stopDownload() {
            // Unlike handleMessage, this stops the service whatever start ids are still pending.
            stopSelf();
        }
    }

    @Override
    public void onCreate() {
        // One thread with one looper handles messages in arrival order, so only one upload runs at
        // a time.
        HandlerThread thread = new HandlerThread("MediaUploadService", Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();

        mServiceLooper = thread.getLooper();
        mServiceHandler = new ServiceHandler(mServiceLooper);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Uri mediaUri = intent.getParcelableExtra(MEDIA_URI);
        int studyAidId = intent.getIntExtra("STUDY_AID_ID", -1);

        if (mediaUri != null){
            // A uri no longer in the manager's list, for example one removed by a cancel, is
            // ignored and gets no message.
            if (MediaUploadManager.isInUploadList(mediaUri)) {
                Bundle uploadInfo = new Bundle();
                uploadInfo.putParcelable(MEDIA_URI, mediaUri);
                uploadInfo.putInt("STUDY_AID_ID", studyAidId);

                Message msg = mServiceHandler.obtainMessage();
                msg.arg1 = startId;
                msg.setData(uploadInfo);

                mServiceHandler.sendMessage(msg);
            }
        }

        // The system does not recreate the service to resume uploads if its process is killed.
        return START_NOT_STICKY;
    }

    private void uploadMedia(final Uri mediaUri){
        try {
            // register the cancel receiver
            LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(cancelReceiver, new IntentFilter(ACTION_BROADCAST_CANCEL_MEDIA_UPLOAD));

            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // run in the foreground with the upload notification
            startForeground(FOREGROUND_ID, MediaUploadManager.buildUploadNotification(MediaUploadService.this));

            ObdeVanService service = ServiceGenerator.getObdeVanService(MediaUploadService.this);
            callGetAWSDetails = service.getAWSDetails();
            // A blocking execute is used because this runs on the handler thread; if
            // cancelReceiver cancels the call, execute throws and the catch below runs.
            Response<AWSResponse> response = callGetAWSDetails.execute();

            if (cancelCurrent) return;
            AWSResponse awsResponse = response.body();

            saveToAWS(awsResponse, mediaUri);

        } catch (Exception e) {
            // Every failure here, including an IOException from a cancelled call, marks the upload
            // cancelled and sends its uri to MediaUploadCancelReceiver.
            cancelCurrent = true;

            Intent cancelMedia = new Intent(MediaUploadService.this, MediaUploadCancelReceiver.class);
            cancelMedia.putExtra(MEDIA_URI, mediaUri);
            MediaUploadService.this.sendBroadcast(cancelMedia);

            e.printStackTrace();
        } finally {
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(cancelReceiver);
            // Passing false keeps the notification visible; processingComplete or cancelReceiver
            // removes it later.
            stopForeground(false);
        }
    }

    private void saveToAWS(final AWSResponse awsResponse, final Uri mediaUri) throws IOException {
        File file = FileUtils.getFile(MediaUploadService.this, mediaUri);

        // Starting at 0 lets the first callback above 0 percent update the notification.
        alreadyCompleted = 0;

        if (!cancelCurrent) {

            String type = getContentResolver().getType(mediaUri);
            // Fallback type used when the content resolver reports no type for the uri.
            if (type == null) {
                type = "image/jpeg";
            }

            RequestBody requestFile = RequestBody.create(MediaType.parse(type), file);
            MultipartBody.Part body =
                    MultipartBody.Part.createFormData("file", FileUtils.getFileName(MediaUploadService.this, mediaUri), requestFile);

            RequestBody key = RequestBody.create(MultipartBody.FORM, "");
            // Fields from the server response are passed unchanged as form parts next to the file
            // part.
            RequestBody uploadKey = RequestBody.create(MultipartBody.FORM, awsResponse.fields.key);
            RequestBody acl = RequestBody.create(MultipartBody.FORM, awsResponse.fields.acl);
            RequestBody policy = RequestBody.create(MultipartBody.FORM, awsResponse.fields.policy);
            RequestBody signature = RequestBody.create(MultipartBody.FORM, awsResponse.fields.signature);
            RequestBody accessId = RequestBody.create(MultipartBody.FORM, awsResponse.fields.AWSAccessKeyId);

            // This request goes to awsResponse.url through the unauthenticated service variant.
            ObdeVanService service = ServiceGenerator.getObdeVanServiceUnAuthenticated(MediaUploadService.this);

            ProgressListener listener = new ProgressListener() {
                @Override
                public void update(long bytesRead, long contentLength) {
                    // Called as the request body is written, with bytes so far and the total
                    // length.
                    updateProgress(bytesRead, contentLength);
                }
            };

            callUploadMedia = service.uploadMedia(awsResponse.url, key, uploadKey, acl, policy, signature, accessId, body, listener);

            // Checked again because a cancel may arrive while the request was being built.
            if (!cancelCurrent) {

                Response<ResponseBody> response = callUploadMedia.execute();

                // The Location header of the upload response is the stored file's address passed
                // on to the library call.
                String fileLocation = response.headers().get("Location");

                addMediaToLibrary(fileLocation, mediaUri);
            }
        }
    }

    private void updateProgress(long bytesRead, long contentLength) {
        // Example: 3,000 of 12,000 bytes gives 300,000 / 12,000 = 25; the product is computed as a
        // long, so large files do not overflow int.
        int percentComplete = (int) (bytesRead * 100 / contentLength);

        // Only a higher percentage triggers a notify, so repeated callbacks within the same
        // percent cost nothing.
        if (alreadyCompleted < percentComplete) {
            notificationManager.notify(FOREGROUND_ID,
                    MediaUploadManager.updateUploadNotification(percentComplete));
            alreadyCompleted = percentComplete;
        }
    }

    /**
     * Adds the given URL to the users media library for their account
     */
    private void addMediaToLibrary(String fileLocation, final Uri mediaUri) throws IOException {
        // The header value is percent-encoded and is decoded before being sent as the "file"
        // property.
        String url = URLDecoder.decode(fileLocation, "UTF-8");

        JsonObject params = new JsonObject();
        params.addProperty("file", url);

        ObdeVanService service = ServiceGenerator.getObdeVanService(MediaUploadService.this);
        callAddMedia = service.addMedia(params);

        if (!cancelCurrent) {
            Response<MediaUpdateResponse> response = callAddMedia.execute();

            // The upload leaves the list once the add call returns, whatever its status, so
            // getQueuedUploadsCount counts only the remaining ones.
            MediaUploadManager.removeFromUploadList(mediaUri);

            if (!cancelCurrent) {

                // Only a 200 leads to polling; any other status broadcasts completion without a
                // MEDIA extra.
                if (response.code() == 200) {
                    MediaUpdateResponse mediaUpdateResponse = response.body();
                    final Media media = mediaUpdateResponse.media;

                    // A Handler built without a looper uses the current thread's, here the
                    // service's HandlerThread, so polls run between queued uploads and are
                    // discarded when mServiceLooper quits.
                    final Handler handler = new Handler();
                    // poll every second until the server has finished processing the media
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Media pollingMedia = pollServer(media);
                                // A nonzero processor_id means processing is still running, so the
                                // check repeats every 1000 ms with no limit on attempts.
                                if (pollingMedia.processor_id != 0) {
                                    // post back
                                    handler.postDelayed(this, 1000);
                                } else {
                                    // complete, broadcast
                                    processingComplete(pollingMedia);
                                }
                            } catch (IOException e) {
                                // A failed poll is not re-posted, so polling stops and no
                                // completion broadcast is sent.
                                e.printStackTrace();
                            }
                        }
                    }, 1000);
                } else {
                    // complete, broadcast
                    Intent uploadIntent = new Intent("MEDIA_UPLOAD_COMPLETE_BROADCAST");
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(uploadIntent);
                }
            }
        }
    }

    private Media pollServer(Media media) throws IOException {
        ObdeVanService service = ServiceGenerator.getObdeVanService(MediaUploadService.this);
        Call<MediaUpdateResponse> callPolling = service.getMedia(media.id);
        Response<MediaUpdateResponse> response = callPolling.execute();
        MediaUpdateResponse mediaUpdateResponse = response.body();
        if (!response.isSuccessful() || mediaUpdateResponse == null) {
            // An unsuccessful status or an empty body becomes an IOException whose message carries
            // the HTTP code.
            throw new IOException("Polling request failed: " + response.code());
        }
        return mediaUpdateResponse.media;
    }

    private void processingComplete(Media media) {
        // if nobody received the broadcast, notify the user instead
        Intent uploadIntent = new Intent("MEDIA_UPLOAD_COMPLETE_BROADCAST");
        uploadIntent.putExtra(MEDIA, media);
        // sendBroadcast returns false when no receiver is registered for the action, and only then
        // is the user notified directly.
        if (!LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(uploadIntent)) {
            raiseNotification(media);
        } else {
            // With a listener present, the progress notification is removed here instead of being
            // left on screen.
            notificationManager.cancel(FOREGROUND_ID);
        }
    }

    private void raiseNotification(Media media) {
        //  notify the user the uploaded is complete
        if (MediaUploadManager.getQueuedUploadsCount() == 0) {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(MediaUploadService.this);
            builder.setAutoCancel(true);
            String message = String.format(MediaUploadService.this.getString(R.string.finished_uploading), media.name);
            builder.
                    setContentTitle(MediaUploadService.this.getString(R.string.title_activity_login)).
                    setContentText(message).
                    setSmallIcon(android.R.drawable.stat_sys_upload_done).
                    setTicker(message);

            try {
                // The activity class is named in app config; if it cannot be found the exception
                // is caught below and no notification is posted.
                Intent intent = new Intent(this, Class.forName(AppConfigStore.getLoginActivityClassName(this)));

                intent.setAction(Intent.ACTION_VIEW);
                intent.putExtra(MEDIA, media);
                intent.putExtra("STUDY_AID_ID", studyAidId);
                intent.setType("text/plain");
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                // Request code 181 with FLAG_ONE_SHOT makes the tap usable once; FLAG_UPDATE_CURRENT
                // puts this media into it.
                PendingIntent pendingIntent = PendingIntent.getActivity(this, 181, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
                builder.setContentIntent(pendingIntent);

                notificationManager = (NotificationManager) MediaUploadService.this.getSystemService(Context.NOTIFICATION_SERVICE);
                // Posted under NOTIFY_ID, apart from the progress notification.
                notificationManager.notify(NOTIFY_ID, builder.build());

            } catch (ClassNotFoundException e) {

            }
        }
    }


    // when the user hits the cancel button on the notification
    BroadcastReceiver cancelReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // When the broadcast carries no uri, the upload list is left unchanged.
            Uri mediaUri = intent.getParcelableExtra(MEDIA_URI);

            // remove from the upload list
            if (mediaUri != null) {
                MediaUploadManager.removeFromUploadList(mediaUri);
            }

            // cancel this request
            cancelCurrent = true;

            // Cancelling a call that is blocked in execute makes it throw on the handler thread,
            // which sends that upload through the catch in uploadMedia.
            if (callGetAWSDetails != null) {
                callGetAWSDetails.cancel();
            }

            if (callUploadMedia != null) {
                callUploadMedia.cancel();
            }

            if (callAddMedia != null) {
                callAddMedia.cancel();
            }

            stopForeground(true);
            // This stops the service regardless of start ids still queued.
            mServiceHandler.stopDownload();
            notificationManager = (NotificationManager) MediaUploadService.this.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(FOREGROUND_ID);

            boolean cancelAll = intent.getBooleanExtra(CANCEL_ALL, false);
            // Cancel-all clears the manager's list and quits the looper, so queued messages and
            // pending polls are dropped and no more uploads run on this thread.
            if (cancelAll) {
                // remove all future and the current
                MediaUploadManager.cancelAllUploads();
                // stop any future tasks from getting hit
                mServiceLooper.quit();
            }

            // post back to say we've finished
            Intent uploadIntent = new Intent("MEDIA_UPLOAD_COMPLETE_BROADCAST");
            // Sent without a MEDIA extra under the same action used for successful completion.
            LocalBroadcastManager.getInstance(context).sendBroadcast(uploadIntent);

        }
    };

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound, so binding returns null.
        return null;
    }


}
