/*
 * Pushes offline study aids to the server and reports progress through a listener. For each aid,
 * doSync either uploads it, or, when the server listing with the same id is newer, deletes the
 * local file and shrinks the reported total. Both counters live on the instance and are reset or
 * recomputed on each doSync call. updateOnServer bumps the updated count right after dispatching
 * each upload, before any server reply arrives.
 */
package com.obdevan.android.library.utilities.creation.upload;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.obdevan.android.library.interfaces.OnUpdatePostedListener;
import com.obdevan.android.library.model.StudyAid;
import com.obdevan.android.library.model.StudyAidListing;
import com.obdevan.android.library.utilities.DateUtils;
import com.obdevan.android.library.utilities.creation.storage.StorageManager;

import java.util.ArrayList;
import java.util.Date;

public class SyncManager <TStudyAid extends StudyAid, TStorageManager extends StorageManager, TUploadManager extends UploadManager> {
    private OnUpdatePostedListener onUpdatePostedListener;
    private TStorageManager storageManager;
    private TUploadManager uploadManager;

    private int updatedCount;
    private int totalToUpdate;

    public SyncManager(OnUpdatePostedListener onUpdatePostedListener,
                       TStorageManager storageManager, TUploadManager uploadManager) {
        this.onUpdatePostedListener = onUpdatePostedListener;
        this.storageManager = storageManager;
        this.uploadManager = uploadManager;
    }

    public void doSync(Context context,
                       ArrayList<TStudyAid> offlineStudyAids,
                       ArrayList<StudyAidListing> onlineListings,
                       Handler updateOnServerHandler){
        updatedCount = 0;

        // Determine current total and set it for any notifications
        totalToUpdate = offlineStudyAids.size();
        onUpdatePostedListener.setTotalToUpdate(totalToUpdate);

        for (TStudyAid studyAid : offlineStudyAids) {
            Log.d("SyncManager.doSync", String.format("Syncing %s (%s)...", studyAid.getName(), studyAid.getId()));
            // Aids without a positive id have no server copy, so they go straight to upload, where
            // UploadManager creates them first.
            if (studyAid.getId() > 0) {
                Log.d("SyncManager.doSync", String.format("%s has an ID (%s).", studyAid.getName(), studyAid.getId()));
                /* Check dates: if Study Aid on server is more recent, delete offline local copy,
                otherwise attempt to update it online */
                for (StudyAidListing listing : onlineListings) {
                    // An aid with an id but no listing of the same id is neither uploaded nor
                    // deleted, and the total still counts it.
                    if (listing.getId() == studyAid.getId()) {
                        Date remoteDate = listing.getUpdatedAt();
                        Date localDate = DateUtils.getDate(studyAid.getUpdatedAt());

                        // Equal dates do not count as newer, so the local copy is uploaded.
                        // Example: 3 offline aids with one stale copy report a total of 2, and the
                        // update count reaches 2.
                        if (remoteDate.after(localDate)) {
                            storageManager.delete(context, studyAid.getTitle());
                            onUpdatePostedListener.setTotalToUpdate(--totalToUpdate);
                        } else {
                            updateOnServer(context, studyAid, updateOnServerHandler, uploadManager);
                        }
                    }
                }
            } else {
                Log.d("SyncManager.doSync", String.format("%s doesn't have an ID.", studyAid.getName()));
                updateOnServer(context, studyAid, updateOnServerHandler, uploadManager);
            }
        }
    }

    /**
     * Uses the upload manager passed in, not the field; doSync passes the field.
     */
    public void updateOnServer(Context context, StudyAid studyAid, Handler updateOnServerHandler, UploadManager uploadManager){
        uploadManager.update(context, studyAid, updateOnServerHandler);
        onUpdatePostedListener.setUpdateCounter(++updatedCount);
    }
}
