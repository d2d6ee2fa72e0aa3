package sg.vallavio.laylio;

import java.util.ArrayList;
import java.util.List;

/**
 * One tab of a categorised content screen: the category name and the ids of its items.
 */
public class TabContent {
    private final String tabName;
    private final ArrayList<String> ids;

    /**
     * The ids are copied into an ArrayList, the form the tab pages are given them in.
     */
    public TabContent(String tabName, List<String> ids) {
        this.tabName = tabName;
        this.ids = new ArrayList<>(ids);
    }

    public String getTabName() {
        return tabName;
    }

    public ArrayList<String> getIds() {
        return ids;
    }
}
