/*
 * Lets the user add media either from the device or by pasting a link. The device path checks
 * storage read permission, opens a system picker chosen by API level, then sends images through
 * ImageEditorActivity and queues other files with MediaUploadManager before closing. The link path
 * posts the link with addMedia, then polls getMedia on a background HandlerThread until the server
 * reports processor_id 0, and returns RESULT_OK with the REFRESH_LIBRARY action. Three icons open
 * external sites, and every finish plays a slide-out transition.
 */
package com.obdevan.android.library.media;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.obdevan.android.library.R;
import com.obdevan.android.library.common.BaseActivity;
import com.obdevan.android.library.model.Media;
import com.obdevan.android.library.utilities.DialogHelper;
import com.obdevan.android.library.utilities.UIUtils;
import com.obdevan.android.library.utilities.file.FileUtils;
import com.obdevan.android.library.utilities.retrofit.ObdeVanService;
import com.obdevan.android.library.utilities.retrofit.ServiceGenerator;
import com.google.gson.JsonObject;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MediaUploadActivity extends BaseActivity {

    /**
     * Action placed on the result intent once an imported link has finished processing, so the
     * caller can tell that its library should be reloaded.
     */
    public static final String REFRESH_LIBRARY = "REFRESH_LIBRARY";
    /**
     * Request codes that tell onActivityResult which picker returned. Only the KitKat-and-later
     * picker also takes a persistable read grant.
     */
    public static final int GALLERY_INTENT_KITKAT_CALLED = 1021;
    public static final int GALLERY_INTENT_CALLED = 1023;
    public static final int RESULT_INSERT_MEDIA = 1020;
    /**
     * Request code for ImageEditorActivity. When the editor returns RESULT_OK, this activity
     * finishes and passes the editor's result on.
     */
    public static final int EDIT_IMAGE = 33;
    /**
     * Matched in onRequestPermissionsResult to resume opening the gallery after the user answers.
     */
    private static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 1991;

    private EditText editInsertMediaLink;
    private ObdeVanService obdeVanService;
    private String mediaMimeTypes;
    /**
     * Falls back to -1 when the extra is absent, and is passed unchanged to
     * MediaUploadManager.addToUploads.
     */
    private int studyAidId;

    /**
     * Created for each link import and dismissed on every outcome: non-200 reply, request failure,
     * processing done, or polling error.
     */
    AlertDialog progressdialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_insert_media);

        studyAidId = getIntent().getIntExtra("STUDY_AID_ID", -1);
        mediaMimeTypes = getIntent().getStringExtra("INTENT_EXTRA_MEDIA_MIME_TYPES");
        obdeVanService = ServiceGenerator.getObdeVanService(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        UIUtils.configureActionBar(this, getString(R.string.title_upload_media));

        editInsertMediaLink = (EditText) findViewById(R.id.edit_insert_media_link);

        findViewById(R.id.image_youtube).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openSite("https://www.youtube.com/");
            }
        });

        findViewById(R.id.image_vimeo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openSite("https://vimeo.com/");
            }
        });

        findViewById(R.id.image_sound).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openSite("https://soundcloud.com/");
            }
        });

        findViewById(R.id.button_add_media).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                importFromUrl();
            }
        });

        findViewById(R.id.button_add_media_from_device).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                uploadFromDevice();
            }
        });

        // Keeps the soft keyboard hidden when the screen opens, even though it contains the link
        // field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    openDeviceGallery();

                }
                break;
            }
        }
    }

    private void uploadFromDevice() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            // The answer arrives asynchronously in onRequestPermissionsResult, which then opens
            // the gallery.
            requestPermissions(
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
        } else {
            openDeviceGallery();
        }
    }

    private void openDeviceGallery() {
        Intent intent = new Intent().setType(mediaMimeTypes);
        int REQUEST_CODE;
        // KitKat and later use ACTION_OPEN_DOCUMENT with a persistable grant flag so the Uri can
        // be taken permanently in onActivityResult. Older versions use ACTION_GET_CONTENT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
            intent.setAction(Intent.ACTION_OPEN_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE);
            REQUEST_CODE = GALLERY_INTENT_KITKAT_CALLED;

            String[] mimetypes = mediaMimeTypes.split(" ");
            intent.putExtra(Intent.EXTRA_MIME_TYPES, mimetypes);


        } else {
            intent.setAction(Intent.ACTION_GET_CONTENT);
            REQUEST_CODE = GALLERY_INTENT_CALLED;
        }
        startActivityForResult(intent, REQUEST_CODE);
    }

    @TargetApi(19)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every child result is forwarded as this activity's result first, so when a branch below
        // finishes, the caller receives the picker's or editor's result code and data.
        setResult(resultCode, data);

        // A cancelled picker or editor falls through with nothing else done, and the screen stays
        // open.
        if (resultCode == RESULT_OK) {
            Uri mediaUri = null;

            if (requestCode == GALLERY_INTENT_CALLED) {
                //you will get a content uri from the Gallery Intent.
                mediaUri = data.getData();
            } else if (requestCode == GALLERY_INTENT_KITKAT_CALLED) {
                //you will get a content uri from the Kitkat Gallery Intent.
                mediaUri = data.getData();
                //take permanent permission so we can still use this after a reboot.
                getContentResolver().takePersistableUriPermission(mediaUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else if (requestCode == EDIT_IMAGE) {
                // mediaUri stays null on this path, so nothing below runs after the editor closes.
                finish();
            }

            if (mediaUri != null) {
                String mediaType = FileUtils.getMimeType(this, mediaUri);

                // When the MIME type cannot be determined, nothing happens and the activity stays
                // open.
                if (mediaType != null) {
                    // A prefix test, so "image/png" or "image/jpeg" goes to the editor first.
                    // Every other type is queued for upload at once and the screen closes.
                    if (mediaType.startsWith("image")) {
                        editImage(mediaUri);
                    } else {
                        MediaUploadManager.addToUploads(this, mediaUri, studyAidId);
                        finish();
                    }

                }
            }
        }

    }

    private void editImage(Uri mediaUri) {
        Intent intent = new Intent(this, ImageEditorActivity.class);
        // The Uri travels as a Parcelable extra under the key "mediaUri".
        intent.putExtra("mediaUri", mediaUri);
        startActivityForResult(intent, EDIT_IMAGE);
        overridePendingTransition(R.anim.slide_in_right_no_fade, R.anim.fade_out_slow);
    }

    private void importFromUrl() {
        // only proceed if there is something there
        if (!editInsertMediaLink.getText().toString().isEmpty()) {
            progressdialog = DialogHelper.getProgressDialog(this, "Obdevan", String.format(getString(R.string.uploading_embed)), false);
            progressdialog.show();

            final JsonObject params = new JsonObject();
            // The pasted link is sent unchanged as the "file" property of the JSON body.
            params.addProperty("file", editInsertMediaLink.getText().toString());
            Call<MediaUpdateResponse> call = obdeVanService.addMedia(params);

            //asynchronous call
            call.enqueue(new Callback<MediaUpdateResponse>() {
                @Override
                public void onResponse(Call<MediaUpdateResponse> call, Response<MediaUpdateResponse> response) {
                    // Only an exact 200 starts polling. Any other status just dismisses the dialog
                    // and leaves the screen open.
                    if (response.code() == 200) {
                        final MediaUpdateResponse mediaUpdateResponse = response.body();

                        // A dedicated looper thread, because pollServer blocks on a synchronous
                        // request that must not run on the main thread. Each accepted import
                        // creates its own thread.
                        final HandlerThread handlerThread = new HandlerThread("PollingThread");
                        handlerThread.start();
                        final Handler handler = new Handler(handlerThread.getLooper());
                        final Media finalMedia = mediaUpdateResponse.media;
                        // poll every second until the server has finished processing the media
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                try {
                                    Media media = pollServer(finalMedia);
                                    // A non-zero processor_id reposts this same runnable. The
                                    // first check runs 1000 ms after the add succeeds, and each
                                    // later check starts 1000 ms after the previous request
                                    // returns, so the real interval is one second plus request
                                    // time.
                                    if (media.processor_id != 0){
                                        handler.postDelayed(this, 1000);
                                    } else {
                                        progressdialog.dismiss();
                                        Intent data = new Intent();
                                        data.setAction(REFRESH_LIBRARY);
                                        // Success result with the REFRESH_LIBRARY action,
                                        // overriding whatever onActivityResult may have set
                                        // earlier.
                                        setResult(RESULT_OK, data);
                                        finish();
                                        // Stops the looper so the polling thread ends. Without
                                        // this call the thread would stay alive after the activity
                                        // closes.
                                        handlerThread.quit();
                                    }

                                } catch (IOException e) {
                                    // Both network errors and pollServer's unsuccessful or empty
                                    // replies land here and close the screen as cancelled.
                                    e.printStackTrace();
                                    progressdialog.dismiss();
                                    setResult(RESULT_CANCELED);
                                    finish();
                                    handlerThread.quit();
                                }
                            }
                        }, 1000);
                    } else {
                        progressdialog.dismiss();
                    }
                }

                @Override
                public void onFailure(Call<MediaUpdateResponse> call, Throwable t) {
                    // The initial add request never got a reply, so the screen closes as cancelled
                    // without polling.
                    progressdialog.dismiss();
                    setResult(RESULT_CANCELED);
                    finish();
                }
            });
        }
    }

    /**
     * Runs the request synchronously on the calling thread. A non-2xx status or an empty body is
     * turned into an IOException, so the polling loop handles both like a network error. Otherwise
     * it returns the server's current copy of the Media.
     */
    private Media pollServer(Media media) throws IOException {
        Call<MediaUpdateResponse> pollingCall = obdeVanService.getMedia(media.id);
        Response<MediaUpdateResponse> response = pollingCall.execute();
        MediaUpdateResponse pollingResponse = response.body();
        if (!response.isSuccessful() || pollingResponse == null) {
            throw new IOException("Polling request failed: " + response.code());
        }
        return pollingResponse.media;
    }

    private void openSite(String site) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(site));
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes the screen, and the event is still passed to super.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void finish() {
        // overridePendingTransition must follow finish, so every close, including the ones after
        // uploads and polling, plays the fade-in and slide-out pair.
        super.finish();
        overridePendingTransition(R.anim.fade_in_slow, R.anim.slide_out_right_no_fade);
    }
}
