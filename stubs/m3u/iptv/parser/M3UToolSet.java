// Stand-in for the m3u.iptv.parser library (not served): loads an #EXTM3U playlist file.
package m3u.iptv.parser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class M3UToolSet {
    public static M3UPlaylist load(String path) throws IOException {
        return M3UPlaylist.parse(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
    }
}
