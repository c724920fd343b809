package lending.list;

/**
 * One row of ItemRowAdapter: an id and two texts.
 */
public class RowItem {
    private final String id;
    private final String one;
    private final String two;

    public RowItem(String id, String one, String two) {
        this.id = id;
        this.one = one;
        this.two = two;
    }

    public String getId() {
        return id;
    }

    public String getOne() {
        return one;
    }

    public String getTwo() {
        return two;
    }
}
