package tv.de.iboplayer.models;

import java.util.List;

import tv.de.iboplayer.epg.epg_mobile.model.EpgEventModel;

/**
 * One day of a channel's archive: the day's name and its past programmes.
 */
public class FullArchiveModel {
    String name;
    /**
     * Both fields start null; getEpgModels returns null, not an empty list, until setEpgModels is
     * called.
     */
    List<EpgEventModel> epgModels;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<EpgEventModel> getEpgModels() {
        return epgModels;
    }

    public void setEpgModels(List<EpgEventModel> epgModels) {
        this.epgModels = epgModels;
    }
}
