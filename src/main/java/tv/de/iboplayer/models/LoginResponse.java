package tv.de.iboplayer.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The panel's answer to a login: the account and the server clock.
 */
public class LoginResponse implements Serializable {
    /**
     * Null when the answer has no user_info, as Gson leaves missing objects unset.
     */
    @SerializedName("user_info")
    UserInfo user_info;

    @SerializedName("server_info")
    ServerModel serverModel;

    public UserInfo getUser_info() {
        return user_info;
    }

    public ServerModel getServerModel() {
        return serverModel;
    }

    public static class UserInfo implements Serializable {
        /**
         * Kept as the panel's raw text; nothing here checks its value.
         */
        @SerializedName("status")
        String status;

        /**
         * Seconds since the epoch; 0 when the account never expires.
         */
        @SerializedName("exp_date")
        long exp_date;

        public String getStatus() {
            return status;
        }

        public long getExp_date() {
            return exp_date;
        }
    }
}
