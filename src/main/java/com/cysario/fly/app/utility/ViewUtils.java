/*
 * Caches child-view lookups in a SparseArray kept as the parent's tag, so repeated lookups skip
 * findViewById; a parent whose tag is already something else is searched uncached.
 */
package com.cysario.fly.app.utility;

import android.util.SparseArray;
import android.view.View;

public class ViewUtils {
    @SuppressWarnings("unchecked")
    public static <T extends View> T findViewCached(View parentView, int id) {
        if (parentView.getTag() == null) {
            parentView.setTag(new SparseArray<View>());
        } else if (!(parentView.getTag() instanceof SparseArray)) {
            return parentView.findViewById(id);
        }

        SparseArray<View> viewArray = (SparseArray) parentView.getTag();
        T view = (T) viewArray.get(id);
        if (view == null) {
            view = parentView.findViewById(id);
            viewArray.put(id, view);
        }
        return view;
    }

}
