/*
 * Holds a numeric timestamp and a text time value in a serializable bean with plain getters and
 * setters; toString prints both values, putting quotes even around the long.
 */
package tv.de.iboplayer.models;

import java.io.Serializable;

public class ServerModel implements Serializable {
    /**
     * Stays 0 until a setter or deserializer assigns it, while time_now stays null.
     */
    private long timestamp_now = 0;
    private String time_now;

    @Override
    public String toString() {
        return "ServerModel{" +
                "timestamp_now='" + timestamp_now + '\'' +
                ", time_now='" + time_now + '\'' +
                '}';
    }

    public long getTimestamp_now() {
        return timestamp_now;
    }

    public void setTimestamp_now(long timestamp_now) {
        this.timestamp_now = timestamp_now;
    }

    public String getTime_now() {
        return time_now;
    }

    public void setTime_now(String time_now) {
        this.time_now = time_now;
    }
}
