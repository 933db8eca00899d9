/*
 * Lazily builds one HTTP data source factory and one DownloadTracker and caches them for the whole
 * process. The synchronized getters keep two threads from creating two instances on first use. The
 * renderers factory, by contrast, is built fresh on each call from the application context.
 */
package tv.de.iboplayer.player.exo;

import android.content.Context;

import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;

/**
 * Player building blocks shared by the player screens, with the download tracker.
 */
public final class DemoUtil {
    private static DataSource.Factory dataSourceFactory;
    private static DownloadTracker downloadTracker;

    public static synchronized DataSource.Factory getDataSourceFactory(Context context) {
        if (dataSourceFactory == null)
            dataSourceFactory = new DefaultHttpDataSource.Factory();
        return dataSourceFactory;
    }

    public static RenderersFactory buildRenderersFactory(Context context, boolean preferExtensionDecoders) {
        return new DefaultRenderersFactory(context.getApplicationContext());
    }

    public static synchronized DownloadTracker getDownloadTracker(Context context) {
        if (downloadTracker == null)
            downloadTracker = new DownloadTracker();
        return downloadTracker;
    }
}
