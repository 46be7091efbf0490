/*
 * Shows the product search results for one keyword in a list with a text header and a footer, and
 * lets the user re-sort them through a dialog. onCreate reads the keyword and channel from the
 * arguments written by newInstance. onCreateView builds the list, shows a progress dialog and
 * starts the request. The RxJava callback reorders products by category when the channel is
 * non-zero, fills the adapter through showProducts and writes the header text. Item clicks reach
 * the host activity through SearchResultListener, which is bound in onAttach and cleared in
 * onDetach; onDestroyView cancels a pending request.
 */
package com.cysario.fly.search;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.cysario.fly.BaseFragment;
import com.cysario.fly.app.Config;
import com.cysario.fly.app.network.retrofit.ServiceRegistry;
import com.cysario.fly.app.network.retrofit.WebServiceCmdResponse;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.app.utility.FlyTextUtils;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.deal.product.ProductListAdapter;
import com.cysario.fly.deal.product.model.ProductDTO;
import com.cysario.fly.oldprojectcode.AlertDialogHelper;
import com.cysario.fly.search.model.KeywordDTO;
import com.cysario.fly.search.model.ListenerRegistry;
import com.cysario.fly.search.model.SearchFilterEnum;
import com.cysario.fly.search.model.SearchResultDTO;
import com.cysario.fly.search.model.SingleListenerRegistry;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.teldebex.e7plife.R;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import retrofit2.Response;

/**
 * Registers itself as a ListenerRegistry.Listener on the model created in onCreate.
 */
