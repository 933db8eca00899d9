// Stand-in for ExoPlayer 2 (not served; a renderer is not rebuilt here): the members the app calls.
package com.google.android.exoplayer2.drm;

import android.media.MediaDrm;

import java.util.UUID;

public final class FrameworkMediaDrm {
    public static boolean isCryptoSchemeSupported(UUID uuid) {
        // The UUID is passed through unchanged here, while ExoPlayer maps ClearKey to the common
        // PSSH UUID before API 27.
        return MediaDrm.isCryptoSchemeSupported(uuid);
    }
}
