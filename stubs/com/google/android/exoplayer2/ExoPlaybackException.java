// Stand-in for ExoPlayer 2 (not served; a renderer is not rebuilt here): the members the app calls.
package com.google.android.exoplayer2;

public final class ExoPlaybackException extends PlaybackException {
    public static final int TYPE_SOURCE = 0;
    public static final int TYPE_RENDERER = 1;
    public final int type;

    public ExoPlaybackException(int type, Exception cause) {
        super(cause.getMessage(), cause);
        this.type = type;
    }

    /**
     * Returns the cause for any type; ExoPlayer throws unless type is TYPE_SOURCE.
     */
    public Exception getSourceException() {
        return (Exception) getCause();
    }

    public Exception getRendererException() {
        return (Exception) getCause();
    }
}