public class SearchResultFragment
        extends BaseFragment
        implements ListenerRegistry.Listener {

    /**
     * Created in onCreate as a SingleListenerRegistry, with this fragment added as its listener.
     */
    private com.cysario.fly.search.model.ListenerRegistry       searchModel;

    private ListView                                    listView;

    /**
     * Created by the first showProducts call and kept afterwards, so it outlives a recreated view
     * and keeps the sort order applied by the dialog.
     */
    private ProductListAdapter                          productAdapter;

    /**
     * Text inside the list header; it shows either the highlighted result message or the prompt
     * written on failure.
     */
    private TextView                                    headerText;

    /**
     * Read from the arguments in onCreate; onCreateView calls isEmpty on it, so it must be set by
     * then.
     */
    private KeywordDTO                                  keyword;

    private TextView                                    footerText;

    /**
     * Zero means the server order is kept; any other value is a category id passed to
     * sortByCategory.
     */
    private int                                         searchChannel = 0;

    /**
     * Created once and reused by later onCreateView calls; each request outcome dismisses it.
     */
    private ProgressDialog                              progressDialog;

    private SearchResultListener                        listener;

    private FloatingActionButton                        filterButton;

    /**
     * Position in the search_filter_sequence_text array; it preselects the spinner and is mapped
     * to a SearchFilterEnum.
     */
    private int                                         sortIndex = 0;

    /**
     * Kept so onDestroyView can cancel a request that is still running.
     */
    private Disposable                                  searchDisposable;

    public interface SearchResultListener {
        void onProductSelected(ProductDTO product);
    }

    public SearchResultFragment() {
        // Required empty public constructor
        getClass().getSimpleName();
    }


    /**
     * Builds a title-less dialog with one spinner of sort options and a completion button. On
     * completion the chosen position is stored in sortIndex, the adapter re-sorts its current
     * products, and an analytics event carries the chosen label and keyword. No new request is
     * sent.
     */
    private void showSortDialog() {
        String[] filterDataArray = getResources().getStringArray(R.array.search_filter_sequence_text);
        final Dialog menuDialog = new Dialog(getContext());
        View mMainView = menuDialog.getLayoutInflater().inflate(R.layout.filter_dialog, new LinearLayout(getActivity()), false);
        menuDialog.requestWindowFeature(Window.FEATURE_NO_TITLE); //此为没有TITLE
        menuDialog.setContentView(mMainView);


        ViewGroup channelRoot = mMainView.findViewById(R.id.channel_dialog_root);
        View categoryTabView = menuDialog.getLayoutInflater().inflate(R.layout.filter_category_draw_spinner_mode_item, channelRoot, false);

        Spinner spinner = categoryTabView.findViewById(R.id.dialog_spinner);
        TextView textView = categoryTabView.findViewById(R.id.dialog_text);
        textView.setText("排序方式");
        // Both overrides centre the text, and getView reuses the dropdown row so the closed
        // spinner looks like an open row.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                getContext(), android.R.layout.simple_spinner_dropdown_item, filterDataArray) {
            private View centerItemText(View convertView) {
                TextView textView = convertView.findViewById(android.R.id.text1);
                textView.setGravity(Gravity.CENTER);

                return convertView;
            }

            @Override
            public View getDropDownView(int position, View convertView,
                                        ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);

                return centerItemText(view);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent){
                final View view = super.getDropDownView(position, convertView, parent);

                return centerItemText(view);
            }

        };
        spinner.setAdapter(adapter);
        // Restores the previous choice, so reopening the dialog shows the active sort.
        spinner.setSelection(sortIndex);

        channelRoot.addView(categoryTabView);


        View bottomTabView = menuDialog.getLayoutInflater().inflate(R.layout.filter_category_drawer_multiple_mode, channelRoot, false);
        View clearTextView = bottomTabView.findViewById(R.id.filter_drawer_multi_clear_text);
        View filterComplete = bottomTabView.findViewById(R.id.filter_drawer_multi_complete);

        // Only the completion control of the inflated bottom bar is used here.
        clearTextView.setVisibility(View.GONE);
        filterComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                menuDialog.dismiss();

                // The spinner keeps its selection after the dialog is dismissed, so reading it
                // afterwards still gets the chosen row.
                sortIndex = spinner.getSelectedItemPosition();

                SearchFilterEnum searchFilterEnum = SearchFilterEnum.getState(sortIndex);
                productAdapter.sortProducts(searchFilterEnum);

                // Wrapped so a failure while building the event is only logged and the sort that
                // was just applied still stands.
                try {
                    String[] filterDataArray = getResources().getStringArray(R.array.search_filter_sequence_text);
                    AnalyticsTracker.sendEventWithPairs("搜尋結果-檔次篩選"
                            , "切換排序"
                            , "label", filterDataArray[sortIndex]
                            , "keyword", keyword.getKeyword());
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            }
        });
        channelRoot.addView(bottomTabView);

        menuDialog.show();
    }

    /**
     * On the failure paths this receives null, which is passed to the adapter unchanged.
     */
    private void showProducts(final List<ProductDTO> products){
        if (productAdapter == null) {
            productAdapter = new ProductListAdapter(getActivity(), getPageTheme(), Config.ListDisplayMode.Small,  products);
            listView.setAdapter(productAdapter);
        } else {
            // A view recreated by onCreateView has a fresh ListView with no adapter, so the kept
            // adapter is attached to it again.
            if (listView.getAdapter() == null) {
                listView.setAdapter(productAdapter);
            }
            productAdapter.setProducts(products);
            productAdapter.notifyDataSetChanged();
        }


        // Set again on every call; each call replaces the previous listener.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                try{
                    // The position counts the header row, and the adapter from parent wraps the
                    // header and footer, so getItem maps the position onto the product list; the
                    // header and footer rows hold the null data given to addHeaderView and
                    // addFooterView.
                    final ProductDTO product = (ProductDTO)parent.getAdapter().getItem(position);
                    if (product == null) {
                        // The logged message records position, item count and keyword, with a
                        // separate branch so a null keyword is not dereferenced.
                        Exception exception = (null == keyword)
                                ? new IllegalStateException("ProductDTO=null, " +
                                "item=[" + position + "], "
                                + "count=[" + productAdapter.getCount() + "], "
                                + "keyword=null")
                                : new IllegalStateException("ProductDTO=null, " +
                                "item=[" + position + "], "
                                + "count=[" + productAdapter.getCount() + "], "
                                + "keyword=[" + keyword.getKeyword() + "]");
                        LogUtils.logException(exception);
                    } else {
                        // The listener is cleared in onDetach, so a click after that goes nowhere.
                        if(listener != null)
                            listener.onProductSelected(product);
                    }
                }catch (Exception ex){
                    LogUtils.logException(ex);
                }

            }
        });

        // On the success path this is the only dismiss of the progress dialog.
        progressDialog.dismiss();
    }

    /**
     * Moves products whose categories contain the given id to the front, keeping the original
     * order inside each group. For example, [A(3), B(5), C(3)] with category 3 becomes [A, C, B].
     * The list is rewritten in place, so the caller shows the same list object afterwards, and it
     * must be mutable.
     */
    private void sortByCategory(List<ProductDTO> products, int category) {
        List<ProductDTO> same = new ArrayList<>();
        List<ProductDTO> differ = new ArrayList<>();
        for (ProductDTO p : products) {
            if (p.getCategories().contains(category)) {
                same.add(p);
            } else {
                differ.add(p);
            }
        }
        products.clear();
        products.addAll(same);
        products.addAll(differ);
    }

    private void loadSearchResults(final KeywordDTO keyword) {
        // The request runs on the io scheduler and its result is delivered on the main thread,
        // because the callbacks write to views. The keyword id is sent as a string.
        searchDisposable = ServiceRegistry.getInstance().searchService.searchProducts(keyword.getKeyword(), Integer.toString(keyword.getId()))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .subscribeWith(new io.reactivex.observers.DisposableSingleObserver<Response<WebServiceCmdResponse<SearchResultDTO>>>() {
                @Override
                public void onError(Throwable error) {
                    // Failure shows an empty list, blanks the footer and replaces the header with
                    // the input prompt.
                    showProducts(null);
                    footerText.setText("");
                    listView.setFooterDividersEnabled(false);
                    headerText.setText("請輸入店家名稱或是商品關鍵字!");
                    progressDialog.dismiss();
                }

                @Override
                public void onSuccess(Response<WebServiceCmdResponse<SearchResultDTO>> response) {
                    // All four checks must pass before getData is used; any failed check falls
                    // through to the prompt branch.
                    if (response.isSuccessful() && response.body() != null && response.body().isResponseOK() && response.body().isDataValid()) {
                        // Returns before any view is touched, after closing the progress dialog.
                        if (!isVisible()) {
                            progressDialog.dismiss();
                            return;
                        }
                        // Channel zero keeps the server order.
                        if (searchChannel != 0) {
                            // sort products according to category
                            sortByCategory(response.body().getData().getProducts(), searchChannel);
                        }
                        showProducts(response.body().getData().getProducts());
                        // Without a result the returned products are still listed, and the header
                        // presents them as recommendations.
                        if (response.body().getData().hasResult()) {
                            // highlightText colours each occurrence of the keyword in red inside
                            // the message.
                            headerText.setText(FlyTextUtils.highlightText("為你找到 \"" + keyword.getKeyword() + "\" 相關好康" + response.body().getData().getCount() + "檔"
                                    , keyword.getKeyword(), getResources().getColor(R.color.red)));
                        } else {
                            headerText.setText(FlyTextUtils.highlightText("抱歉，目前沒有 \"" + keyword.getKeyword() + "\" 相關好康，請換一個關鍵詞試試。為您推薦其他好康如下"
                                    , keyword.getKeyword(), getResources().getColor(R.color.red)));
                        }
                    } else {
                        // Same handling as onError, so a bad response looks like a failed request.
                        showProducts(null);
                        footerText.setText("");
                        listView.setFooterDividersEnabled(false);
                        headerText.setText("請輸入店家名稱或是商品關鍵字!");
                        progressDialog.dismiss();
                    }
                }
            });
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment keyword.
     */
    public static SearchResultFragment newInstance(KeywordDTO keyword, int searchChannel, int pageTheme) {
        SearchResultFragment fragment = new SearchResultFragment();
        Bundle args = new Bundle();
        // These keys must match the ones read in onCreate.
        args.putSerializable("keyword", keyword);
        args.putInt("searchChannel", searchChannel);
        fragment.setArguments(args);
        fragment.setPageTheme(pageTheme);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The given inflater is replaced by one themed with the page theme, so every view below
        // uses that theme.
        inflater = this.createThemedInflater(getActivity(), this.getPageTheme());
        // An empty keyword shows only the empty layout. No list is built, no dialog is shown and
        // no request is sent, so the view fields stay unset.
        if (keyword.isEmpty()) {
            return inflater.inflate(R.layout.search_empty_view, container, false);
        }

        View view = inflater.inflate(R.layout.search_result_fragment, container, false);

        setRootView(view);

        // findCachedView depends on setRootView being called just before.
        filterButton = (FloatingActionButton) findCachedView(R.id.search_result_floating_btn);
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSortDialog();
            }
        });

        listView = (ListView) view.findViewById(R.id.lv_search_result);

        // Header holding the result text
        LinearLayout emptyView = new LinearLayout(getActivity());
        LinearLayout.LayoutParams headerLp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        headerLp.setMargins(0,
                (int)getActivity().getResources().getDimension(R.dimen.activity_vertical_margin), 0,
                (int)getActivity().getResources().getDimension(R.dimen.activity_horizontal_margin));
        headerText = new TextView(getActivity());
        headerText.setGravity(Gravity.CENTER);
        emptyView.addView(headerText, headerLp);

        // Add list footer
        View header = inflater.inflate(R.layout.home_footer_group, listView, false);
        footerText  = (TextView) header.findViewById(R.id.list_footer_text);
        footerText.setText(R.string.list_footer_end);
        header.findViewById(R.id.empty_view).setVisibility(View.GONE);

        // Both are added as not selectable, so header and footer rows do not send item clicks.
        // Both are added before showProducts sets the adapter.
        listView.addHeaderView(emptyView, null, false);
        listView.addFooterView(header, null, false);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The filter button is hidden while the list moves and shown again once it is
                // idle.
                if (scrollState == SCROLL_STATE_IDLE) {
                    filterButton.setVisibility(View.VISIBLE);
                } else {
                    filterButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        if (progressDialog == null) {
            progressDialog = AlertDialogHelper.createProgressDialog(getActivity());
        }
        // The dialog is shown before the request starts, and each outcome of that request
        // dismisses it.
        progressDialog.show();

        loadSearchResults(keyword);

        return view;
    }

    @Override
    public void onDestroyView() {
        // Disposing keeps a late response from writing to views that are being destroyed.
        if (searchDisposable != null) {
            searchDisposable.dispose();
            searchDisposable = null;
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the listener stops clicks after detach from reaching the old activity.
        listener = null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        AnalyticsTracker.sendAppView("搜尋結果");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // The host activity must implement SearchResultListener; otherwise attaching fails
            // with a ClassCastException naming the activity.
            listener = (SearchResultListener)activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement FragmentListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, keyword stays null and searchChannel stays zero.
        if (getArguments() != null) {
            keyword  = (KeywordDTO) getArguments().getSerializable("keyword");
            searchChannel = getArguments().getInt("searchChannel", 0);
        }

        // A new registry is created on each onCreate, with this fragment as its listener.
        searchModel = new SingleListenerRegistry();
        searchModel.addListener(this);
    }
}
