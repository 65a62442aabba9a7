package com.obdevan.android.library.utilities.media;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.obdevan.android.library.common.BaseActivity;
import com.obdevan.android.library.fragments.VideoFragment;

/**
 * Plays the video at the "VIDEO_URL" extra full screen, in a VideoFragment (a VideoView with
 * media controls) that keeps the playback position across recreation.
 */
public class VideoPlayerActivity extends BaseActivity {

    private static final String VIDEO_FRAGMENT_TAG = "VIDEO_FRAGMENT";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing or empty extra ends the activity before any fragment is added.
        String videoUrl = getIntent().getStringExtra("VIDEO_URL");
        if (TextUtils.isEmpty(videoUrl)) {
            Log.w("VideoPlayerActivity", "No video URL passed, closing.");
            finish();
            return;
        }

        // The fragment manager restores the fragment, with its position, after recreation.
        if (savedInstanceState == null) {
            // Playback starts at position 0 in android.R.id.content, so no layout is needed.
            // replace keeps at most one fragment there.
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, VideoFragment.newInstance(videoUrl, 0), VIDEO_FRAGMENT_TAG)
                    .commit();
        }
    }
}
