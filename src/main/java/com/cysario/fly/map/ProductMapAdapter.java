/*
 * Backs the description panel's list with the items of one marker group, rendering each item as a
 * name and price row. The row text comes from a MapItemSource. Both setItems and setDataSource
 * must be called before the list draws. getCount treats a null list as empty.
 */
package com.cysario.fly.map;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cysario.fly.app.utility.ViewUtils;
import com.teldebex.e7plife.R;

import java.util.ArrayList;
import java.util.List;

public class ProductMapAdapter<T> extends BaseAdapter{
    private Context context;
    private List<T> items = new ArrayList<T>();
	private MapItemSource<T> dataSource;
	
	public ProductMapAdapter(Context context){
        this.context=context;
    }

	public void setItems(List<T> items) {
		this.items = items;
	}
	
	public void setDataSource(MapItemSource<T> dataSource) {
		this.dataSource=dataSource;
	}
	
    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public T getItem(int position) {
        // Unlike getCount, this does no null check; the list only asks for positions below
        // getCount.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so the list has no stable ids to rely on.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A row is inflated only when the list has no recycled view to reuse.
            convertView = View.inflate(context, R.layout.map_list_item, null);
        }
        T item = getItem(position);
        TextView prduct_map_list_name =(TextView) ViewUtils.findViewCached(convertView,R.id.prduct_map_list_name);
        TextView prduct_map_list_price =(TextView) ViewUtils.findViewCached ( convertView,R.id.prduct_map_list_price);

		prduct_map_list_name.setText(dataSource.getName(item));
		prduct_map_list_price.setText(dataSource.getPrice(item));

        return convertView;
    }
}
