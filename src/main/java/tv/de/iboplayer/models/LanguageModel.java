package tv.de.iboplayer.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One language of the app info: its code ("en"), its name and the words of the screens.
 */
public class LanguageModel implements Serializable {
    @SerializedName("code")
    String code;

    @SerializedName("name")
    String name;

    /**
     * The annotation binds the JSON key "words"; the field name can change freely, the annotation
     * value cannot.
     */
    @SerializedName("words")
    WordModel wordModel;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public WordModel getWordModel() {
        return wordModel;
    }
}
