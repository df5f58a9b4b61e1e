/*
 * Supplies the data sources ExoPlayer reads the ad's movie from.
 */
package com.elvovia.ad.internal.movie.exoplayer;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DefaultDataSource;

public final class DataSourceFactories {
    /** Reads the movie's URI: http(s), or a file on the device. */
    public static final class DataSourceFactory implements DataSource.Factory {
        @NonNull
        public final Context context;

        public DataSourceFactory(@NonNull Context context) {
            this.context = context;
        }

        @NonNull
        @Override
        public DataSource createDataSource() {
            // DefaultDataSource chooses a source by the URI's scheme; true allows redirects that
            // switch protocol, such as from http to https.
            return new DefaultDataSource(context, true);
        }
    }
}
