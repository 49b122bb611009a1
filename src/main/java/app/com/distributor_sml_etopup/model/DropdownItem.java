package app.com.distributor_sml_etopup.model;

/**
 * One spinner entry: the id sent to the server and the name shown.
 */
public class DropdownItem {
    private String id;
    private String name;

    public DropdownItem(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    // What an ArrayAdapter shows for the item when its views are not overridden
    @Override
    public String toString() {
        return name;
    }
}
