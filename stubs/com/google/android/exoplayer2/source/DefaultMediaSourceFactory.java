// Stand-in for ExoPlayer 2 (not served; a renderer is not rebuilt here): the members the app calls.
package com.google.android.exoplayer2.source;

import com.google.android.exoplayer2.upstream.DataSource;

public class DefaultMediaSourceFactory implements MediaSourceFactory {
    /**
     * The factory is ignored here, while ExoPlayer's builds media sources from it.
     */
    public DefaultMediaSourceFactory(DataSource.Factory dataSourceFactory) {
    }
}
