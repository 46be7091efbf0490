package com.cysario.fly.crm;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.teldebex.e7plife.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import stubserver.HomeApi;

import static com.cysario.fly.deal.DealTestSupport.login;
import static com.cysario.fly.deal.DealTestSupport.texts;
import static com.cysario.fly.home.HomeTestSupport.find;
import static com.cysario.fly.home.HomeTestSupport.settle;
import static com.cysario.fly.home.HomeTestSupport.startServer;
import static com.cysario.fly.membershipcard.CardTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CrmActivityTest {

    @Before
    public void setUp() throws Exception {
        startServer();
        login("amy@example.com", "abc12345");
    }

    private CrmActivity open(Intent intent) throws Exception {
        CrmActivity activity = Robolectric.buildActivity(CrmActivity.class, intent).setup().get();
        settle();
        return activity;
    }

    /** From the member centre (issueType 0): the member's general issues; a row's thread, then its 回覆 form, each
     *  covers the pages under it. */
    @Test
    public void listsTheMembersIssues() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CrmActivity.class);
        intent.putExtra("issueType", 0);
        CrmActivity activity = open(intent);
        ViewGroup container = activity.findViewById(R.id.container);
        List<String> shown = texts(container);
        assertTrue(shown.toString(), shown.contains("帳號問題"));
        tap(activity, find(container, "帳號問題"));
        settle();
        View thread = container.getChildAt(container.getChildCount() - 1);
        assertTrue(texts(thread).contains("我無法修改手機號碼"));
        assertEquals(PixelFormat.OPAQUE, thread.getBackground() == null ? PixelFormat.TRANSPARENT : thread.getBackground().getOpacity());
        thread.findViewById(R.id.btnReplySend).performClick();
        settle();
        View form = container.getChildAt(container.getChildCount() - 1);
        assertEquals(PixelFormat.OPAQUE, form.getBackground() == null ? PixelFormat.TRANSPARENT : form.getBackground().getOpacity());
        // a tap beside the picture button, where the form has no control, is the form's, not the pages' under it
        View picture = form.findViewById(R.id.frameImgBtn);
        assertTrue(form.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, picture.getRight() + 10, picture.getTop() + 10, 0)));
    }

    /** A push opens an issue's thread (issueType 1 + serviceNo); a reply is added to it on the server. */
    @Test
    public void repliesToAnIssue() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CrmActivity.class);
        intent.putExtra("issueType", 1);
        intent.putExtra("serviceNo", "S20260001");
        CrmActivity activity = open(intent);
        // both messages, one under the other, each with its time readable
        List<String> shown = texts(activity.findViewById(R.id.container));
        assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList("我無法修改手機號碼", "2026-01-05 10:00", "您好，請至會員中心的個人資料修改", "2026-01-05 10:15")));
        activity.findViewById(R.id.btnReplySend).performClick();
        settle();
        // the message page is added on top of the thread, which keeps its own reply button
        ViewGroup container = activity.findViewById(R.id.container);
        View page = container.getChildAt(container.getChildCount() - 1);
        ((EditText) page.findViewById(R.id.etMessage)).setText("謝謝");
        page.findViewById(R.id.btnReplySend).performClick();
        settle();
        JsonArray thread = HomeApi.issues.get(1001).get(0).getAsJsonArray("Communicate");
        assertEquals(3, thread.size());
        assertEquals("謝謝", thread.get(2).getAsJsonObject().get("Content").getAsString());
    }

    /** From an order without an issue (issueType 2 + orderGuid): the first message asks for a category and raises the order's issue. */
    @Test
    public void raisesAnOrderIssue() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CrmActivity.class);
        intent.putExtra("issueType", 2);
        intent.putExtra("orderGuid", "a1b2c3d4-0000-4000-8000-000000000001");
        CrmActivity activity = open(intent);
        activity.findViewById(R.id.btnReplySend).performClick();
        settle();
        android.widget.ListView categories = findList(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView());
        categories.performItemClick(categories.getChildAt(0), 0, 0);
        settle();
        ViewGroup container = activity.findViewById(R.id.container);
        View page = container.getChildAt(container.getChildCount() - 1);
        ((EditText) page.findViewById(R.id.etMessage)).setText("還沒收到貨");
        page.findViewById(R.id.btnReplySend).performClick();
        settle();
        java.util.List<com.google.gson.JsonObject> issues = HomeApi.issues.get(1001);
        assertEquals(3, issues.size());
        com.google.gson.JsonObject raised = issues.get(issues.size() - 1);
        assertEquals("a1b2c3d4-0000-4000-8000-000000000001", raised.get("OrderGuid").getAsString());
        assertEquals("還沒收到貨", raised.getAsJsonArray("Communicate").get(0).getAsJsonObject().get("Content").getAsString());
        // the success page covers the thread and its reply button
        View success = container.getChildAt(container.getChildCount() - 1);
        assertTrue(texts(success).contains(activity.getString(R.string.crm_success_message)));
        assertEquals(PixelFormat.OPAQUE, success.getBackground() == null ? PixelFormat.TRANSPARENT : success.getBackground().getOpacity());
        assertEquals(container.getHeight(), success.getHeight());
        // 回問題紀錄: back on the order's thread, which shows the message just sent
        success.findViewById(R.id.btnBackHome).performClick();
        settle();
        assertTrue(texts(container).toString(), texts(container).contains("還沒收到貨"));
        // the member's list (as the member centre opens it), order tab: the new issue's row names its order
        CrmActivity list = open(new Intent(RuntimeEnvironment.getApplication(), CrmActivity.class));
        list.findViewById(R.id.rlOrderIssueRecord).performClick();
        settle();
        assertTrue(texts(list.findViewById(R.id.container)).contains("訂單編號：AMY0001"));
    }

    /** An order issue's message page, recreated by the system (as after a rotation), still shows the order's header and sends. */
    @Test
    public void recreatedMessagePageKeepsTheOrderHeader() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CrmActivity.class);
        intent.putExtra("issueType", 2);
        intent.putExtra("orderGuid", "a1b2c3d4-0000-4000-8000-000000000001");
        org.robolectric.android.controller.ActivityController<CrmActivity> controller = Robolectric.buildActivity(CrmActivity.class, intent).setup();
        settle();
        controller.get().findViewById(R.id.btnReplySend).performClick();
        settle();
        android.widget.ListView categories = findList(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView());
        categories.performItemClick(categories.getChildAt(0), 0, 0);
        settle();
        controller.recreate();
        settle();
        ViewGroup container = controller.get().findViewById(R.id.container);
        View page = container.getChildAt(container.getChildCount() - 1);
        assertEquals(View.VISIBLE, page.findViewById(R.id.includeOrderHeader).getVisibility());
        ((EditText) page.findViewById(R.id.etMessage)).setText("還沒收到貨");
        page.findViewById(R.id.btnReplySend).performClick();
        settle();
        assertEquals("還沒收到貨", HomeApi.issues.get(1001).get(2).getAsJsonArray("Communicate").get(0).getAsJsonObject().get("Content").getAsString());
        View success = container.getChildAt(container.getChildCount() - 1);
        assertTrue(texts(success).contains(controller.get().getString(R.string.crm_success_message)));
    }

    /** The general list's new-issue button: the first message asks for a category and raises a general issue. */
    @Test
    public void raisesAGeneralIssue() throws Exception {
        com.cysario.fly.fcm.FcmPreferences.setFcmEnabled(true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CrmActivity.class);
        CrmActivity activity = open(intent);
        activity.findViewById(R.id.btnNewIssue).performClick();
        settle();
        // the member's details are complete: the new issue's page comes at once
        ViewGroup container = activity.findViewById(R.id.container);
        container.getChildAt(container.getChildCount() - 1).findViewById(R.id.btnReplySend).performClick();
        settle();
        android.widget.ListView categories = findList(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView());
        categories.performItemClick(categories.getChildAt(0), 0, 0);
        settle();
        View page = container.getChildAt(container.getChildCount() - 1);
        ((EditText) page.findViewById(R.id.etMessage)).setText("如何修改密碼");
        page.findViewById(R.id.btnReplySend).performClick();
        settle();
        // a raised issue shows no error dialog
        assertTrue(!org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing()
                || !texts(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString().contains("#NC"));
        List<com.google.gson.JsonObject> issues = HomeApi.issues.get(1001);
        assertEquals(3, issues.size());
        com.google.gson.JsonObject raised = issues.get(issues.size() - 1);
        assertEquals(1, raised.get("Type").getAsInt());
        assertEquals("如何修改密碼", raised.getAsJsonArray("Communicate").get(0).getAsJsonObject().get("Content").getAsString());
        // 回問題紀錄: back on the list, which shows the issue just raised
        container.getChildAt(container.getChildCount() - 1).findViewById(R.id.btnBackHome).performClick();
        settle();
        assertTrue(texts(container).toString(), texts(container).contains("如何修改密碼"));
    }

    /** A send with neither a message nor a picture keeps the message page open: nothing is sent, so no success page. */
    @Test
    public void emptyReplyKeepsTheMessagePage() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CrmActivity.class);
        intent.putExtra("issueType", 1);
        intent.putExtra("serviceNo", "S20260001");
        CrmActivity activity = open(intent);
        activity.findViewById(R.id.btnReplySend).performClick();
        settle();
        ViewGroup container = activity.findViewById(R.id.container);
        View page = container.getChildAt(container.getChildCount() - 1);
        page.findViewById(R.id.btnReplySend).performClick();
        settle();
        assertEquals(page, container.getChildAt(container.getChildCount() - 1));
        assertTrue(!texts(container).contains(activity.getString(R.string.crm_success_message)));
        assertEquals(2, HomeApi.issues.get(1001).get(0).getAsJsonArray("Communicate").size());
    }

    /** A tap on the tab already shown (the general one) keeps its list. */
    @Test
    public void tappingTheShownTabKeepsItsList() throws Exception {
        CrmActivity list = open(new Intent(RuntimeEnvironment.getApplication(), CrmActivity.class));
        list.findViewById(R.id.rlGeneralIssueRecord).performClick();
        settle();
        assertEquals(0, ((androidx.viewpager.widget.ViewPager) list.findViewById(R.id.vpIssueRecord)).getCurrentItem());
        assertTrue(list.findViewById(R.id.tvGeneralIssueRecord).isActivated());
    }

    /** A picture in a thread opens full size, fitted; a pinch zooms that fitted picture, and pinching back to 1x fits it again. */
    @Test
    public void pinchZoomsTheFittedPicture() throws Exception {
        HomeApi.issues.get(1001).get(0).getAsJsonArray("Communicate").get(0).getAsJsonObject()
                .addProperty("ImageUrl", "https://" + com.cysario.fly.app.Config.getAppHost() + "/img/dish.png");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CrmActivity.class);
        intent.putExtra("issueType", 1);
        intent.putExtra("serviceNo", "S20260001");
        CrmActivity activity = open(intent);
        activity.findViewById(R.id.ivCommunicateImage).performClick();
        settle();
        android.widget.ImageView picture = activity.findViewById(R.id.zivShowImage);
        assertTrue(picture.getDrawable() != null);
        android.graphics.Matrix fitted = new android.graphics.Matrix(picture.getImageMatrix());
        float fittedWidth = drawn(picture).width();
        // two fingers around the middle: the pinch starts once they are 250 px apart, they spread to
        // 500 px (2x), then close to 150 px (back to 1x)
        float x = picture.getWidth() / 2f, y = picture.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        picture.dispatchTouchEvent(fingers(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        picture.dispatchTouchEvent(fingers(t, t + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x, y, 100));
        for (int i = 1; i <= 6; i++) {
            picture.dispatchTouchEvent(fingers(t, t + 10 + 10 * i, MotionEvent.ACTION_MOVE, x, y, 100 + 25 * i));
        }
        // twice as wide, still centred where the fingers are
        assertEquals(2f * fittedWidth, drawn(picture).width(), 1f);
        assertEquals(y, drawn(picture).centerY(), 1f);
        for (int i = 1; i <= 7; i++) {
            picture.dispatchTouchEvent(fingers(t, t + 70 + 10 * i, MotionEvent.ACTION_MOVE, x, y, 250 - 25 * i));
        }
        picture.dispatchTouchEvent(fingers(t, t + 150, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x, y, 75));
        picture.dispatchTouchEvent(fingers(t, t + 160, MotionEvent.ACTION_UP, x, y, 0));
        assertEquals(fitted, picture.getImageMatrix());
    }

    /** Where in the view the picture is drawn. */
    private static android.graphics.RectF drawn(android.widget.ImageView picture) {
        android.graphics.RectF drawn = new android.graphics.RectF(picture.getDrawable().getBounds());
        picture.getImageMatrix().mapRect(drawn);
        return drawn;
    }

    /** One finger at (x, y), or with half > 0 two fingers that far left and right of it. */
    private static MotionEvent fingers(long down, long time, int action, float x, float y, float half) {
        int count = half > 0 ? 2 : 1;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = count == 1 ? x : (i == 0 ? x - half : x + half);
            coords[i].y = y;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        return MotionEvent.obtain(down, time, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    private static android.widget.ListView findList(View v) {
        if (v instanceof android.widget.ListView) return (android.widget.ListView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                android.widget.ListView l = findList(((ViewGroup) v).getChildAt(i));
                if (l != null) return l;
            }
        }
        return null;
    }
}
