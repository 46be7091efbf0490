/*
 * Shows one order list, delivery or coupon according to the type argument, with wrapping segment
 * buttons, pull-to-refresh, loading and reload overlays, and a bottom text bar that slides out
 * while the list is dragged. Views and listeners are bound in onViewCreated, but the presenter is
 * only created in onActivityCreated, which then highlights the starting segment and requests the
 * first load. The presenter drives the screen through the OrderListTabView callbacks, and
 * onDestroyView ends it with onComplete.
 */
package com.cysario.fly.order;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cysario.fly.BaseFragment;
import com.cysario.fly.ModelFactory;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.app.utility.FlyTextUtils;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.mgm.PaddingItemDecoration;
import com.cysario.fly.order.model.MemberOrderListItemDTO;
import com.cysario.fly.order.ordercontent.OrderContentActivity;
import com.teldebex.e7plife.R;

import java.util.Arrays;
import java.util.List;

public class OrderListTabFragment extends BaseFragment implements OrderListTabView {

    private OrderListTabPresenter presenter;
    MemberOrderRecyclerAdapter adapter;

    private SwipeRefreshLayout swipeRefresh;
    private LinearLayout reloadLayout;
    private TextView reloadText;
    private LinearLayout loadingLayout;
    private LinearLayout segmentLayout;
    private RecyclerView recyclerView;
    private TextView emptyText;
    private TextView bottomText;

    private Animation fadeOutAnimation;
    private Animation fadeInAnimation;

    /**
     * Id of the highlighted segment tab, or -1 before any is chosen; tab ids equal their caption
     * index, so this is also the segment number.
     */
    private int selectedSegmentId = -1;

