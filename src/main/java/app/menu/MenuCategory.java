package app.menu;

import org.json.JSONArray;

/** One category of the menu list: its id, name and the JSON array of its menus. */
public class MenuCategory {
    private String id;
    private String name;
    private JSONArray data;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public JSONArray getData() {
        return data;
    }

    public void setData(JSONArray data) {
        this.data = data;
    }
}
