/*
 * Shows a filterable product list inside a pull-to-refresh layout, with a selection header above
 * the rows and a button that jumps back to the top. The host passes filter selections to
 * setSelections, which starts the request. The request calls back showProducts or onLoadFailed,
 * and the header calls back onLoadComplete or refreshList; each of these marks its part in
 * loadState and stops the refresh indicator once loadState reports completion. The loading flag
 * blocks display-mode switches while a selection-driven load is running. onCreateView must build
 * the request, header and loadState before any of these callbacks or setSelections can run.
 */
package com.cysario.fly.deal.familymart;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import com.cysario.fly.BaseActivity;
import com.cysario.fly.BaseFragment;
import com.cysario.fly.deallist.DealListHeaderHelper;
import com.cysario.fly.deallist.DealListListener2;
import com.cysario.fly.data.model.DealErrorInfo;
import com.cysario.fly.app.Config;
import com.cysario.fly.deal.DealLoadState;
import com.cysario.fly.deal.ScrollToTopListener;
import com.cysario.fly.deal.familymart.model.FamilyMartDataListener;
import com.cysario.fly.deal.familymart.model.FamilyMartProductDTO;
import com.cysario.fly.deal.familymart.model.FamilyMartProductLoader;
import com.cysario.fly.deal.familymart.model.FamilyMartRequest;
import com.cysario.fly.deal.filter.FilterSelections;
import com.teldebex.e7plife.R;

