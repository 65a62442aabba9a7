/*
 * Base for background tasks that upload one study aid image. It loads the image from a path,
 * compresses it and encodes it as a base64 data URI, then POSTs a subclass-built request to a
 * subclass-supplied URL and replies to a subclass-supplied handler. The context and image cacher
 * are held weakly, so either can become null while the task waits. The flow controller that runs
 * the task is stored for subclasses to reach.
 */
package com.obdevan.android.library.utilities.creation.upload;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;

import com.obdevan.android.library.async.AsyncFlowController;
import com.obdevan.android.library.async.ITaskForFlowControl;
import com.obdevan.android.library.model.request.BaseRequest;
import com.obdevan.android.library.net.ApiClient;
import com.obdevan.android.library.utilities.BitmapUtils;
import com.obdevan.android.library.utilities.cache.ImageCacher;
import com.google.gson.JsonObject;

import java.lang.ref.WeakReference;

public abstract class BaseUploadImageTask extends AsyncTask<AsyncFlowController, Void, Void> implements ITaskForFlowControl {

    private AsyncFlowController flowController;

    private final WeakReference<Context> context;
    private final WeakReference<ImageCacher> imageCacher;

    public BaseUploadImageTask(Context context, ImageCacher imageCacher) {
        this.context = new WeakReference<Context>(context);
        this.imageCacher = new WeakReference<>(imageCacher);
    }

    protected Context getContext(){
        return this.context.get();
    }

    protected AsyncFlowController getFlowController() {
        return flowController;
    }

    protected void setFlowController(AsyncFlowController flowController) {
        this.flowController = flowController;
    }

    protected ImageCacher getImageCacher() {
        return imageCacher.get();
    }

    /**
     * Returns null when the context is gone or the image cannot be decoded into a bitmap.
     */
    protected String base64EncodeImage(String imagePath){
        byte[] imageAsBytes = readImageAsBytes(imagePath);
        String encodedImage = null;
        if (imageAsBytes != null) {
            // NO_PADDING drops the trailing '=' characters and NO_WRAP drops line breaks, so 4
            // bytes encode to 6 characters instead of 8.
            encodedImage = String.format("data:image/jpeg;base64,%s", Base64.encodeToString(imageAsBytes, Base64.NO_CLOSE | Base64.NO_PADDING | Base64.NO_WRAP));
        }
        return encodedImage;
    }

    protected abstract String getUploadImageUrl(int objectId);

    protected abstract Handler getUploadImageHandler();

    /**
     * The studyAidId only selects the URL; the body comes entirely from the request.
     */
    protected void makeRequest(BaseRequest request, int studyAidId){
        JsonObject requestBody = request.getRequestBody();
        ApiClient.getInstance().doCallWithJsonBody(getContext(),
                getUploadImageUrl(studyAidId),
                "POST",
                true,
                requestBody,
                null,
                getUploadImageHandler());
    }

    private byte[] readImageAsBytes(String imageUri) {
        byte[] imageAsBytes = null;

        Bitmap bitmap;
        Context ctx = getContext();
        if (ctx == null) {
            return imageAsBytes;
        }
        // Paths under the app's own files directory are decoded straight from disk. Anything else
        // goes through BitmapUtils with the cacher, which may already have been cleared.
        if (imageUri.startsWith(ctx.getFilesDir().getAbsolutePath())) {
            bitmap = BitmapFactory.decodeFile(imageUri);
        } else {
            bitmap = BitmapUtils.getBitmap(ctx, imageCacher.get(), imageUri);
        }

        if (bitmap != null) {
            imageAsBytes = BitmapUtils.compressToByteArray(bitmap, 80);
            Log.d(getClass().getSimpleName(), "image blob size = " + imageAsBytes.length);
        }
        return imageAsBytes;
    }

}
