package com.obdevan.android.library.sqlite;

import android.content.Context;
import android.graphics.Bitmap;

import com.obdevan.android.library.utilities.Globals;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.io.IOException;

/**
 * Picasso handler that serves images from the image_cache table when a row exists for the request
 * URI.
 */
public class DbRequestHandler extends RequestHandler {

	private Bitmap bitmap;
    Context context;

    public DbRequestHandler(Context context) {
        this.context = context;
	}
	
	@Override
	public boolean canHandleRequest(Request data) {
		String url = data.uri.toString();
        // The lookup result is kept in a field, but load looks the image up again for its own
        // request, so concurrent requests on one instance do not swap bitmaps.
        bitmap = Globals.getDatabaseHelper(context).getImage(url);
		return bitmap != null;
	}
	
	@Override
	public Result load(Request request, int networkPolicy) throws IOException {
		Bitmap bitmap = Globals.getDatabaseHelper(context).getImage(request.uri.toString());
		return new Result(bitmap, Picasso.LoadedFrom.DISK);
	}
	
}
