/*
 * Sets up the base home list with its handlers, overflow menu items, play service and the example
 * upload and storage managers, then fetches the user's mind maps from the server only, because the
 * offline fetch does nothing.
 */
package com.valrevex.android.creation;

import android.os.Bundle;

import com.obdevan.android.library.fragments.BaseCreationHomeFragment;
import com.obdevan.android.library.utilities.StudyAidHelper;
import com.obdevan.android.library.utilities.play.PlayStudyAidService;

/**
 * Test helper: the creation app's home list of the user's mind maps (online only).
 */
public class ExampleCreationHomeFragment extends BaseCreationHomeFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initHandlers();
        populateOverflowMenuItems();
        playStudyAidService = new PlayStudyAidService();
        // One upload manager instance is kept and also given to the storage manager, so uploads
        // started from either field go through the same object.
        ExampleEditActivity.ExampleUploadManager exampleUploadManager = new ExampleEditActivity.ExampleUploadManager();
        uploadManager = exampleUploadManager;
        storageManager = new ExampleEditActivity.ExampleStorageManager(exampleUploadManager);
    }

    @Override
    protected void getOnlineStudyAids() {
        // Asks for the user's study aids of class MindMap and sends the reply to netHandler, so
        // netHandler must exist before the base class calls this.
        StudyAidHelper.requestUsersStudyAids(getActivity(), "MindMap", true, false, netHandler);
    }

    @Override
    protected void getOfflineStudyAids() {
    }
}
