// Stand-in for the support library's FragmentStatePagerAdapter: one fragment per page, added to
// and removed from the pager through platform transactions that are committed at once.
package android.support.v4.app;

import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

public abstract class FragmentStatePagerAdapter extends PagerAdapter {
    private final FragmentManager fragmentManager;
    private final SparseArray<Fragment> fragments = new SparseArray<Fragment>();

    public FragmentStatePagerAdapter(FragmentManager fm) {
        fragmentManager = fm;
    }

    public abstract Fragment getItem(int position);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = fragments.get(position);
        if (fragment == null) {
            fragment = getItem(position);
            if (fragment != null) {
                fragmentManager.platform.beginTransaction()
                        .add(container.getId(), fragment)
                        .commitNowAllowingStateLoss();
                fragments.put(position, fragment);
            }
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Drops the fragment without saving its state; the library's adapter saves a removed
        // fragment's state and restores it when that page is instantiated again.
        fragments.remove(position);
        fragmentManager.platform.beginTransaction()
                .remove((Fragment) object)
                .commitNowAllowingStateLoss();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }
}
