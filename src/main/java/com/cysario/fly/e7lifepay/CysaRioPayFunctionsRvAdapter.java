/*
 * Builds a RecyclerView list of pay-function entries from three parallel resource arrays (titles,
 * messages, images), with a footer row after the items. The constructor loads every entry at once
 * and hands the list to the BaseListAdapter base class, which calls back into onCreateItem,
 * onCreateFooter and the onBind methods. Each FunctionViewHolder shows one FunctionsDTO and
 * reports taps to the listener registered through setOnFunctionClickListener. The shared
 * warningEnabled flag decides whether the credit-card entry shows its warning icon, and
 * setWarningVisible rebinds every row when it changes.
 */
package com.cysario.fly.e7lifepay;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cysario.fly.home.widget.BaseListAdapter;
import com.teldebex.e7plife.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CysaRioPayFunctionsRvAdapter extends BaseListAdapter<CysaRioPayFunctionsRvAdapter.FunctionsDTO,CysaRioPayFunctionsRvAdapter.FunctionViewHolder,CysaRioPayFunctionsRvAdapter.PlaceholderViewHolder,CysaRioPayFunctionsRvAdapter.FooterViewHolder> {

    /**
     * Gets the DTO of the tapped row, so callers can tell entries apart by title or image id.
     */
    public interface OnFunctionClickListener {
        void onFunctionClick(FunctionsDTO funcInfo);
    }

    private OnFunctionClickListener clickListener;

    private Context context;
    /**
     * Read by every FunctionViewHolder.bind call; change it only through setWarningVisible so the
     * rows are redrawn.
     */
    private boolean warningEnabled;


    /**
     * Items are read from resources while the object is being built, so the context must be
     * non-null here. With a null context the title array is null and the loop in loadItems throws.
     */
    public CysaRioPayFunctionsRvAdapter(Context context){
        this.context=context;
        loadItems();
        setHasFooter(true);
    }

    /**
     * The returned TypedArray must be recycled by the caller once read, as loadItems does.
     */
    private TypedArray getImageArray() {
        if (this.context != null) {
            return this.context.getResources().obtainTypedArray(R.array.e7lifepay_functions_image);
        }

        return null;
    }

    private String[] getMessageArray() {
        if (this.context != null) {
            return this.context.getResources().getStringArray(R.array.e7lifepay_functions_message);
        }
        return null;
    }

    private String[] getTitleArray() {
        if (this.context != null) {
            return this.context.getResources().getStringArray(R.array.e7lifepay_functions_title);
        }
        return null;
    }

    private LayoutInflater getInflater(ViewGroup parent) {
        return LayoutInflater.from(parent.getContext());
    }


    /**
     * The three arrays are read by the same index, so entry i pairs title i, message i and image
     * i. The title count sets the number of entries, and the message and image arrays must be at
     * least that long. For example, 4 titles give 4 entries built from indexes 0 to 3.
     */
    private void loadItems() {
        String[] titles = getTitleArray();
        String[] messages = getMessageArray();
        TypedArray images = getImageArray();

        List<FunctionsDTO> infos = new ArrayList<>();

        for (int i = 0; i < titles.length; i++) {

            FunctionsDTO info = new FunctionsDTO();
            info.setTitle(titles[i]);
            info.setMessage(messages[i]);
            // Gives 0 when slot i holds no resource reference, which sets no image on the row.
            info.setImage(images.getResourceId(i,0));
            infos.add(info);
        }
        // Recycled only after the loop, because getResourceId cannot be called on a recycled
        // array.
        images.recycle();

        setItems(infos);
    }

    @Override
    protected FunctionViewHolder onCreateItem(ViewGroup parent, int viewType) {
        View view = getInflater(parent).inflate(R.layout.cysario_pay_functions_item, parent, false);
        return new FunctionViewHolder(view);
    }

    @Override
    protected FooterViewHolder onCreateFooter(ViewGroup parent, int viewType) {
        View view = getInflater(parent).inflate(R.layout.cysario_pay_main_footer_layout, parent, false);
        return new FooterViewHolder(view);
    }


    @Override
    protected void onBindHeader(PlaceholderViewHolder header, int position) {

    }

    @Override
    protected void onBindItem(final FunctionViewHolder item, final int position) {
        // The position passed in is turned into the matching list entry by the base class's
        // getItem.
        FunctionsDTO function = getItem(position);
        item.bind(function);
    }

    @Override
    protected void onBindFooter(final FooterViewHolder footer, final int position) {

    }

    /**
     * A plain holder for one entry. Image is a drawable resource id, which bind also compares to
     * pick out the credit-card entry.
     */
    public class FunctionsDTO implements Serializable {
        String Title;
        String Message;
        int Image;

        public int getImage() {
            return Image;
        }

        public String getMessage() {
            return Message;
        }

        public String getTitle() {
            return Title;
        }

        public void setImage(int image) {
            Image = image;
        }

        public void setMessage(String message) {
            Message = message;
        }

        public void setTitle(String title) {
            Title = title;
        }
    }

    public class FunctionViewHolder extends RecyclerView.ViewHolder {

        ImageView functionImage, warningIcon;
        TextView titleView, messageView;

        public FunctionViewHolder(@NonNull View itemView) {
            super(itemView);

            functionImage = (ImageView) itemView.findViewById(R.id.iv_function_image);
            warningIcon = (ImageView) itemView.findViewById(R.id.iv_warning);

            titleView = (TextView) itemView.findViewById(R.id.tv_function_title);
            messageView = (TextView) itemView.findViewById(R.id.tv_function_message);
        }

        public void bind(final FunctionsDTO dto) {
            // The listener is set again on every bind, so a recycled holder always reports its
            // current DTO. clickListener is read at tap time, so a listener registered after
            // binding still receives clicks.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onFunctionClick(dto);
                    }
                }
            });

            functionImage.setImageResource(dto.getImage());

            // image resource id of the function that may show the warning icon
            warningIcon.setVisibility(warningEnabled == true && dto.getImage() == R.drawable.e7lifepay_home_creditcardlabel ? View.VISIBLE : View.GONE);

            titleView.setText(dto.getTitle());
            messageView.setText(dto.getMessage());

        }
    }

    public static class PlaceholderViewHolder extends RecyclerView.ViewHolder {
        protected PlaceholderViewHolder() {
            super(null);
        }
    }

    public static class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * Calls notifyDataSetChanged so every visible row rebinds and re-evaluates its warning icon.
     */
    public void setWarningVisible(boolean visible) {
        this.warningEnabled = visible;
        notifyDataSetChanged();
    }

    public void setOnFunctionClickListener(OnFunctionClickListener clickListener) {
        this.clickListener = clickListener;
    }

}
