/*
 * Robolectric tests of sending a gift from the gift box's send tab, each run against a stub server
 * started with amy logged in. The helpers chain in order. chooseFirstGift opens MgmMainActivity
 * and the first gift's send choices, and the test then picks a way to send and the receivers.
 * writeCard chooses the second card style, types the message and captures the preview Intent.
 * sendToCompletion runs CardPreviewActivity on that Intent, feeds its result back to the box, and
 * reads this send's receivers from the server's trace. Contacts is registered under the contacts
 * authority, so the Google-contacts path finds one phone and one e-mail contact.
 */
package com.cysario.fly.mgm;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cysario.fly.app.network.retrofit.DefaultParams;
import com.cysario.fly.app.network.retrofit.ServiceRegistry;
import com.cysario.fly.mgm.card.CardPreviewActivity;
import com.cysario.fly.mgm.model.FriendTypeEnum;
import com.cysario.fly.mgm.model.SendGiftFriendBaseDTO;
import com.cysario.fly.mgm.model.SendGiftPostDTO;
import com.cysario.fly.mgm.trace.model.ReceiverItemDTO;
import com.cysario.fly.membershipcard.CardTestSupport;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.teldebex.e7plife.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.URLEncoder;
import java.util.List;
import java.util.stream.Collectors;

import stubserver.StubServer;

