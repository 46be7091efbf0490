/*
 * Shows a shipment's tracking events as a vertical timeline, in the order of the list passed in.
 * getItemViewType marks the first row, the last row and the middle rows, and onCreateViewHolder
 * inflates a start, end or middle layout for each. Binding fills in the description and a trimmed
 * timestamp and highlights the last row.
 */
package com.cysario.fly.order.ordercontent.view;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cysario.fly.order.model.OrderShipHistoryDTO;
import com.teldebex.e7plife.R;

import java.util.ArrayList;
import java.util.List;

public class ShipHistoryAdapter extends RecyclerView.Adapter<ShipHistoryAdapter.ShipHistoryViewHolder>{

    /**
     * Starts empty so getItemCount works before any data is set.
     */
    private List<OrderShipHistoryDTO> shipHistories = new ArrayList<>();

    public void setShipHistories(List<OrderShipHistoryDTO> shipHistories) {
        this.shipHistories = shipHistories;
        this.notifyDataSetChanged();
    }

    @Override
    public ShipHistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 1: first item, 2: last item
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.item_ship_history_start, parent, false);
            return new ShipHistoryViewHolder(view);
        }else if(viewType == 2){
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.item_ship_history_end, parent, false);
            return new ShipHistoryViewHolder(view);
        }

        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_ship_history, parent, false);
        return new ShipHistoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ShipHistoryViewHolder holder, int position) {
        holder.statusText.setText(shipHistories.get(position).getDelvieryDesc());
        // Replacing T with a space keeps the length, so cutting at the original length minus three
        // drops the last three characters; a 19-character value keeps its first 16. A value
        // shorter than three characters makes substring throw.
        holder.dateText.setText(shipHistories.get(position).getDeliveryTime().replace("T", " ").substring(0, shipHistories.get(position).getDeliveryTime().length() - 3));

        // Both the highlight and the reset in the else branch are needed, because a recycled
        // holder may have been the last row before.
        if (position == (shipHistories.size() - 1)) {
            holder.statusText.setTextColor(Color.parseColor("#0089c8"));
            holder.circleIcon.setActivated(true);
        } else {
            holder.statusText.setTextColor(holder.defaultStatusColors);
            holder.circleIcon.setActivated(false);
        }
    }

    @Override
    public int getItemCount() {
        return shipHistories.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is checked first, so a single-item list uses the start layout. Middle rows
        // get the default type from super.
        if (position == 0) {
            return 1;
        } else if (position == shipHistories.size() - 1) {
            return 2;
        }
        return super.getItemViewType(position);
    }

    class ShipHistoryViewHolder extends RecyclerView.ViewHolder {
        TextView statusText;
        TextView dateText;
        ImageView circleIcon;
        ColorStateList defaultStatusColors;

        ShipHistoryViewHolder(View itemView) {
            super(itemView);

            statusText = (TextView) itemView.findViewById(R.id.tv_status);
            dateText = (TextView) itemView.findViewById(R.id.tv_date);
            circleIcon = (ImageView) itemView.findViewById(R.id.iv_circle);
            // Captured at creation, before any bind recolors the text, so onBindViewHolder can
            // restore the layout's own colors.
            defaultStatusColors = statusText.getTextColors();
        }
    }
}
