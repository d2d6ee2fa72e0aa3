/*
 * Base screen for a grid of content tiles; subclasses supply the data, the mapping to tiles, the
 * detail target, the title and the tracking. onCreate reads the parent id and name from the intent
 * and sets up the grid. onResume tracks the view, shows the category label when asked, and
 * subscribes the adapter to the content stream, the ripple stream and its own click stream. A
 * click forwards the tile's id and text, along with the next tier number, to the detail intent.
 */
package sg.vallavio.laylio;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

import sg.vallavio.laylio.common.SpacesItemDecoration;
import sg.vallavio.laylio.common.ripplecolor.SelectedItemRippleColorTargetSubscriber;
import sg.vallavio.laylio.common.subscriber.CrashlyticsLoggingSubscriber;
import sg.vallavio.laylio.tracking.Tracker;

public abstract class ContentActivity<T> extends ToolbarActivityWithSubscriptions{
    private TextView title;
    private ContentListItemAdapter adapter;
    private String parentId;
    private String parentName;
    private View categoryLayout;
    private TextView stationIndicator;
    private Tracker tracker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tracker = new Tracker(this);
        setContentView(R.layout.content_list_layout);
        initViews();
        parentId = getIntent().getStringExtra("selected_item_parent_id");
        parentName = getIntent().getStringExtra("selected_item_parent_name");

        // isRippleEnabled calls getDetailActivityIntent here, during onCreate, so subclasses must
        // be able to answer it before onResume; returning null turns the ripple off.
        adapter = new ContentListItemAdapter(this, new ArrayList<ContentListItem>(), R.layout.content_list_item_view, R.id.content_list_view_item_text, R.id.content_list_view_item_background, centerImagesInside(), isRippleEnabled());
        RecyclerView contentList = (RecyclerView) findViewById(R.id.contentlist_items);
        int tileSpacing = getResources().getInteger(R.integer.grid_list_padding);
        SpacesItemDecoration itemDecoration = new SpacesItemDecoration(tileSpacing);
        contentList.addItemDecoration(itemDecoration);
        // Subclasses can override getLayoutManagerColumnNumber; by default it reads the
        // content_columns resource.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, getLayoutManagerColumnNumber());
        contentList.setLayoutManager(gridLayoutManager);
        contentList.setHasFixedSize(true);
        contentList.setAdapter(adapter);

        title.setText(getTitleText());

    }
    private void initViews() {
        title = (TextView) findViewById(R.id.contentlist_title);
        categoryLayout = findViewById(R.id.category_indicator);
        stationIndicator = (TextView) findViewById(R.id.category_lbl);
    }

    public abstract Intent getDetailActivityIntent();

    public int getLayoutManagerColumnNumber(){ return getResources().getInteger(R.integer.content_columns); }

    public abstract Observable<List<T>> getContentObservable();
    public abstract List<ContentListItem> contentToContentListItem(List<T> contentList);
    public String getParentId() { return parentId; }
    public String getParentName() { return parentName; }

    @Override
    public void onResume() {
        super.onResume();
        // Subclasses receive the values read in onCreate, which are null if the intent lacked
        // those extras.
        updateTracker(tracker, parentId, parentName);

        String categoryTitle = getIntent().getStringExtra("selected_photo_album_title");

        // The category bar is shown only when the intent carries an album title and the subclass
        // opts in; otherwise its visibility is left as the layout set it.
        if(categoryTitle != null && setCategoryLayout()){
            categoryLayout.setVisibility(View.VISIBLE);
            stationIndicator.setText(categoryTitle);
        }

        addSubscriptions(
                getSelectedItemWithStationObs()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new SelectedItemRippleColorTargetSubscriber(adapter))
        );

        addSubscriptions(
                getContentObservable().subscribe(new CrashlyticsLoggingSubscriber<List<T>>() {
                    @Override
                    public void onNext(List<T> content) {
                        // Each emission is mapped by the subclass and replaces the adapter's
                        // items.
                        adapter.setItems(contentToContentListItem(content));
                    }
                })
        );

        addSubscriptions(
                adapter.getItemClickObservable().subscribe(new CrashlyticsLoggingSubscriber<ContentListItem>() {
                    @Override
                    public void onNext(ContentListItem item) {
                        // A new intent is requested on each click; when the subclass returns null
                        // the click does nothing, which matches the ripple being off.
                        Intent intent = getDetailActivityIntent();
                        if(intent != null) {
                            intent.putExtra("selected_item", item.getId());
                            intent.putExtra("selected_photo_album_title", item.getText());
                            // Detail screens sit one tier below this one.
                            intent.putExtra("tier_of_a_task", getTierOfATask() + 1);
                            startActivity(intent);
                        }
                    }
                })
        );
    }

    private boolean isRippleEnabled(){ return getDetailActivityIntent() != null; }

    protected abstract void updateTracker(Tracker tracker, String parentid, String parentName);

    public abstract boolean centerImagesInside();
    public abstract String getTitleText();
    public abstract boolean setCategoryLayout();

}
