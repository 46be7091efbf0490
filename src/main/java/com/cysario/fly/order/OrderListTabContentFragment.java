/*
 * Tab page that lists one type of member order split into three segments, acting as the view half
 * of an OrderListPresenter. The arguments carry the order type and the current segment index; the
 * type picks the segment labels. onViewCreated wires the views, the segment and reload clicks, the
 * RecyclerView with its adapter and scroll listener, and pull-to-refresh. onActivityCreated then
 * creates the presenter and asks it to load the stored segment, and the presenter drives the
 * screen through the loading, list, reload, message, dialog and detail callbacks. A segment tap
 * saves the new index into the arguments, locks all segments and defers to the presenter, while
 * hideLoading re-reads that index to unlock. A bottom text bar slides away by animating its bottom
 * margin while the list is dragged.
 */
package com.cysario.fly.order;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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

import com.cysario.fly.BaseFragment;
import com.cysario.fly.ServiceLocator;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.app.utility.ErrorLogger;
import com.cysario.fly.app.utility.StringUtils;
import com.cysario.fly.mgm.EdgeSpacingDecoration;
import com.cysario.fly.order.model.MemberOrderListItemDTO;
import com.cysario.fly.order.ordercontent.OrderContentActivity;
import com.teldebex.e7plife.R;

import java.util.List;

public class OrderListTabContentFragment extends BaseFragment implements OrderListView {
    final String tag = "OrderListTabFragment";
    private SwipeRefreshLayout swipeRefresh;
    private LinearLayout reloadLayout;
    private TextView reloadText;
    private LinearLayout loadingLayout;
    private ImageView shadowTopImage;

    private TextView segment1Text;
    private TextView segment2Text;
    private TextView segment3Text;
    private TextView emptyText;

    private RecyclerView recyclerView;
    OrderListAdapter adapter;
    //底部部分
    private TextView bottomText;

    private OrderListPresenter presenter;
    private Animation fadeInAnimation;
    private Animation fadeOutAnimation;
    int segmentIndex=0;