    private ValueAnimator showAnimator = null;
    private ValueAnimator hideAnimator = null;
    /**
     * Shared by both margin animators: each frame writes the animated integer into bottomText's
     * bottom margin, so a negative value pushes the bar below its place and 0 restores it.
     */
    private ValueAnimator.AnimatorUpdateListener animatorListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator valueAnimator) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)bottomText.getLayoutParams();
            params.bottomMargin = (Integer)valueAnimator.getAnimatedValue();
            bottomText.setLayoutParams(params);
        }
    };

    /**
     * Lays the captions out in left-aligned rows that wrap at the screen width. A tab joins the
     * current row while the running width plus one margin fits in full_width; otherwise the row is
     * committed and a new one begun. Example with full_width 1000, margin 20 and widths 300, 300,
     * 300, 200: the row totals 320, 640, then 960, and 1180 would overflow, so the fourth tab
     * starts a second row at 220.
     */
    private void setupSegments(){
        int tab_margin = getResources().getDimensionPixelSize(R.dimen.space10);
        int total_margin = tab_margin * 2;
        int row_total_width = 0;
        List<String> captions;
        // Type 1 uses the delivery captions; any other type uses the coupon captions.
        if(getArguments().getInt(BUNDLE_TYPE) == 1)
            captions = Arrays.asList( getResources().getStringArray(R.array.delivert_segment));
        else
            captions = Arrays.asList(getResources().getStringArray(R.array.coupon_segment));

        LinearLayout rowLayout = null;

        DisplayMetrics outMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        // Screen width minus two tab margins and the container's left and right padding.
        int full_width = outMetrics.widthPixels - total_margin
                - segmentLayout.getPaddingRight() - segmentLayout.getPaddingLeft();

        for (int ii = 0; ii < captions.size(); ii++){
            TextView tab = createSegmentTab(captions.get(ii), ii);
            // Zero specs are UNSPECIFIED on both axes, giving the tab's natural width before it is
            // attached.
            tab.measure(0, 0);
            int _width = tab.getMeasuredWidth();

            if(rowLayout == null){
                rowLayout = createSegmentRow();
            }

            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            if (row_total_width + _width + tab_margin <= full_width){
                row_total_width += _width + tab_margin;
                // A tab that fills the row exactly also gets a right margin; otherwise only left
                // and bottom margins are set.
                if(row_total_width < full_width){
                    param.setMargins(tab_margin, 0, 0, tab_margin);
                }else{
                    param.setMargins(tab_margin, 0, tab_margin, tab_margin);
                }
                tab.setLayoutParams(param);
                rowLayout.addView(tab);
            }else{
                segmentLayout.addView(rowLayout);

                row_total_width = _width + tab_margin;
                rowLayout = createSegmentRow();
                param.setMargins(tab_margin, 0, 0, tab_margin);
                tab.setLayoutParams(param);
                rowLayout.addView(tab);
            }

            // The overflow branch never adds the last row, so it is added once the last caption is
            // placed; with no captions no row is added.
            if (ii == captions.size() - 1){
                segmentLayout.addView(rowLayout);
            }
        }
    }

    /**
     * Builds one segment button whose view id is its caption index, which the click handler passes
     * to the presenter as the segment number.
     */
    private TextView createSegmentTab(String caption, int id){
        TextView tab = new TextView(getActivity());
        tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every row is searched for the old id because tabs sit inside row layouts;
                // clicking the already selected tab skips this but still reloads through
                // setSegment.
                if(v.getId() != selectedSegmentId) {
                    for (int ii = 0; ii < segmentLayout.getChildCount(); ii++){
                        View row = segmentLayout.getChildAt(ii);
                        View child = row.findViewById(selectedSegmentId);
                        if(child instanceof TextView)
                            ((TextView) child).setSelected(false);
                    }
                    selectedSegmentId = v.getId();
                    v.setSelected(true);
                }
                presenter.setSegment(v.getId());
            }
        });
        tab.setId(id);

        tab.setSingleLine();
        tab.setText(caption);
        tab.setGravity(Gravity.CENTER);
        tab.setBackgroundResource(R.drawable.selector_rubberview);
        tab.setTextColor(getResources().getColorStateList(R.color.selector_rubberview_textcolor));
        tab.setTextSize(16);

        return tab;
    }

    /**
     * Rows span the container width and are spaced by a 15-pixel top margin.
     */
    private LinearLayout createSegmentRow(){
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParam.setMargins(0,15,0,0);
        layout.setLayoutParams(layoutParam);

        return layout;
    }

    /**
     * Slides the bar down by its own height; this animator is kept in showAnimator, and the one in
     * hideAnimator is cancelled if running.
     */
    private void hideBottomBar() {
        showAnimator = animateBottomMargin(showAnimator, hideAnimator, -bottomText.getHeight());
    }

    private static final String BUNDLE_TYPE ="OrderListTabFragmentFragment.type";
    private static final String BUNDLE_SEGMENT ="OrderListTabFragmentFragment.segment";

    public static OrderListTabFragment newInstance(int type, int segment, int pageTheme){
        OrderListTabFragment fragment = new OrderListTabFragment();
        fragment.setPageTheme(pageTheme);
        fragment.getArguments().putInt(BUNDLE_TYPE, type);
        fragment.getArguments().putInt(BUNDLE_SEGMENT, segment);
        return fragment;
    }

    /**
     * The first argument is the animator to run, created on first use, and the second is the
     * opposing one, cancelled if running so the two never fight over the margin. An animator that
     * is already running is returned without being retargeted. Each run starts from the current
     * bottom margin, so reversing mid-slide continues from where the bar is; the caller keeps the
     * returned animator in its field.
     */
    private ValueAnimator animateBottomMargin(ValueAnimator showAnimator, ValueAnimator hideAnimator, int targetMargin) {
        // if other one is running, cancel it
        if(hideAnimator != null && hideAnimator.isRunning())
            hideAnimator.cancel();

        // if self is running, return
        if(showAnimator != null && showAnimator.isRunning())
            return showAnimator;

        if(showAnimator == null) {
            showAnimator = new ValueAnimator();
            showAnimator.setDuration(400);
            showAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            showAnimator.addUpdateListener(animatorListener);
        }

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)bottomText.getLayoutParams();
        showAnimator.setIntValues(params.bottomMargin, targetMargin);
        showAnimator.start();
        return showAnimator;
    }

    /**
     * Highlights the tab whose id equals segmentId in whichever row holds it; if no tab has that
     * id, nothing is highlighted but the id is still recorded.
     */
    private void selectSegment(int segmentId) {
        for (int ii = 0; ii < segmentLayout.getChildCount(); ii++) {
            View row = segmentLayout.getChildAt(ii);
            View child = row.findViewById(segmentId);
            if (child instanceof TextView)
                ((TextView) child).setSelected(true);
        }
        selectedSegmentId = segmentId;
    }

    /**
     * Slides the bar back to a bottom margin of 0, with the two animator roles swapped from
     * hideBottomBar.
     */
    private void showBottomBar() {
        hideAnimator = animateBottomMargin(hideAnimator, showAnimator, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view =  inflater.inflate(R.layout.order_list_tab_fragment, container, false);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the presenter's subscriptions keeps late responses from reaching views that no
        // longer exist.
        if(presenter != null){
            presenter.onComplete();
        }
    }

    @Override
    public void showAlertDialog(DialogFragment dialog) {
        // The dialog is dropped when the fragment is detached or its activity is destroyed.
        if(this.getActivity() != null && !this.getActivity().isDestroyed()) {
            dialog.show(this.getActivity().getSupportFragmentManager(), "alertDialog");
        }
    }

    /**
     * Called by the presenter when a request ends: fades out the loading overlay and stops the
     * refresh spinner, doing nothing once detached.
     */
    @Override
    public void onCancel() {

        if(this.getActivity()==null){
            return;
        }

        if(fadeOutAnimation==null) {
            fadeOutAnimation = AnimationUtils.loadAnimation(this.getActivity(), R.anim.fade_out);
        }
        loadingLayout.startAnimation(fadeOutAnimation);

        swipeRefresh.setRefreshing(false);
    }

    @Override
    public void showOrders(List<MemberOrderListItemDTO> data) {
        // An empty list shows the empty-state text and hides the bottom bar; otherwise the bar
        // slides back in.
        if(data.size()==0){
            emptyText.setVisibility(View.VISIBLE);
            hideBottomBar();
        }else{
            emptyText.setVisibility(View.GONE);
            showBottomBar();
        }

        adapter.setItems(data);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showError(int httpCode, int errorCode, String errorMessage) {
        showAlert(FlyTextUtils.getErrorMessage(getActivity(), errorMessage, httpCode, errorCode));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //findViews
        swipeRefresh = (SwipeRefreshLayout)view.findViewById(R.id.srl_order_list_tab);
        reloadLayout = (LinearLayout)view.findViewById(R.id.ll_reload);
        reloadText = (TextView)view.findViewById(R.id.tv_reload);
        loadingLayout = (LinearLayout)view.findViewById(R.id.ll_loading);
        ImageView shadowImage = (ImageView)view.findViewById(R.id.shadow_top_image);
        segmentLayout = (LinearLayout)view.findViewById(R.id.ll_segment);
        recyclerView = (RecyclerView)view.findViewById(R.id.recyclerview);
        emptyText = (TextView)view.findViewById(R.id.tvEmpty);
        bottomText = (TextView)view.findViewById(R.id.tv_bottom);

        setupSegments();

        //event
        reloadText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reloads with the type and segment the presenter last stored.
                presenter.retry();
            }
        });

        //recylerView
        adapter = new MemberOrderRecyclerAdapter();
        adapter.setListener(new MemberOrderRecyclerAdapter.OrderItemListener() {
            @Override
            public void onQuestionClick() {
                // These null checks cover taps that arrive before onActivityCreated creates the
                // presenter.
                if(presenter!=null) {
                    presenter.showInfoDialog();
                }
            }

            @Override
            public void onItemClick(int i, MemberOrderListItemDTO memberOrderListItemDTO) {
                if(presenter!=null) {
                    presenter.openOrder(memberOrderListItemDTO);
                }
            }
        });

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Dragging hides the bar and going idle shows it again; settling after a fling
                // leaves it as it is.
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        showBottomBar();
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        hideBottomBar();
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        break;
                }
            }
        });

        PaddingItemDecoration paddingItemDecoration = new PaddingItemDecoration(0, (int) getResources().getDimension(R.dimen.space4), (int) getResources().getDimension(R.dimen.space48));
        recyclerView.addItemDecoration(paddingItemDecoration);

        recyclerView.setAdapter(adapter);

        //listener
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if(presenter!=null) {
                    presenter.refresh();
                }
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // setFilter below stores the type and segment and starts the first load.
        presenter = new OrderListTabPresenterImpl(this, ModelFactory.createOrderStatusModel());

        Bundle bundle = getArguments();
        int type = bundle.getInt(BUNDLE_TYPE);
        int segment = bundle.getInt(BUNDLE_SEGMENT);

        // Highlights the starting tab so the buttons match the list about to be fetched.
        selectSegment(segment);
        presenter.setFilter(type, segment);
    }

    /**
     * Called by the presenter at the start of each load, with both arguments ignored: shows the
     * loading overlay with a fade-in and turns on the refresh spinner.
     */
    @Override
    public void onResult(String errorMessage, boolean isSuccess) {
        if(fadeInAnimation==null) {
            fadeInAnimation = AnimationUtils.loadAnimation(this.getActivity(), R.anim.fade_in);
        }

        loadingLayout.setVisibility(View.VISIBLE);
        loadingLayout.startAnimation(fadeInAnimation);

        swipeRefresh.setRefreshing(true);
    }

    @Override
    public void hideReload() {
        if(fadeOutAnimation==null) {
            fadeOutAnimation = AnimationUtils.loadAnimation(this.getActivity(), R.anim.fade_out);
        }
        reloadLayout.startAnimation(fadeOutAnimation);
    }

    @Override
    public void openOrderDetail(MemberOrderListItemDTO order) {

        // Analytics failures are logged and swallowed so they never stop the order from opening.
        try{
            AnalyticsTracker.sendEventNoParams(getActionBarTitle(), "點擊訂單");
        }catch (Exception e){
            LogUtils.logException(e);
        }

        if(order!=null) {
            Intent intent = new Intent(getActivity(), OrderContentActivity.class);
            intent.putExtra("orders_guid", order.getOrderGuid());
            // crm_msg is true when the order has any customer-service messages.
            intent.putExtra("crm_msg", order.getCsMessageCount() != 0);

            startActivity(intent);
        }
    }

    @Override
    public void showReload() {

        if(fadeInAnimation==null) {
            fadeInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
        }

        // The layout and its text are both made visible again because hideReload only plays a
        // fade-out without changing visibility.
        reloadLayout.setVisibility(View.VISIBLE);
        reloadText.setVisibility(View.VISIBLE);
        reloadLayout.startAnimation(fadeInAnimation);
    }
}
