package tv.de.iboplayer.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * The panel's EPG of one channel: the short EPG or the archive table.
 */
public class CatchUpEpgResponse implements Serializable {
    @SerializedName("epg_listings")
    List<CatchUpEpg> epg_listings;

    /**
     * Null when the answer has no epg_listings key, since the field has no default.
     */
    public List<CatchUpEpg> getEpg_listings() {
        return epg_listings;
    }
}
