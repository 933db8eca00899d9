// Stand-in for ExoPlayer 2 (not served; a renderer is not rebuilt here): the members the app calls.
package com.google.android.exoplayer2;

import android.net.Uri;

public final class MediaItem {
    public final String mediaId;
    public final PlaybackProperties playbackProperties;
    public final MediaMetadata mediaMetadata;

    private MediaItem(String mediaId, PlaybackProperties playbackProperties, MediaMetadata mediaMetadata) {
        this.mediaId = mediaId;
        this.playbackProperties = playbackProperties;
        this.mediaMetadata = mediaMetadata;
    }

    public static final class PlaybackProperties {
        public final Uri uri;
        public final String mimeType;

        PlaybackProperties(Uri uri, String mimeType) {
            this.uri = uri;
            this.mimeType = mimeType;
        }
    }

    public static final class Builder {
        private String mediaId = "";
        private Uri uri;
        private String mimeType;
        private MediaMetadata mediaMetadata = new MediaMetadata.Builder().build();

        public Builder setMediaId(String mediaId) {
            this.mediaId = mediaId;
            return this;
        }

        public Builder setUri(Uri uri) {
            this.uri = uri;
            return this;
        }

        public Builder setMimeType(String mimeType) {
            this.mimeType = mimeType;
            return this;
        }

        public Builder setMediaMetadata(MediaMetadata mediaMetadata) {
            this.mediaMetadata = mediaMetadata;
            return this;
        }

        public MediaItem build() {
            return new MediaItem(mediaId, uri == null ? null : new PlaybackProperties(uri, mimeType), mediaMetadata);
        }
    }
}
