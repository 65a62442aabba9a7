/*
 * Abstract base for screens that edit a study aid: it keeps an image cache, accepts images picked
 * from the gallery, and handles the delete, discard, play and upload outcomes. Subclasses supply
 * the storage and upload managers, study aid setup, bitmap loading and finishing without saving.
 * The memory cache is built at once. The disk cache is filled by a background task that calls back
 * into this class through the ImageCacher methods, guarded by mDiskCacheLock. Both caches are
 * parked in a RetainFragment so that a later initImageCache reuses them. The nested Handler
 * classes hold the activity weakly and drop messages that arrive after it is gone.
 */
package com.obdevan.android.library.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;

import com.applidium.shutterbug.cache.LruCache;
import com.obdevan.android.library.R;
import com.obdevan.android.library.async.InitDiskCacheTask;
import com.obdevan.android.library.fragments.RetainFragment;
import com.obdevan.android.library.model.MindMap;
import com.obdevan.android.library.model.StudyAid;
import com.obdevan.android.library.model.response.CreateResponse;
import com.obdevan.android.library.net.ApiClient;
import com.obdevan.android.library.upgrade.UpgradeOverlayActivity;
import com.obdevan.android.library.upgrade.UpgradeTrigger;
import com.obdevan.android.library.utilities.CrashlyticsHelper;
import com.obdevan.android.library.utilities.DialogHelper;
import com.obdevan.android.library.utilities.StudyAidHelper;
import com.obdevan.android.library.utilities.cache.CacheHelper;
import com.obdevan.android.library.utilities.cache.ImageCacher;
import com.obdevan.android.library.utilities.cache.disk.image.DiskLruImageCache;
import com.obdevan.android.library.utilities.creation.storage.StorageManager;
import com.obdevan.android.library.utilities.creation.upload.UploadManager;
import com.obdevan.android.library.utilities.play.PlayStudyAidService;
import com.obdevan.android.library.utilities.profile.ProfileService;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseEditActivity extends BaseActivity implements ImageCacher, IStudyAidUploadListener {
    /**
     * Points at the activity itself; anonymous dialog listeners cast it back to BaseEditActivity
     * to reach the outer instance.
     */
    protected Context context = this;
    /**
     * Bitmap cache keyed by image path string; obtained from, or stored into, the RetainFragment
     * by initImageCache.
     */
    protected LruCache<String, Bitmap> mMemoryCache;
    /**
     * The same lock instance goes to InitDiskCacheTask and is returned by getDiskCacheLock, so the
     * task and cache readers synchronize on one object.
     */
    protected final Object mDiskCacheLock = new Object();
    protected DiskLruImageCache mDiskLruImageCache;
    /**
     * Starts true so that readers know the disk cache is not yet available; the init task changes
     * it through setStarting.
     */
    protected boolean mDiskCacheStarting = true;
    /**
     * Image view id handed to loadBitmap when a gallery result arrives; -1 means none has been
     * chosen.
     */
    protected int imageViewId = -1;
    /**
     * Set true after a gallery pick is processed, or by a subclass through setUpdate.
     */
    protected boolean update;
    protected boolean isRetrievingImage;

    public static final String DISK_CACHE_SUBDIR = "images";
    public static final String CACHE_STARTING_KEY = "DISK_CACHE";
    public static final String UPDATE_KEY = "FORCE_UPDATE";
    /**
     * Cleared by playStudyAid and by DeleteStudyAidHandler, the two paths that leave this screen
     * on purpose.
     */
    protected boolean saveOnStop = true;
    protected Handler playStudyAidSaveToDiskHandler;
    protected Handler playStudyAidUpdateOnServerHandler;
    protected PlayStudyAidService playStudyAidService;
    protected Handler deleteStudyAidHandler;
    /**
     * Image pick request codes; the two KITKAT codes also take a persistable URI permission. Code
     * 1001 is reserved for the upgrade overlay.
     */
    private static final int GALLERY_INTENT_KITKAT_CALLED = 1;
    private static final int GALLERY_INTENT_CALLED = 2;
    private static final int GALLERY_INTENT_KITKAT_CALLED_2 = 3;
    private static final int GALLERY_INTENT_CALLED_2 = 4;
    protected Handler createOnServerHandler;
    protected Handler updateOnServerHandler;
    protected Handler saveToDiskHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        playStudyAidService = new PlayStudyAidService();
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish, so every exit, including finishes triggered from the handlers
        // below, uses the same slide transition.
        overridePendingTransition(R.anim.slide_in_left_no_fade, R.anim.slide_out_right_no_fade);
    }

    protected abstract StorageManager getStorageManager();

    protected abstract UploadManager getUploadManager();

    protected abstract void initStudyAid(Bundle bundle);

    @Override
    public void diskCacheReady() {
        // Stores the finished disk cache in the retained fragment so that a recreated activity
        // finds it in initImageCache and starts no second init task.
        RetainFragment retainFragment = RetainFragment.findOrCreateRetainFragment(getSupportFragmentManager());
        retainFragment.mRetainedDiskCache = mDiskLruImageCache;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_edit, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        return true;
    }

    @Override
    @SuppressLint("all")
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1001 is the request code that handleQuotaReachedError passes to showOverlayActivity;
        // cancelling the upgrade overlay abandons the edit without saving, while any other result
        // from it is ignored.
        if (requestCode == 1001) {
            if (resultCode == RESULT_CANCELED) {
                finishWithoutSave();
            }
        } else {
            // Any other request code is treated as an image pick; the flag is cleared even when
            // the pick was cancelled or returned no data.
            isRetrievingImage = false;
            if (resultCode == RESULT_OK && data != null) {
                Uri imageUri = null;
                // Plain gallery picks need only the returned URI.
                if (requestCode == GALLERY_INTENT_CALLED || requestCode == GALLERY_INTENT_CALLED_2) {
                    imageUri = data.getData();
                } else {
                    if (requestCode == GALLERY_INTENT_KITKAT_CALLED || requestCode == GALLERY_INTENT_KITKAT_CALLED_2) {
                        imageUri = data.getData();
                        // Only the read and write grants the picker returned are persisted.
                        final int takeFlags = data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        // Persisting the read and write grants lets the app open the document URI
                        // again later, not only during this result.
                        getContentResolver().takePersistableUriPermission(imageUri, takeFlags);
                    }
                }
                try {
                    // A request code outside the four gallery codes leaves imageUri null; the
                    // NullPointerException from toString is caught and logged, and finally still
                    // sets update.
                    String path = imageUri.toString();
                    loadBitmap(path, imageViewId);
                } catch (NullPointerException e){
                    Log.e(getClass().getSimpleName(), e.getStackTrace().toString());
                } finally {
                    update = true;
                }
            }
        }
    }

    /**
     * Reuses whatever caches the retained fragment already holds and creates only the missing
     * ones, so repeated calls do not rebuild a cache.
     */
    public void initImageCache() {
        RetainFragment retainFragment = RetainFragment.findOrCreateRetainFragment(getSupportFragmentManager());
        mMemoryCache = retainFragment.mRetainedMemoryCache;
        mDiskLruImageCache = retainFragment.mRetainedDiskCache;

        if (mMemoryCache == null) {
            mMemoryCache = CacheHelper.createMemoryCache();
            retainFragment.mRetainedMemoryCache = mMemoryCache;
        }

        if (mDiskLruImageCache == null) {
            // Initialize disk cache on background thread
            InitDiskCacheTask initDiskCacheTask = new InitDiskCacheTask(this, mDiskCacheLock, mDiskCacheStarting);
            // The task receives this activity as its ImageCacher together with the lock and the
            // current starting flag; the result reaches this class through setCache, setStarting
            // and diskCacheReady.
            initDiskCacheTask.execute(DISK_CACHE_SUBDIR);
        }
    }

    @Override
    public Context getContext() {
        return context;
    }

    protected void playStudyAid(int id) {
        // Clearing saveOnStop before leaving to play stops the stop-time save from running for
        // this exit.
        saveOnStop = false;
        hideLoadingProgressDialog();
        playStudyAidService.playResource(this, id);
    }

    protected void onDeleteStudyAidOptionSelected(final int id) {
        DialogHelper.showDialogWithOptions(this, R.string.delete_study_aid_dialog_title, R.string.delete_study_aid_dialog_message, R.string.yes, R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the Yes button deletes; the outcome is delivered to deleteStudyAidHandler,
                // which subclasses assign.
                StudyAidHelper.deleteStudyAid((BaseEditActivity) context, id, deleteStudyAidHandler);
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
    }

    protected void onDiscardChangesOptionSelected() {
        DialogHelper.showDialogWithOptions(this, R.string.discard_changes_dialog_title, R.string.discard_changes_dialog_message, R.string.yes, R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Confirming the dialog hands control straight to the subclass's
                // finishWithoutSave.
                finishWithoutSave();
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
    }

    protected abstract void finishWithoutSave();

    @Override
    public void onStudyAidUploaded(int id, String title) {
        // Delete the local disk copy now that the study aid is on the server
        getStorageManager().delete(this, title);

        // A blank title, or the literal text "null", is replaced by the localized untitled string.
        if (TextUtils.isEmpty(title) || title.equals("null")) {
            title = context.getString(R.string.untitled);
        }
        // The "refresh_list" broadcast lets any registered receiver reload its list after the
        // upload.
        sendBroadcast(new Intent("refresh_list"));
    }

    @Override
    public void onStudyAidUploadFailed(StudyAid studyAid) {
        // A failed upload is kept as a local copy saved with MindMap.class; the save result is
        // reported to saveToDiskHandler.
        getStorageManager().saveToDisk(this, studyAid, MindMap.class, this.saveToDiskHandler);
        String title = studyAid.getName();
        if (TextUtils.isEmpty(title) || title.equals("null")) {
            title = context.getString(R.string.untitled);
        }
    }

    /**
     * Reports the outcome of a disk save: it logs success and shows a connection error dialog
     * otherwise.
     */
    protected static class SaveStudyAidToDiskHandler extends Handler {
        private String studyAidTitle;
        private final WeakReference<BaseEditActivity> activity;

        public SaveStudyAidToDiskHandler(BaseEditActivity activity, String studyAidTitle) {
            this.activity = new WeakReference<BaseEditActivity>(activity);
            this.studyAidTitle = studyAidTitle;
        }

        @Override
        public void handleMessage(Message msg) {
            // Drops the message once the activity has been collected.
            if (activity.get() == null) {
                return;
            }
            Bundle b = msg.getData();

            // The bundle key decides the case: "studyAids" means success, "error" carries a
            // message for the dialog, and anything else shows the generic connection dialog.
            if (b.containsKey("studyAids")) {
                Log.d("EditActivity.saveToDiskHandler", String.format("Flashcard deck %s saved to disk successfully.", studyAidTitle));
            } else if (b.containsKey("error")) {

                DialogHelper.showConnectionErrorDialog(activity.get(), b.getString("error"));
            } else {
                DialogHelper.showConnectionErrorDialog(activity.get());
            }
        }
    }

    /**
     * Handles the server reply to a delete request; every branch except a missing activity ends in
     * finish, either directly or when a dialog is dismissed.
     */
    protected static class DeleteStudyAidHandler extends Handler {
        private WeakReference<BaseEditActivity> activity;
        private String studyAidTitle;

        public DeleteStudyAidHandler(BaseEditActivity activity, String studyAidTitle) {
            this.activity = new WeakReference<BaseEditActivity>(activity);
            this.studyAidTitle = studyAidTitle;
        }

        @Override
        public void handleMessage(Message msg) {
            if (activity.get() == null) {
                return;
            }
            try {
                // Cleared first so that the finish on every branch below does not save the study
                // aid being deleted.
                activity.get().saveOnStop = false;
                Bundle b = msg.getData();
                String url = b.getString("target_url");
                // Example: a reply {"success":false} with httpResponseCode 404 and title "Bio" is
                // treated as already deleted on the server, so the local "Bio" copy is removed and
                // the activity finishes without a dialog.
                if (b.containsKey("response")) {
                    String data = b.getString("response");
                    try {
                        JSONObject o = new JSONObject(data);
                        // optBoolean yields false when "success" is absent, so a reply without
                        // that key takes the failure branch.
                        if (o.optBoolean("success")) {
                            // On success the profile is requested again and the local copy, if
                            // titled, is deleted before finishing.
                            ProfileService.requestProfile(activity.get());
                            if (!TextUtils.isEmpty(studyAidTitle)) {
                                activity.get().getStorageManager().delete(activity.get(), studyAidTitle);
                            }
                            activity.get().finish();
                        } else {
                            // A 404 with no title cannot remove a local copy, so only a toast is
                            // shown before finishing.
                            if (b.containsKey("httpResponseCode") && b.getInt("httpResponseCode") == 404) {
                                if (!TextUtils.isEmpty(studyAidTitle)) {
                                    activity.get().getStorageManager().delete(activity.get(), studyAidTitle);
                                } else {
                                    DialogHelper.showShortToast(activity.get(), R.string.study_aid_deletion_failed_message);
                                }
                                activity.get().finish();
                            } else {
                                // Any other failure shows a dialog and finishes only when the user
                                // dismisses it.
                                DialogHelper.showDialog(activity.get(), R.string.delete_study_aid_failed_dialog_title, R.string.delete_study_aid_failed_dialog_message, new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        activity.get().finish();
                                    }
                                });
                            }
                            Log.d("EditActivity.deleteStudyAidHandler", "Failed to delete mind map from server.");
                        }
                    } catch (JSONException ex) {
                        Log.e("EditActivity.deleteStudyAidHandler", ex.toString());
                        // A reply that is not valid JSON is reported as a non-fatal exception
                        // tagged with the target URL, then shown as the same failure dialog.
                        CrashlyticsHelper.logNonFatalException(activity.get(), new ObdeVanException("BaseEditActivity.DeleteStudyAidHandler:" + url, ex));
                        DialogHelper.showDialog(activity.get(), R.string.delete_study_aid_failed_dialog_title, R.string.delete_study_aid_failed_dialog_message, new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                activity.get().finish();
                            }
                        });
                    }
                } else if (b.containsKey("error")) {
                    // A transport error shows its message and finishes on dismissal.
                    DialogHelper.showConnectionErrorDialog(activity.get(), b.getString("error"), new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            activity.get().finish();
                        }
                    });

                } else {
                    DialogHelper.showConnectionErrorDialog(activity.get(), new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            activity.get().finish();
                        }
                    });
                }
            } finally {
                // The progress dialog is hidden on every path, including after a finish has
                // already been requested above.
                activity.get().hideLoadingProgressDialog();
            }
        };
    }

    public void setUpdate(boolean update) {
        this.update = update;
    }

    @Override
    public Object getDiskCacheLock() {
        return mDiskCacheLock;
    }

    @Override
    public DiskLruImageCache getDiskCache() {
        return mDiskLruImageCache;
    }

    @Override
    public LruCache getMemoryCache() {
        return mMemoryCache;
    }

    @Override
    public void setCache(DiskLruImageCache cache) {
        mDiskLruImageCache = cache;
    }

    @Override
    public void onImageCached(String imagePath) {
    }

    @Override
    public boolean isStarting() {
        return mDiskCacheStarting;
    }

    @Override
    public void setStarting(boolean cacheStarting) {
        mDiskCacheStarting = cacheStarting;
    }

    /**
     * Subclasses load the image at the given URI string into the view with the given id;
     * onActivityResult calls it with imageViewId.
     */
    public abstract void loadBitmap(String imagePath, int ivId);

    protected boolean isRetrievingImage() {
        return isRetrievingImage;
    }

    protected void handleQuotaReachedError(CreateResponse response) {
        // Only the status "quota_reached", compared case-insensitively, opens the upgrade overlay;
        // other statuses are ignored here.
        if (response.getStatus().equalsIgnoreCase("quota_reached")) {
            Intent upgradeActivityIntent = new Intent(this, UpgradeOverlayActivity.class);
            upgradeActivityIntent.putExtra("UPGRADE_TRIGGER", UpgradeTrigger.CREATE_STUDY_AID.name());
            // Request code 1001 routes the overlay's result back to onActivityResult, where a
            // cancel discards the edit.
            showOverlayActivity(upgradeActivityIntent, 1001);

        }
    }

    protected void showCouldNotSaveToServerDialog() {
        // The progress dialog is hidden first so that it does not stay over the error dialog.
        hideLoadingProgressDialog();

        DialogHelper.showDialog(this, R.string.play_study_aid_could_not_save_to_server_dialog_title,
                R.string.play_study_aid_could_not_save_to_server_dialog_message);
    }

    /**
     * Shows the could-not-save-to-server dialog for every message it receives, whatever the
     * message holds.
     */
    protected static class PlayStudyAidSaveToDiskHandler extends Handler {
        private WeakReference<BaseEditActivity> activity;

        public PlayStudyAidSaveToDiskHandler(BaseEditActivity activity) {
            this.activity = new WeakReference<BaseEditActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (activity.get() == null) {
                return;
            }
            DialogHelper.showDialog(activity.get(),  R.string.play_study_aid_could_not_save_to_server_dialog_title,
                    R.string.play_study_aid_could_not_save_to_server_dialog_message);
        }
    }

    protected void onPlayOptionSelected(StudyAid studyAid, Class clazz) {
        // The save runs only with a connection; the disk result goes to
        // playStudyAidSaveToDiskHandler and the server result to
        // playStudyAidUpdateOnServerHandler, both assigned by subclasses.
        if(ApiClient.getInstance().doesDeviceHaveConnection(this)) {
            showProgressDialog(R.string.saving_dialog_message, false);
            getStorageManager().save(context, studyAid, clazz, playStudyAidSaveToDiskHandler, playStudyAidUpdateOnServerHandler);
        } else {
            // Without a connection nothing is saved and no progress dialog is shown.
            DialogHelper.showConnectionErrorDialog(this);
        }
    }
}
