/*
 * Detail screen holding a VideosDetailFragment for one playlist. It reads the parent id and item
 * id from the intent and passes them on as fragment arguments under the same keys. It titles the
 * screen with the videos label and tracks a screen open when getTierOfATask() returns 1.
 */
package sg.vallavio.laylio;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.widget.TextView;

import sg.vallavio.laylio.tracking.Tracker;

public class VideoPlaylistsDetailActivity extends ToolbarActivityWithSubscriptions {

    private TextView title;
    private String parentId;
    private String itemId;
    private Tracker tracker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

       tracker = new Tracker(this);
        // The layout has to be set before the title view lookup and before the fragment is placed
        // into contentlist_items_frame.
        setContentView(R.layout.content_list_layout);

        parentId = getIntent().getStringExtra("selected_item_parent_id");
        itemId = getIntent().getStringExtra("selected_item");

        title = (TextView) findViewById(R.id.contentlist_title);

        addVideoPlaylistDetailsContentFragment();
        title.setText(getString(R.string.videos_label));
        if(getTierOfATask() == 1) {
            tracker.trackVideosOpenScreen();
        }
    }

    /**
     * Uses replace, so after a recreation the restored fragment is swapped for a new one with the
     * same arguments instead of a second one being stacked on it.
     */
    private void addVideoPlaylistDetailsContentFragment() {
        Fragment fragment = new VideosDetailFragment();
        Bundle arguments = new Bundle();
        arguments.putString("selected_item_parent_id", parentId);
        arguments.putString("selected_item", itemId);
        fragment.setArguments(arguments);

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.contentlist_items_frame, fragment);
        fragmentTransaction.commit();
    }

    @Override
    public int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    public int getBackgroundImageViewId() {
        return R.id.contentlist_background_img;
    }

    @Override
    public int getTitleTextViewId() {
        return R.id.contentlist_title;
    }

}
