/*
 * Runs the message centre screen. It hosts one MessageCenterFragment, loads the device's messages
 * through MessageService and answers the fragment's Listener calls for read marks and removals.
 * Removals go through MessageRemovePresenter, whose success and failure callbacks land here, and
 * both reload the whole list so that it shows the server's state. The messages field keeps the
 * last loaded list, which onDeleteAllRead scans for read entries. Back closes the drawer first,
 * then leaves delete mode, and only then opens the screen named by the extras.
 */
package com.cysario.fly.message;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.cysario.fly.FlyBaseNavigationActivity;
import com.cysario.fly.NavigationEnum;
import com.cysario.fly.app.network.retrofit.ServiceRegistry;
import com.cysario.fly.app.network.retrofit.WebServiceCmdResponse;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.app.utility.SystemUtility;
import com.cysario.fly.home.HomeActivity;
import com.cysario.fly.message.model.MessageCollectionDTO;
import com.cysario.fly.message.model.MessageLoadDTO;
import com.cysario.fly.message.model.MessageRemoveContract;
import com.cysario.fly.message.model.MessageRemovePresenter;
import com.cysario.fly.message.model.MessageRemoveResultDTO;
import com.teldebex.e7plife.R;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Response;

/**
 * The message centre (drawer item Message): the device's messages in MessageCenterFragment, read
 * marks sent as a message is opened, and removal of one swiped message, of the checked ones or of
 * all read ones. Extras: "MessageCenterActivity.back" (class name of the screen Back opens, e.g.
 * after a push) and "is_external" (Back opens the home screen).
 */
