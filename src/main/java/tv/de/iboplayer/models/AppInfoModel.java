/*
 * Gson fills these fields from the server's JSON using their @SerializedName keys. The nested
 * classes hold the playlist entries, notification, themes, demo playlist and adverts. Every type
 * is Serializable, so Java serialization can write the whole tree. Apart from getters and setters,
 * the only method that does work is setupBackgroundActivity, which uses Glide to load a theme
 * image into an activity's window background.
 */
package tv.de.iboplayer.models;

import android.app.Activity;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The activation server's answer for this device: registration, trial and expiry, its playlists,
 * and the notification, languages and themes the screens show.
 */
public class AppInfoModel implements Serializable {
    /**
     * Stays false when the key is missing, since Gson leaves unmapped primitives at their
     * defaults.
     */
    @SerializedName("success")
    boolean success;

    /**
     * The device's playlists. This is null when the key is absent, unlike the languages and themes
     * below.
     */
    @SerializedName("result")
    List<UrlModels> result;

    @SerializedName("device_key")
    String device_key;

    /**
     * Kept as raw text. The field name differs from the JSON key, so only the annotation links
     * them.
     */
    @SerializedName("expire_date")
    String expiredDate;

    /**
     * A numeric flag rather than a boolean.
     */
    @SerializedName("is_trial")
    int is_trial;

    @SerializedName("is_google_paid")
    boolean is_google_paid;

    @SerializedName("notification")
    Notification notification;

    /**
     * The initializer applies when the key is missing, because Gson builds the object with its
     * no-arg constructor. An explicit JSON null still replaces it with null.
     */
    @SerializedName("languages")
    List<LanguageModel> languageModels = new ArrayList<>();

    /**
     * Defaults to an empty list in the same way, but setThemeLists can set null, which
     * setupBackgroundActivity checks for.
     */
    @SerializedName("themes")
    List<ThemeList> themeLists = new ArrayList<>();

    @SerializedName("demo")
    DemoModel demoModel;

    /**
     * Read from the JSON key "adverts". There is no getter, only setSlider.
     */
    @SerializedName("adverts")
    List<SliderEntity> slider;

    public boolean getSuccess() {
        return success;
    }

    public List<UrlModels> getResult() {
        return result;
    }

    public void setResult(List<UrlModels> result) {
        this.result = result;
    }

    public String getDevice_key() {
        return device_key;
    }

    public String getExpiredDate() {
        return expiredDate;
    }

    public int getIs_trial() {
        return is_trial;
    }

    public boolean isIs_google_paid() {
        return is_google_paid;
    }

    public void setIs_google_paid(boolean is_google_paid) {
        this.is_google_paid = is_google_paid;
    }

    public Notification getNotification() {
        return notification;
    }

    public List<LanguageModel> getLanguageModels() {
        return languageModels;
    }

    public List<ThemeList> getThemeLists() {
        return themeLists;
    }

    public void setThemeLists(List<ThemeList> themeLists) {
        this.themeLists = themeLists;
    }

    public DemoModel getDemoModel() {
        return demoModel;
    }

    public void setSlider(List<SliderEntity> slider) {
        this.slider = slider;
    }

    /**
     * Loads the picture of the theme at position as the activity's window background. A position
     * outside the theme list leaves the background as it is.
     */
    public void setupBackgroundActivity(Activity activity, int position) {
        // With three themes, position 3 returns at once, and so does -1.
        if (themeLists == null || position < 0 || position >= themeLists.size())
            return;
        // Glide ties the load to the activity's lifecycle. The CustomTarget receives the drawable
        // itself instead of filling an ImageView.
        Glide.with(activity).load(themeLists.get(position).getUrl()).into(new CustomTarget<Drawable>() {
            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                // Runs only when the image has loaded, so the old background stays in place until
                // then.
                activity.getWindow().setBackgroundDrawable(resource);
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }
        });
    }

    /**
     * One playlist entry of the device, as the server lists it in result.
     */
    public static class UrlModels implements Serializable {
        @SerializedName("id")
        String id = "";

        @SerializedName("playlist_name")
        String playlist_name;

        @SerializedName("url")
        String url;

        /**
         * Becomes "general" when the JSON has no playlist_type.
         */
        @SerializedName("playlist_type")
        String playlist_type = "general";

        @SerializedName("username")
        String username;

        @SerializedName("password")
        String password;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getPlaylist_name() {
            return playlist_name;
        }

        public void setPlaylist_name(String playlist_name) {
            this.playlist_name = playlist_name;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getPlaylist_type() {
            return playlist_type;
        }

        public void setPlaylist_type(String playlist_type) {
            this.playlist_type = playlist_type;
        }

        public String getUsername() {
            return username;
        }

        public String getPassword() {
            return password;
        }
    }

    public static class Notification implements Serializable {
        @SerializedName("title")
        String title;

        @SerializedName("content")
        String content;

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }
    }

    /**
     * ChangeThemeDlg shows the name, and setupBackgroundActivity loads the url.
     */
    public static class ThemeList implements Serializable {
        @SerializedName("name")
        String name;

        @SerializedName("url")
        String url;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    /**
     * The demo playlist. It has the same keys as UrlModels but no id, username, password or
     * defaults.
     */
    public static class DemoModel implements Serializable {
        @SerializedName("playlist_name")
        String playlist_name;

        @SerializedName("url")
        String url;

        @SerializedName("playlist_type")
        String playlist_type;

        public String getPlaylist_name() {
            return playlist_name;
        }

        public String getUrl() {
            return url;
        }

        public String getPlaylist_type() {
            return playlist_type;
        }
    }

    public static class SliderEntity implements Serializable {
        String header, body, imageurl;

        public void setHeader(String header) {
            this.header = header;
        }

        public void setBody(String body) {
            this.body = body;
        }

        public void setImageurl(String imageurl) {
            this.imageurl = imageurl;
        }
    }
}
