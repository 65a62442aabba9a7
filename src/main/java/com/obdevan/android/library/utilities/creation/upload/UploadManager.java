/*
 * Sends study aids to the server. update PUTs an aid that already has a server id. Otherwise it
 * POSTs a create whose reply handler assigns the new id and calls update again, so a new aid takes
 * two requests. Subclasses supply the update URL, the request body and the image upload tasks.
 * uploadImages runs those tasks through an AsyncFlowController. On completion it clears the aid
 * from the static upload registry that update fills, then broadcasts success or failure locally.
 */
package com.obdevan.android.library.utilities.creation.upload;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.obdevan.android.library.async.AsyncFlowControlResult;
import com.obdevan.android.library.async.AsyncFlowController;
import com.obdevan.android.library.async.IAsyncFlowControllerCallback;
import com.obdevan.android.library.common.ObdeVanException;
import com.obdevan.android.library.model.StudyAid;
import com.obdevan.android.library.model.request.BaseRequest;
import com.obdevan.android.library.model.response.CreateResponse;
import com.obdevan.android.library.net.ApiClient;
import com.obdevan.android.library.utilities.CrashlyticsHelper;
import com.obdevan.android.library.utilities.cache.ImageCacher;
import com.obdevan.android.library.utilities.environment.EnvironmentHelper;
import com.google.gson.JsonObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public abstract class UploadManager<TStudyAid extends StudyAid, TUploadRequest extends BaseRequest, TUploadImageTask extends BaseUploadImageTask> implements IImageUploadListener {
    /**
     * Holds the handler from the most recent create; each update of an unsaved aid replaces it.
     */
    private Handler createStudyAidHandler;

    /**
     * Replaced on each uploadImages call, so only the latest batch stays reachable.
     */
    private AsyncFlowController<? extends BaseUploadImageTask> flowController;

    /**
     * Shared by every manager instance and keyed by server id, mapping the ids of uploads begun by
     * update to their titles.
     */
    private static Map<Integer, String> currentUploads = new HashMap<>();

    /**
     * Keeps the first title for an id; a repeated start does not overwrite it.
     */
    public static void uploadStarted(int studyAidId, String studyAidTitle) {
        if (!currentUploads.containsKey(studyAidId)){
            currentUploads.put(studyAidId, studyAidTitle);
        }
    }

    public static void removeUpload(int studyAidId){
        if (currentUploads.containsKey(studyAidId)){
            currentUploads.remove(studyAidId);
        }
    }

    public static boolean isStudyAidUploading(int studyAidId) {
        return false;
    }

    /**
     * The three boolean flags are sent as the strings "1" or "0", and the description and tag list
     * are left out when null or empty.
     */
    public void create(Context context, TStudyAid studyAid, Handler createStudyAidHandler) {
        JsonObject requestBody = new JsonObject();

        requestBody.addProperty("title", studyAid.getTitle());
        requestBody.addProperty("type", studyAid.getClazz());

        if (!TextUtils.isEmpty(studyAid.getDescription())) {
            requestBody.addProperty("description", studyAid.getDescription());
        }

        if (!TextUtils.isEmpty(studyAid.getCachedTagList())) {
            requestBody.addProperty("tag_list", studyAid.getCachedTagList());
        }

        requestBody.addProperty("private", String.valueOf(studyAid.isPrivate() ? 1 : 0));
        requestBody.addProperty("published", String.valueOf(studyAid.isPublished() ? 1 : 0));
        requestBody.addProperty("copyable", String.valueOf(studyAid.isCopyable() ? 1 : 0));

        Log.d("UploadManager.create", String.format("Attempting to create %s \"%s\" on server.", studyAid.getClazz(), studyAid.getTitle()));

        ApiClient.getInstance().doCallWithJsonBody(context,
                EnvironmentHelper.getStudyAidsUrl(),
                "POST",
                true,
                requestBody,
                null,
                createStudyAidHandler);
    }

    public void update(Context context, TStudyAid studyAid, Handler updateStudyAidHandler) {
        if (studyAid.getId() > 0) {
            TUploadRequest request = getUploadRequest(studyAid);

            JsonObject requestBody = request.getRequestBody();

            Log.d("UploadManager.update", String.format("Attempting to update %s %s (\"%s\") on server.",
                    studyAid.getStudyAidType(),
                    studyAid.getId(),
                    studyAid.getTitle()));

            // Registered before the request is sent; within this class, only the uploadImages
            // completion callback removes the entry.
            uploadStarted(studyAid.getId(), studyAid.getTitle());
            ApiClient.getInstance().doCallWithJsonBody(context,
                    getUploadUrl(studyAid.getId()),
                    "PUT",
                    true,
                    requestBody,
                    null,
                    updateStudyAidHandler);
        } else {
            // The handler keeps the caller's handler so that, after the create reply, it can run
            // this method again with the new id and let the PUT reply reach the caller.
            createStudyAidHandler = new CreateStudyAidHandler(context, this, studyAid, updateStudyAidHandler);
            create(context, studyAid, createStudyAidHandler);
        }
    }

    /**
     * The handler calls this only for an id above zero. An override that skips setting the id
     * sends the next update back to create.
     */
    protected void beforeUpdateAfterCreation(CreateResponse createResponse, TStudyAid studyAid) {
        studyAid.setId(createResponse.getId());
    }

    protected abstract String getUploadUrl(int studyAidId);

    protected abstract TUploadRequest getUploadRequest(TStudyAid studyAid);

    /**
     * Handles the POST reply for a new aid. The context, manager and caller handler are held
     * weakly, but the aid is held strongly because the handler must set its id and resend it.
     */
    private static class CreateStudyAidHandler extends Handler {
        private final WeakReference<Context> context;
        private final WeakReference<UploadManager> uploadManager;
        private final StudyAid studyAid;
        private final WeakReference<Handler> updateStudyAidHandler;

        public CreateStudyAidHandler(Context context,
                                     UploadManager uploadManager,
                                     StudyAid studyAid,
                                     Handler updateStudyAidHandler) {
            this.context = new WeakReference<>(context);
            this.uploadManager = new WeakReference<>(uploadManager);
            this.studyAid = studyAid;
            this.updateStudyAidHandler = new WeakReference<>(updateStudyAidHandler);
        }

        @Override
        public void handleMessage(Message message) {
            Bundle bundle = message.getData();
            // Used only to label the logged exception.
            String url = bundle.getString("target_url");

            boolean updateStarted = false;
            boolean createSucceeded = false;
            if (bundle.containsKey("response")) {
                String dataString = bundle.getString("response");
                try {
                    JSONObject json = new JSONObject(dataString);
                    CreateResponse response = new CreateResponse(json);
                    // A failed create, or an id of zero or less, is passed on to the caller's
                    // handler below.
                    if (response.isSuccess()) {
                        createSucceeded = true;
                        int id = response.getId();
                        if (id > 0) {
                            uploadManager.get().beforeUpdateAfterCreation(response, studyAid);
                            // The id is now positive, so this call takes the PUT path and its
                            // reply goes straight to the caller's handler.
                            uploadManager.get().update(context.get(), studyAid, updateStudyAidHandler.get());
                            updateStarted = true;
                        }
                    }
                } catch (Exception ex) {
                    // Any exception, including one from a cleared weak reference, is logged and
                    // leaves updateStarted false, so the caller still gets a reply.
                    ex.printStackTrace();
                    CrashlyticsHelper.logNonFatalException(
                            context.get(),
                            new ObdeVanException("UploadManager.CreateStudyAidHandler:" + url, ex));
                }
            }
            // Covers a missing response, a failed or unparsable create, and a success with no
            // usable id; in each case the caller receives a copy of the original message.
            if (!updateStarted) {
                Handler caller = updateStudyAidHandler.get();
                if (caller != null) {
                    Message reply = Message.obtain(message);
                    // A successful create that started no update is passed on as an unknown
                    // failure, without its reply.
                    if (createSucceeded) {
                        reply.getData().remove("response");
                    }
                    caller.sendMessage(reply);
                }
            }
        }
    }

    /**
     * The success broadcast carries the id and title, while the failure broadcast carries the
     * whole aid object.
     */
    public void uploadImages(final Context context, ImageCacher imageCacher, final TStudyAid studyAid) {
        IAsyncFlowControllerCallback flowControllerCallback = new IAsyncFlowControllerCallback() {
            @Override
            public void onAllTasksCompleted(AsyncFlowControlResult result, Map tasks) {
                // Runs before either broadcast, so the registry entry is cleared whether or not
                // the uploads succeeded.
                removeUpload(studyAid.getId());
                Intent uploadCompleteIntent = new Intent();
                // Any result other than ALL_SUCCESSFUL is broadcast as a failure.
                if (result == AsyncFlowControlResult.ALL_SUCCESSFUL) {
                    uploadCompleteIntent.setAction("STUDY_AID_UPLOAD_SUCCESSFUL_BROADCAST");
                    uploadCompleteIntent.putExtra("STUDY_AID_ID", studyAid.getId());
                    uploadCompleteIntent.putExtra("STUDY_AID_TITLE", studyAid.getTitle());
                } else {
                    uploadCompleteIntent.setAction("STUDY_AID_UPLOAD_FAILED_BROADCAST");
                    uploadCompleteIntent.putExtra("STUDY_AID_OBJECT", studyAid);
                }
                LocalBroadcastManager.getInstance(context).sendBroadcast(uploadCompleteIntent);
            }
        };
        uploadImages(context, imageCacher, studyAid, flowControllerCallback);
    }

    protected abstract ArrayList<TUploadImageTask> getUploadImageTasks(Context context, ImageCacher imageCacher, TStudyAid studyAid);

    /**
     * Starts all tasks from getUploadImageTasks under one controller, which reports completion
     * through the given callback.
     */
    public void uploadImages(Context context, ImageCacher imageCacher, TStudyAid studyAid, IAsyncFlowControllerCallback allUploadsCompletedCallback) {
        ArrayList<TUploadImageTask> tasks = getUploadImageTasks(context, imageCacher, studyAid);
        flowController = new AsyncFlowController<>(tasks, allUploadsCompletedCallback);
        flowController.executeTasksAsync();
    }

    @Override
    public void onImageUploadFailed(){

    }
}
