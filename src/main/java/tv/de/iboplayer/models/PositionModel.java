package tv.de.iboplayer.models;

import java.io.Serializable;

/**
 * The playback position saved for a movie or episode, by its name.
 */
public class PositionModel implements Serializable {
    /**
     * Not bound to Realm or Gson here; the three fields start as null, 0 and 0 until set.
     */
    String name;

    long time;

    int pro;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getPro() {
        return pro;
    }

    public void setPro(int pro) {
        this.pro = pro;
    }
}
