package sg.vallavio.laylio;

/**
 * The Object Pattern interface for subtyping the Recycler View dataset.
 */
public interface RecyclerViewItem {
    /**
     * These values tell weekday rows and programme rows apart; they must stay distinct.
     */
    public static final int TYPE_WEEKDAY = 1;
    public static final int TYPE_PROGRAMME = 2;

    public int getRecyclerViewItemType();

    public String getId();
}
