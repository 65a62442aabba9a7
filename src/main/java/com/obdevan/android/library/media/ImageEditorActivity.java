package com.obdevan.android.library.media;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obdevan.android.library.R;
import com.obdevan.android.library.common.BaseActivity;
import com.obdevan.android.library.utilities.DialogHelper;
import com.obdevan.android.library.utilities.UIUtils;
import com.obdevan.android.library.utilities.file.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Shows the picked image ("mediaUri") so the user can turn it before it is queued for upload.
 * Upload queues it with MediaUploadManager and finishes with RESULT_OK; back finishes with
 * RESULT_CANCELED. There is no layout resource for this screen, so its views are built here.
 */
public class ImageEditorActivity extends BaseActivity {

    private static final String MEDIA_URI = "mediaUri";

    private static final int MAX_IMAGE_SIDE = 2048;
    private static final int MENU_ITEM_ROTATE = 1;
    private static final int MENU_ITEM_UPLOAD = 2;

    private Uri mediaUri;
    private int studyAidId;
    private Bitmap bitmap;
    private int rotation;
    private ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mediaUri = getIntent().getParcelableExtra(MEDIA_URI);
        // Without the extra, the upload belongs to no study aid.
        studyAidId = getIntent().getIntExtra("STUDY_AID_ID", -1);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        Toolbar toolbar = MediaGalleryActivity.addToolbar(this, root);
        imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setAdjustViewBounds(true);
        root.addView(imageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);

        setSupportActionBar(toolbar);
        String title = mediaUri != null ? FileUtils.getFileName(this, mediaUri) : null;
        UIUtils.configureActionBar(this, title != null ? title : getString(R.string.title_upload_media));

        if (savedInstanceState != null) {
            rotation = savedInstanceState.getInt("rotation");
        }
        bitmap = mediaUri != null ? decodeBitmap(mediaUri) : null;
        if (bitmap == null) {
            DialogHelper.showToast(this, R.string.could_not_load_image_message);
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        showImage();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("rotation", rotation);
    }

    /**
     * Decodes the image scaled down by a power of two so its longer side is at most
     * MAX_IMAGE_SIDE; null when the Uri holds no readable image.
     */
    private Bitmap decodeBitmap(Uri uri) {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            InputStream boundsStream = getContentResolver().openInputStream(uri);
            if (boundsStream == null) {
                return null;
            }
            BitmapFactory.decodeStream(boundsStream, null, bounds);
            boundsStream.close();

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > MAX_IMAGE_SIDE) {
                options.inSampleSize *= 2;
            }
            InputStream inputStream = getContentResolver().openInputStream(uri);
            if (inputStream == null) {
                return null;
            }
            Bitmap decoded = BitmapFactory.decodeStream(inputStream, null, options);
            inputStream.close();
            return decoded;
        } catch (IOException | SecurityException ex) {
            Log.e("ImageEditorActivity.decodeBitmap", ex.toString());
            return null;
        }
    }

    private void showImage() {
        imageView.setImageBitmap(getEditedBitmap());
    }

    private Bitmap getEditedBitmap() {
        if (rotation == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    private void rotate() {
        rotation = (rotation + 90) % 360;
        showImage();
    }

    /**
     * The unchanged image is queued as picked; a turned one is written to a JPEG in the cache
     * directory first and that file is queued.
     */
    private void upload() {
        Uri uploadUri = mediaUri;
        if (rotation != 0) {
            try {
                uploadUri = Uri.fromFile(saveEditedImage());
            } catch (IOException ex) {
                Log.e("ImageEditorActivity.upload", ex.toString());
                DialogHelper.showToast(this, R.string.error);
                return;
            }
        }
        MediaUploadManager.addToUploads(getApplicationContext(), uploadUri, studyAidId);
        setResult(RESULT_OK);
        finish();
    }

    private File saveEditedImage() throws IOException {
        File directory = new File(getCacheDir(), "edited_images");
        if (!directory.exists() && !directory.mkdirs()) {
            throw new IOException("Could not create " + directory);
        }
        String name = FileUtils.getFileName(this, mediaUri);
        if (name == null) {
            name = "image";
        }
        int dot = name.lastIndexOf('.');
        if (dot > 0) {
            name = name.substring(0, dot);
        }
        File file = new File(directory, new File(name).getName() + ".jpg");
        OutputStream outputStream = new FileOutputStream(file);
        try {
            if (!getEditedBitmap().compress(Bitmap.CompressFormat.JPEG, 90, outputStream)) {
                throw new IOException("Could not write " + file);
            }
        } finally {
            outputStream.close();
        }
        return file;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuItem rotateItem = menu.add(Menu.NONE, MENU_ITEM_ROTATE, Menu.NONE, "Rotate");
        rotateItem.setIcon(android.R.drawable.ic_menu_rotate);
        rotateItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        MenuItem uploadItem = menu.add(Menu.NONE, MENU_ITEM_UPLOAD, Menu.NONE, R.string.title_upload_media);
        uploadItem.setIcon(android.R.drawable.ic_menu_upload);
        uploadItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                setResult(RESULT_CANCELED);
                finish();
                return true;
            case MENU_ITEM_ROTATE:
                rotate();
                return true;
            case MENU_ITEM_UPLOAD:
                upload();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.fade_in_slow, R.anim.slide_out_right_no_fade);
    }
}
