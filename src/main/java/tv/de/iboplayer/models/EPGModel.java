/*
 * Programme record that Realm stores and Android can parcel, holding the same fields and parcel
 * layout as the in-memory event model, with uid as the Realm primary key. The Parcel constructor
 * and writeToParcel share one field order that both must keep. Unlike the event model, it has no
 * progress calculation.
 */
package tv.de.iboplayer.models;

import android.os.Parcel;
import android.os.Parcelable;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class EPGModel extends RealmObject implements Parcelable {

    public static final Creator<EPGModel> CREATOR = new Creator<EPGModel>() {
        @Override
        public EPGModel createFromParcel(Parcel in) {
            return new EPGModel(in);
        }

        @Override
        public EPGModel[] newArray(int size) {
            return new EPGModel[size];
        }
    };
    /**
     * Realm keeps at most one record per uid; saving another record whose uid is already present
     * either fails or replaces the stored one, depending on which insert call is used.
     */
    @PrimaryKey
    private long uid;
    private String connection_id;
    private String programme_title;
    private String programme_desc;
    private String epg_channel_id;
    private long start_time;
    private long end_time;
    /**
     * Not marked as ignored, so Realm stores the selection flag along with the programme data.
     */
    private boolean selected;

    /**
     * Realm creates objects through this public no-argument constructor, so it must remain.
     */
    public EPGModel() {
    }

    /**
     * Must read in the same order writeToParcel writes; an object built here is a plain unmanaged
     * instance that is not tied to any Realm.
     */
    protected EPGModel(Parcel in) {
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
        // Inclusive at both ends against the current clock, matching the in-memory event model.
        return (current_time >= start_time) && (current_time <= end_time);
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public String toString() {
        // Omits the selected flag.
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
        // One byte, 1 or 0, read back by the Parcel constructor as nonzero means true.
        parcel.writeByte((byte) (selected ? 1 : 0));
    }
}
