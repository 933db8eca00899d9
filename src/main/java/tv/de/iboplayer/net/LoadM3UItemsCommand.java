/*
 * Fetches an M3U playlist for urlServer, caches it as a file named from Utils.getM3uDomain, and
 * parses that file with M3UToolSet into items. execute keeps the cached file only while it exists
 * and the date stored on the app instance equals today's yyyy-MM-dd string. Otherwise it deletes
 * the file, downloads through the app's API client, stores the date and rewrites the file with
 * saveToM3UFile. Items are always parsed from the file, never from the downloaded string.
 */
package tv.de.iboplayer.net;

import android.annotation.SuppressLint;
import android.os.Build;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import m3u.iptv.parser.M3UItem;
import m3u.iptv.parser.M3UToolSet;

import org.apache.http.NameValuePair;

import tv.de.iboplayer.apps.IboPlayerAPP;
import tv.de.iboplayer.utils.Utils;

public class LoadM3UItemsCommand extends BaseCommand {

    public LoadM3UItemsCommand(String url, ArrayList<NameValuePair> params) {
        super(url, params);
    }

    @Override
    public List<M3UItem> execute() throws IOException {
        // Reuse the cached playlist file if it was already downloaded today.
        List<M3UItem> items;
        // The format has only day precision, so a download at any hour covers every later call
        // until the date string changes.
        @SuppressLint("SimpleDateFormat") SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // mkdir creates only the last directory level; the folder is made even on Q and later,
        // where it goes unused.
        File folder = new File(Utils.getDefaultAssetsPath(IboPlayerAPP.getInstance()).getPath());
        if (!folder.exists()) {
            folder.mkdir();
        }

        String content = "";
        File m3uFile = null;
        // From Android 10 the file lives in the app-specific external files directory. Older
        // versions use the default assets folder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            m3uFile = new File(IboPlayerAPP.getInstance().getExternalFilesDir(null), Utils.getM3uDomain(urlServer) + ".m3u");

        } else {
            m3uFile = new File(folder.getPath() + "/" + Utils.getM3uDomain(urlServer) + ".m3u");
        }
        Log.e("m3u", "" + m3uFile.getPath());
        // Example: the file exists and the stored date equals today's string, so both tests are
        // false, the download is skipped and the cached file is parsed. Either a missing file or a
        // stale date forces a refresh.
        if (!m3uFile.exists() || !simpleDateFormat.format(new Date()).equals(IboPlayerAPP.instance.getM3uDate())) {
            if (m3uFile.exists()) {
                m3uFile.delete();
            }

            // If the download fails, content stays "" and an empty file is still written, but
            // today's date is recorded only after a download, so the next run fetches again.
            try {
                content = IboPlayerAPP.instance.getApiClient().m3UPlaylist(urlServer);
                IboPlayerAPP.instance.setM3uDate(simpleDateFormat.format(new Date()));
            } catch (Exception e) {
                Log.e("error", "responseError");
            }

            saveToM3UFile(content, m3uFile);
        }

        // After a failed download this parses the empty file that was just written.
        items = M3UToolSet.load(m3uFile.getPath()).getItems();
        return items;
    }

    /**
     * FileWriter truncates, so the file ends up holding exactly content. An IOException is printed
     * and rethrown to execute. A failure while closing is also rethrown and replaces any earlier
     * exception.
     */
    private void saveToM3UFile(String content, File m3uFile) throws IOException {
        BufferedWriter out = null;
        try {
            // Create the file if it doesn't exist yet
            if (!m3uFile.exists()) {
                m3uFile.createNewFile();

            }

            // create FileWriter object with file as parameter
            FileWriter fstream = new FileWriter(m3uFile);
            out = new BufferedWriter(fstream);
            out.write(content);
            System.out.println("File written Successfully");
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    System.out.println("Error in closing the BufferedWriter" + e);
                    throw e;
                }
            }
        }
    }
}
