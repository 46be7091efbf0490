package com.cysario.fly.search;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.cysario.fly.deal.product.productcontent.ProductContentNewActivity;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.teldebex.e7plife.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import static com.cysario.fly.deal.DealTestSupport.texts;
import static com.cysario.fly.home.HomeTestSupport.nextStarted;
import static com.cysario.fly.home.HomeTestSupport.settle;
import static com.cysario.fly.home.HomeTestSupport.startServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @Before
    public void setUp() throws Exception {
        startServer();
        SearchHistory.getInstance(RuntimeEnvironment.getApplication()).clearKeywords();
    }

    private SearchActivity open(String searchText) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class);
        if (searchText != null) intent.putExtra("searchText", searchText);
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        settle();
        return activity;
    }

    /** A tag's keyword (as the deal page passes it) is searched at once, kept in the history, the sort button shows, and a result opens the deal. */
    @Test
    public void searchesTheKeywordAndOpensAResult() throws Exception {
        SearchActivity activity = open("甜點");
        // the small product view puts spaces before the name to leave room for the location label
        List<String> shown = texts(activity.getWindow().getDecorView()).stream().map(String::trim).collect(Collectors.toList());
        assertTrue(shown.toString(), shown.contains("午茶甜點 下午茶組"));
        assertFalse(shown.contains("鼎泰小館 雙人套餐"));
        assertEquals("甜點", SearchHistory.getInstance(activity).getKeywords().get(0));
        // the sort button (篩選 / 排序方式) shows its picture
        FloatingActionButton sort = activity.findViewById(R.id.search_result_floating_btn);
        assertTrue(sort.isShown());
        assertNotNull(sort.getDrawable());
        ListView results = activity.findViewById(R.id.lv_search_result);
        int row = results.getHeaderViewsCount();
        results.performItemClick(results.getChildAt(row), row, results.getItemIdAtPosition(row));
        Intent next = nextStarted(activity);
        assertEquals(ProductContentNewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("11111111-1111-1111-1111-111111111102", next.getStringExtra("bid"));
    }

    /** Typing asks the server for keyword prompts; emptying the field shows the history again. */
    @Test
    public void typingShowsTheServersPrompts() throws Exception {
        SearchActivity activity = open(null);
        EditText field = (EditText) activity.getSupportActionBar().getCustomView().findViewById(R.id.search_edit);
        field.setText("小吃");
        settle();
        ListView prompts = activity.findViewById(R.id.lv_auto_complete);
        assertEquals(10, prompts.getAdapter().getCount());
        assertTrue(activity.findViewById(R.id.ll_auto_complete_group).isShown());
        field.setText("");
        assertTrue(activity.findViewById(R.id.ll_search_history_group).isShown());
    }

    /** Turned while a result shows, then the field is emptied: the history shows again. */
    @Test
    public void afterTurningWithAResultEmptyingTheFieldShowsTheHistory() throws Exception {
        ActivityController<SearchActivity> turned = Robolectric.buildActivity(SearchActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra("searchText", "甜點")).setup();
        settle();
        SearchActivity activity = turned.recreate().get();
        settle();
        ((EditText) activity.getSupportActionBar().getCustomView().findViewById(R.id.search_edit)).setText("");
        assertTrue(activity.findViewById(R.id.ll_search_history_group).isShown());
    }

    /** The history keeps nine keywords, newest first, and a repeated keyword moves to the front. */
    @Test
    public void historyKeepsNineNewestFirst() {
        SearchHistory history = SearchHistory.getInstance(RuntimeEnvironment.getApplication());
        for (String k : Arrays.asList("a", "b", "c", "d", "e", "f", "g", "h", "i", "j")) history.addKeyword(k);
        history.addKeyword("e");
        assertEquals(Arrays.asList("e", "j", "i", "h", "g", "f", "d", "c", "b"), history.getKeywords());
    }
}
