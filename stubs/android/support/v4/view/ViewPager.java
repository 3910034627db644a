// Stand-in for the support library's ViewPager: shows one page at a time, keeps the current page
// and one on each side instantiated through the adapter, and a horizontal fling moves one page.
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class ViewPager extends ViewGroup {

    /** Page change callbacks. */
    public interface OnPageChangeListener {
        void onPageScrollStateChanged(int state);

        /**
         * Takes two arguments here; the library's callback also passes the offset in pixels.
         */
        void onPageScrolled(int position, float positionOffset);

        void onPageSelected(int position);
    }

    /** Set to null by the app when a page is selected; the pager does not use it. */
    public Object pageState;

    private PagerAdapter adapter;
    private OnPageChangeListener listener;
    private int currentItem;
    private final SparseArray<Object> items = new SparseArray<Object>();
    private final GestureDetector flingDetector;

    public ViewPager(Context context) {
        this(context, null);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        flingDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent event) {
                return true;
            }

            @Override
            public boolean onFling(MotionEvent down, MotionEvent up, float velocityX, float velocityY) {
                // Any fling more horizontal than vertical turns one page, with no minimum distance
                // or speed; the library's ViewPager also follows drags and settles on the nearest
                // page.
                if (Math.abs(velocityX) <= Math.abs(velocityY)) {
                    return false;
                }
                // A fling to the left brings in the next page.
                setCurrentItem(velocityX < 0 ? currentItem + 1 : currentItem - 1, true);
                return true;
            }
        });
    }

    public void setAdapter(PagerAdapter adapter) {
        this.adapter = adapter;
        currentItem = 0;
        populate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int item, boolean smoothScroll) {
        if (adapter == null) {
            return;
        }
        item = Math.max(0, Math.min(item, adapter.getCount() - 1));
        boolean changed = item != currentItem;
        currentItem = item;
        populate();
        if (listener != null) {
            if (smoothScroll) {
                // Reports settling and idle back to back with no scroll in between; the library's
                // ViewPager animates and reports changing offsets along the way.
                listener.onPageScrollStateChanged(2); // settling
            }
            if (changed) {
                listener.onPageSelected(item);
            }
            listener.onPageScrolled(item, 0f);
            if (smoothScroll) {
                listener.onPageScrollStateChanged(0); // idle
            }
        }
    }

    /** Only one page shows at a time, so there is no gap between pages to draw. */
    public void setPageMargin(int marginPixels) {
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        this.listener = listener;
    }

    /** Destroys the pages more than one away from the current one and instantiates the missing ones. */
    private void populate() {
        int count = adapter.getCount();
        for (int i = items.size() - 1; i >= 0; i--) {
            int position = items.keyAt(i);
            if (Math.abs(position - currentItem) > 1 || position >= count) {
                Object object = items.valueAt(i);
                items.removeAt(i);
                adapter.destroyItem(this, position, object);
            }
        }
        for (int position = Math.max(0, currentItem - 1);
                position <= Math.min(count - 1, currentItem + 1); position++) {
            if (items.get(position) == null) {
                Object object = adapter.instantiateItem(this, position);
                if (object != null) {
                    items.put(position, object);
                }
            }
        }
        showCurrentPage();
    }

    /** Shows the current page's view and hides every other child. */
    private void showCurrentPage() {
        Object current = adapter == null ? null : items.get(currentItem);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setVisibility(current != null && adapter.isViewFromObject(child, current) ? VISIBLE : GONE);
        }
    }

    /** Page views arrive later, when their fragments create them. */
    @Override
    public void addView(View child, int index, LayoutParams params) {
        super.addView(child, index, params);
        showCurrentPage();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean handled = adapter != null && flingDetector.onTouchEvent(event);
        return super.dispatchTouchEvent(event) || handled;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);
        measureChildren(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                // Padding is ignored here, unlike the library's ViewPager, which lays pages out
                // inside it.
                child.layout(0, 0, right - left, bottom - top);
            }
        }
    }
}
