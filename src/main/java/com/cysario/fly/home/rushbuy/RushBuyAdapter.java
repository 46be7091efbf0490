/*
 * Lists rush-buy deals below a header row in a RecyclerView. Position 0 is a header with a
 * screen-wide banner and an hour, minute and second countdown to the data's end time; each later
 * position shows one ProductDTO in a large or small product view. setData stores the deals and the
 * expiry and refreshes the list. Binding the header loads the banner and starts a CountDownTimer
 * that the adapter holds. The activity calls setTimerEnabled to stop or restart that timer, and
 * item clicks report the adapter position through OnItemClickListener.
 */
package com.cysario.fly.home.rushbuy;

import android.content.Context;
import android.graphics.Point;
import android.os.CountDownTimer;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cysario.fly.app.Config;
import com.cysario.fly.app.image.ImageLoader;
import com.cysario.fly.app.utility.DateUtility;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.deal.product.model.ProductDTO;
import com.cysario.fly.deal.product.view.ProductLargeView;
import com.cysario.fly.deal.product.view.ProductSmallView;
import com.cysario.fly.deal.product.view.ProductView;
import com.cysario.fly.home.model.RushBuyDTO;
import com.teldebex.e7plife.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RushBuyAdapter extends RecyclerView.Adapter {

    /**
     * setData replaces this with the data's own list; getItemCount treats null as header only.
     */
    private List<ProductDTO> dealList = new ArrayList<>();
    private Context context;
    /**
     * The display size in pixels is read once at construction; its width sizes the header.
     */
    private Point screenSize;
    /**
     * Passed unchanged to each ProductLargeView or ProductSmallView constructor.
     */
    private int itemWidth;
    private Config.ListDisplayMode displayMode;
    private RushBuyDTO data;
    /**
     * The sale end in epoch milliseconds, or 0 when the end time can't be parsed. A value of 0
     * makes startCountDown take its no-timer branch.
     */
    private long expiredTime;
    private OnItemClickListener listener;
    /**
     * startCountDown sets this when time is left and sets it to null when none is. setTimerEnabled
     * acts only while it is non-null.
     */
    private CountDownTimer countDownTimer;
    /**
     * The most recently created header holder, whose countdown setTimerEnabled restarts.
     */
    private HeaderViewHolder headerHolder;

    public RushBuyAdapter(Context context, int itemWidth, Config.ListDisplayMode displayMode) {
        this.context = context;
        this.itemWidth = itemWidth;
        this.displayMode = displayMode;
        screenSize = new Point();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenSize.x = dm.widthPixels;
        screenSize.y = dm.heightPixels;

    }

    /**
     * Does nothing until the header has created a timer. Enabling starts a fresh timer from the
     * time left now.
     */
    public void setTimerEnabled(boolean enabled) {
        if (countDownTimer != null) {
            if (enabled) {
                // A timer exists only after a header holder ran startCountDown, and
                // onCreateViewHolder stores every header holder it makes, so headerHolder is set
                // here.
                headerHolder.startCountDown(true);
            } else {
                // Cancelling leaves countDownTimer set, so a later enable still passes the null
                // check and starts a new timer.
                countDownTimer.cancel();
            }
        }
    }

    /**
     * Valid only for positions 1 to dealList.size(); position 1 maps to index 0.
     */
    public ProductDTO getDeal(int position) {
        // Position 0 is the header.
        return dealList.get(position - 1);
    }

    @Override
    public int getItemCount() {

        // The header is always counted, so three deals give 4 rows and a null list gives 1.
        if (dealList == null) {
            return 1;
        } else {
            return dealList.size() + 1;
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return HEADER_TYPE;
        } else {
            return ITEM_TYPE;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView;

        // The header is inflated without a parent, so HeaderViewHolder gives it layout params
        // itself.
        if (viewType == HEADER_TYPE) {
            View header = View.inflate(parent.getContext(), R.layout.rush_buy_header, null);
            // Each new header holder replaces the stored one that setTimerEnabled uses.
            return headerHolder = new HeaderViewHolder(header);
        } else {
            ProductView productView = null;
            try {
                // Large mode builds ProductLargeView rows; any other mode, Small included, builds
                // ProductSmallView rows.
                if (displayMode.equals(Config.ListDisplayMode.Large)) {
                    productView = new ProductLargeView(context, itemWidth);
                } else {
                    productView = new ProductSmallView(context, itemWidth);
                }
            } catch (Exception e) {
                LogUtils.logException(e);
            }
            // DealViewHolder wires clicks only when this view is itself a ProductView.
            itemView = productView.getView();
            return new DealViewHolder(itemView);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The type comes from the position: 0 binds the header, and any other position binds the
        // deal at position - 1.
        int type = getItemViewType(position);
        if (type == HEADER_TYPE) {
            ((HeaderViewHolder) holder).bindHeader();
        } else {
            ((DealViewHolder) holder).bind(position, getDeal(position));
        }
    }


    /**
     * View type ids that tell the header row apart from deal rows.
     */
    public static final int HEADER_TYPE = 0x0001;
    public static final int ITEM_TYPE = 0x0002;

    class DealViewHolder extends RecyclerView.ViewHolder {

        ProductView productView;
        /**
         * The adapter position this row was last bound at, read when the row is clicked.
         */
        int position;

        public DealViewHolder(View itemView) {
            super(itemView);
            if (itemView instanceof ProductView) {
                productView = (ProductView) itemView;

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Reports the position stored by bind rather than looking one up at click
                        // time.
                        if (listener != null) listener.onItemClick(view, position);
                    }
                });
            }
        }

        public void bind(int position, ProductDTO product) {
            // A null product leaves the row showing its earlier product and position.
            if (product != null) {
                this.position = position;
                productView.setProduct(product);
            }
        }

    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {

        private TextView hourText, minuteText, secondText;
        private LinearLayout countDownGroup;
        private ImageView banner;

        public HeaderViewHolder(View headerView) {
            super(headerView);
            banner = headerView.findViewById(R.id.ivImage);
            countDownGroup = headerView.findViewById(R.id.llCountDownGroup);
            // The banner's own params object is widened to the screen width with wrapped height
            // and then set on the header view, so both share it.
            ViewGroup.LayoutParams params = banner.getLayoutParams();
            params.width = screenSize.x;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            headerView.setLayoutParams(params);

            countDownGroup.setVisibility(View.VISIBLE);
            hourText = headerView.findViewById(R.id.tvHour);
            minuteText = headerView.findViewById(R.id.tvMin);
            secondText = headerView.findViewById(R.id.tvSec);

        }


        /**
         * Time left is expiredTime minus now. When time is left and enableTimer is true, any
         * running timer is replaced by a new one that ticks each second. Otherwise any timer is
         * cancelled, set to zero and dropped.
         */
        public void startCountDown(boolean enableTimer) {

            Log.e("TAG", "enableTimer = " + enableTimer);
            long cdMillis = expiredTime - System.currentTimeMillis();
            Log.e("TAG", "System.currentTimeMillis()-expiredTime = " + cdMillis);
            if (cdMillis > 0 && enableTimer) {

                // Cancelling first keeps a single timer writing to the text views.
                if (countDownTimer != null) countDownTimer.cancel();
                countDownTimer = new CountDownTimer(cdMillis, 1000) {
                    @Override
                    public void onTick(long millis) {
                        // Hours do not wrap at 24, while minutes and seconds wrap at 60. For
                        // example, 90,061,000 ms left shows 25:01:01.
                        long hours = millis / DateUtils.HOUR_IN_MILLIS;
                        long mins = (millis / DateUtils.MINUTE_IN_MILLIS) % 60;
                        long secs = (millis / DateUtils.SECOND_IN_MILLIS) % 60;
                        // Values under ten get a leading zero, so 7 shows as 07; larger values
                        // show all their digits.
                        hourText.setText(String.format("%1$s%2$s", hours > 9 ? "" : "0", String.valueOf(hours)));
                        minuteText.setText(String.format("%1$s%2$s", mins > 9 ? "" : "0", String.valueOf(mins)));
                        secondText.setText(String.format("%1$s%2$s", secs > 9 ? "" : "0", String.valueOf(secs)));
                    }

                    @Override
                    public void onFinish() {
                        hourText.setText("00");
                        minuteText.setText("00");
                        secondText.setText("00");
                    }
                };
                countDownTimer.start();
            } else {
                // A timer that ran out while cancelled still shows its old time, so it is zeroed.
                if (countDownTimer != null) { countDownTimer.cancel(); countDownTimer.onFinish(); }
                // With the timer dropped, setTimerEnabled ignores pause and resume until a header
                // bind finds time left again.
                countDownTimer = null;
            }
        }

        public void bindHeader() {
            ImageLoader imageLoader = new ImageLoader();
            // data must already be set through setData, since the banner path is read from it.
            imageLoader.loadUrlSimple(context, data.getBannerImagePath(), banner, 0, false);

            // Every bind starts a new countdown from the time left now.
            startCountDown(true);

        }

    }

    /**
     * dealList becomes the data's own list. The end time becomes epoch millis, or 0 when parsing
     * gives null. notifyDataSetChanged then rebinds the header, which starts the countdown.
     */
    public void setData(RushBuyDTO data) {
        this.data = data;
        dealList = data.getDealList();
        Date endDate = DateUtility.parseDateTime(this.data.getEndTime());
        Log.e("TAG", "date = " + DateUtility.formatDateTimeWithZone(endDate));
        expiredTime = endDate == null ? 0 :  endDate.getTime();
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * position counts the header as 0, so callers map it to a deal with getDeal.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
