package tv.de.iboplayer.net;

import java.util.ArrayList;
import java.util.List;

import m3u.iptv.parser.M3UItem;
import tv.de.iboplayer.apps.IboPlayerAPP;
import tv.de.iboplayer.models.MovieModel;

/**
 * Turns the playlist's movie M3U entries into movies; the stream id and number are the entry's
 * place in the list, counted from 1.
 */
public class FetchVideosTask extends NetworkTask<Void, Void, List<MovieModel>> {

    @Override
    protected List<MovieModel> doInBackground() {
        List<MovieModel> movies = new ArrayList<>();
        for (M3UItem item : IboPlayerAPP.getInstance().getM3UVideosItems()) {
            // num and stream_id both take the size before the add plus one: the third movie gets 3
            // and "3".
            MovieModel movie = new MovieModel(movies.size() + 1);
            movie.setStream_id(String.valueOf(movies.size() + 1));
            movie.setName(item.getChannelName());
            movie.setStream_icon(item.getLogoURL());
            // Only the group name is set; category_id stays null for M3U movies.
            movie.setCategory_name(item.getGroupTitle());
            movie.setUrl(item.getStreamURL());
            movies.add(movie);
        }
        return movies;
    }
}
