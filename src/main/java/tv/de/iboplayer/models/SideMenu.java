/*
 * Holds one side-menu entry: a name, an int image value and a second string, all set in the
 * constructor and readable only through getters.
 */
package tv.de.iboplayer.models;

public class SideMenu {

    private int image_resource;
    private String menu, str_con;

    public SideMenu(String menu, int image_resource, String str_con) {
        this.menu = menu;
        this.image_resource = image_resource;
        this.str_con = str_con;
    }

    public String getName() {
        return menu;
    }

    public int getImage_resource() {
        return image_resource;
    }

    public String getStr_con() {
        return str_con;
    }
}
