package com.obdevan.android.library.common;

import com.obdevan.android.library.model.StudyAid;

/**
 * Told when a study aid and its images have reached the server, or when the upload failed and
 * the study aid has to be kept locally.
 */
public interface IStudyAidUploadListener {
    /**
     * Called once the study aid and its images are on the server.
     */
    void onStudyAidUploaded(int id, String title);

    /**
     * Gets the whole study aid, so it can be kept locally.
     */
    void onStudyAidUploadFailed(StudyAid studyAid);
}
