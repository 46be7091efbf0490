/*
 * A titled section for the home screen whose horizontal or grid list can show rush-buy products,
 * paragraphs or hot tags. Each set*Data method resets the RecyclerView's layout manager, item
 * decorations, animator and adapter, and routes clicks to one ActionClickListener. Items whose
 * marker fields equal "SHOW_MORE" count as the show-more tile. An optional hour/minute/second
 * countdown toward a stored deadline starts when the view is attached and stops when it is
 * detached; startCountDown can also restart or stop it.
 */
package com.cysario.fly.home.widget;

import android.content.Context;
import android.graphics.Rect;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cysario.fly.app.utility.FlyTextUtils;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.deal.product.model.ProductDTO;
import com.cysario.fly.home.model.HotTagsDTO;
import com.cysario.fly.home.model.ParagraphDTO;
import com.cysario.fly.mgm.PaddingItemDecoration;
import com.teldebex.e7plife.R;

import java.util.List;

public class ShowMoreView extends LinearLayout {

    private TextView titleText;
    private View showMoreView;
    private TextView showMoreText;
    private RecyclerView contentList;
    private ImageView showMoreIcon;
    private ConstraintLayout titleBar;
    /**
     * Chooses the layout in initView, so it must be set before initView runs; only the boolean
     * constructor sets it.
     */
    private boolean isMgm = false;
    ActionClickListener actionListener;
    private ImageView titlePaddingEnd;
    private LinearLayout countDownGroup;
    private TextView hourText;
    private TextView minuteText;
    private TextView secondText;
    /**
     * Shown in each time field once the countdown finishes, loaded from a string resource in
     * initView.
     */
    private String timeInitText = "";
    private CountDownTimer countDownTimer;
    /**
     * Deadline in epoch milliseconds, compared against System.currentTimeMillis(); zero means no
     * countdown.
     */
    private long countDownTime;

    public ShowMoreView(Context context) {
        this(context, null);
    }

    public ShowMoreView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShowMoreView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public ShowMoreView(Context context, boolean isMgm) {
        // Calls super directly instead of chaining, so isMgm is assigned before initView chooses
        // the layout.
        super(context);
        this.isMgm = isMgm;
        initView(context);
    }

    private void initView(Context context) {
        timeInitText = context.getString(R.string.time_init_text);
        if(isMgm) {
            // Both layouts must contain the view ids looked up below; a missing id leaves that
            // field null.
            inflate(context, R.layout.home_hot_tag_more_layout, this);
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            // Screen width in dp, for example 1080 px at density 3 gives 360 dp.
            float dpWidth = displayMetrics.widthPixels / displayMetrics.density;
            float contentWidth = 324;
            int margin = (int) (dpWidth - contentWidth) / 4;
        } else {
            inflate(context, R.layout.home_show_more_layout, this);
        }
        titleBar = findViewById(R.id.view_title_bar);
        titleText = findViewById(R.id.tvContentTitle);
        showMoreView = findViewById(R.id.view_show_more);
        showMoreText = findViewById(R.id.tvShowMore);
        contentList = findViewById(R.id.rvMoreContent);
        showMoreIcon = findViewById(R.id.ivShowMore);
        titlePaddingEnd = findViewById(R.id.title_padding_end);
        countDownGroup = findViewById(R.id.llCountDownGroup);
        hourText = findViewById(R.id.tvHour);
        minuteText = findViewById(R.id.tvMin);
        secondText = findViewById(R.id.tvSec);
    }

