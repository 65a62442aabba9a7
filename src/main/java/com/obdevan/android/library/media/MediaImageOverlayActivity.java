/*
 * Full-screen overlay that loads one image from the URL given in the intent and shows it in a
 * TouchImageView. A progress bar is visible while Picasso fetches the image.
 * getParametersFromIntent reads the URL and throws when the extra is missing. onCreate starts the
 * load once the views are found.
 */
package com.obdevan.android.library.media;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obdevan.android.library.R;
import com.obdevan.android.library.common.BaseOverlayActivity;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class MediaImageOverlayActivity extends BaseOverlayActivity {

    public static final String INTENT_EXTRA_IMAGE_URL = "IMAGE_URL";
    public static final String INTENT_EXTRA_ANIMATION_START_POINT = "EXIT_ANIMATION_RESOURCE_ID";

    TouchImageView imageView;
    ProgressBar progressBar;
    TextView errorTextView;

    private Target target;
    private String imageUrl;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_image;
    }

    @Override
    protected void getParametersFromIntent(Intent data) {
        super.getParametersFromIntent(data);

        if (data.hasExtra(INTENT_EXTRA_IMAGE_URL)) {
            imageUrl = data.getStringExtra(INTENT_EXTRA_IMAGE_URL);
        } else {
            // Fails fast with a message naming the key and this class, e.g. "IMAGE_URL must be
            // passed to MediaImageOverlayActivity."
            throw new IllegalArgumentException(String.format(
                    "%s must be passed to %s.",
                    INTENT_EXTRA_IMAGE_URL,
                    this.getClass().getSimpleName()
            ));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        imageView = (TouchImageView) findViewById(R.id.image_activity_image_view);
        progressBar = (ProgressBar) findViewById(R.id.image_activity_progress_bar);
        errorTextView = (TextView) findViewById(R.id.image_activity_error_text_view);

        // Held in the target field because Picasso keeps only a weak reference to a Target. A
        // local variable could be collected before the bitmap arrives, and no callback would run.
        target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
                imageView.setImageBitmap(bitmap);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                // On failure only the spinner is hidden, so the image view stays empty.
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
                // Runs before the fetch starts, so the spinner is shown whatever visibility the
                // layout gave it.
                progressBar.setVisibility(View.VISIBLE);
            }
        };
        // Picasso delivers Target callbacks on the main thread, so the view updates above need no
        // posting.
        Picasso.with(this).load(imageUrl).into(target);


    }


}
