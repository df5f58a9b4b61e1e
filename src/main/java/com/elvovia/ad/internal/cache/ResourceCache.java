/*
 * Turns cached ad images into views: createView maps a resource's URL to a file in dir, decodes
 * that file, and wraps the bitmap in an ImageView for the given activity.
 */
package com.elvovia.ad.internal.cache;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elvovia.ad.internal.ad.AdResource;

import java.io.File;

/** The ad's images, each cached in {@code dir} under the last path segment of its URL. */
public final class ResourceCache {
    @NonNull
    public final File dir;

    public ResourceCache(@NonNull File dir) {
        this.dir = dir;
    }

    @Nullable
    public View createView(@NonNull Activity activity, @NonNull AdResource resource) {
        // For a URL ending in /img/banner.png?v=2, the file read is dir/banner.png, because the
        // query is not part of the last path segment.
        final Bitmap bitmap = BitmapFactory.decodeFile(
                new File(dir, Uri.parse(resource.url).getLastPathSegment()).getPath());
        // decodeFile returns null when the file is missing or cannot be decoded, so an uncached
        // image gives no view instead of an exception.
        if (bitmap == null) {
            return null;
        }
        final ImageView imageView = new ImageView(activity);
        imageView.setImageBitmap(bitmap);
        return imageView;
    }
}