    public void startCountDown(boolean isCountDown) {
        // The remaining time is measured from now on each call, so restarting after a detach
        // resumes from the true remaining time rather than the full span.
        long timeMillisInFuture = countDownTime - System.currentTimeMillis();

        if(timeMillisInFuture > 0 && isCountDown) {
            // Cancelling the previous timer first means only one timer ever writes to the time
            // fields.
            if(countDownTimer != null) {
                countDownTimer.cancel();
            }
            countDownTimer = new CountDownTimer(timeMillisInFuture, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Hours are not wrapped at 24. For example, 3,725,000 ms gives 1 hour, 62 % 60
                    // = 2 minutes and 3725 % 60 = 5 seconds, shown as 01, 02, 05.
                    long hours = millisUntilFinished / (60 * 60 * 1000);
                    long minutes = (millisUntilFinished / (60 * 1000)) % 60;
                    long seconds = (millisUntilFinished / 1000) % 60;

                    // Values of 9 or less get a leading zero, so every field shows at least two
                    // digits.
                    hourText.setText(String.format("%1$s%2$s", hours <= 9 ? "0" : "", String.valueOf(hours)));
                    minuteText.setText(String.format("%1$s%2$s", minutes <= 9 ? "0" : "", String.valueOf(minutes)));
                    secondText.setText(String.format("%1$s%2$s", seconds <= 9 ? "0" : "", String.valueOf(seconds)));
                }

                @Override
                public void onFinish() {
                    hourText.setText(timeInitText);
                    minuteText.setText(timeInitText);
                    secondText.setText(timeInitText);
                }
            };
            countDownTimer.start();
        } else {
            // A past deadline or a false argument stops any running timer and leaves the fields as
            // they are.
            if(countDownTimer != null) {
                countDownTimer.cancel();
            }
            countDownTimer = null;
        }
    }

    PaddingItemDecoration getItemDecoration() {
        // Left, right and bottom all use the same space6 dimension resource, converted to pixels.
        int leftPadding = getResources().getDimensionPixelSize(R.dimen.space6);
        int rightPadding =  getResources().getDimensionPixelSize(R.dimen.space6);
        int bottom = getResources().getDimensionPixelSize(R.dimen.space6);
        return new PaddingItemDecoration(leftPadding, rightPadding, bottom);
    }

    private void clearItemDecorations() {
        // Removing index 0 until none remain clears decorations from earlier set*Data calls, so
        // padding does not stack when the list is filled again.
        while (contentList.getItemDecorationCount() > 0) {
            contentList.removeItemDecorationAt(0);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Reattaching restarts the countdown, because onDetachedFromWindow cancels and discards
        // the timer.
        if(countDownTime > 0) {
            startCountDown(true);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if(countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    public void set24HBuyData (List<ProductDTO> data) {
        // Each data setter replaces the layout manager and adapter, so calling a different setter
        // switches this view to another kind of content.
        contentList.setLayoutManager(new LinearLayoutManager(getContext(), HORIZONTAL, false));
        clearItemDecorations();
        contentList.addItemDecoration(getItemDecoration());
        contentList.setItemAnimator(new DefaultItemAnimator());
        RushBuyProductAdapter productAdapter = new RushBuyProductAdapter(getContext(), data, 2);
        productAdapter.setOnItemClickListener(new RushBuyProductAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, ProductDTO data) {
                if(actionListener != null) {
                    // A product whose square image path equals "SHOW_MORE" stands for the
                    // show-more tile and fires onShowMoreClick instead of an item click.
                    if("SHOW_MORE".equals(data.getSquareImagePath())) {
                        actionListener.onShowMoreClick();
                    } else {
                        actionListener.onItemClick(position, data);
                    }
                }
            }
        });
        contentList.setAdapter(productAdapter);
        if(titlePaddingEnd != null) {
            // Product and tag lists hide the trailing title spacer, while the paragraph list shows
            // it.
            titlePaddingEnd.setVisibility(GONE);
        }
    }

    public void setActionClickListener(ActionClickListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Only stores the deadline and shows the countdown group; the timer starts on attach or
     * through startCountDown(true).
     */
    public void setCountDownTime(long countDownTime) {
        this.countDownTime = countDownTime;
        countDownGroup.setVisibility(VISIBLE);
    }


    public void setParagraphData (List<ParagraphDTO> data) {
        contentList.setLayoutManager(new LinearLayoutManager(getContext(), HORIZONTAL, false));
        clearItemDecorations();
        contentList.addItemDecoration(getItemDecoration());
        contentList.setItemAnimator(new DefaultItemAnimator());
        ParagraphAdapter productAdapter = new ParagraphAdapter(getContext(), data);
        productAdapter.setOnParagraphClickListener(new ParagraphAdapter.OnParagraphClickListener() {
            @Override
            public void onParagraphClick(int position, ParagraphDTO data) {
                if(actionListener != null) {
                    // A paragraph counts as the show-more tile only when both its picture URL and
                    // its navigator URL equal "SHOW_MORE"; other clicks are also reported to
                    // analytics with the navigator URL.
                    if("SHOW_MORE".equals(data.getPicUrl()) && "SHOW_MORE".equals(data.getNavigatorUrl())) {
                        actionListener.onShowMoreClick();
                    } else {
                        actionListener.onItemClick(position, data);
                        AnalyticsTracker.trackMainProgram(data.getNavigatorUrl());
                    }
                }
            }
        });
        contentList.setAdapter(productAdapter);
        if(titlePaddingEnd != null) {
            titlePaddingEnd.setVisibility(VISIBLE);
        }
    }

    public void setRushBuyData (List<ProductDTO> data) {
        contentList.setLayoutManager(new LinearLayoutManager(getContext(), HORIZONTAL, false));
        clearItemDecorations();
        contentList.addItemDecoration(getItemDecoration());
        contentList.setItemAnimator(new DefaultItemAnimator());
        RushBuyProductAdapter productAdapter = new RushBuyProductAdapter(getContext(), data, 0);
        productAdapter.setOnItemClickListener(new RushBuyProductAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, ProductDTO data) {
                if(actionListener != null) {
                    if("SHOW_MORE".equals(data.getSquareImagePath())) {
                        actionListener.onShowMoreClick();
                    } else {
                        actionListener.onItemClick(position, data);
                    }
                }
            }
        });
        contentList.setAdapter(productAdapter);
        if(titlePaddingEnd != null) {
            titlePaddingEnd.setVisibility(GONE);
        }
    }

    public void setShowMoreText(String showMoreText) {
        if(!FlyTextUtils.isNullOrEmpty(showMoreText)) {
            // The click handler set here stays in place if a later call passes an empty text.
            this.showMoreView.setClickable(true);
            this.showMoreView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(actionListener != null) {
                        actionListener.onShowMoreClick();
                    }
                }
            });
            this.showMoreText.setText(showMoreText);
            this.showMoreIcon.setVisibility(VISIBLE);
        } else {
            this.showMoreText.setText("");
            // INVISIBLE, unlike GONE, keeps the icon's space in the title bar layout.
            this.showMoreIcon.setVisibility(INVISIBLE);
        }
    }


    public void setTagData (List<HotTagsDTO> data) {
        contentList.setLayoutManager(new LinearLayoutManager(getContext(), HORIZONTAL, false));
        clearItemDecorations();
        contentList.addItemDecoration(getItemDecoration());
        contentList.setItemAnimator(new DefaultItemAnimator());
        HotTagAdapter tagAdapter = new HotTagAdapter(getContext(), data);
        tagAdapter.setOnTagClickListener(new HotTagAdapter.OnTagClickListener() {
            @Override
            public void onTagClick(int position, HotTagsDTO data) {

                if(actionListener != null) {
                    // A tag counts as the show-more tile only when both its keyword and its
                    // picture URL equal "SHOW_MORE". Analytics gets the one-based position.
                    if("SHOW_MORE".equals(data.getKeyword()) && "SHOW_MORE".equals(data.getPicUrl())) {
                        actionListener.onShowMoreClick();
                    } else {
                        actionListener.onItemClick(position, data);
                        AnalyticsTracker.noopTrack(position + 1);
                    }
                }
            }
        });
        contentList.setAdapter(tagAdapter);
        if(titlePaddingEnd != null) {
            titlePaddingEnd.setVisibility(GONE);
        }
    }

    public void setTagDataVertical (List<HotTagsDTO> data) {
        // The grid form hides the title, show-more text and icon, and squeezes the title bar to
        // zero height.
        titleText.setVisibility(GONE);
        showMoreText.setVisibility(GONE);
        showMoreIcon.setVisibility(GONE);
        titleBar.setMaxHeight(0);
        contentList.setLayoutManager(new GridLayoutManager(getContext(), 3));
        clearItemDecorations();
        // Three columns with 50 px spacing. The true flag selects the branch that adds outer edges
        // and a bottom gap on every row.
        contentList.addItemDecoration(new GridSpacingDecoration(3, 50, true));
        contentList.setItemAnimator(new DefaultItemAnimator());
        HotTagAdapter tagAdapter = new HotTagAdapter(getContext(), data, true);
        tagAdapter.setOnTagClickListener(new HotTagAdapter.OnTagClickListener() {
            @Override
            public void onTagClick(int position, HotTagsDTO data) {
                // No show-more check here; every tag tap is reported as an item click.
                if(actionListener != null) {
                    actionListener.onItemClick(position, data);
                }
            }
        });
        contentList.setAdapter(tagAdapter);
        if(titlePaddingEnd != null) {
            titlePaddingEnd.setVisibility(GONE);
        }
    }

    public void setTitle(String title) {
        if(!FlyTextUtils.isNullOrEmpty(title)) {
            this.titleText.setText(title);
        } else {
            this.titleText.setText("");
        }
    }

    public void setTitleColor(int color) {
        titleText.setTextColor(color);
    }

    public interface ActionClickListener<T> {
        void onShowMoreClick();
        void onItemClick(int position, T data);
    }


    /**
     * An inner class so it can be built from inside the view; it only uses its own fields.
     */
    public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
        private int spanCount;
        private int spacing;
        private boolean vertical;

        public GridSpacingDecoration(int spanCount, int spacing, boolean vertical) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.vertical = vertical;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            // Assumes items fill the grid row by row with one span each, so the column is the
            // position modulo the span count.
            int column = position % spanCount;

            if (vertical) {
                // With 3 spans and spacing 50, integer math gives left/right of 50/16, 34/33 and
                // 17/50 for columns 0, 1 and 2. Neighbouring gaps add to 50 (16+34, 33+17), and
                // the outer edges are 50.
                outRect.left = spacing - column * spacing / spanCount;
                outRect.right = (column + 1) * spacing / spanCount;
                // Only the first row gets top spacing, so rows are separated by the bottom spacing
                // alone.
                if (position < spanCount) {
                    outRect.top = spacing;
                }
                outRect.bottom = spacing;
            } else {
                // This branch has no outer edges: left/right go 0/34, 16/17 and 33/0 for 3 spans
                // and spacing 50, and rows after the first get top spacing.
                outRect.left = column * spacing / spanCount;
                outRect.right = spacing - (column + 1) * spacing / spanCount;
                if (position >= spanCount) {
                    outRect.top = spacing;
                }
            }
        }
    }
}
