/*
 * Checks on StyleShowActivity that clicking the font tab moves the ViewPager to page 1 and marks
 * that tab selected.
 */
package com.cysario.fly.styleshow;

import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import com.teldebex.e7plife.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StyleShowActivityTest {

    /** The style gallery's tabs turn its pages. */
    @Test
    public void tabsTurnThePages() {
        StyleShowActivity activity = Robolectric.buildActivity(StyleShowActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), StyleShowActivity.class)).setup().get();
        ViewPager pager = activity.findViewById(R.id.pager);
        activity.findViewById(R.id.tv_font).performClick();
        // ViewPager counts from zero, so 1 is the second page. The check runs right after the
        // click with no looper idle, so the switch must happen within the click.
        assertEquals(1, pager.getCurrentItem());
        assertTrue(activity.findViewById(R.id.tv_font).isSelected());
    }
}
