// Stand-in for ExoPlayer 2 (not served; a renderer is not rebuilt here): the members the app calls.
package com.google.android.exoplayer2.offline;

import android.net.Uri;

import java.util.List;

public final class DownloadRequest {
    public final String id;
    public final Uri uri;
    public final String mimeType;
    public final List<Object> streamKeys;
    public final byte[] keySetId;
    public final String customCacheKey;

    public DownloadRequest(String id, Uri uri, String mimeType, List<Object> streamKeys, byte[] keySetId, String customCacheKey) {
        this.id = id;
        this.uri = uri;
        this.mimeType = mimeType;
        this.streamKeys = streamKeys;
        this.keySetId = keySetId;
        this.customCacheKey = customCacheKey;
    }
}
