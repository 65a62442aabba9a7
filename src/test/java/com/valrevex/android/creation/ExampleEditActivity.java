/*
 * Builds a mind map from the launching intent's extras and shows only its title, then saves it in
 * up to two server round trips handled by static Handler subclasses. save() sends a create request
 * when the map has no positive id. CreateOnServerHandler stores the returned id and calls save()
 * again, which now goes to the storage manager with the disk and update handlers.
 * UpdateOnServerHandler reports the upload as done or failed. The nested upload and storage
 * managers are public so the home fragment can build the same pair.
 */
package com.valrevex.android.creation;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.obdevan.android.library.common.BaseEditActivity;
import com.obdevan.android.library.model.MindMap;
import com.obdevan.android.library.model.request.BaseRequest;
import com.obdevan.android.library.model.response.CreateResponse;
import com.obdevan.android.library.utilities.cache.ImageCacher;
import com.obdevan.android.library.utilities.creation.storage.StorageManager;
import com.obdevan.android.library.utilities.creation.upload.BaseUploadImageTask;
import com.obdevan.android.library.utilities.creation.upload.UploadManager;
import com.obdevan.android.library.utilities.environment.EnvironmentHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Test helper: the creation app's editor, cut down to a mind map with a title. A new study aid is
 * created on the server (createOnServerHandler), then saved through the storage manager.
 */
public class ExampleEditActivity extends BaseEditActivity {

    /**
     * Null until initStudyAid runs in onCreate. The nested handlers read it and set its id.
     */
    public MindMap mindMap;
    /**
     * Declared before storageManager because field initialisers run in declaration order and the
     * storage manager is built around this instance.
     */
    private final ExampleUploadManager uploadManager = new ExampleUploadManager();
    private final ExampleStorageManager storageManager = new ExampleStorageManager(uploadManager);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before the handlers below, because two of them read mindMap's title.
        initStudyAid(getIntent().getExtras());
        createOnServerHandler = new CreateOnServerHandler(this);
        updateOnServerHandler = new UpdateOnServerHandler(this);
        saveToDiskHandler = new SaveStudyAidToDiskHandler(this, mindMap.getTitle());
        deleteStudyAidHandler = new DeleteStudyAidHandler(this, mindMap.getTitle());
        TextView titleView = new TextView(this);
        titleView.setText(mindMap.getTitle());
        setContentView(titleView);
    }

    @Override
    protected void initStudyAid(Bundle bundle) {
        // The class and copyable flag are set even without extras, so a launch with no bundle
        // still gives a new map with id 0.
        mindMap = new MindMap();
        mindMap.setClazz("MindMap");
        mindMap.setCopyable(true);
        if (bundle != null) {
            // A missing STUDY_AID_ID yields 0, which save() treats as not yet created on the
            // server.
            mindMap.setId(bundle.getInt("STUDY_AID_ID", 0));
            mindMap.setTitle(bundle.getString("TITLE"));
            mindMap.setDescription(bundle.getString("DESCRIPTION"));
            mindMap.setCachedTagList(bundle.getString("TAGS"));
            // The map is private only when visibility is exactly ONLY_ME, so a missing or other
            // value gives a public map.
            mindMap.setPrivate("ONLY_ME".equals(bundle.getString("STUDY_AID_VISIBILITY")));
            mindMap.setCopyable(bundle.getBoolean("STUDY_AID_COPYABLE", true));
        }
    }

    /** Creates the study aid first when it has no server id yet. */
    public void save() {
        // Example: a new map with id 0 goes to create; once the create handler sets, say, id 42,
        // the repeated call takes the storage path with the update handler.
        if (mindMap.getId() > 0) {
            getStorageManager().save(this, mindMap, MindMap.class, saveToDiskHandler, updateOnServerHandler);
        } else {
            uploadManager.create(this, mindMap, createOnServerHandler);
        }
    }

    public void delete() {
        onDeleteStudyAidOptionSelected(mindMap.getId());
    }

    @Override
    protected StorageManager getStorageManager() {
        return storageManager;
    }

    @Override
    protected UploadManager getUploadManager() {
        return uploadManager;
    }

    @Override
    protected void finishWithoutSave() {
        saveOnStop = false;
        finish();
    }

    @Override
    public void loadBitmap(String imagePath, int ivId) {
    }

    @Override
    public void beforeImageCached(Bitmap bitmap, String key, int placeholderId) {
    }

    /**
     * Holds the activity through a WeakReference so that queued messages do not keep it reachable.
     */
    private static class CreateOnServerHandler extends Handler {
        private final WeakReference<ExampleEditActivity> activity;

        CreateOnServerHandler(ExampleEditActivity activity) {
            this.activity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ExampleEditActivity editActivity = activity.get();
            try {
                // The server reply is read as a JSON string under the response key; a missing or
                // malformed reply throws and ends in the could-not-save dialog.
                CreateResponse response = new CreateResponse(new JSONObject(msg.getData().getString("response")));
                // Success needs both the flag and a positive id, so a successful reply with id 0
                // goes to the quota check like a failed one.
                if (response.isSuccess() && response.getId() > 0) {
                    editActivity.mindMap.setId(response.getId());
                    // This second save() takes the storage path because the id is now positive.
                    editActivity.save();
                } else {
                    editActivity.handleQuotaReachedError(response);
                }
            } catch (Exception ex) {
                editActivity.showCouldNotSaveToServerDialog();
            }
        }
    }

    private static class UpdateOnServerHandler extends Handler {
        private final WeakReference<ExampleEditActivity> activity;

        UpdateOnServerHandler(ExampleEditActivity activity) {
            this.activity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ExampleEditActivity editActivity = activity.get();
            try {
                JSONObject json = new JSONObject(msg.getData().getString("response"));
                // optBoolean gives false when success is absent, so a reply without the key counts
                // as a failed upload.
                if (json.optBoolean("success")) {
                    editActivity.onStudyAidUploaded(editActivity.mindMap.getId(), editActivity.mindMap.getTitle());
                } else {
                    editActivity.onStudyAidUploadFailed(editActivity.mindMap);
                }
            } catch (Exception ex) {
                editActivity.onStudyAidUploadFailed(editActivity.mindMap);
            }
        }
    }

    public static class ExampleUploadManager extends UploadManager<MindMap, BaseRequest, BaseUploadImageTask> {
        @Override
        protected String getUploadUrl(int studyAidId) {
            return EnvironmentHelper.getStudyAidUrl(studyAidId);
        }

        @Override
        protected BaseRequest getUploadRequest(final MindMap studyAid) {
            return new BaseRequest() {
                @Override
                public JsonObject getRequestBody() {
                    JsonObject body = new JsonObject();
                    body.addProperty("title", studyAid.getTitle());
                    // Both flags are sent as the strings 1 and 0, not as JSON booleans.
                    body.addProperty("private", studyAid.isPrivate() ? "1" : "0");
                    body.addProperty("copyable", studyAid.isCopyable() ? "1" : "0");
                    return body;
                }
            };
        }

        @Override
        protected ArrayList<BaseUploadImageTask> getUploadImageTasks(Context context, ImageCacher imageCacher, MindMap studyAid) {
            // An empty list, so no image upload tasks run for the map.
            return new ArrayList<>();
        }
    }

    /**
     * Adds nothing to StorageManager and only fixes its type parameters to this map and upload
     * manager.
     */
    public static class ExampleStorageManager extends StorageManager<MindMap, ExampleUploadManager> {
        public ExampleStorageManager(ExampleUploadManager uploadManager) {
            super(uploadManager);
        }
    }
}
