// Stand-in for the iptvclient library's client (not served): real HTTP GETs against the panel URL
// it is given, and the Xtream-style stream URLs built from it.
package iptvclient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class ApiClient {
    private String url = "";

    public void setUrl(String url) {
        this.url = url;
    }

    public String m3UPlaylist(String playlistUrl) throws IOException {
        return get(playlistUrl);
    }

    public String getAppSetting(String path) throws IOException {
        return get(url + "/" + path);
    }

    public String getSeriesInfo(String username, String password, String seriesId) throws IOException {
        return get(url + "/player_api.php?username=" + encode(username) + "&password=" + encode(password)
                + "&action=get_series_info&series_id=" + encode(seriesId));
    }

    public String buildLiveStreamURL(String username, String password, String streamId, String extension) {
        return url + "/live/" + username + "/" + password + "/" + streamId + "." + extension;
    }

    public String buildMovieStreamURL(String username, String password, String streamId, String extension) {
        return url + "/movie/" + username + "/" + password + "/" + streamId + "." + extension;
    }

    public String buildSeriesStreamURL(String username, String password, String streamId, String extension) {
        return url + "/series/" + username + "/" + password + "/" + streamId + "." + extension;
    }

    private static String encode(String value) throws IOException {
        return URLEncoder.encode(value, "UTF-8");
    }

    private static String get(String address) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        connection.setConnectTimeout(20000);
        connection.setReadTimeout(20000);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + address);
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; )
                    out.write(buffer, 0, n);
                return new String(out.toByteArray(), StandardCharsets.UTF_8);
            }
        } finally {
            connection.disconnect();
        }
    }
}