import static com.cysario.fly.member.MemberTests.settle;
import static com.cysario.fly.membershipcard.CardTestSupport.login;
import static com.cysario.fly.membershipcard.CardTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sending a gift from the box's send tab: the friend chosen from the contacts, the card, the preview, and the completion page. */
@RunWith(RobolectricTestRunner.class)
public class GiftSendStepsTest {

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        // Every test starts with amy logged in, so the box loads her sendable gifts.
        login("amy@example.com", "abc12345");
    }

    /** The box opened on its send tab; the first gift's send button opens the choice of how to send it. */
    private static MgmMainActivity chooseFirstGift() throws Exception {
        MgmMainActivity main = Robolectric.buildActivity(MgmMainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MgmMainActivity.class)).setup().get();
        // settle here waits on a condition; the next steps run once the send button tv_sendgift is
        // on screen.
        settle(() -> shown(main, R.id.tv_sendgift));
        RecyclerView gifts = main.findViewById(R.id.recyclerView);
        // up to the header once it has come, which the focus on the first row scrolls away
        settle(() -> { gifts.scrollToPosition(0); return texts(gifts).contains("送禮物給朋友"); });
        // The check is repeated so that a settle ending without the header fails with the shown
        // texts as its message.
        assertTrue(texts(gifts).toString(), texts(gifts).contains("送禮物給朋友")); // the header over a list of gifts
        main.findViewById(R.id.tv_sendgift).performClick();
        // rl_sendtype_phone showing means the choice of how to send is open; callers then click it
        // or the LINE item.
        settle(() -> shown(main, R.id.rl_sendtype_phone));
        return main;
    }

    /** Writes the card once the server's card styles show, and asks for the preview. */
    private static Intent writeCard(MgmMainActivity main, String message) throws Exception {
        // The styles come from the server, and at least two rows are needed because the test
        // measures the gap between the first two titles.
        settle(() -> shown(main, R.id.rv_style) && ((RecyclerView) main.findViewById(R.id.rv_style)).getChildCount() > 1);
        RecyclerView styles = main.findViewById(R.id.rv_style);
        int[] first = new int[2], second = new int[2];
        View firstTitle = styles.getChildAt(0).findViewById(R.id.tv_cardstyle_title);
        firstTitle.getLocationInWindow(first);
        View secondTitle = styles.getChildAt(1).findViewById(R.id.tv_cardstyle_title);
        secondTitle.getLocationInWindow(second);
        // The gap is the second title's left x minus the first title's right edge; for example 120
        // - (20 + 90) = 10 passes, while 0 or less means the titles touch.
        assertTrue("the styles' titles touch", second[0] - (first[0] + firstTitle.getWidth()) > 0); // 感謝 生日快樂, not 感謝生日快樂
        CardTestSupport.tap(main, secondTitle); // a finger on the second style's title chooses that style
        settle(() -> true);
        ((EditText) main.findViewById(R.id.et_desciption)).setText(message);
        // The bottom button must read mgm_card_preview, so its click asks for the preview and not
        // another step.
        assertEquals(main.getString(R.string.mgm_card_preview), ((TextView) main.findViewById(R.id.btn_bottom)).getText().toString());
        main.findViewById(R.id.btn_bottom).performClick();
        // The preview is started for a result; peek leaves it queued until the next line takes it.
        settle(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        return shadowOf(main).getNextStartedActivityForResult().intent;
    }

    /** Sends the previewed card and waits for the completion page; answers the receivers of that send. */
    private static List<ReceiverItemDTO> sendToCompletion(MgmMainActivity main, Intent preview) throws Exception {
        // The preview Intent carries the send data, so CardPreviewActivity is built from it just
        // as the box would start it.
        CardPreviewActivity sending = Robolectric.buildActivity(CardPreviewActivity.class, preview).setup().get();
        settle(() -> sending.findViewById(R.id.cpiv_cardpreview_card) != null);
        // tv_cardpreview_ok inside the card view is the send button.
        sending.findViewById(R.id.cpiv_cardpreview_card).findViewById(R.id.tv_cardpreview_ok).performClick();
        settle(sending::isFinishing);
        // Robolectric does not hand a finished activity's result back on its own, so the preview's
        // result code and data are passed to the box against the preview request.
        shadowOf(main).receiveResult(preview, shadowOf(sending).getResultCode(), shadowOf(sending).getResultIntent());
        // The completion page counts as shown once the LINE share button shows and the recommended
        // deals list has rows.
        settle(() -> shown(main, R.id.tv_share_line) && ((RecyclerView) main.findViewById(R.id.rv_recommend)).getChildCount() > 0);
        var traces = ServiceRegistry.getInstance().mgmService.getGiftWhereList(DefaultParams.create()).blockingGet().body().getData();
        // The last entry of the sent-gift trace is taken as this send; its order GUID and send
        // time then fetch its receiver list.
        var trace = traces.get(traces.size() - 1);
        return ServiceRegistry.getInstance().mgmService.getGiftWhereItem(trace.getOrderGuid(), trace.getSendTime()).blockingGet()
                .body().getData().getReceiverList();
    }

    private static boolean shown(MgmMainActivity main, int id) {
        View v = main.findViewById(id);
        // findViewById can give null before a page is inflated, and isShown also requires every
        // ancestor to be visible.
        return v != null && v.isShown();
    }

    /** The device's contacts of the signed-in Google account: a phone number and an e-mail address. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(projection);
            String account = GoogleSignInAccount.createDefault().getEmail();
            boolean phones = uri.getPath().contains("phones");
            // The first selection argument must be the default Google account's e-mail; any other
            // account gets an empty cursor with the requested columns.
            if (!account.equals(args[0])) return c;
            for (String[] row : phones ? new String[][]{{"1", "Ben", "0912345678"}} : new String[][]{{"2", "Cathy", "cathy@example.com"}}) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    // Columns are filled by name in the caller's projection order, and unknown
                    // columns are null. Phone.NUMBER and the e-mail address share the generic data
                    // column, so the e-mail row answers under it too.
                    switch (projection[i]) {
                        case ContactsContract.CommonDataKinds.Phone.CONTACT_ID: values[i] = row[0]; break;
                        case ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME: values[i] = row[1]; break;
                        case ContactsContract.CommonDataKinds.Phone.NUMBER: values[i] = row[2]; break;
                        case ContactsContract.RawContacts.ACCOUNT_NAME: values[i] = account; break;
                        default: values[i] = null;
                    }
                }
                c.addRow(values);
            }
            return c;
        }

        /**
         * The provider only serves reads; the other operations return null or 0 and change
         * nothing.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** By phone or e-mail: the Google sign-in answers, a contact gets a gift, and the card goes to the preview addressed to that contact. */
    @Test
    public void contactFromGoogleContactsReachesThePreview() throws Exception {
        // The provider is registered under the contacts authority so the app's queries reach
        // Contacts, and READ_CONTACTS is granted so no permission request stops the path.
        Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        MgmMainActivity main = chooseFirstGift();
        main.findViewById(R.id.rl_sendtype_phone).performClick();
        settle(() -> shown(main, R.id.item_googlecontacts));
        main.findViewById(R.id.item_googlecontacts).performClick();
        settle(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        Intent signIn = shadowOf(main).getNextStartedActivityForResult().intent;
        // The Google-contacts item starts sign-in for a result; the test answers RESULT_OK with
        // the default account, whose e-mail the provider matches.
        shadowOf(main).receiveResult(signIn, android.app.Activity.RESULT_OK,
                new Intent().putExtra("googleSignInAccount", GoogleSignInAccount.createDefault()));
        settle(() -> texts(main.getWindow().getDecorView()).contains("Ben"));
        assertTrue(texts(main.getWindow().getDecorView()).contains("cathy@example.com"));

        RecyclerView contacts = main.findViewById(R.id.rv_main);
        // iv_plus on the first row gives one gift to that contact, Ben's phone per the checks
        // below.
        contacts.getChildAt(0).findViewById(R.id.iv_plus).performClick();
        main.findViewById(R.id.btn_confirm).performClick();
        // btn_next must be enabled, not just shown, before its click moves on to the card.
        settle(() -> shown(main, R.id.btn_next) && main.findViewById(R.id.btn_next).isEnabled());
        main.findViewById(R.id.btn_next).performClick();
        Intent preview = writeCard(main, "Happy birthday");

        assertEquals(CardPreviewActivity.class.getName(), preview.getComponent().getClassName());
        SendGiftPostDTO post = (SendGiftPostDTO) preview.getSerializableExtra("send_data");
        SendGiftFriendBaseDTO friend = post.getMatchMemberGroup().get(0);
        assertEquals(1, post.getMatchMemberGroup().size());
        assertEquals("0912345678", friend.getValue());
        assertEquals(FriendTypeEnum.Phone, friend.getType());
        assertEquals(1, friend.getCount());
        assertEquals(2, post.getCardStyleId()); // 生日快樂, the style tapped
        // A second preview built from the same Intent is checked as the sender sees it: the
        // message and the send button, and none of the receiver's buttons.
        CardPreviewActivity shown = Robolectric.buildActivity(CardPreviewActivity.class, preview).setup().get();
        settle(() -> texts(shown.getWindow().getDecorView()).contains("Happy birthday"));
        List<String> card = texts(shown.getWindow().getDecorView());
        assertTrue(card.toString(), card.contains("Happy birthday") && card.contains(shown.getString(R.string.mgm_card_preview_send)));
        assertTrue(card.toString(), !card.contains("收下") && !card.contains("回覆卡片")); // the receiver's buttons
    }

    /** By LINE: after the preview's send, the completion page names the gift, lists recommended deals and shares the gift link to LINE. */
    @Test
    public void completionPageSharesTheGiftLinkAndRecommendsDeals() throws Exception {
        PackageInfo line = new PackageInfo();
        line.packageName = "jp.naver.line.android";
        // Installing a package named as LINE's makes the app treat LINE as present, so the LINE
        // item can be used.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(line);
        MgmMainActivity main = chooseFirstGift();
        main.findViewById(R.id.rl_sendtype_line).performClick();
        // The LINE path opens a count dialog; plus and then ok set the count.
        Dialog count = ShadowDialog.getLatestDialog();
        count.findViewById(R.id.iv_mgmselectcount_plus).performClick();
        count.findViewById(R.id.tv_mgmselectcount_ok).performClick();
        // The first receiver's access code is the code the share link must carry.
        String code = sendToCompletion(main, writeCard(main, "See you")).get(0).getAsCode();
        List<String> page = texts(main.getWindow().getDecorView());
        assertTrue(page.toString(), page.contains("手搖飲 兌換券") && page.contains("鼎泰小館 雙人套餐"));

        main.findViewById(R.id.tv_share_line).performClick();
        Intent share = shadowOf(main).getNextStartedActivity();
        // The link holds "asCode=" plus the code in URL-encoded form, so the check encodes it the
        // same way.
        assertTrue(share.getDataString(), share.getDataString().contains(URLEncoder.encode("asCode=" + code, "UTF-8")));
    }

    /** By a typed phone and e-mail (a nameless entry stays in the dialog): the send completes and the e-mail's member receives the gift. */
    @Test
    public void typedPhoneAndEmailGetTheGift() throws Exception {
        MgmMainActivity main = chooseFirstGift();
        main.findViewById(R.id.rl_sendtype_phone).performClick();
        settle(() -> shown(main, R.id.item_input));
        main.findViewById(R.id.item_input).performClick();
        settle(() -> shown(main, R.id.tv_empty_addfriend));
        // Three entries: a nameless phone, Dan with the same phone, and Ben's e-mail. Ben's plus
        // is pressed twice, so he gets two gifts.
        for (String[] typed : new String[][]{{"", "0933111222"}, {"Dan", "0933111222"}, {"Ben", "ben@example.com"}}) {
            // While the list is empty, the empty view's add button is used; once an entry exists,
            // fab_add shows instead.
            main.findViewById(shown(main, R.id.fab_add) ? R.id.fab_add : R.id.tv_empty_addfriend).performClick();
            Dialog add = ShadowDialog.getLatestDialog();
            ((EditText) add.findViewById(R.id.et_name)).setText(typed[0]);
            ((EditText) add.findViewById(R.id.et_value)).setText(typed[1]);
            add.findViewById(R.id.iv_plus).performClick();
            if (typed[0].equals("Ben")) add.findViewById(R.id.iv_plus).performClick();
            add.findViewById(R.id.tv_add).performClick();
            // Only the nameless entry keeps the dialog open; a named one closes it on add.
            assertEquals(typed[0].isEmpty(), add.isShowing());
        }
        // The selection line is joined from the texts under tv_select's parent; for example
        // "已選3份／可送5份" is Dan's 1 gift plus Ben's 2.
        String counts = String.join("", texts((View) main.findViewById(R.id.tv_select).getParent()));
        assertTrue(counts, counts.matches("已選3份／可送\\d+份"));
        main.findViewById(R.id.btn_confirm).performClick();
        settle(() -> shown(main, R.id.btn_next) && main.findViewById(R.id.btn_next).isEnabled());
        main.findViewById(R.id.btn_next).performClick();
        List<ReceiverItemDTO> receivers = sendToCompletion(main, writeCard(main, "For you"));
        assertEquals(3, receivers.size()); // one a gift: the trace page's "已送出 3 份"
        var traces = ServiceRegistry.getInstance().mgmService.getGiftWhereList(DefaultParams.create()).blockingGet().body().getData();
        assertEquals(2, traces.get(traces.size() - 1).getReceiveCount()); // two people, three gifts

        // As Ben, the received gifts must include one whose access code is among this send's
        // receiver codes.
        login("ben@example.com", "ben2468");
        List<String> codes = receivers.stream().map(ReceiverItemDTO::getAsCode).collect(Collectors.toList());
        assertTrue(ServiceRegistry.getInstance().mgmService.getGiftList(DefaultParams.create()).blockingGet().body().getData()
                .stream().anyMatch(g -> codes.contains(g.getAccessCode())));
    }
}
