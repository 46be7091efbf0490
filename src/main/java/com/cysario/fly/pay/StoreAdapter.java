/*
 * Supplies the rows of the store picker list. Each row is a single TextView with the store name, a
 * sold-out suffix where it applies, and the address on a second line. The row for the selected
 * store is marked by matching ids. Sold-out stores are disabled both in the row view and through
 * isEnabled, so the list does not let them be picked. setItems and setSelectedStore only swap
 * references; the caller decides when the list is redrawn.
 */
package com.cysario.fly.pay;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cysario.fly.pay.model.CheckOutDTO;
import com.cysario.fly.widget.SelectableListAdapter;
import com.teldebex.e7plife.R;

import java.util.List;

public class StoreAdapter
        extends SelectableListAdapter<List<CheckOutDTO.StoreDTO>>
{
    private Context context;
    private List<CheckOutDTO.StoreDTO> stores;
    private CheckOutDTO.StoreDTO selectedStore;

    public StoreAdapter(Context context, List<CheckOutDTO.StoreDTO> stores, CheckOutDTO.StoreDTO selectedStore)
    {
        this.context = context;
        this.stores = stores;
        this.selectedStore = selectedStore;
    }

    @Override
    public void setItems(List<CheckOutDTO.StoreDTO> stores)
    {
        this.stores = stores;
    }

    public void setSelectedStore(CheckOutDTO.StoreDTO store)
    {
        this.selectedStore = store;
    }

    @Override
    public int getCount()
    {
        // Assumes a non-null list; an empty list gives zero rows.
        return this.stores.size();
    }

    @Override
    public CheckOutDTO.StoreDTO getItem(int position)
    {
        return this.stores.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The row position doubles as the id, so ids change if the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup)
    {
        CheckOutDTO.StoreDTO store = this.stores.get(position);

        if (view == null)
            view = View.inflate(this.context, R.layout.pay_store_item1, null);

        String soldOutContent = "";
        if (store.isSoldOut())
            soldOutContent = "(已售完)";

        TextView storeView = (TextView)view;
        storeView.setText(store.getName() + soldOutContent + "\n" + store.getAddress());
        // Selection compares store ids with equals, so each store must have a non-null id; when no
        // store is selected, no row is activated.
        storeView.setActivated(selectedStore != null && store.getId().equals(selectedStore.getId()));
        storeView.setEnabled(!store.isSoldOut());

        return view;
    }

    @Override
    public boolean isEnabled(int position)
    {
        return !getItem(position).isSoldOut();
    }

    @Override
    public void setSelectedPosition(int position)
    {

    }
}
