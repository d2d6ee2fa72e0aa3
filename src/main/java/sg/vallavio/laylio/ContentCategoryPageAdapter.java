/*
 * Supplies one fragment per tab of a view pager from a list of TabContent. A tab holding several
 * ids gets a list fragment, and a tab with one id gets a detail fragment; the injected factory
 * makes both. Each fragment gets its ids, position and centring flag as arguments. updateItems
 * swaps the tab list, and getItemPosition then compares each live fragment's stored ids with the
 * new tab at its position to decide whether it is rebuilt.
 */
package sg.vallavio.laylio;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class ContentCategoryPageAdapter extends FragmentStatePagerAdapter {

    private String itemId ;
    private List<TabContent> pageList = new ArrayList<>();
    private ContentTabFragmentFactory factory;
    private boolean centerItemInside;

    public ContentCategoryPageAdapter(FragmentManager fm, String itemId, boolean centerItemInside, ContentTabFragmentFactory contentTabFragmentFactory) {

        super(fm);
        this.itemId = itemId;
        this.factory = contentTabFragmentFactory;
        this.centerItemInside = centerItemInside;
    }


    @Override
    public Fragment getItem(int i) {
        Fragment fragment;
        Bundle bundle = new Bundle();
        // Each tab needs at least one id, since the other branch reads the first.
        if (pageList.get(i).getIds().size() > 1) {
            fragment = factory.createFragment();
            bundle.putString("selected_item_parent_id", itemId);
        }else {
            // A single id opens its detail page directly
            fragment = factory.createDetailFragment();
            bundle.putString("selected_item_parent_id", itemId);
            bundle.putString("selected_item", pageList.get(i).getIds().get(0));
        }

        // The id list and position are stored in the arguments so getItemPosition can compare them
        // later.
        bundle.putStringArrayList("selected_category", pageList.get(i).getIds());
        bundle.putInt("page_position", i);
        bundle.putBoolean("center_content_image_inside", centerItemInside);

        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getCount() {
        return pageList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return pageList.get(position).getTabName();
    }

    /**
     * Keeps a page whose position still holds its ids; a page whose ids changed in updateItems is
     * made again.
     */
    @Override
    public int getItemPosition(Object object) {
        Bundle arguments = ((Fragment) object).getArguments();
        int position = arguments.getInt("page_position");
        // For example, a fragment made for position 2 with ids [a, b] stays if the new list still
        // has [a, b] at position 2; if that tab changed, or the list now has two or fewer tabs,
        // POSITION_NONE makes the pager recreate it.
        if (position < pageList.size() && pageList.get(position).getIds().equals(arguments.getStringArrayList("selected_category"))) {
            return POSITION_UNCHANGED;
        }
        return POSITION_NONE;
    }

    public void updateItems(List<TabContent> newPageList) {
        // The list is cleared and refilled rather than replaced, so the caller's list object is
        // not kept; notifyDataSetChanged then makes the pager call getItemPosition for its
        // fragments.
        pageList.clear();
        pageList.addAll(newPageList);
        notifyDataSetChanged();
    }

    /**
     * Collects, in tab order, the id of each single-id tab, which are the ones shown as detail
     * pages; tabs with several ids add nothing.
     */
    public List<String> getItemIds(){
        List<String> ids = new ArrayList<>();

        for (int i = 0; i < getCount(); i++){
            if(pageList.get(i).getIds().size() == 1){
                ids.add(pageList.get(i).getIds().get(0));
            }
        }

        return ids;
    }
}
