/*
 * Search screen that shows saved search history, hot keywords fetched from the server and, on
 * demand, auto-complete suggestions. Any keyword the user picks is passed to the host activity
 * through Listener, which onAttach checks the host implements. onCreateView builds the views,
 * wires the clear-history dialog, starts the hot keyword request and lists the stored history.
 * onActivityCreated then creates a SingleListenerRegistry and registers this fragment, and
 * onDestroyView unregisters it. showSearchHistory and showAutoCompleteSuggestions switch which of
 * the two groups is visible.
 */
package com.cysario.fly.search;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cysario.fly.BaseFragment;
import com.cysario.fly.app.network.retrofit.DefaultParams;
import com.cysario.fly.app.network.retrofit.ServiceRegistry;
import com.cysario.fly.app.network.retrofit.WebApiCmdResponse;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.app.utility.FlyTextUtils;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.search.model.KeywordDTO;
import com.cysario.fly.search.model.ListenerRegistry;
import com.cysario.fly.search.model.SingleListenerRegistry;
import com.teldebex.e7plife.R;

import java.util.List;

import retrofit2.Response;

public class SearchFragment extends BaseFragment implements ListenerRegistry.Listener {

	/**
	 * Host activity callback, set in onAttach and again in onCreateView, and cleared in
	 * onDestroyView.
	 */
	private Listener listener;

	private LinearLayout autoCompleteGroup;
	private LinearLayout searchHistoryGroup;
	private ListView autoCompleteList;
    private LinearLayout searchHistoryList;
    private LinearLayout hotKeywordList;
	private Button clearButton;

    /**
     * The last non-null list passed to showAutoCompleteSuggestions.
     */
    private List<String> suggestions;
    /**
     * Fetched lazily by addKeywordView on first use.
     */
    private LayoutInflater layoutInflater;
	/**
	 * Created in onActivityCreated; onDestroyView relies on it having been set.
	 */
	private ListenerRegistry searchModel;