import java.util.List;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class FamilyMartFragment extends BaseFragment implements DealListListener2, FamilyMartDataListener, OnRefreshListener
{
    /**
     * Set in onAttach from the attaching activity and used for product clicks and error display.
     */
    FamilyMartHost host;
    DealListHeaderHelper header;
    private FamilyMartRequest request;
    private FilterSelections selections;
    DealLoadState loadState;
    MenuItem lineMenuItem;
    MenuItem gridMenuItem;
    /**
     * True from setSelections until showProducts or onLoadFailed clears it; onRefreshStarted does
     * not set it.
     */
    boolean loading;

    MenuItem.OnMenuItemClickListener menuClickListener = new MenuItem.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // While loading, the click is consumed and the mode, menu and list stay unchanged.
            if (loading)
                return true;   //block refreshing displayMode when updating,

            // Grid switches to Large mode and line switches to Small, so only the item for the
            // other mode stays visible.
            switch (item.getItemId()) {
                case R.id.action_deal_grid: {
                    gridMenuItem.setVisible(false);
                    lineMenuItem.setVisible(true);
                    Config.setListDisplayMode(Config.ListDisplayMode.Large);
                    break;
                }

                case R.id.action_deal_line: {
                    lineMenuItem.setVisible(false);
                    gridMenuItem.setVisible(true);
                    Config.setListDisplayMode(Config.ListDisplayMode.Small);
                    break;
                }
            }

            ListView list = (ListView) findView(R.id.lvDeals);
            int pos = list.getFirstVisiblePosition();

            // If no adapter has been set yet, only the mode and the menu change.
            FamilyMartAdapter adapter = findAdapter(list);
            if (adapter != null) {
                // Rebuilds the rows in the new mode and moves back near the old scroll spot: first
                // visible 0 stays at 0, while first visible 5 selects position 6.
                adapter.refresh();
                list.setSelection(((pos == 0) ? 0 : pos+1));
            }

            return true;
        }
    };


    public static FamilyMartFragment newInstance() {
        return new FamilyMartFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The activity must implement FamilyMartHost, or this cast throws ClassCastException.
        this.host = (FamilyMartHost) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.products_fragment, container, false);
        setRootView(view);

        setHasOptionsMenu(true);
        // The fragment is passed to the loader and also registered as its listener, so results
        // arrive in showProducts and onLoadFailed.
        this.request = new FamilyMartProductLoader("好康列表", this);
        this.request.setListener(this);
        // These calls look up views in the root set above, and initPullToRefresh creates the
        // loadState that the callbacks and setSelections rely on.
        initListeners();
        initHeader(inflater);
        initPullToRefresh();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        header.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        header.onPause();
    }

    @Override
    public void onDestroyView() {
        // force stop refresh
        PullToRefreshLayout pullToRefreshLayout = (PullToRefreshLayout)findView(R.id.products_refresh);
        // A refresh that is still running is completed so the indicator does not outlive the view.
        if (pullToRefreshLayout.isRefreshing()) {
            pullToRefreshLayout.setRefreshComplete();
        }

        // The fragment is unregistered before the references are cleared, and the list's adapter
        // is released before the base class tears down the view.
        request.removeListener(this);
        header.removeListener(this);

        this.request = null;
        this.header = null;
        ListView list = (ListView)findView(R.id.lvDeals);
        if (list != null) {
            FamilyMartAdapter adapter = findAdapter(list);
            if (adapter != null)
                adapter.release();
        }

        super.onDestroyView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.product_action, menu);

        lineMenuItem = menu.findItem(R.id.action_deal_line);
        gridMenuItem = menu.findItem(R.id.action_deal_grid);

        lineMenuItem.setOnMenuItemClickListener(menuClickListener);
        gridMenuItem.setOnMenuItemClickListener(menuClickListener);

        // Small mode shows the grid item and any other mode shows the line item, matching what the
        // click listener sets.
        if (Config.getListDisplayMode() == Config.ListDisplayMode.Small) {
            gridMenuItem.setVisible(true);
            lineMenuItem.setVisible(false);
        }
        else {
            gridMenuItem.setVisible(false);
            lineMenuItem.setVisible(true);
        }
    }

    @Override
    public void onLoadComplete() {
        // Marks the header part done; the refresh stops only when loadState reports that the whole
        // load is complete.
        loadState.setHeaderLoaded();
        if (loadState.isCompleted()) {
            stopRefreshing();
        }

    }

    @Override
    public void onError(DealErrorInfo errorInfo) {
        // Errors reach the host only once onAttach has set it.
        if (host != null)
            host.openPokeball(errorInfo);
    }


    private void initListeners() {
        ListView list = (ListView)findView(R.id.lvDeals);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {
                // adapterView.getAdapter() is the header wrapper, so the index counts the header
                // row and getItem maps it to the product.
                FamilyMartProductDTO dto = (FamilyMartProductDTO)adapterView.getAdapter().getItem(index);

                // Becomes true when any of the product's categories equals 320; the flag and the
                // product id are passed to the host.
                Boolean FamilyMartFlag = false;

                for(int ii = 0 ; ii < dto.getCategories().size() ; ii++){
                    if(dto.getCategories().get(ii)==320){
                        FamilyMartFlag = true;
                        break;
                    }
                }

                host.openProductOrExplanation(dto.getId(),FamilyMartFlag);

            }
        });



        final ImageButton btnTop = (ImageButton)findView(R.id.top);
        btnTop.setOnClickListener(new View.OnClickListener() {
            // The list is looked up once, when initListeners creates this listener.
            ListView listView = (ListView)findView(R.id.lvDeals);

            @Override
            public void onClick(View view) {
                listView.setSelection(0);
            }
        });

        // The top button is handed to ScrollToTopListener, which receives the list's scroll
        // events.
        list.setOnScrollListener(new ScrollToTopListener(btnTop));
    }

    public void setSelections(FilterSelections selections) {
        // reload the list when there are no selections yet or they changed
        if ((this.selections == null) || (!this.selections.equals(selections))) {

            // Restarts tracking, shows the refresh indicator and sets loading before the request
            // starts.
            this.loadState.start();
            PullToRefreshLayout pullToRefreshLayout = (PullToRefreshLayout)findView(R.id.products_refresh);

            // show pull to refresh
            pullToRefreshLayout.setRefreshing(true);
            loading = true;

            // update header:
            if (this.selections == null)
                header.applySelections(selections);

            // The stored FilterSelections is built from the argument and is used both for the next
            // comparison and for the load.
            this.selections = new FilterSelections(selections);

            request.load(this.selections, true);

            // On this path the header part is marked done right away instead of waiting for a
            // header callback.
            loadState.setHeaderLoaded();
        }
    }

    private FamilyMartAdapter findAdapter(ListView list) {
        // A missing list is treated as an error here, not as an empty result.
        if (list == null)
            throw new RuntimeException();

        FamilyMartAdapter adapter = null;
        // Once a header view is added, ListView wraps the adapter, so the inner one is unwrapped;
        // null means no adapter has been set yet.
        if (list.getAdapter() != null) {
            WrapperListAdapter w = (WrapperListAdapter) list.getAdapter();
            adapter = (FamilyMartAdapter) w.getWrappedAdapter();
        }

        return adapter;
    }

    @Override
    public void showProducts(List<FamilyMartProductDTO> products) {
        // Results that arrive once the view is gone are dropped without touching
        // loadState or loading.
        if (getView() == null)
            return;

        Config.ListDisplayMode displayMode = Config.getListDisplayMode();

        ListView list = (ListView)findView(R.id.lvDeals);

        if (list != null) {
            // The old adapter is fetched before the new one replaces it, and it is released only
            // afterwards.
            FamilyMartAdapter adapter = findAdapter(list);

            list.setAdapter(new FamilyMartAdapter(getActivity(), displayMode, products));
            // An empty product list shows the empty view in place of the list.
            setEmptyViewVisible(products.size() == 0);

            if (adapter != null)
                adapter.release();
        }

        loadState.setListLoaded();
        if (loadState.isCompleted()) {
            stopRefreshing();
        }

        loading = false;

        // A successful result clears any earlier RPC-failure notice.
        hideInformation(BaseActivity.InformationType.RpcFailed);
    }

    @Override
    public void onLoadFailed() {
        // When not visible, the result is ignored and loadState and loading are left unchanged.
        if (!isVisible())
            return;

        // A failure keeps the list shown rather than the empty view and adds an RPC-failure
        // notice.
        setEmptyViewVisible(false);
        showInformation(BaseActivity.InformationType.RpcFailed);

        loadState.setListLoaded();
        if (loadState.isCompleted()) {
            stopRefreshing();
        }

        loading = false;
    }

    private void setEmptyViewVisible(boolean visible) {
        View emptyView = findView(R.id.empty_view);
        View listView = findView(R.id.lvDeals);

        // If either view is missing, nothing changes.
        if (emptyView != null && listView != null) {
            if (visible) {
                emptyView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            }
            else {
                emptyView.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void initHeader(LayoutInflater inflater) {
        ListView list = (ListView) findView(R.id.lvDeals);
        header = new DealListHeaderHelper();
        View headerView = header.createView(inflater, list);
        // The header is added as not selectable and becomes position 0 of the wrapped adapter.
        list.addHeaderView(headerView, null, false);

        header.setListener(this);
    }


    @Override
    public void refreshList() {
        if (!isVisible())
            return;

        loadState.setHeaderLoaded();
        if (loadState.isCompleted()) {
            stopRefreshing();
        }
    }


    private void initPullToRefresh() {
        PullToRefreshLayout pullToRefreshLayout = (PullToRefreshLayout)findView(R.id.products_refresh);
        ActionBarPullToRefresh.from(getActivity())
                .allChildrenArePullable()
                .listener(this)
                .setup(pullToRefreshLayout);

        // loadState and loading are created here, so this must run before any load starts.
        loadState = new DealLoadState();
        loading = false;
    }

    @Override
    public void onRefreshStarted(View view) {
        loadState.start();
        // With no selections yet there is nothing to load, so the list part is marked done at
        // once; the header is given the current selections in both cases.
        if (selections == null) {
            loadState.setListLoaded();
        }
        else
            request.load(this.selections, true);

        header.applySelections(selections);
    }


    private void stopRefreshing() {
        PullToRefreshLayout pullToRefreshLayout = (PullToRefreshLayout)findView(R.id.products_refresh);
        pullToRefreshLayout.setRefreshComplete();
        // Resetting after each finished refresh readies loadState for the next start.
        loadState.reset();
    }
}
