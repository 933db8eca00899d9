/*
 * Pairs one channel with its list of programme events and makes the pair Parcelable, nesting the
 * channel and every event inside the parcel.
 */
package tv.de.iboplayer.epg.epg_mobile.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import tv.de.iboplayer.models.EPGChannel;

public class LiveChannelWithEpgModel implements Parcelable {

    public static final Creator<LiveChannelWithEpgModel> CREATOR = new Creator<LiveChannelWithEpgModel>() {
        @Override
        public LiveChannelWithEpgModel createFromParcel(Parcel in) {
            return new LiveChannelWithEpgModel(in);
        }

        @Override
        public LiveChannelWithEpgModel[] newArray(int size) {
            return new LiveChannelWithEpgModel[size];
        }
    };
    /**
     * Starts as an empty list, but setEpg_list, or direct access to this public field, can replace
     * it with null, a case the grid data code checks for.
     */
    public List<EpgEventModel> epg_list = new ArrayList<>();
    public EPGChannel liveTVModel;

    public LiveChannelWithEpgModel() {
    }

    protected LiveChannelWithEpgModel(Parcel in) {
        // The channel class's own loader lets readParcelable find its CREATOR; this read must come
        // before the list, matching the write order in writeToParcel.
        liveTVModel = in.readParcelable(EPGChannel.class.getClassLoader());
        epg_list = in.createTypedArrayList(EpgEventModel.CREATOR);
    }

    public EPGChannel getLiveTVModel() {
        return liveTVModel;
    }

    public void setLiveTVModel(EPGChannel liveTVModel) {
        this.liveTVModel = liveTVModel;
    }

    public List<EpgEventModel> getEpg_list() {
        return epg_list;
    }

    public void setEpg_list(List<EpgEventModel> epg_list) {
        this.epg_list = epg_list;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(liveTVModel, flags);
        dest.writeTypedList(epg_list);
    }
}
