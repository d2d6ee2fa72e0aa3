/*
 * Hosts a FeedsDetailFragment in the feeds detail layout. The selected item and parent ids the
 * activity was launched with are passed to the fragment as arguments under the same keys.
 */
package sg.vallavio.laylio;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

public class FeedsDetailActivity extends ToolbarActivityWithSubscriptions {

    private String parentId;
    private String itemId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feeds_detail_base_layout);

        // Either extra may be absent; null is then passed on to the fragment.
        parentId = getIntent().getStringExtra("selected_item_parent_id");
        itemId = getIntent().getStringExtra("selected_item");

        addFeedsDetailsContentFragment();
    }

    private void addFeedsDetailsContentFragment() {
        Fragment newFragment = new FeedsDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("selected_item_parent_id", parentId);
        bundle.putString("selected_item", itemId);
        newFragment.setArguments(bundle);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        // replace swaps out any fragment already in the frame. When the activity is recreated this
        // runs again and installs a fresh fragment.
        transaction.replace(R.id.feeds_detail_content_frame, newFragment);
        transaction.commit();
    }

    @Override
    public int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    public int getBackgroundImageViewId() {
        return R.id.feed_details_background_img;
    }

    @Override
    public int getTitleTextViewId() {
        return R.id.feeds_title;
    }
}
