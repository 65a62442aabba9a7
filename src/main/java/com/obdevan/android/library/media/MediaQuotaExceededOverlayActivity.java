/*
 * Overlay telling the user the media quota has been reached. It reads the limit from the
 * AVAILABLE_QUOTA extra, turns it into a readable byte count and places that into the
 * reached_quota_limit message.
 */
package com.obdevan.android.library.media;

import android.os.Bundle;
import android.widget.TextView;

import com.obdevan.android.library.R;
import com.obdevan.android.library.common.BaseOverlayActivity;

public class MediaQuotaExceededOverlayActivity extends BaseOverlayActivity {

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_media_quota_exceeded;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without the extra, the limit falls back to 1000 × 1000 × 1000 = 1,000,000,000.
        long quotaLimit = getIntent().getLongExtra("AVAILABLE_QUOTA", 1000L * 1000 * 1000);
        String quotaLimitString = humanReadableByteCount(quotaLimit, true);

        TextView limitText = (TextView) findViewById(R.id.limit_text);
        limitText.setText(String.format(getString(R.string.reached_quota_limit), quotaLimitString));
    }

}
