/*
 * An ad asset named by URL; ResourceCache stores it under the URL's last segment.
 */
package com.elvovia.ad.internal.ad;

import androidx.annotation.NonNull;

public final class AdResource {
    @NonNull
    public final String url;

    public AdResource(@NonNull String url) {
        this.url = url;
    }
}
