package androidx.databinding;

import android.view.View;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the data binding runtime's mapper (databinding-runtime is not served on Maven
 * Central): turns a layout id and its inflated root view into the generated binding class.
 * The app's mapper (com.teldebex.e7plife.DataBinderMapperImpl) implements the two getDataBinder
 * forms and lists the mappers it depends on.
 */
public abstract class DataBinderMapper {

    public abstract ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId);

    public abstract ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId);

    /** The layout id of a "layout/<name>_0" tag; 0 where this mapper does not know it. */
    public int getLayoutId(String tag) {
        return 0;
    }

    /** The name of a binding property id; null where this mapper does not know it. */
    public String convertBrIdToString(int id) {
        return null;
    }

    public List<DataBinderMapper> collectDependencies() {
        return Collections.emptyList();
    }
}
