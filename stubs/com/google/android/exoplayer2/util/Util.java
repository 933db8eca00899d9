// Stand-in for ExoPlayer 2 (not served; a renderer is not rebuilt here): the members the app calls.
package com.google.android.exoplayer2.util;

import android.net.Uri;
import android.os.Build;

import com.google.android.exoplayer2.C;

public final class Util {
    public static final int SDK_INT = Build.VERSION.SDK_INT;

    /**
     * The stream type by the path's extension (or the given one): .mpd DASH, .m3u8 HLS, .ism
     * SmoothStreaming, anything else other.
     */
    public static int inferContentType(Uri uri, String overrideExtension) {
        String path = overrideExtension == null || overrideExtension.isEmpty() ? String.valueOf(uri.getPath()).toLowerCase() : "." + overrideExtension.toLowerCase();
        if (path.endsWith(".mpd"))
            return C.TYPE_DASH;
        if (path.endsWith(".m3u8"))
            return C.TYPE_HLS;
        if (path.endsWith(".ism") || path.endsWith(".isml") || path.endsWith(".ism/manifest"))
            return C.TYPE_SS;
        return C.TYPE_OTHER;
    }

    public static String getAdaptiveMimeTypeForContentType(int contentType) {
        switch (contentType) {
            case C.TYPE_DASH:
                return "application/dash+xml";
            case C.TYPE_HLS:
                return "application/x-mpegURL";
            case C.TYPE_SS:
                return "application/vnd.ms-sstr+xml";
            default:
                return null;
        }
    }
}
