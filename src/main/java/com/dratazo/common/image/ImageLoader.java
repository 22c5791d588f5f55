package com.dratazo.common.image;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;

/**
 * Image loading through Picasso; chain placeholder(..) and into(ImageView) on the result.
 */
public class ImageLoader {

    /**
     * A null or empty url only shows the placeholder.
     */
    public static RequestCreator load(Context context, String url) {
        // Picasso's load(String) throws on an empty path but takes null and then shows the
        // placeholder.
        return Picasso.with(context).load(TextUtils.isEmpty(url) ? null : url);
    }

    public static RequestCreator load(Context context, Uri uri) {
        return Picasso.with(context).load(uri);
    }

    public static RequestCreator load(Context context, File file) {
        return Picasso.with(context).load(file);
    }

    /**
     * Cancels any pending load into the view.
     */
    public static void clear(Context context, ImageView view) {
        // Picasso.with gives the shared instance, so this cancels loads started through load
        // above.
        Picasso.with(context).cancelRequest(view);
    }
}
