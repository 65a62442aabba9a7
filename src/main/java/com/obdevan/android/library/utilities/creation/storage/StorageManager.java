/*
 * Saves a study aid in one of two ways: it uploads it through the injected upload manager when the
 * device has a connection, and otherwise writes it to local storage through a FileIOTask.
 * Subclasses can hook beforeSave to adjust an aid before either path. delete removes the stored
 * file by title.
 */
package com.obdevan.android.library.utilities.creation.storage;

import android.content.Context;
import android.os.Handler;

import com.obdevan.android.library.async.FileIOTask;
import com.obdevan.android.library.model.StudyAid;
import com.obdevan.android.library.net.ApiClient;
import com.obdevan.android.library.utilities.DateUtils;
import com.obdevan.android.library.utilities.creation.upload.UploadManager;

public abstract class StorageManager<T extends StudyAid, TUploadManager extends UploadManager> {

    private TUploadManager uploadManager;

    public StorageManager(TUploadManager uploadManager) {
        this.uploadManager = uploadManager;
    }

    public void save(
            Context context,
            final T studyAid,
            Class<T> clazz,
            Handler saveToDiskHandler,
            Handler updateOnServerHandler
    ) {
        // Runs before the connectivity check, so any change a subclass makes reaches both the
        // server upload and the disk write.
        beforeSave(studyAid);
        boolean connected = ApiClient.getInstance().doesDeviceHaveConnection(context);
        if (connected) {
            uploadManager.update(context, studyAid, updateOnServerHandler);
        } else {
            saveToDisk(context, studyAid, clazz, saveToDiskHandler);
        }
    }

    public <T extends StudyAid> void saveToDisk(
            Context context,
            final StudyAid studyAid,
            Class<T> clazz,
            Handler saveHandler
    ) {
        // Stamps the local modification time, which SyncManager later compares with the server's
        // date to decide which copy wins.
        studyAid.setUpdatedAt(DateUtils.getTimeStamp());
        // operation 0: write the study aid to disk
        new FileIOTask<>(context,
                studyAid.getTitle(),
                studyAid,
                clazz,
                saveHandler).execute(0);
    }

    protected void beforeSave(T studyAid){

    }

    public void delete(Context context, String studyAidTitle) {
        // Only the title is passed, the same name saveToDisk writes under, so the data, class and
        // handler arguments are all null.
        FileIOTask<StudyAid> deleteStudyAidFileTask = new FileIOTask<StudyAid>(context,
                studyAidTitle,
                null,
                null,
                null
        );
        // operation 2: delete the stored file
        deleteStudyAidFileTask.execute(2);
    }


}
