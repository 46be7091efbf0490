/*
 * Checks that the hot-tag screen, opened with parallel arrays of tag words and picture addresses,
 * starts a search for the tag that is tapped. The test builds the activity with both extras,
 * forces a layout of its list so that rows exist, clicks the second row and inspects the intent
 * the activity started.
 */
package com.cysario.fly.home;

import android.content.Intent;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.cysario.fly.search.SearchActivity;
import com.teldebex.e7plife.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.cysario.fly.home.HomeTestSupport.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class HotTagMoreActivityTest {

    /** Opened with the home screen's hot tags: a tapped tag is searched, without the cancel button. */
    @Test
    public void tappedTagIsSearched() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HotTagMoreActivity.class);
        intent.putExtra("Show_Hot_Tag", new String[]{"小吃", "甜點"});
        intent.putExtra("Show_Hot_Pic", new String[]{"https://localhost/img/t1.jpg", "https://localhost/img/t2.jpg"});
        HotTagMoreActivity activity = Robolectric.buildActivity(HotTagMoreActivity.class, intent).setup().get();
        RecyclerView tags = activity.findViewById(R.id.rvMoreContent);
        // Without a measure and layout pass the RecyclerView binds no rows, so
        // findViewHolderForAdapterPosition would return null. Two zero measure specs leave the
        // list free to size itself, and the fixed 480 by 800 box then places the rows.
        tags.measure(0, 0);
        tags.layout(0, 0, 480, 800);
        // Position 1 is the second entry of both arrays, so the search text expected below is the
        // second tag word.
        tags.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent next = nextStarted(activity);
        assertEquals(SearchActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("甜點", next.getStringExtra("searchText"));
        // The default passed here is true, so the check fails when the extra is missing and passes
        // only when the activity puts false.
        assertFalse(next.getBooleanExtra("showCancel", true));
    }
}
