/*
 * Holds the label and the expand and collapse images of a weekday row, and fills the label with a
 * localised day name in bindData.
 */
package sg.vallavio.laylio;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The ViewholderPattern class for {@link RecyclerViewItem}s for Weekdays.
 */
public class ProgrammesWeekdayViewHolder extends RecyclerViewHolder {


    private TextView weekdayLbl;
    private ImageView expandView;
    private ImageView collapseView;

    public ProgrammesWeekdayViewHolder(View v, TextView weekdayLbl, ImageView expandButton,
                                       ImageView collapseButton) {
        super(v);
        this.weekdayLbl = weekdayLbl;
        this.expandView = expandButton;
        this.collapseView = collapseButton;
    }

    public TextView getWeekdayLbl() {
        return weekdayLbl;
    }

    public ImageView getExpandBtn() {
        return expandView;
    }

    public ImageView getCollapseBtn() {
        return collapseView;
    }

    @Override
    public void bindData(RecyclerViewItem item, Context context) {
        // The cast throws ClassCastException for any item that is not a ProgrammesWeekdayItem, so
        // this holder must only be bound to weekday rows.
        ProgrammesWeekdayItem weekdayItem = (ProgrammesWeekdayItem) item;
        String[] days = context.getResources().getStringArray(R.array.days_of_the_week);
        // The ISO weekday is 1-based and the array is 0-based: a value of 1 reads index 0 and 7
        // reads index 6, so days_of_the_week needs at least seven entries.
        String day = days[weekdayItem.getWeekOfDay().getWeekdayIso() - 1];
        getWeekdayLbl().setText(day);

    }
}