    public static SearchFragment newInstance(int pageTheme) {
        SearchFragment searchFragment = new SearchFragment();
        searchFragment.setPageTheme(pageTheme);
        return searchFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listener = (Listener) getActivity();
        View view = inflater.inflate(R.layout.search_fragment, container, false);
        autoCompleteGroup = (LinearLayout)view.findViewById(R.id.ll_auto_complete_group);
        searchHistoryGroup = (LinearLayout)view.findViewById(R.id.ll_search_history_group);
        autoCompleteList = (ListView)view.findViewById(R.id.lv_auto_complete);
		searchHistoryList = (LinearLayout)view.findViewById(R.id.lv_search_history);
        hotKeywordList = (LinearLayout)view.findViewById(R.id.lv_search_hot_keyword);
		clearButton = (Button)view.findViewById(R.id.btn_search_clear);
		CharSequence clear = FlyTextUtils.underlineText(clearButton.getText().toString(), clearButton.getText().toString());
		clearButton.setText(clear);
		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AnalyticsTracker.sendEventNoParams("搜尋", "清除搜尋紀錄");
				new AlertDialog.Builder(getActivity()).setMessage("清除Demoshop App在此裝置上儲存的搜尋所有紀錄?").setPositiveButton("清除紀錄",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Wipes the stored history, then empties the on-screen list and
								// hides the button so the view matches the now-empty store;
								// INVISIBLE keeps the button's layout space.
								SearchHistory.getInstance(getActivity()).clearKeywords();
								searchHistoryList.removeAllViews();
								clearButton.setVisibility(View.INVISIBLE);
								AnalyticsTracker.sendEventNoParams("搜尋", "清除搜尋紀錄_確定");
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						AnalyticsTracker.sendEventNoParams("搜尋", "清除搜尋紀錄_取消");
						dialog.dismiss();
					}
				}).create().show();
			}
		});
        // Does not wait for the reply; the hot keyword views are added later, when the response
        // arrives.
        loadHotKeywords();
		List<String> keywords = SearchHistory.getInstance(getActivity()).getKeywords();
        for(String kw:keywords){
            addKeywordView(searchHistoryList, new KeywordDTO().setKeyword(kw), "選擇搜尋紀錄");
        }
        // The clear button is shown only when at least one stored keyword exists.
        if(keywords.size() > 0){
            clearButton.setVisibility(View.VISIBLE);
        }else{
            clearButton.setVisibility(View.INVISIBLE);
        }
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		listener = null;
        // Unregisters from the registry created in onActivityCreated, so searchModel must be
        // non-null here.
        searchModel.removeListener(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AnalyticsTracker.sendAppView("搜尋頁面");
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// Fails fast with a descriptive message when the host activity does not implement
			// Listener.
			listener = (Listener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement FragmentListener");
		}

	}

	public void showSearchHistory() {
		// Both groups switch between VISIBLE and INVISIBLE rather than GONE, so each keeps its
		// layout space while hidden.
		autoCompleteGroup.setVisibility(View.INVISIBLE);
		searchHistoryGroup.setVisibility(View.VISIBLE);
	}

	public void showAutoCompleteSuggestions(List<String> suggestions) {
		// A null list leaves the current suggestions and the group visibility untouched.
		if (suggestions == null) { 
			return;
		}

        this.suggestions = suggestions;

        autoCompleteList.setVisibility(View.VISIBLE);
        autoCompleteList.setAdapter(new SuggestionAdapter(getActivity(), suggestions));
        // The handler reads the list passed to this call, the same one the adapter shows, so
        // position indexes it directly.
        autoCompleteList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Analytics failures are only logged, so the selection below still reaches the
                // listener.
                try{
                    AnalyticsTracker.sendEventWithParam("搜尋", "選擇搜尋建議", "label", suggestions.get(position));
                }
                catch(Exception e) {
                    LogUtils.logException(e);
                }
                listener.onKeywordSelected(new KeywordDTO().setKeyword(suggestions.get(position)));
            }
        });

		autoCompleteGroup.setVisibility(View.VISIBLE);
        searchHistoryGroup.setVisibility(View.INVISIBLE);
	}
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
	    super.onActivityCreated(savedInstanceState);
	    
	    searchModel = new SingleListenerRegistry();
	    
	    searchModel.addListener(this);
    }

    public interface Listener {
        void onKeywordSelected(KeywordDTO keyword);
    }

    private void loadHotKeywords(){

        // The request runs on the io scheduler and its result is delivered on the main thread,
        // which lets onSuccess add views directly.
        ServiceRegistry.getInstance()
                .searchService.getHotSearchKeywords(DefaultParams.create())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribeWith(new io.reactivex.observers.DisposableSingleObserver<Response<WebApiCmdResponse<List<KeywordDTO>>>>(){
                    @Override
                    public void onSuccess(Response<WebApiCmdResponse<List<KeywordDTO>>> r){
                        // Keywords are added only when the HTTP call succeeded, a body exists, and
                        // the body reports both an OK response and valid data.
                        if (r.isSuccessful() && r.body() != null && r.body().isResponseOK() && r.body().isDataValid()) {

                            // The response is dropped without touching any views unless isVisible() is
                            // true.
                            if(!isVisible()) return;
                            for(KeywordDTO dto : r.body().getData()){
                                addKeywordView(hotKeywordList, dto, "選擇熱門搜尋");

                            }
                        }
                    }
                    @Override
                    public void onError(Throwable e){
                    }
                });
    }

    private void addKeywordView(LinearLayout container, KeywordDTO kw, String type){
        // Fetched once from the activity and reused for every later keyword view.
        if(layoutInflater == null) {
            layoutInflater = (LayoutInflater)getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        }

        // Inflating with the container as parent but attachToRoot false gives the view the
        // container's layout params; it is attached explicitly below.
        TextView tv = (TextView) layoutInflater.inflate(R.layout.search_keyword_view, container, false);
        tv.setText(kw.getKeyword());
        tv.setOnClickListener(new KeywordClickListener(kw, type));
        container.addView(tv);
    }


    /**
     * Remembers the keyword and the analytics label of the list it came from, so one class serves
     * both history rows and hot keyword rows.
     */
    private class KeywordClickListener implements View.OnClickListener{
        private KeywordDTO keyword;
        private String source;
        public KeywordClickListener(KeywordDTO kw, String source){
            this.keyword = kw;
            this.source = source;
        }
        @Override
        public void onClick(View v) {
            // The host is notified before the analytics event is sent.
            listener.onKeywordSelected(keyword);
            AnalyticsTracker.sendEventNoParams("搜尋", source);
        }
    }

}
