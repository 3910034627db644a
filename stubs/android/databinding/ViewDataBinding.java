// Stand-in for the data binding library's ViewDataBinding: a layout's root view and the variables set on it.
package android.databinding;

import android.util.SparseArray;
import android.view.View;

public class ViewDataBinding {
    private final View root;

    /** Variable values by id. */
    public final SparseArray<Object> variables = new SparseArray<>();

    public ViewDataBinding(View root) {
        this.root = root;
    }

    public View getRoot() {
        return root;
    }

    /** Sets a variable; true when it was taken. */
    public boolean setVariable(int variableId, Object value) {
        variables.put(variableId, value);
        // Always true here, unlike generated data binding classes, which return false for a
        // variable the layout does not declare.
        return true;
    }
}
