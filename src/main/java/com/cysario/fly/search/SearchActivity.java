/*
 * Runs the search screen. initContent puts an EditText in the action bar: typed text, trimmed,
 * drives onSearchTextChanged, while the keyboard's search key goes to onKeywordSelected. onCreate
 * adds a SearchFragment only on a fresh start and reuses a restored one. Typing cancels the last
 * suggestion request and, if a result is shown, pops back first. Choosing a keyword records it and
 * fills the field with fillingText set, so no suggestion request starts. It then pushes a result
 * fragment on the back stack, which back or typing pops.
 */
package com.cysario.fly.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import com.cysario.fly.FlyBaseToolbarActivity;
import com.cysario.fly.app.network.retrofit.ServiceRegistry;
import com.cysario.fly.app.network.retrofit.WebApiCmdResponse;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.deal.product.model.ProductDTO;
import com.cysario.fly.deal.product.productcontent.ProductContentNewActivity;
import com.cysario.fly.search.model.KeywordDTO;
import com.teldebex.e7plife.R;

import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Response;

/**
 * Search: a keyword field in the action bar over SearchFragment (history, hot keywords and, while
 * typing, the server's keyword suggestions); a chosen keyword is kept in SearchHistory and its
 * results open in SearchResultFragment. Extras: "searchChannel" (int, channel whose categories lead
 * the results), "searchText" (a keyword searched at once) and "showCancel" (false hides the cancel
 * button).
 */
public class SearchActivity extends FlyBaseToolbarActivity
        implements SearchFragment.Listener, SearchResultFragment.SearchResultListener {

    private EditText searchEdit;
    private SearchFragment searchFragment;
    /**
     * The pending keyword-suggestion call, kept so a newer keystroke or onDestroy can dispose it.
     */
    private Disposable promptRequest;
    /** Set while the field is filled by code, so that no suggestions are asked for. */
    private boolean fillingText;

    @Override
    public void initContent(ViewGroup container) {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(R.layout.search_action_bar);
        actionBar.setTitle("");
        View custom = actionBar.getCustomView();
        searchEdit = (EditText) custom.findViewById(R.id.search_edit);
        TextView cancel = (TextView) custom.findViewById(R.id.search_cancel);
        // The extra defaults to true, so the cancel button shows unless a caller passes false.
        cancel.setVisibility(getIntent().getBooleanExtra("showCancel", true) ? View.VISIBLE : View.GONE);
        cancel.setOnClickListener(v -> finish());
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Skips text set by onKeywordSelected; otherwise filling the field would start a
                // suggestion request and could pop a result fragment.
                if (!fillingText) {
                    onSearchTextChanged(s.toString().trim());
                }
            }
        });
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Some keyboards send no search action id but an Enter key event, and the event is
                // null for action-only calls, hence the null check.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    String text = searchEdit.getText().toString().trim();
                    // Blank text starts no search but the action is still consumed.
                    if (!text.isEmpty()) {
                        onKeywordSelected(new KeywordDTO().setKeyword(text));
                    }
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On a restore the fragment manager already holds the last fragment, so a new
        // SearchFragment and the "searchText" search happen only on a fresh start.
        Fragment current = getSupportFragmentManager().findFragmentById(getContainerId());
        if (current == null) {
            searchFragment = SearchFragment.newInstance(getThemeResId());
            // commitNow attaches the SearchFragment before onKeywordSelected below replaces it, so
            // it sits under the result on the back stack.
            getSupportFragmentManager().beginTransaction().replace(getContainerId(), searchFragment).commitNow();
            String searchText = getIntent().getStringExtra("searchText");
            if (!TextUtils.isEmpty(searchText)) {
                onKeywordSelected(new KeywordDTO().setKeyword(searchText));
            }
        } else if (current instanceof SearchFragment) {
            searchFragment = (SearchFragment) current;
        }
    }

    /** Empty text shows the history; other text asks the server for keyword suggestions. */
    private void onSearchTextChanged(String text) {
        if (promptRequest != null) {
            // Disposing the older request keeps a slow answer for earlier text from replacing the
            // suggestions for the current text.
            promptRequest.dispose();
        }
        if (!(getSupportFragmentManager().findFragmentById(getContainerId()) instanceof SearchFragment)) {
            // Pops one back-stack entry; searchFragment is updated only if that reveals a
            // SearchFragment.
            getSupportFragmentManager().popBackStackImmediate();
            Fragment top = getSupportFragmentManager().findFragmentById(getContainerId());
            if (top instanceof SearchFragment) {
                searchFragment = (SearchFragment) top;
            }
        }
        if (text.isEmpty()) {
            // Empty input, including all spaces since the text is trimmed, shows the history and
            // asks the server nothing.
            searchFragment.showSearchHistory();
            return;
        }
        promptRequest = ServiceRegistry.getInstance().searchService.getKeywordPrompts(text)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<Response<WebApiCmdResponse<List<String>>>>() {
                    @Override
                    public void onSuccess(Response<WebApiCmdResponse<List<String>>> response) {
                        // Suggestions show only for an OK answer with valid data and while the
                        // SearchFragment is visible, so a late answer after a result has opened is
                        // dropped.
                        if (response.isSuccessful() && response.body() != null && response.body().isResponseOK()
                                && response.body().isDataValid() && searchFragment.isVisible()) {
                            searchFragment.showAutoCompleteSuggestions(response.body().getData());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Failures are only logged; the field keeps working without suggestions.
                        LogUtils.logAndRecordError(e.getMessage());
                    }
                });
    }

    @Override
    public void onKeywordSelected(KeywordDTO keyword) {
        if (keyword == null || TextUtils.isEmpty(keyword.getKeyword())) {
            return;
        }
        // Recorded before the result opens, so a keyword from the "searchText" extra also lands in
        // the history.
        SearchHistory.getInstance(this).addKeyword(keyword.getKeyword());
        fillingText = true;
        searchEdit.setText(keyword.getKeyword());
        // Puts the cursor after the last character.
        searchEdit.setSelection(searchEdit.getText().length());
        fillingText = false;
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Hides the keyboard so it does not cover the result list.
            imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
        }
        SearchResultFragment result = SearchResultFragment.newInstance(keyword,
                getIntent().getIntExtra("searchChannel", 0), getThemeResId());
        getSupportFragmentManager().beginTransaction()
                .replace(getContainerId(), result)
                .addToBackStack(keyword.getKeyword())
                .commit();
    }

    @Override
    public void onProductSelected(ProductDTO product) {
        Intent intent = new Intent(this, ProductContentNewActivity.class);
        // Passes the product id as text under "bid".
        intent.putExtra("bid", product.getId().toString());
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Disposes a pending suggestion request so its answer does not reach a destroyed screen.
        if (promptRequest != null) {
            promptRequest.dispose();
        }
        super.onDestroy();
    }
}
