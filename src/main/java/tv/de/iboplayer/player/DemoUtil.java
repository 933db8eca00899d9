package tv.de.iboplayer.player;

import android.content.Context;

import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;

/**
 * Player building blocks shared by the player screens.
 */
public final class DemoUtil {
    private static DataSource.Factory dataSourceFactory;

    public static synchronized DataSource.Factory getDataSourceFactory(Context context) {
        if (dataSourceFactory == null)
            dataSourceFactory = new DefaultHttpDataSource.Factory();
        return dataSourceFactory;
    }

    public static RenderersFactory buildRenderersFactory(Context context, boolean preferExtensionDecoders) {
        return new DefaultRenderersFactory(context.getApplicationContext());
    }
}