    /**
     * segment is the starting segment index; 1 and 2 select the second and third segment, and any
     * other value the first.
     */
    public static OrderListTabContentFragment newInstance(int orderType,int segment, int pageTheme) {
        OrderListTabContentFragment fragment = new OrderListTabContentFragment();
        fragment.setPageTheme(pageTheme);
        fragment.getArguments().putInt("OrderListTabFragmentFragment.type",orderType);
        fragment.getArguments().putInt("OrderListTabFragmentFragment.segment",segment);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.order_list_tab_fragment, container, false);
    }

    //底栏有出现隐藏, 目前逻辑写在recyclerview 的 scrollListener
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.srl_order_list_tab);
        reloadLayout = (LinearLayout) view.findViewById(R.id.ll_reload);
        reloadText = (TextView) view.findViewById(R.id.tv_reload);
        loadingLayout = (LinearLayout) view.findViewById(R.id.ll_loading);

        shadowTopImage=(ImageView) view.findViewById(R.id.shadow_top_image);

        segment1Text = (TextView) view.findViewById(R.id.tv_segment1);
        segment2Text = (TextView) view.findViewById(R.id.tv_segment2);
        segment3Text = (TextView) view.findViewById(R.id.tv_segment3);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        emptyText = (TextView) view.findViewById(R.id.tvEmpty);
        bottomText = (TextView) view.findViewById(R.id.tv_bottom);
        int orderType= getArguments().getInt("OrderListTabFragmentFragment.type");
        // Type 1 labels the segments awaiting shipment, shipped and cancelled; any other type uses
        // awaiting use, used up and cancelled.
        if(getArguments().getInt("OrderListTabFragmentFragment.type")==1){
            segment1Text.setText("待出貨");
            segment2Text.setText("已出貨");
            segment3Text.setText("取消");
        }else{
            segment1Text.setText("待使用");
            segment2Text.setText("使用完畢");
            segment3Text.setText("取消");
        }

        //重整
        reloadText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.reload();
            }
        });

        //segment 切換
        segment1Text.setOnClickListener(segmentClickListener);
        segment2Text.setOnClickListener(segmentClickListener);
        segment3Text.setOnClickListener(segmentClickListener);

        //setup view
        //初始化Adapter
        adapter=new OrderListAdapter();
        adapter.setItemListener(new OrderListAdapter.ItemListener() {
            @Override
            public void onItemClick(int position, MemberOrderListItemDTO order) {
                if(presenter!=null)
                    presenter.onOrderClick(order);
            }

            @Override
            public void onCancelClick() {
                if(presenter!=null)
                    presenter.onCancelClick();
            }
        });

        // Declares that adapter changes never resize the RecyclerView itself, so item updates need
        // not trigger a relayout of the list view.
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager manager=new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(manager);

        //判断 bottom item 出现隐藏
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener(){

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView,  int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Dragging hides the bar and reaching idle shows it. SETTLING is ignored, so after
                // a fling the bar stays hidden until scrolling fully stops.
                switch (newState){
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        hideBottomBar();
                        break;
                    case RecyclerView.SCROLL_STATE_IDLE:
                        showBottomBar();
                        break;
                }

            }
        });
        EdgeSpacingDecoration edgeSpacingDecoration = new EdgeSpacingDecoration(0,  (int)getResources().getDimension(R.dimen.space4), (int) getResources().getDimension(R.dimen.space48));
        recyclerView.addItemDecoration(edgeSpacingDecoration);
        recyclerView.setAdapter(adapter);

        //Pull Refresh
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){
            @Override
            public void onRefresh() {
                if(presenter!=null)
                    presenter.onRefresh();
            }
        });
        }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // 訂閱 Preseneter
        presenter = new OrderListPresenterImpl(this, ServiceLocator.getOrderService());
        // 取得顯示種類

        Bundle args = getArguments();
        int orderType = args.getInt("OrderListTabFragmentFragment.type");
        int index = args.getInt("OrderListTabFragmentFragment.segment");

        // Marks the stored segment as selected before loading, so the tab state matches the
        // request sent next.
        updateSegmentState(index);

        presenter.loadOrders(orderType, index);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the presenter together with the view, since the presenter holds this fragment
        // as its view.
        if(presenter!=null)
            presenter.release();
    }

    @Override
    public void showOrders(List<MemberOrderListItemDTO> orders) {
        // An empty list shows the empty text and hides the bottom bar. A null list would throw
        // here rather than count as empty.
        if (orders.size() == 0) {
            emptyText.setVisibility(View.VISIBLE);
            hideBottomBar();
        } else {
            emptyText.setVisibility(View.GONE);
            showBottomBar();
        }
        // Replaces the adapter's items and rebinds every row; there is no per-item diffing.
        adapter.setItems(orders);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void openOrderDetail(MemberOrderListItemDTO order) {
        try {
            AnalyticsTracker.sendEventNoParams(getActionBarTitle(), "點擊訂單");
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
        if (order != null) {
            Intent intent = new Intent(getActivity(), OrderContentActivity.class);
            intent.putExtra("orders_guid", order.getOrderGuid());
            intent.putExtra("crm_msg", order.getCsMessageCount() != 0);
            startActivity(intent);
        }
    }

    @Override
    public void showLoading(String status, boolean isCancalable) {
        // Both fade animations are loaded lazily once and cached, and showReload and hideReload
        // reuse the same objects.
        if (fadeInAnimation == null) {
            fadeInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
        }
        loadingLayout.setVisibility(View.VISIBLE);
        loadingLayout.startAnimation(fadeInAnimation);
        // Drives the full-screen loading overlay and the pull-to-refresh spinner together, so both
        // stay consistent whichever way the load began.
        swipeRefresh.setRefreshing(true);
    }

    @Override
    public void hideLoading() {
        // A detached fragment has no activity to load animations from, so the call is ignored.
        if (getActivity() == null) {
            return;
        }
        if (fadeOutAnimation == null) {
            fadeOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
        }
        // Only the fade-out animation runs here; loadingLayout's visibility is not changed in this
        // method.
        loadingLayout.startAnimation(fadeOutAnimation);
        // Re-reads the segment saved by the click listener, so updateSegmentState re-enables the
        // two segments that lockSegments disabled during the load.
        int segment= getArguments().getInt("OrderListTabFragmentFragment.segment");

        updateSegmentState(segment);
        swipeRefresh.setRefreshing(false);
    }
    @Override
    public void showMessage(int orderType, int segment, String message) {
        showMessageDialog(StringUtils.getErrorMessage(
                getActivity(),
                message,
                orderType, segment));
    }

    View.OnClickListener segmentClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Any view id other than the second or third segment falls through to segment 0.
            switch (view.getId()) {

                case R.id.tv_segment2:
                    // The chosen index is written into the arguments, which hideLoading reads
                    // later to restore the unlocked segment state.
                    getArguments().putInt("OrderListTabFragmentFragment.segment",1);
                    lockSegments(1);
                    presenter.onSegmentSelected(1);
                    break;
                case R.id.tv_segment3:
                    getArguments().putInt("OrderListTabFragmentFragment.segment",2);
                    lockSegments(2);
                    presenter.onSegmentSelected(2);
                    break;
                case R.id.tv_segment1:
                default:
                    getArguments().putInt("OrderListTabFragmentFragment.segment",0);
                    lockSegments(0);
                    presenter.onSegmentSelected(0);
                    break;
            }
        }
    };

    /**
     * 开锁segmentButton
     * @param id
     */
    private void updateSegmentState(int id){
        // The default branch covers 0 and every unexpected value. The selected segment is disabled
        // and activated and the other two are enabled; for example, id 1 leaves only segment 2
        // disabled and activated.
        switch (id) {
            default:
                segment1Text.setEnabled(false);
                segment2Text.setEnabled(true);
                segment3Text.setEnabled(true);
                segment1Text.setActivated(true);
                segment2Text.setActivated(false);
                segment3Text.setActivated(false);
                break;
            case 1:
                segment1Text.setEnabled(true);
                segment2Text.setEnabled(false);
                segment3Text.setEnabled(true);
                segment1Text.setActivated(false);
                segment2Text.setActivated(true);
                segment3Text.setActivated(false);
                break;
            case 2:
                segment1Text.setEnabled(true);
                segment2Text.setEnabled(true);
                segment3Text.setEnabled(false);
                segment1Text.setActivated(false);
                segment2Text.setActivated(false);
                segment3Text.setActivated(true);
                break;
        }
    }

    /**
     * 加锁segmentButton
     * @param id
     */
    private void lockSegments(int id){
        // Unlike updateSegmentState, every segment is disabled, so no further switch can start
        // until hideLoading unlocks them; only the activated highlight follows id.
        switch (id){
            default:
                segment1Text.setEnabled(false);
                segment2Text.setEnabled(false);
                segment3Text.setEnabled(false);
                segment1Text.setActivated(true);
                segment2Text.setActivated(false);
                segment3Text.setActivated(false);
                break;
            case 1:
                segment1Text.setEnabled(false);
                segment2Text.setEnabled(false);
                segment3Text.setEnabled(false);
                segment1Text.setActivated(false);
                segment2Text.setActivated(true);
                segment3Text.setActivated(false);
                break;
            case 2:
                segment1Text.setEnabled(false);
                segment2Text.setEnabled(false);
                segment3Text.setEnabled(false);
                segment1Text.setActivated(false);
                segment2Text.setActivated(false);
                segment3Text.setActivated(true);
                break;
        }

    }

    private void hideBottomBar(){

        if(hideAnimator==null)
            hideAnimator=createBottomAnimator();
        // Targets a negative bottom margin equal to the bar's height; a 120 px bar moves to -120,
        // fully below its anchor edge. hideAnimator is created here only if it was null.
        animateBottomMargin(showAnimator,hideAnimator,-bottomText.getHeight());

    }

    private void showBottomBar(){

        if(showAnimator==null)
            showAnimator=createBottomAnimator();
        // Returns the bar to a bottom margin of 0, its resting position.
        animateBottomMargin(hideAnimator,showAnimator,0);
    }

    private ValueAnimator showAnimator=null;
    private ValueAnimator hideAnimator=null;

    /**
     * Each animator eases over 400 ms and feeds its values to the shared listener that applies
     * them as the bar's bottom margin.
     */
    private ValueAnimator createBottomAnimator(){
        ValueAnimator animator=new ValueAnimator();
        animator.setDuration(400);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(animatorUpdateListener);
        return animator;
    }
    private  void animateBottomMargin(ValueAnimator newAnimator,ValueAnimator otherAnimator,int maginValue){


        // Cancels otherAnimator if it is mid-run, so two animators never write the margin at once.
        if(otherAnimator!=null && otherAnimator.isRunning())
            otherAnimator.cancel();

        if(newAnimator!=null) {
            // A running newAnimator is left alone, so a call during its run is ignored even if the
            // target differs. A null one is replaced by a local animator with the same settings
            // that is not kept in any field.
            if (newAnimator.isRunning())
                return;
        }else {
            newAnimator=new ValueAnimator();
            newAnimator.setDuration(400);
            newAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            newAnimator.addUpdateListener(animatorUpdateListener);
        }

        RelativeLayout.LayoutParams bottomTextLayoutParams= (RelativeLayout.LayoutParams) bottomText.getLayoutParams();

        // Starts from the current margin rather than a fixed value, so an interrupted slide
        // continues smoothly; for example, a bar at -60 heading to 0 animates -60 to 0.
        newAnimator.setIntValues(bottomTextLayoutParams.bottomMargin,maginValue);
        newAnimator.start();

    }


        private ValueAnimator.AnimatorUpdateListener animatorUpdateListener=new ValueAnimator.AnimatorUpdateListener(){
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                RelativeLayout.LayoutParams bottomTextLayoutParams= (RelativeLayout.LayoutParams) bottomText.getLayoutParams();
                 // setIntValues makes the animated value an Integer, which is unboxed here.
                 // Reassigning the layout params requests a relayout so the new margin takes
                 // effect on each frame.
                 bottomTextLayoutParams.bottomMargin= (int) valueAnimator.getAnimatedValue();
                 bottomText.setLayoutParams(bottomTextLayoutParams);
             }
        };
    /**
     * 顯示重新整理介面
     */
    @Override
    public void showReload() {
        if(fadeInAnimation==null)
            fadeInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
        // Both the container and the text are made visible, since hideReload only fades the
        // container and changes neither visibility.
        reloadLayout.setVisibility(View.VISIBLE);
        reloadText.setVisibility(View.VISIBLE);
        reloadLayout.startAnimation(fadeInAnimation);
    }

    /**
     * 隱藏重新整理介面
     */
    @Override
    public void hideReload() {
        if(fadeOutAnimation==null)
            fadeOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
        reloadLayout.startAnimation(fadeOutAnimation);
    }

    @Override
    public void showDialog(DialogFragment dialog) {
        // A dialog is not shown when the fragment is detached or its activity is already
        // destroyed, because the activity's fragment manager is used to show it.
        if(getActivity()==null || getActivity().isDestroyed())
            return;
        dialog.show(getActivity().getSupportFragmentManager(),"alertDialog");
    }
}
