package tv.de.iboplayer.net;

import org.apache.http.NameValuePair;

import java.util.ArrayList;
import java.util.List;

import m3u.iptv.parser.M3UItem;

/**
 * Downloads (at most once a day) and parses an M3U playlist through LoadM3UItemsCommand.
 */
public class FetchM3uItemsTask extends NetworkTask<Void, Void, List<M3UItem>> {
    private final LoadM3UItemsCommand command;

    public FetchM3uItemsTask(String url, ArrayList<NameValuePair> params) {
        // Built once per task, so each run reuses the same URL and parameters; params may be null.
        command = new LoadM3UItemsCommand(url, params);
    }

    @Override
    protected List<M3UItem> doInBackground() throws Exception {
        return command.execute();
    }
}
