/*
 * Renders one card per FamiCodeDTO, each with a title, an "index of total" counter, up to four
 * barcodes and previous/next buttons. The buttons do not scroll anything themselves: each click
 * reads the card position stored in the button's tag and passes it to OnCodeActionListener, which
 * handles paging. Card width is fixed when a holder is created, either the full screen width or
 * the screen width less a pager clip on each side. The same fullWidth flag is passed to every
 * BarcodeView and decides whether a pin code is shown. Header and footer binds do nothing.
 */
package com.cysario.fly.order.ordercontent.fmcoffee;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.home.widget.BaseListAdapter;
import com.cysario.fly.order.ordercontent.fmcoffee.model.FamiCodeDTO;
import com.cysario.fly.widget.BarcodeView;
import com.teldebex.e7plife.R;

public class FamiCodeAdapter extends BaseListAdapter<FamiCodeDTO, FamiCodeAdapter.CodeViewHolder, FamiCodeAdapter.FooterViewHolder, FamiCodeAdapter.PlaceholderViewHolder> {

    /**
     * A single title shared by every card.
     */
    private String title;
    private OnCodeActionListener listener;
    /**
     * Read in onCreateItem and in bind, so it must be set before holders are created; existing
     * holders keep the width they were given.
     */
    private boolean fullWidth;
    public FamiCodeAdapter(String title){
        this.title = title;
    }
    public void setFullWidth(boolean fullWidth){
        this.fullWidth = fullWidth;
    }

    /**
     * Type parameters are given as item, header, footer, so this footer bind receives
     * PlaceholderViewHolder and the header bind receives FooterViewHolder.
     */
    @Override
    protected void onBindFooter(PlaceholderViewHolder holder, int position) {

    }

    @Override
    protected void onBindHeader(FooterViewHolder holder, int position) {

    }

    @Override
    protected void onBindItem(CodeViewHolder holder, int position) {
        holder.bind(position, title);
    }

    @Override
    protected CodeViewHolder onCreateItem(ViewGroup parent, int viewType) {
        View view = View.inflate(parent.getContext(), R.layout.order_fmcoffee_usecode_item, null);
        int clip = parent.getResources().getDimensionPixelSize(R.dimen.pager_clip);
        // Unless full width, leave a clip margin on both sides of the card
        int cardWidth = fullWidth ? parent.getResources().getDisplayMetrics().widthPixels : (parent.getResources().getDisplayMetrics().widthPixels - clip - clip);
        return new FamiCodeAdapter.CodeViewHolder(view,cardWidth);
    }
    public void setListener(OnCodeActionListener listener) {
        this.listener = listener;
    }
    public static class FooterViewHolder extends RecyclerView.ViewHolder {

        protected FooterViewHolder() {
            super(null);
        }
    }

    public static class PlaceholderViewHolder extends RecyclerView.ViewHolder{

        protected PlaceholderViewHolder() {
            super(null);
        }
    }

    public interface OnCodeActionListener {
        void onNext(int pos);
        void onPrevious(int pos);
    }

    /**
     * Declared as an inner class so bind can call the adapter's getItem and getItemCount and read
     * fullWidth.
     */
    public class CodeViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout layout;
        public TextView titleText;
        public TextView totalText;
        public TextView indexText;
        public BarcodeView barcode1View;
        public BarcodeView barcode2View;
        public BarcodeView barcode3View;
        public BarcodeView barcode4View;
        public ImageButton nextButton;
        public ImageButton previousButton;
        public CodeViewHolder(View view,int fixWidth) {
            super(view);
            this.layout = (LinearLayout)view.findViewById(R.id.ll_card);
            this.titleText = (TextView)view.findViewById(R.id.tv_fmcoffee_usecode_title);
            this.totalText = (TextView)view.findViewById(R.id.tv_code_coupongroup_fmcoffee_total);
            this.indexText = (TextView)view.findViewById(R.id.tv_code_coupongroup_fmcoffee_nowindex);
            this.barcode1View = (BarcodeView)view.findViewById(R.id.barcode1);
            this.barcode2View = (BarcodeView)view.findViewById(R.id.barcode2);
            this.barcode3View = (BarcodeView)view.findViewById(R.id.barcode3);
            this.barcode4View = (BarcodeView)view.findViewById(R.id.barcode4);
            this.previousButton = (ImageButton)view.findViewById(R.id.btnPrevious);
            this.nextButton = (ImageButton)view.findViewById(R.id.btnNext);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // The MATCH_PARENT width set above is replaced by the fixed card width.
            params.width = fixWidth;
            layout.setLayoutParams(params);
            // One shared listener serves every holder, and the tag tells it which card was
            // clicked.
            this.previousButton.setOnClickListener(previousClickListener);
            this.nextButton.setOnClickListener(nextClickListener);
        }

        public void bind(int position, String title) {
            try {
                FamiCodeDTO item = getItem(position);
                // A null title clears the text, so a recycled card does not keep an older title.
                if (title != null) {
                    this.titleText.setText(title);
                } else {
                    this.titleText.setText("");
                }

                int size = getItemCount();
                // Example: with 3 cards, position 0 disables previous and position 2 disables
                // next, while position 1 enables both.
                this.previousButton.setEnabled(position > 0);
                // Tags are refreshed on every bind, so a recycled holder reports its current
                // position.
                this.previousButton.setTag(position);

                this.nextButton.setEnabled(position < size -1);
                this.nextButton.setTag(position);

                // With zero or one card, both buttons are hidden rather than only disabled.
                if(size <= 1) {
                    this.nextButton.setVisibility(View.GONE);
                    this.previousButton.setVisibility(View.GONE);
                } else {
                    this.nextButton.setVisibility(View.VISIBLE);
                    this.previousButton.setVisibility(View.VISIBLE);
                }

                this.totalText.setText(String.valueOf(size));
                // The counter is 1-based, so position 0 shows 1.
                this.indexText.setText(String.valueOf(position + 1));

                // The first barcode is set whenever at least one entry exists, even an empty one;
                // slots two to four are hidden when their entry is missing or empty.
                if (item.getBarcode().size() > 0)
                    this.barcode1View.setCode(item.getBarcode().get(0),fullWidth);
                if (item.getBarcode().size() > 1 && !item.getBarcode().get(1).equals(""))
                    this.barcode2View.setCode(item.getBarcode().get(1),fullWidth);
                else
                    this.barcode2View.setVisibility(View.GONE);
                if (item.getBarcode().size() > 2 && !item.getBarcode().get(2).equals(""))
                    this.barcode3View.setCode(item.getBarcode().get(2),fullWidth);
                else
                    this.barcode3View.setVisibility(View.GONE);
                if (item.getBarcode().size() > 3 && !item.getBarcode().get(3).equals(""))
                    this.barcode4View.setCode(item.getBarcode().get(3),fullWidth);
                else
                    this.barcode4View.setVisibility(View.GONE);

                // A pin code appears only on a narrow card with exactly one barcode.
                if(!fullWidth && item.getBarcode().size() == 1){
                    this.barcode1View.setPinCode(item.getPincode());
                }

            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
    }
    private View.OnClickListener nextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                if (listener != null)
                    listener.onNext(Integer.parseInt(v.getTag().toString()));
            }
                catch (Exception e){ LogUtils.logException(e);}
        }
    };
    private View.OnClickListener previousClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                if (listener != null)
                    listener.onPrevious(Integer.parseInt(v.getTag().toString()));
            }
            catch (Exception e){ LogUtils.logException(e);}
        }
    };

}
