// Stand-in for ExoPlayer 2 (not served; a renderer is not rebuilt here): the members the app calls.
package com.google.android.exoplayer2;

import android.net.Uri;

import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class MediaItem {
    public final String mediaId;
    public final PlaybackProperties playbackProperties;
    public final MediaMetadata mediaMetadata;

    private MediaItem(String mediaId, PlaybackProperties playbackProperties, MediaMetadata mediaMetadata) {
        this.mediaId = mediaId;
        this.playbackProperties = playbackProperties;
        this.mediaMetadata = mediaMetadata;
    }

    public Builder buildUpon() {
        Builder builder = new Builder().setMediaId(mediaId).setMediaMetadata(mediaMetadata);
        if (playbackProperties != null)
            builder.setUri(playbackProperties.uri).setMimeType(playbackProperties.mimeType).setCustomCacheKey(playbackProperties.customCacheKey);
        return builder;
    }

    public static final class PlaybackProperties {
        public final Uri uri;
        public final String mimeType;
        public final String customCacheKey;
        /**
         * These are always null in this stub, whereas ExoPlayer fills them from the DRM and ad tag
         * settings given to the builder.
         */
        public final DrmConfiguration drmConfiguration = null;
        public final Uri adTagUri = null;

        PlaybackProperties(Uri uri, String mimeType, String customCacheKey) {
            this.uri = uri;
            this.mimeType = mimeType;
            this.customCacheKey = customCacheKey;
        }
    }

    public static final class DrmConfiguration {
        public final UUID uuid;
        public final Map<String, String> requestHeaders;

        DrmConfiguration(UUID uuid, Map<String, String> requestHeaders) {
            this.uuid = uuid;
            this.requestHeaders = requestHeaders;
        }
    }

    public static final class Builder {
        private String mediaId = "";
        private Uri uri;
        private String mimeType;
        private String customCacheKey;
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

        public Builder setCustomCacheKey(String customCacheKey) {
            this.customCacheKey = customCacheKey;
            return this;
        }

        /**
         * These setters drop their argument in this stub, unlike ExoPlayer's builder, which keeps
         * stream keys, the DRM key set id and licence request headers in the item's playback
         * properties.
         */
        public Builder setStreamKeys(List<?> streamKeys) {
            return this;
        }

        public Builder setDrmKeySetId(byte[] keySetId) {
            return this;
        }

        public Builder setDrmLicenseRequestHeaders(Map<String, String> headers) {
            return this;
        }

        public Builder setMediaMetadata(MediaMetadata mediaMetadata) {
            this.mediaMetadata = mediaMetadata;
            return this;
        }

        public MediaItem build() {
            return new MediaItem(mediaId, uri == null ? null : new PlaybackProperties(uri, mimeType, customCacheKey), mediaMetadata);
        }
    }
}
