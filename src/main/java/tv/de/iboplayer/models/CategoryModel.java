package tv.de.iboplayer.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A live, VOD or series category of the panel; the fixed ones have the ids -1000 (Recently
 * Viewed), -2000 (All) and -3000 (Favorites).
 */
public class CategoryModel implements Serializable {
    @SerializedName("category_id")
    String id;

    @SerializedName("category_name")
    String name;

    /**
     * Builds the fixed categories; the panel's own ones arrive through Gson.
     */
    public CategoryModel(String id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * The fixed categories' ids are also text, such as "-1000".
     */
    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
