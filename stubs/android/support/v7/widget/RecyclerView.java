// Stand-in for the support library's RecyclerView: a ViewGroup with the nested types the app uses
// (ViewHolder, ItemDecoration, State, AdapterDataObserver); it lays out nothing itself.
package android.support.v7.widget;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

public class RecyclerView extends ViewGroup {

    public RecyclerView(Context context) {
        super(context);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    /** Holds one item's view. */
    public abstract static class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            // A null itemView is stored as is here, unlike the support library, which throws
            // IllegalArgumentException.
            this.itemView = itemView;
        }
    }

    /** Adds offsets around items; none by default. */
    public abstract static class ItemDecoration {
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
            outRect.set(0, 0, 0, 0);
        }
    }

    /** Layout state: the type only. */
    public static class State {
    }

    /** Observer of adapter changes: the type only. */
    public abstract static class AdapterDataObserver {
    }
}
