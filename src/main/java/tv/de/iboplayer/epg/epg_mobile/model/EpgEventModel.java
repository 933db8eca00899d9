/*
 * Parcelable value object for one programme in the EPG grid: title, description, channel and
 * connection ids, start and end times in milliseconds, and a selection flag. The Parcel
 * constructor and writeToParcel must handle the fields in the same order. isCurrent and
 * getProgress read the system clock on every call, so their results change over time without any
 * setter being called.
 */
package tv.de.iboplayer.epg.epg_mobile.model;

import android.os.Parcel;
import android.os.Parcelable;

public class EpgEventModel implements Parcelable {

    /**
     * Android's parceling calls this to rebuild events through the Parcel constructor and to
     * allocate typed arrays of them.
     */
    public static final Creator<EpgEventModel> CREATOR = new Creator<EpgEventModel>() {
        @Override
        public EpgEventModel createFromParcel(Parcel in) {
            return new EpgEventModel(in);
        }

        @Override
        public EpgEventModel[] newArray(int size) {
            return new EpgEventModel[size];
        }
    };
    private long uid;
    private String connection_id;
    private String programme_title;
    private String programme_desc;
    private String epg_channel_id;
    private long start_time;
    private long end_time;
    /**
     * Selection state that cleanSelection in the grid data resets; it is written to parcels as one
     * byte, so a parceled event keeps it.
     */
    private boolean selected;

    public EpgEventModel() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; adding, removing or moving
     * a field on one side but not the other shifts every later value.
     */
    protected EpgEventModel(Parcel in) {
        uid = in.readLong();
        connection_id = in.readString();
        programme_title = in.readString();
        programme_desc = in.readString();
        epg_channel_id = in.readString();
        start_time = in.readLong();
        end_time = in.readLong();
        selected = in.readByte() != 0;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getConnection_id() {
        return connection_id;
    }

    public void setConnection_id(String connection_id) {
        this.connection_id = connection_id;
    }

    public String getProgramme_title() {
        return programme_title;
    }

    public void setProgramme_title(String programme_title) {
        this.programme_title = programme_title;
    }

    public String getProgramme_desc() {
        return programme_desc;
    }

    public void setProgramme_desc(String programme_desc) {
        this.programme_desc = programme_desc;
    }

    public String getEpg_channel_id() {
        return epg_channel_id;
    }

    public void setEpg_channel_id(String epg_channel_id) {
        this.epg_channel_id = epg_channel_id;
    }

    public long getStart_time() {
        return start_time;
    }

    public void setStart_time(long start_time) {
        this.start_time = start_time;
    }

    public long getEnd_time() {
        return end_time;
    }

    public void setEnd_time(long end_time) {
        this.end_time = end_time;
    }

    public boolean isCurrent() {
        long current_time = System.currentTimeMillis();
        // Both bounds are inclusive, so at the instant one event ends and the next begins, as with
        // the generated hourly placeholders, both report current.
        return (current_time >= start_time) && (current_time <= end_time);
    }

    public int getProgress() {
        long current_time = System.currentTimeMillis();
        // Elapsed share as a truncated whole percent: start 0, end 3,600,000 and now 900,000 give
        // 900,000*100/3,600,000 = 25. Before the start the result is below 0 and after the end it
        // is above 100, and end_time must differ from start_time or the long division throws.
        return (int) (((current_time - start_time) * 100) / (end_time - start_time));
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public String toString() {
        // Leaves out the selected flag.
        return "EPGModel{" +
                "uid=" + uid +
                ", connection_id=" + connection_id +
                ", programme_title='" + programme_title + '\'' +
                ", programme_desc='" + programme_desc + '\'' +
                ", epg_channel_id='" + epg_channel_id + '\'' +
                ", start_time=" + start_time +
                ", end_time=" + end_time +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(uid);
        parcel.writeString(connection_id);
        parcel.writeString(programme_title);
        parcel.writeString(programme_desc);
        parcel.writeString(epg_channel_id);
        parcel.writeLong(start_time);
        parcel.writeLong(end_time);
        // Stored as byte 1 or 0 because the Parcel constructor reads it back with readByte() != 0.
        parcel.writeByte((byte) (selected ? 1 : 0));
    }
}
