/*
 * Holds one live channel for Realm storage, for Gson parsing of the panel's stream list, and for
 * passing between screens as a Parcelable. Gson matches its fields to JSON keys by name, since
 * none is annotated, and that is the only way tv_archive gets a value, as it has no setter.
 * FetchChannelsTask fills it from an M3U entry through the setters instead. writeToParcel and the
 * Parcel constructor must keep the same field order.
 */
package tv.de.iboplayer.models;

import android.os.Parcel;
import android.os.Parcelable;

import io.realm.RealmObject;
import java.io.Serializable;

/**
 * A live channel of the playlist, as the panel lists it or as an M3U entry gives it.
 */
public class EPGChannel extends RealmObject implements Serializable, Parcelable {
    /**
     * Kept as text. For M3U channels it is the entry's position from 1, so the third entry gets
     * "3"; FetchChannelsTask copies the same value into stream_id.
     */
    String num;

    String name;

    String stream_id;

    String stream_icon;

    String epg_channel_id;

    String category_id;

    String category_name;

    String tv_archive;

    String url;

    /**
     * FetchChannelsTask leaves both flags false. They travel through Realm and the Parcel with the
     * other fields.
     */
    boolean is_favorite;

    boolean is_recent;

    public EPGChannel() {
    }

    /**
     * Reads the fields back in exactly the order writeToParcel wrote them, and any nonzero byte
     * counts as true. A new field must go at the same place in both methods, or every later field
     * shifts by one.
     */
    protected EPGChannel(Parcel in) {
        num = in.readString();
        name = in.readString();
        stream_id = in.readString();
        stream_icon = in.readString();
        epg_channel_id = in.readString();
        category_id = in.readString();
        category_name = in.readString();
        tv_archive = in.readString();
        url = in.readString();
        is_favorite = in.readByte() != 0;
        is_recent = in.readByte() != 0;
    }

    /**
     * Lets Android rebuild a channel from a Parcel, for example one carried in an Intent extra.
     */
    public static final Creator<EPGChannel> CREATOR = new Creator<EPGChannel>() {
        @Override
        public EPGChannel createFromParcel(Parcel in) {
            return new EPGChannel(in);
        }

        @Override
        public EPGChannel[] newArray(int size) {
            return new EPGChannel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the nine strings first, then is_favorite and is_recent as one byte each, 1 for true
     * and 0 for false.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(num);
        dest.writeString(name);
        dest.writeString(stream_id);
        dest.writeString(stream_icon);
        dest.writeString(epg_channel_id);
        dest.writeString(category_id);
        dest.writeString(category_name);
        dest.writeString(tv_archive);
        dest.writeString(url);
        dest.writeByte((byte) (is_favorite ? 1 : 0));
        dest.writeByte((byte) (is_recent ? 1 : 0));
    }

    /**
     * The channel's id in the guide (its epg_channel_id).
     */
    public String getId() {
        return epg_channel_id;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStream_id() {
        return stream_id;
    }

    public void setStream_id(String stream_id) {
        this.stream_id = stream_id;
    }

    public String getStream_icon() {
        return stream_icon;
    }

    public void setStream_icon(String stream_icon) {
        this.stream_icon = stream_icon;
    }

    public String getEpg_channel_id() {
        return epg_channel_id;
    }

    public void setEpg_channel_id(String epg_channel_id) {
        this.epg_channel_id = epg_channel_id;
    }

    public String getCategory_id() {
        return category_id;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    public String getCategory_name() {
        return category_name;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }

    public String getTv_archive() {
        return tv_archive;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean is_favorite() {
        return is_favorite;
    }

    public void setIs_favorite(boolean is_favorite) {
        this.is_favorite = is_favorite;
    }

    public boolean isIs_recent() {
        return is_recent;
    }

    public void setIs_recent(boolean is_recent) {
        this.is_recent = is_recent;
    }
}
