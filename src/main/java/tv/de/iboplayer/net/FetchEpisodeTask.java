package tv.de.iboplayer.net;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import m3u.iptv.parser.M3UItem;
import tv.de.iboplayer.apps.IboPlayerAPP;
import tv.de.iboplayer.models.EpisodeModel;

/**
 * Turns the playlist's series M3U entries into episodes. A title such as "Show S01 E02" gives the
 * series name "Show" and the season name "1"; a title without that mark is a series of its own
 * with season "1".
 */
public class FetchEpisodeTask extends NetworkTask<Void, Void, List<EpisodeModel>> {
    /**
     * The lazy group stops at the first S<digits> E<digits>; spaces are optional and case is
     * ignored: "show s1e3" gives "show", season 1.
     */
    private static final Pattern SEASON_EPISODE = Pattern.compile("(.*?)\\s*S(\\d+)\\s*E(\\d+)", Pattern.CASE_INSENSITIVE);

    @Override
    protected List<EpisodeModel> doInBackground() {
        List<EpisodeModel> episodes = new ArrayList<>();
        for (M3UItem item : IboPlayerAPP.getInstance().getM3USeriesItems()) {
            EpisodeModel episode = new EpisodeModel();
            String title = item.getChannelName();
            Matcher matcher = SEASON_EPISODE.matcher(title);
            boolean marked = matcher.find();
            episode.setStream_id(String.valueOf(episodes.size() + 1));
            episode.setName(title);
            episode.setTitle(title);
            // A title that starts with its mark gives an empty series name.
            episode.setSeries_name(marked ? matcher.group(1) : title);
            // parseInt drops leading zeros, "02" to "2"; a season number beyond int range throws
            // and fails the task.
            episode.setSeason_name(marked ? String.valueOf(Integer.parseInt(matcher.group(2))) : "1");
            episode.setStream_icon(item.getLogoURL());
            episode.setCategory_name(item.getGroupTitle());
            episode.setUrl(item.getStreamURL());
            episodes.add(episode);
        }
        return episodes;
    }
}
