package tv.de.iboplayer.player.exo;

import android.net.Uri;

import com.google.android.exoplayer2.offline.DownloadRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * The media kept for offline playback, by URI; the player plays a kept copy instead of the
 * stream. Nothing in the app downloads yet, so it holds none.
 */
public class DownloadTracker {
    private final Map<Uri, DownloadRequest> downloads = new HashMap<>();

    /**
     * Null means no kept copy; keys match by Uri equality, which compares the whole URI text.
     */
    public DownloadRequest getDownloadRequest(Uri uri) {
        return downloads.get(uri);
    }
}
