/*
 * Checks that the first-run guide has five pages and that the start button on the last page
 * finishes the activity once the main looper has run the posted work.
 */
package com.cysario.fly.guideline;

import android.os.Looper;

import androidx.viewpager.widget.ViewPager;

import com.teldebex.e7plife.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The first-run guide: five pages; the start button on the last one leaves it. */
@RunWith(RobolectricTestRunner.class)
public class GuidelineActivityTest {

    @Test
    public void theStartButtonLeavesTheGuide() {
        GuidelineActivity activity = Robolectric.buildActivity(GuidelineActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.guideline_view_pager);
        assertEquals(5, pager.getAdapter().getCount());
        // Moves straight to index 4, the last of the five pages, where the start button is tapped.
        pager.setCurrentItem(4);
        // Merely reaching the last page must not close the guide; only the button does.
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.guideline_btn_start).performClick();
        // Work posted by the click runs only when the main looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
