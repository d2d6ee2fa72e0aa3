/*
 * Lists the DJs of one parent (a product or station) as tiles and opens the DJ detail screen.
 * onCreate builds the DJ observable for getParentId(); contentToContentListItem turns each DJ into
 * a tile, clickable only when the DJ has a biography. updateTracker reports the view, and
 * getDetailActivityIntent carries the parent id and name to the detail screen.
 */
package sg.vallavio.laylio;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

import sg.vallavio.config.djs.DJ;
import sg.vallavio.config.listeners.DJsObservable;
import sg.vallavio.laylio.common.CommonConstants;
import sg.vallavio.laylio.common.utils.ImageSelector;
import sg.vallavio.laylio.tracking.Tracker;

public class DJsActivity extends ContentActivity<DJ> {
    private Observable<List<DJ>> djsObservable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String authority = getResources().getString(R.string.contentprovider_authority);
        // Loads only the DJs whose parent is getParentId(), through the support loader manager.
        djsObservable = new DJsObservable(authority).selectByParentId(getParentId(),this, getSupportLoaderManager());
    }


    @Override
    public Intent getDetailActivityIntent() {
        Intent intent = new Intent(this, DJsDetailActivity.class);
        // The detail screen reads the parent id as its station id when loading the DJ, so this
        // extra is required there.
        intent.putExtra("selected_item_parent_id",getParentId());
        intent.putExtra("selected_item_parent_name", getParentName());
        return intent;
    }

    @Override
    public Observable<List<DJ>> getContentObservable() {
        return djsObservable;
    }

    @Override
    public List<ContentListItem> contentToContentListItem(List<DJ> content) {
        List<ContentListItem> listItems = new ArrayList<>();

        for (DJ dj : content) {
            // A DJ with a non-empty biography gets a clickable tile; a null or empty biography
            // gives a tile with isItemClickable false, so a DJ with no bio is shown but cannot be
            // tapped.
            if(dj.getBiography()!=null && !dj.getBiography().isEmpty()) {
                listItems.add(new ContentListItem(dj.getId(),
                        ImageSelector.getDisplayImageURL(dj.getImages(), CommonConstants.IMG_RECT_W, CommonConstants.IMG_RECT_H, dj.getImage()), dj.getName()));
            }else{
                listItems.add(new ContentListItem(dj.getId(),
                        ImageSelector.getDisplayImageURL(dj.getImages(), CommonConstants.IMG_RECT_W, CommonConstants.IMG_RECT_H, dj.getImage()), dj.getName(),false));
            }
        }
        return listItems;
    }

    @Override
    protected void updateTracker(Tracker tracker, String parentId, String parentName) {
        // The open-screen event fires only when this screen is at tier 1; the view event fires at
        // every tier.
        if(getTierOfATask()==1) {
            tracker.trackDJsOpenScreen();
        }
        tracker.trackDJsView(parentId, parentName);
    }

    @Override
    public String getTitleText() {
        return getResources().getString(R.string.djs_label);
    }

    @Override
    public boolean centerImagesInside() {
        return false;
    }

    @Override
    public boolean setCategoryLayout() {
        return true;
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
