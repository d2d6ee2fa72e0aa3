/*
 * Fills schedule list rows with an item's days and time text and reuses recycled rows through a
 * cached view holder. The row layout and both TextView ids come from the constructor, so one
 * adapter can serve any row layout that contains both views.
 */
package sg.vallavio.laylio;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Provides the view implementations for a schedulelist item.
 */
public class ScheduleListItemAdapter extends ArrayAdapter<ScheduleListItem> {
    private final int mainLayoutId;
    private final int timeViewId;
    private final int daysViewId;

    public ScheduleListItemAdapter(Context context,
                                   List<ScheduleListItem> items,
                                   int mainLayoutId,
                                   int timeViewId,
                                   int daysViewId) {
        // getView inflates mainLayoutId itself, so the superclass row layout id is left as 0.
        super(context, 0, items);
        this.mainLayoutId = mainLayoutId;
        this.timeViewId = timeViewId;
        this.daysViewId = daysViewId;
    }

    @Override
    public View getView(final int position, final View view, final ViewGroup parent) {
        View itemView;

        final ScheduleListItem item = getItem(position);

        ScheduleListItemViewHolder holder;

        // A new row is inflated and its holder is stored as the view tag once. A recycled row
        // reuses that tag, so it must have been created by this adapter.
        if (view == null) {
            final LayoutInflater mInflater = LayoutInflater.from(getContext());
            itemView = mInflater.inflate(mainLayoutId, parent, false);

            holder = new ScheduleListItemViewHolder(
                    (TextView) itemView.findViewById(timeViewId),
                    (TextView) itemView.findViewById(daysViewId)
            );
            itemView.setTag(holder);
        } else {
            itemView = view;
            holder = (ScheduleListItemViewHolder) view.getTag();
        }

        // Text is set on every call, for new and recycled rows alike, so values left from a reused
        // row are overwritten.
        holder.getDays().setText(item.getDays());
        holder.getTime().setText(item.getTime());

        return itemView;
    }


    /**
     * Caches the two TextViews so that findViewById runs only when a row is first inflated.
     */
    private class ScheduleListItemViewHolder {

        private TextView time;
        private TextView days;

        public ScheduleListItemViewHolder(TextView time, TextView days) {
            this.time = time;
            this.days = days;
        }

        public TextView getDays() {
            return days;
        }

        public TextView getTime() {
            return time;
        }
    }
}
