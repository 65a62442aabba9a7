/*
 * Overlay dialog offering four kinds of content to create. Each option hands a target package name
 * to LaunchCreationAppService, and then the overlay closes.
 */
package com.valrevex.android.activities;

import android.os.Bundle;
import android.view.View;

import com.valrevex.android.R;
import com.obdevan.android.library.common.BaseOverlayActivity;
import com.obdevan.android.library.utilities.service.LaunchCreationAppService;

public class CreateOverlayActivity extends BaseOverlayActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Records a screen view under a fixed name each time the overlay is created.
        trackScreen("Create Dialog");
    }

    @Override
    protected int getLayoutResourceId() {

        return R.layout.activity_create;
    }

    /**
     * Maps the tapped view id to a package name; an unknown id launches nothing. finish runs in
     * every case, so any tap closes the overlay once the launch has been requested.
     */
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.activity_create_mindmap:
                LaunchCreationAppService.launchCreationApp(this, "com.obdevan.android.mindmaps");
                break;

            case R.id.activity_create_flashcards:
                LaunchCreationAppService.launchCreationApp(this, "com.obdevan.android.flashcards");
                break;

            case R.id.activity_create_slides:
                LaunchCreationAppService.launchCreationApp(this, "com.obdevan.android.slides");
                break;

            case R.id.activity_create_quiz:
                LaunchCreationAppService.launchCreationApp(this, "com.obdevan.android.quizzes");
                break;

            default:
                // do nothing
                break;
        }

        finish();
    }
}