public class MessageCenterActivity extends FlyBaseNavigationActivity
        implements MessageCenterFragment.Listener, MessageRemoveContract.MessageRemoveCallback {

    /** triggerType of a read mark sent from the list (a push sends its own). */
    private static final String TRIGGER_FROM_LIST = "0";

    /**
     * Holds the load and read-mark requests so that onDestroy can drop their answers.
     */
    private final CompositeDisposable requests = new CompositeDisposable();
    private final MessageRemovePresenter removePresenter = new MessageRemovePresenter();
    private MessageCenterFragment fragment;
    /** The messages last loaded (the list's rows share these objects, so read marks show here). */
    private List<MessageLoadDTO> messages = new ArrayList<>();

    @Override
    public String getScreenName() {
        return getString(R.string.message_center_title);
    }

    @Override
    public void initContent(ViewGroup container) {
        setNavEnabled(true);
        setCurrentNavigation(NavigationEnum.Message);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(R.string.message_center_title);
        AnalyticsTracker.sendAppView(getScreenName());
        // The presenter is bound before any removal can be requested, so its callbacks reach this
        // activity.
        removePresenter.bindView(this);

        // After a recreation the fragment manager may already hold the list fragment; reusing it
        // avoids a second copy.
        Fragment current = getSupportFragmentManager().findFragmentById(getContainerId());
        if (current instanceof MessageCenterFragment) {
            fragment = (MessageCenterFragment) current;
        } else {
            fragment = MessageCenterFragment.newInstance(getThemeResId());
            // commitNow attaches the fragment at once, before reloadMessages below starts driving
            // it.
            getSupportFragmentManager().beginTransaction().replace(getContainerId(), fragment).commitNow();
        }
        reloadMessages();
    }

    /** Loads the device's messages anew and hands them to the list. */
    public void reloadMessages() {
        // The fragment shows loading until one of the two callbacks hides it.
        fragment.showLoading(true);
        requests.add(ServiceRegistry.getInstance().messageService
                .getMessageList(SystemUtility.getDeviceId2(this))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<Response<WebServiceCmdResponse<MessageCollectionDTO>>>() {
                    @Override
                    public void onSuccess(Response<WebServiceCmdResponse<MessageCollectionDTO>> response) {
                        fragment.showLoading(false);
                        if (response.isSuccessful() && response.body() != null && response.body().isResponseOK()) {
                            MessageCollectionDTO data = response.body().getData();
                            // A missing data object or message list becomes an empty list, so
                            // messages is never null after a good answer and onDeleteAllRead can
                            // loop over it.
                            messages = data == null || data.Messages == null ? new ArrayList<>() : data.Messages;
                            fragment.setMessages(messages);
                        } else {
                            LogUtils.logAndRecordError(response.body() == null ? response.message() : response.body().getMessage());
                            // On failure the fragment gets null, while messages keeps the previous
                            // load.
                            fragment.setMessages(null);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        fragment.showLoading(false);
                        LogUtils.logAndRecordError(e.getMessage());
                        fragment.setMessages(null);
                    }
                }));
    }

    @Override
    public void onMessageRead(int messageId) {
        // Sent with the list trigger. The local messages are not changed here; the fragment is
        // only told whether the call worked.
        requests.add(ServiceRegistry.getInstance().messageService
                .markMessageRead(SystemUtility.getDeviceId2(this), String.valueOf(messageId), TRIGGER_FROM_LIST)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<Response<WebServiceCmdResponse>>() {
                    @Override
                    public void onSuccess(Response<WebServiceCmdResponse> response) {
                        boolean ok = response.isSuccessful() && response.body() != null && response.body().isResponseOK();
                        if (ok) {
                            fragment.onReadSuccess(true);
                        } else {
                            fragment.onReadFailed();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        fragment.onReadFailed();
                    }
                }));
    }

    @Override
    public void onMessageRemoved(String removedMessageId) {
        // A single swiped message goes out as one id, without the loading state.
        removePresenter.removeMessage(removedMessageId);
    }

    @Override
    public void onMessagesRemoved(List<String> removedIds) {
        // No request is sent for no ids, so an empty selection or a list with no read messages
        // does nothing further.
        if (removedIds == null || removedIds.isEmpty()) {
            return;
        }
        fragment.showLoading(true);
        // All ids go in one request as a comma-joined string: ids 3 and 7 are sent as "3,7".
        removePresenter.removeMessage(TextUtils.join(",", removedIds));
    }

    @Override
    public void onDeleteAllRead() {
        fragment.disableDeleteAllButton();
        List<String> readIds = new ArrayList<>();
        for (MessageLoadDTO message : messages) {
            // getIsRead is a Boolean and a null counts as unread, so only messages marked true are
            // removed.
            if (Boolean.TRUE.equals(message.getIsRead())) {
                readIds.add(String.valueOf(message.getId()));
            }
        }
        onMessagesRemoved(readIds);
    }

    @Override
    public void onDeleteModeChanged(boolean isDeleteMode) {
        // Rebuilds the options menu so that it matches the new mode.
        invalidateOptionsMenu();
    }

    /** Answer of RemoveMessage: the list is loaded anew so it shows what the server kept. */
    @Override
    public void onSuccess(MessageRemoveResultDTO result) {
        fragment.onDeleteSucceeded(result);
        // The fragment reports the result before the reload replaces the list.
        reloadMessages();
    }

    @Override
    public void onFailure() {
        // Loading is hidden here because a multi-message removal showed it, and the list is then
        // reloaded to show what the server still holds.
        fragment.showLoading(false);
        fragment.onDeleteFailed();
        reloadMessages();
    }

    @Override
    public void onBackPressed() {
        // An open drawer, and then delete mode, each take Back before any navigation.
        if (getDrawerLayout() != null && getDrawerLayout().isDrawerOpen(Gravity.START)) {
            getDrawerLayout().closeDrawer(Gravity.START);
            return;
        }
        if (fragment != null && fragment.isChoiceMode()) {
            fragment.setDeleteMode(false);
            return;
        }
        String back = getIntent().getStringExtra("MessageCenterActivity.back");
        // is_external overrides any back extra and sends Back to the home screen.
        if (getIntent().hasExtra("is_external")) {
            back = HomeActivity.class.getName();
        }
        if (!TextUtils.isEmpty(back)) {
            // A name that is no known class is logged, and the screen still finishes.
            try {
                startActivity(new Intent(this, Class.forName(back)));
            } catch (ClassNotFoundException e) {
                LogUtils.logException(e);
            }
            finish();
            return;
        }
        // Without a back target, normal Back handling runs.
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Disposing drops the pending load and read-mark answers, so they never reach the fragment
        // after the screen is destroyed.
        requests.dispose();
        removePresenter.onAttach();
        super.onDestroy();
    }
}
