/*
 * Abstract source of a tab's list fragment and its matching detail fragment.
 */
package sg.vallavio.laylio;

import android.support.v4.app.Fragment;

public abstract class ContentTabFragmentFactory {
    public abstract ContentTabFragment createFragment();
    public abstract Fragment createDetailFragment();

}
