package sg.vallavio.laylio;

/**
 * RecyclerViewItem subclass to be associated with {@link ProgrammesCalendarViewFragment}
 * representing the Weekday items in the adapter dataset.
 */
public class ProgrammesWeekdayItem implements RecyclerViewItem {

    /**
     * The only mutable state of the item: the expanded flag is flipped through setExpanded, while
     * the day itself is fixed.
     */
    private boolean isExpanded;
    private ProgrammesCalendarViewFragment.WeekOfDay weekOfDay;


    public ProgrammesWeekdayItem(ProgrammesCalendarViewFragment.WeekOfDay weekOfDay,
                                 boolean isExpanded) {
        this.weekOfDay = weekOfDay;
        this.isExpanded = isExpanded;

    }

    public ProgrammesCalendarViewFragment.WeekOfDay getWeekOfDay() {
        return weekOfDay;
    }

    public String getWeekOfDayString() {
        return weekOfDay.name();
    }

    public boolean isExpanded() {
        return isExpanded;
    }

    public void setExpanded(boolean isExpanded) {
        this.isExpanded = isExpanded;
    }

    @Override
    public int getRecyclerViewItemType() {
        return RecyclerViewItem.TYPE_WEEKDAY;
    }


    // weekday items have no id
    @Override
    public String getId() {
        return null;
    }
}
