// Stand-in for ExoPlayer 2 (not served; a renderer is not rebuilt here): the members the app calls.
package com.google.android.exoplayer2.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.security.NetworkSecurityPolicy;
import android.os.Build;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.MediaItem;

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
        // Only these endings count here, while ExoPlayer also takes .isml/manifest and a manifest
        // with a parenthesized suffix.
        if (path.endsWith(".ism") || path.endsWith(".isml") || path.endsWith(".ism/manifest"))
            return C.TYPE_SS;
        return C.TYPE_OTHER;
    }

    /**
     * False when an item's http URL goes to a host the network security policy keeps from
     * cleartext.
     */
    public static boolean checkCleartextTrafficPermitted(MediaItem... mediaItems) {
        for (MediaItem mediaItem : mediaItems) {
            Uri uri = mediaItem.playbackProperties.uri;
            if ("http".equals(uri.getScheme()) && !NetworkSecurityPolicy.getInstance().isCleartextTrafficPermitted(uri.getHost()))
                return false;
        }
        return true;
    }

    /**
     * Asks for the storage permission when an item is a local file and it is not granted; true
     * while the request is pending.
     */
    public static boolean maybeRequestReadExternalStoragePermission(Activity activity, MediaItem... mediaItems) {
        for (MediaItem mediaItem : mediaItems) {
            // Only file: URIs count here, while ExoPlayer also treats a URI with no scheme as a
            // local file.
            if ("file".equals(mediaItem.playbackProperties.uri.getScheme())
                    && activity.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                activity.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
                return true;
            }
        }
        return false;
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
