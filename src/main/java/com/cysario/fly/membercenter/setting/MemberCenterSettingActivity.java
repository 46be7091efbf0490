/*
 * Shows one member-settings page at a time in the container view, picked from the launching
 * intent. A page is either a list fragment (addressees, credit cards, triplex codes, duplex codes,
 * natural evidence, cellphone codes) in a manage or choose mode, or a hand-off to the member
 * detail edit screen. The fragments call back through the listener and host interfaces. The
 * activity answers in one of three ways: it starts an edit activity whose request code is an
 * ACTIVITY_RESULT ordinal, it changes the stored settings, or it finishes with a
 * "setting_page_result" extra. Invoice entries and the default card index live in a settings
 * object read and written through MemberSettingHelper, while addressees come from the member
 * center web service and are cached in addresseeList. After a change, the fragment on screen is
 * found by the tag String.valueOf(currentState) and given the new list.
 */
package com.cysario.fly.membercenter.setting;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.cysario.fly.FlyBaseToolbarActivity;
import com.cysario.fly.app.network.retrofit.ServiceRegistry;
import com.cysario.fly.app.network.retrofit.WebApiCmdResponse;
import com.cysario.fly.app.network.retrofit.WebServiceCmdResponse;
import com.cysario.fly.app.utility.FlyTextUtils;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.membercenter.model.user.Reloadable;
import com.cysario.fly.membercenter.model.user.UserMemberDeliveryDTO;
import com.cysario.fly.membercenter.model.user.UserMemberDeliveryResultDTO;
import com.cysario.fly.membercenter.model.user.UserMemberDetailDTO;
import com.cysario.fly.membercenter.model.user.creditcard.UserCreditCardDTO;
import com.cysario.fly.membercenter.model.user.delivery.MemberDeliveryRequest;
import com.cysario.fly.membercenter.model.user.delivery.MemberDeliveryRequestDTO;
import com.cysario.fly.membercenter.setting.address.AddresseeEditActivity;
import com.cysario.fly.membercenter.setting.address.AddresseeFragment;
import com.cysario.fly.membercenter.setting.cellphonecode.CellphoneCodeEditActivity;
import com.cysario.fly.membercenter.setting.cellphonecode.CellphoneCodeListFragment;
import com.cysario.fly.membercenter.setting.creditcard.CreditCardEditActivity;
import com.cysario.fly.membercenter.setting.creditcard.CreditCardFragment;
import com.cysario.fly.membercenter.setting.duplexcode.DuplexCodeEditActivity;
import com.cysario.fly.membercenter.setting.duplexcode.DuplexCodeListFragment;
import com.cysario.fly.membercenter.setting.memberdetail.MemberDetailEditActivity;
import com.cysario.fly.membercenter.setting.naturalevidence.NaturalEvidenceEditActivity;
import com.cysario.fly.membercenter.setting.naturalevidence.NaturalEvidenceFragment;
import com.cysario.fly.membercenter.setting.triplexcode.TriplexCodeEditActivity;
import com.cysario.fly.membercenter.setting.triplexcode.TriplexCodeFragment;
import com.cysario.fly.pay.InvoiceSelectEnum;
import com.teldebex.e7plife.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

public class MemberCenterSettingActivity extends FlyBaseToolbarActivity implements CreditCardFragment.CreditCardFragmentListener,
        TriplexCodeFragment.TriplexCodeListener,
        DuplexCodeListFragment.DuplexCodeListHost,
        NaturalEvidenceFragment.NaturalEvidenceListener,
        CellphoneCodeListFragment.CodeListHost,
        AddresseeFragment.AddresseeFragmentListener {

    /**
     * This class only reads this field: onDestroy calls reload() on it when it is not null.
     */
    Reloadable userMemberManager;

    /**
     * Starts as Unknow, so the first switchFragment call goes through unless it asks for Unknow
     * itself. It also serves as the fragment tag, which is why it changes only at the end of a
     * successful switchFragment.
     */
    private SettingFragmentEnum currentState = SettingFragmentEnum.Unknow;
    /**
     * Read from the "pay_delivery_type" extra, 0 when absent, and passed to the addressee
     * fragments and to every addressee edit screen.
     */
    private int payDeliveryType;
    /**
     * Filled by loadSettings, which falls back to a new empty object, so it is not null once
     * loaded.
     */
    private MemberCenterSettingDTO.MemberCenterSettingDataVer1 settings;


    /**
     * Wait dialog shown around the addressee network calls. It stays null if construction threw,
     * which showProgress and dismissProgress survive by catching the exception.
     */
    private ProgressDialog progressDialog;

    /**
     * Holds the addressee fetch subscription so onDestroy can dispose it and its callbacks stop
     * touching a destroyed activity.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Request codes for startActivityForResult. Each launch passes a constant's ordinal and
     * onActivityResult indexes values() with the code it gets back, so both sides match only while
     * every launch uses ordinal(). For example, ADD_CREDIT_CARD is 5, after UNKNOW 0,
     * EDIT_MEMBER_DETAIL 1, EDIT_ADDRESSEE 2, ADD_ADDRESSEE 3 and EDIT_CREDIT_CARD 4.
     */
    public enum ACTIVITY_RESULT {
        UNKNOW,
        EDIT_MEMBER_DETAIL,

        EDIT_ADDRESSEE,
        ADD_ADDRESSEE,

        EDIT_CREDIT_CARD,
        ADD_CREDIT_CARD,

        EDIT_TRIPLEX_CODE,
        ADD_TRIPLEX_CODE,

        EDIT_DUPLEX_CODE,
        ADD_DUPLEX_CODE,

        EDIT_NATURAL_EVIDENCE,
        ADD_NATURAL_EVIDENCE,

        EDIT_CELLPHONE_CODE,
        ADD_CELLPHONE_CODE,
    }


    /**
     * Cached server copy of the addressees, null until the first successful fetch; getAddressees
     * uses that null as its signal to fetch. Each successful fetch replaces it, and
     * onDeleteAddressee edits it in place.
     */
    List<UserMemberDeliveryDTO> addresseeList = null;

    /**
     * Reloads from storage only when settings is null, so callers get a non-null object. Changes
     * made on it persist only after MemberSettingHelper.saveSettingData.
     */
    private MemberCenterSettingDTO.MemberCenterSettingDataVer1 getSettings() {
        if (settings == null) {
            loadSettings();
        }
        return settings;
    }

    /**
     * Builds the dialog before anything can call showProgress, turns on the up arrow with the
     * title of the current state, then reads the stored settings.
     */
    @Override
    public void initContent(ViewGroup contentParent) {

        //************* init dialog related *************
        createProgressDialog();

        //************* init action bar title related *************
        updateActionBarTitle();

        //************* init data related *************
        loadSettings();
    }


    // --------------------------------------
    //  CreditCardFragmentListener
    // --------------------------------------

    @Override
    public void onAddCardClick() {
        LogUtils.logObject("MemberCenterSettingActivity onAddCreditCard");
        Intent toEdit = new Intent(this, CreditCardEditActivity.class);
        // "accept_not_agree" is true only when the card list was opened on the CreditCardChoose
        // page.
        toEdit.putExtra("accept_not_agree", currentState == SettingFragmentEnum.CreditCardChoose);
        // Comes back to onActivityResult as ADD_CREDIT_CARD, which in choose mode returns the new
        // card straight to the caller.
        startActivityForResult(toEdit, ACTIVITY_RESULT.ADD_CREDIT_CARD.ordinal());
    }

    @Override
    public void onCardEdit(int pos, UserCreditCardDTO creditCardDTO) {
        LogUtils.logObject("MemberCenterSettingActivity onEditCreditCard dto:" + creditCardDTO);

        Intent toEdit = new Intent(this, CreditCardEditActivity.class);
        // Only the card guid goes to the edit screen. On return, EDIT_CREDIT_CARD just asks the
        // fragment to reload its cards.
        toEdit.putExtra("data_creditcard_guid", creditCardDTO.getCardGuid());
        startActivityForResult(toEdit, ACTIVITY_RESULT.EDIT_CREDIT_CARD.ordinal());
    }

    @Override
    public void onCardSelected(int pos, UserCreditCardDTO creditCardDTO) {
        LogUtils.logObject("MemberCenterSettingActivity onChooseCreditCard dto:" + creditCardDTO);

        // The chosen position becomes the default card index and is saved before the result is set
        // and the page closes.
        getSettings().setDefaultCreditCardIndex(pos);
        MemberSettingHelper.saveSettingData(getSettings());

        Intent result = new Intent();
        // "credit_card_from_server" marks a card picked from the list, as opposed to
        // "credit_card_from_local", which onActivityResult sends after a new card is added.
        result.putExtra("setting_credit_from", "credit_card_from_server");
        result.putExtra("setting_page_result", creditCardDTO);
        setResult(RESULT_OK, result);
        finish();
    }


    // --------------------------------------
    //  TriplexCodeListener
    // --------------------------------------

    @Override
    public void onAddNew2() {
        LogUtils.logObject("MemberCenterSettingActivity onAddTriplexCode");

        // No position extra is sent, so onActivityResult treats ADD_TRIPLEX_CODE as an append.
        Intent toEdit = new Intent(this, TriplexCodeEditActivity.class);
        startActivityForResult(toEdit, ACTIVITY_RESULT.ADD_TRIPLEX_CODE.ordinal());
    }

    @Override
    public void onItemDetail(int pos, MemberCenterSettingDTO.TriplexCodeDTO codeDTO) {
        Intent toEdit = new Intent(this, TriplexCodeEditActivity.class);
        // The edit screen must send "data_position" back in its result, because onActivityResult
        // reads the position to update from the returned intent, not from here.
        toEdit.putExtra("data_position", pos);
        toEdit.putExtra("data_to_edit", codeDTO);
        startActivityForResult(toEdit, ACTIVITY_RESULT.EDIT_TRIPLEX_CODE.ordinal());
    }

    @Override
    public void onChoose(int position, MemberCenterSettingDTO.TriplexCodeDTO triplexCodeDTO) {
        // Records the invoice kind together with the index as the default invoice, saves, and
        // hands the caller the code converted by toInvoiceDTO before closing.
        getSettings().setDefatulInvoice(InvoiceSelectEnum.TriplexCodePaper, position);
        MemberSettingHelper.saveSettingData(getSettings());

        Intent result = new Intent();
        result.putExtra("setting_page_result", triplexCodeDTO.toInvoiceDTO());
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    public void onDelete3(int pos) {
        LogUtils.logObject("MemberCenterSettingActivity onDelTriplexCode pos:" + pos);

        // Deletes by index, then persists. The refresh below runs only if the page on screen holds
        // a TriplexCodeFragment, because the tag lookup uses currentState.
        getSettings().delTriplexCode(pos);
        MemberSettingHelper.saveSettingData(getSettings());

        Fragment currentFragment = getSupportFragmentManager().findFragmentByTag(String.valueOf(currentState));
        if (currentFragment instanceof TriplexCodeFragment) {
            ((TriplexCodeFragment) currentFragment).refreshTriplexCodes(getSettings().getAllTriplexCode());
        }
    }

    @Override
    public List<MemberCenterSettingDTO.TriplexCodeDTO> getTriplexCodes() {
        // The fragment's list comes straight from the settings object, with no copy made here.
        return getSettings().getAllTriplexCode();
    }


    // --------------------------------------
    //  DuplexCodeListHost
    // --------------------------------------

    @Override
    public List<MemberCenterSettingDTO.DuplexCodeDTO> getDuplexCodes() {
        return getSettings().getAllDuplexCode();
    }

    @Override
    public void addNew() {
        LogUtils.logObject("MemberCenterSettingActivity onAddDuplexCode");

        // Same add flow as triplex codes, but on an OK result onActivityResult also selects the
        // new code through chooseAt and closes the page.
        Intent toEdit = new Intent(this, DuplexCodeEditActivity.class);
        startActivityForResult(toEdit, ACTIVITY_RESULT.ADD_DUPLEX_CODE.ordinal());
    }

    @Override
    public void onInfoSelected(int pos, MemberCenterSettingDTO.DuplexCodeDTO duplexCodeDTO) {
        LogUtils.logObject("MemberCenterSettingActivity onEditDuplexCode pos:" + pos);

        Intent toEdit = new Intent(this, DuplexCodeEditActivity.class);
        // As with triplex codes, onActivityResult reads the position to update from the returned
        // intent.
        toEdit.putExtra("data_position", pos);
        toEdit.putExtra("data_to_edit", duplexCodeDTO);
        startActivityForResult(toEdit, ACTIVITY_RESULT.EDIT_DUPLEX_CODE.ordinal());
    }

    @Override
    public void chooseAt(int pos, MemberCenterSettingDTO.DuplexCodeDTO duplexCodeDTO) {
        LogUtils.logObject("MemberCenterSettingActivity onChooseDuplexCode dto:" + duplexCodeDTO);

        // chooseAt is also called from onActivityResult after an add or edit, using the position
        // from the returned intent; that position is -1 when the edit screen sent none.
        getSettings().setDefatulInvoice(InvoiceSelectEnum.DuplexCodePaper, pos);
        MemberSettingHelper.saveSettingData(getSettings());

        Intent result = new Intent();
        result.putExtra("setting_page_result", duplexCodeDTO.toInvoiceDTO());
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    public void deleteAt(int pos) {
        LogUtils.logObject("MemberCenterSettingActivity onDelDuplexCode pos:" + pos);

        // Same delete, save and refresh order as onDelete3, guarded by the DuplexCodeListFragment
        // type check.
        getSettings().delDuplexCode(pos);
        MemberSettingHelper.saveSettingData(getSettings());

        Fragment currentFragment = getSupportFragmentManager().findFragmentByTag(String.valueOf(currentState));
        if (currentFragment instanceof DuplexCodeListFragment) {
            ((DuplexCodeListFragment) currentFragment).refreshDuplexCodes(getSettings().getAllDuplexCode());
        }
    }


    // --------------------------------------
    //  NaturalEvidenceListener
    // --------------------------------------

    @Override
    public void onAddNew() {
        LogUtils.logObject("MemberCenterSettingActivity onAddNaturalEvidence");

        // An OK result for this add is saved and then passed to onChoose, which closes the page.
        Intent toEdit = new Intent(this, NaturalEvidenceEditActivity.class);
        startActivityForResult(toEdit, ACTIVITY_RESULT.ADD_NATURAL_EVIDENCE.ordinal());
    }

    @Override
    public void onItemDetail(int pos, MemberCenterSettingDTO.NaturalEvidenceDTO evidenceDTO) {
        LogUtils.logObject("MemberCenterSettingActivity onEditNaturalEvidence pos:" + pos);

        Intent toEdit = new Intent(this, NaturalEvidenceEditActivity.class);
        toEdit.putExtra("data_position", pos);
        toEdit.putExtra("data_to_edit", evidenceDTO);
        startActivityForResult(toEdit, ACTIVITY_RESULT.EDIT_NATURAL_EVIDENCE.ordinal());
    }

    @Override
    public void onChoose(int pos, MemberCenterSettingDTO.NaturalEvidenceDTO evidenceDTO) {
        LogUtils.logObject("MemberCenterSettingActivity onChooseNaturalEvidence dto:" + evidenceDTO);

        // The onChoose overloads differ only by DTO type; the NaturalEvidenceDTO passed from
        // onActivityResult resolves to this one.
        getSettings().setDefatulInvoice(InvoiceSelectEnum.NaturalEvidence, pos);
        MemberSettingHelper.saveSettingData(getSettings());

        Intent result = new Intent();
        result.putExtra("setting_page_result", evidenceDTO.toInvoiceDTO());
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    public void onDelete2(int pos) {
        LogUtils.logObject("MemberCenterSettingActivity onDelNaturalEvidence pos:" + pos);

        // Deletes, saves, and refreshes only when a NaturalEvidenceFragment is the page on screen.
        getSettings().delNaturalEvidence(pos);
        MemberSettingHelper.saveSettingData(getSettings());

        Fragment currentFragment = getSupportFragmentManager().findFragmentByTag(String.valueOf(currentState));
        if (currentFragment instanceof NaturalEvidenceFragment) {
            ((NaturalEvidenceFragment) currentFragment).refreshEvidences(getSettings().getAllNaturalEvidence());
        }
    }

    @Override
    public List<MemberCenterSettingDTO.NaturalEvidenceDTO> getEvidences() {
        return getSettings().getAllNaturalEvidence();
    }


    // --------------------------------------
    //  CodeListHost
    // --------------------------------------

    @Override
    public void onAdd() {
        LogUtils.logObject("MemberCenterSettingActivity onAddCellphoneCode");

        Intent toEdit = new Intent(this, CellphoneCodeEditActivity.class);
        // An OK result is saved and then chosen through the CellphoneCodeDTO overload of onChoose,
        // closing the page.
        startActivityForResult(toEdit, ACTIVITY_RESULT.ADD_CELLPHONE_CODE.ordinal());
    }

    @Override
    public void onEdit(int pos, MemberCenterSettingDTO.CellphoneCodeDTO codeDTO) {
        LogUtils.logObject("MemberCenterSettingActivity onEditCellphoneCode pos:" + pos);

        Intent toEdit = new Intent(this, CellphoneCodeEditActivity.class);
        toEdit.putExtra("data_position", pos);
        toEdit.putExtra("data_to_edit", codeDTO);
        startActivityForResult(toEdit, ACTIVITY_RESULT.EDIT_CELLPHONE_CODE.ordinal());
    }

    @Override
    public void onChoose(int pos, MemberCenterSettingDTO.CellphoneCodeDTO codeDTO) {
        LogUtils.logObject("MemberCenterSettingActivity onChooseCellphoneCode dto:" + codeDTO);

        // Same selection flow as the evidence version, with InvoiceSelectEnum.CellphoneCode
        // recorded as the default.
        getSettings().setDefatulInvoice(InvoiceSelectEnum.CellphoneCode, pos);
        MemberSettingHelper.saveSettingData(getSettings());

        Intent result = new Intent();
        result.putExtra("setting_page_result", codeDTO.toInvoiceDTO());
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    public void onDelete(int pos) {
        LogUtils.logObject("MemberCenterSettingActivity onDelCellphoneCode pos:" + pos);

        // Deletes, saves, and refreshes only when a CellphoneCodeListFragment is the page on
        // screen.
        getSettings().delCellphoneCode(pos);
        MemberSettingHelper.saveSettingData(getSettings());

        Fragment currentFragment = getSupportFragmentManager().findFragmentByTag(String.valueOf(currentState));
        if (currentFragment instanceof CellphoneCodeListFragment) {
            ((CellphoneCodeListFragment) currentFragment).refreshCellphoneCodes(getSettings().getAllCellphoneCode());
        }
    }

    @Override
    public List<MemberCenterSettingDTO.CellphoneCodeDTO> getCodes() {
        return getSettings().getAllCellphoneCode();
    }


    // --------------------------------------
    //  AddresseeFragmentListener
    // --------------------------------------

    @Override
    public void onAddRequested() {
        LogUtils.logObject("MemberCenterSettingActivity onAddAddressee");

        Intent toEdit = new Intent(this, AddresseeEditActivity.class);
        // The delivery type goes to the edit screen. The server insert happens later in
        // onActivityResult through insertMemberAddressee.
        toEdit.putExtra("pay_delivery_type", payDeliveryType);
        startActivityForResult(toEdit, ACTIVITY_RESULT.ADD_ADDRESSEE.ordinal());
    }

    @Override
    public void onInfoSelected(int pos, UserMemberDeliveryDTO memberDeliveryDTO) {
        LogUtils.logObject("MemberCenterSettingActivity onEditAddressee pos:" + pos);

        // Editing an addressee works as delete plus insert: onActivityResult looks up the old
        // entry at the returned "data_position" in addresseeList, deletes it on the server by
        // delivery id and inserts the edited copy.
        Intent toEdit = new Intent(this, AddresseeEditActivity.class);
        toEdit.putExtra("data_position", pos);
        toEdit.putExtra("data_to_edit", memberDeliveryDTO);
        toEdit.putExtra("pay_delivery_type", payDeliveryType);
        startActivityForResult(toEdit, ACTIVITY_RESULT.EDIT_ADDRESSEE.ordinal());

    }

    @Override
    public void onChooseAddressee(int pos, UserMemberDeliveryDTO memberDeliveryDTO) {
        LogUtils.logObject("MemberCenterSettingActivity onChooseAddressee");

        // Choosing an addressee changes no stored settings; the caller only gets the result of
        // toPaymentUserData.
        Intent result = new Intent();
        result.putExtra("setting_page_result", memberDeliveryDTO.toPaymentUserData());
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    public void onDeleteAddressee(int pos) {
        LogUtils.logObject("MemberCenterSettingActivity onDelAddressee");

        // Removes the entry from the cache first, so the refresh below shows it gone at once. The
        // server delete runs in the background and refetches the whole list on success. A bad
        // position is logged, no request is made, and only the refresh runs.
        UserMemberDeliveryDTO toRemove = null;
        try {
            toRemove = addresseeList.remove(pos);
        } catch (IndexOutOfBoundsException e) {
            LogUtils.logException(e);
        }
        if (toRemove != null) {
            deleteMemberAddressee(toRemove.getDeliveryId().toString());
        }

        Fragment currentFragment = getSupportFragmentManager().findFragmentByTag(String.valueOf(currentState));
        if (currentFragment instanceof AddresseeFragment) {
            ((AddresseeFragment) currentFragment).refreshAddressees(addresseeList);
        }
    }

    @Override
    public List<UserMemberDeliveryDTO> getAddressees() {
        LogUtils.logObject("MemberCenterSettingActivity onGetAddresseeList");

        // A null cache means no fetch has succeeded yet. The fragment gets an empty list now and
        // the real one later through refreshAddressees in fetchMemberAddressees. Each call made
        // while the cache is still null starts another fetch.
        if(addresseeList != null){
            return addresseeList;
        }
        showProgress();
        fetchMemberAddressees();
        return new ArrayList<>();
    }


    // --------------------------------------
    //  action overrides
    // --------------------------------------

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar up arrow behaves like the back key.
                super.onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Replaces the stored intent so later getIntent calls see the new extras. The page is
        // picked only in onCreate, so a new intent does not switch pages.
        setIntent(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LogUtils.logObject("MemberCenterSettingActivity onCreate");

        SettingFragmentEnum initEnum = null;
        if (getIntent() != null && getIntent().getExtras() != null) {
            // The page to show comes from "setting_page_enum". When this value is missing, the
            // activity is finished.
            initEnum = (SettingFragmentEnum) getIntent().getSerializableExtra("setting_page_enum");
            // 0 when the extra is absent; fragments and addressee edit screens receive this value.
            payDeliveryType = getIntent().getIntExtra("pay_delivery_type", 0);
        }

        if (initEnum == null) {
            finish();
            return;
        }

        // currentState is still Unknow here, so switchFragment proceeds unless initEnum is Unknow
        // itself.
        switchFragment(initEnum);
    }

    @Override
    protected void onDestroy() {
        // The manager reloads on the way out, before the fetch subscription is disposed and the
        // base class tears down.
        if (userMemberManager != null) {
            userMemberManager.reload();
        }
        disposables.dispose();
        super.onDestroy();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        LogUtils.logObject("MemberCenterSettingActivity onActivityResult requestCode:" + requestCode + ", result:" + resultCode + ", data:" + data);

        // Starts as UNKNOW so a code outside the enum range lands in the default branches, which
        // return. For example, code 5 maps to ADD_CREDIT_CARD, while code 99 throws
        // ArrayIndexOutOfBoundsException, is logged, and stays UNKNOW.
        ACTIVITY_RESULT result = ACTIVITY_RESULT.UNKNOW;
        try {
            result = ACTIVITY_RESULT.values()[requestCode];
        } catch (Exception e) {
            LogUtils.logException(e);
        }

        // In this branch, break leads to finish() at the end, while return keeps the page open.
        if (resultCode == RESULT_CANCELED) {
            // a cancelled add closes the page only when choosing from a still empty list
            switch (result) {
                // A cancelled member detail edit always finishes, since for BuyerManagement and
                // SelfManagement that screen is the whole page.
                case EDIT_MEMBER_DETAIL:
                    break;

                // Example: on AddressChoose with addresseeList null or empty, cancelling the add
                // breaks and finishes; with two addressees cached, it returns and the list stays.
                case ADD_ADDRESSEE:
                    if (currentState != SettingFragmentEnum.AddressChoose || (addresseeList != null && addresseeList.isEmpty() == false)) {
                        return;
                    }
                    break;
                case ADD_CREDIT_CARD:
                    // Same rule for CreditCardChoose, checked against the cards in the stored
                    // settings.
                    if (currentState != SettingFragmentEnum.CreditCardChoose || getSettings().getAllCreditCard().isEmpty() == false) {
                        return;
                    }
                    break;
                case ADD_TRIPLEX_CODE:
                    if (currentState != SettingFragmentEnum.TriplexCodeChoose || getSettings().getAllTriplexCode().isEmpty() == false) {
                        return;
                    }
                    break;

                // Cancelling any duplex, natural evidence or cellphone code edit or add breaks and
                // finishes, whatever the page or list size.
                case EDIT_DUPLEX_CODE:
                    break;
                case ADD_DUPLEX_CODE:
                    break;
                case EDIT_NATURAL_EVIDENCE:
                    break;
                case ADD_NATURAL_EVIDENCE:
                    break;
                case EDIT_CELLPHONE_CODE:
                    break;
                case ADD_CELLPHONE_CODE:
                    break;
                // Cancels of EDIT_ADDRESSEE, EDIT_CREDIT_CARD, EDIT_TRIPLEX_CODE and UNKNOW return
                // and keep the page.
                default:
                    return;
            }
        } else if (resultCode == RESULT_OK && data != null) {

            // Looked up once for all cases below: the fragment for the page on screen, or null on
            // the member detail pages.
            Fragment currentFragment = getSupportFragmentManager().findFragmentByTag(String.valueOf(currentState));

            switch (result) {
                // The only OK case that reaches finish() at the end. It sets the result from the
                // edited member detail; a missing "data_edit_done" returns and leaves the page
                // open.
                case EDIT_MEMBER_DETAIL:
                    UserMemberDetailDTO toMemberDetailEdit = (UserMemberDetailDTO) data.getSerializableExtra("data_edit_done");
                    if (toMemberDetailEdit == null) {
                        return;
                    }
                    Intent memberDetailResult = new Intent();
                    Serializable paymentUserData = toMemberDetailEdit.toPaymentUserData();
                    memberDetailResult.putExtra("setting_page_result", paymentUserData);
                    setResult(RESULT_OK, memberDetailResult);
                    break;

                case EDIT_ADDRESSEE:
                case ADD_ADDRESSEE:
                    UserMemberDeliveryDTO toEdit = (UserMemberDeliveryDTO) data.getSerializableExtra("data_edit_done");
                    if (toEdit == null) {
                        return;
                    }
                    // An edit needs the old entry in the cache. A null cache, or a position of -1
                    // or past the end, leaves toDelete null, and the edit is dropped without an
                    // insert.
                    if (result == ACTIVITY_RESULT.EDIT_ADDRESSEE) {
                        UserMemberDeliveryDTO toDelete = null;
                        try {
                            if (null != addresseeList) {
                                toDelete = addresseeList.get(data.getIntExtra("data_position", -1));
                            }
                        } catch (IndexOutOfBoundsException e) {
                            LogUtils.logException(e);
                        }
                        if (toDelete == null) {
                            return;
                        }
                        // Delete and insert run as two separate requests, and each success
                        // triggers fetchMemberAddressees. The dialog closes on the first fetch
                        // result or on an insert failure.
                        showProgress();
                        deleteMemberAddressee(toDelete.getDeliveryId().toString());
                    } else {
                        // An add goes straight to the insert; the dialog stays up until
                        // insertMemberAddressee or a later fetch reports.
                        showProgress();
                    }
                    insertMemberAddressee(toEdit.toMemberDeliveryRequestDTO());
                    return;

                case EDIT_DUPLEX_CODE:
                case ADD_DUPLEX_CODE:
                    MemberCenterSettingDTO.DuplexCodeDTO toDuplexCodeEdit = (MemberCenterSettingDTO.DuplexCodeDTO) data.getSerializableExtra("data_edit_done");
                    if (toDuplexCodeEdit == null) {
                        return;
                    }
                    // An edit replaces the entry at the returned position and an add appends;
                    // either way the change is saved before the fragment refresh.
                    if (result == ACTIVITY_RESULT.EDIT_DUPLEX_CODE) {
                        getSettings().updateDuplexCode(data.getIntExtra("data_position", -1), toDuplexCodeEdit);
                    } else {
                        getSettings().addDuplexCode(toDuplexCodeEdit);
                    }
                    MemberSettingHelper.saveSettingData(getSettings());
                    if (currentFragment instanceof DuplexCodeListFragment) {
                        ((DuplexCodeListFragment) currentFragment).refreshDuplexCodes(getSettings().getAllDuplexCode());
                    }
                    // The duplex code is then chosen and the page finishes, using the returned
                    // position; after an add with no returned position, that is -1.
                    chooseAt(data.getIntExtra("data_position", -1), toDuplexCodeEdit);
                    return;

                // Unlike the other invoice kinds, a saved triplex code only refreshes the list and
                // the page stays open.
                case EDIT_TRIPLEX_CODE:
                case ADD_TRIPLEX_CODE:
                    MemberCenterSettingDTO.TriplexCodeDTO toTriplexCodeEdit = (MemberCenterSettingDTO.TriplexCodeDTO) data.getSerializableExtra("data_edit_done");
                    if (toTriplexCodeEdit == null) {
                        return;
                    }
                    if (result == ACTIVITY_RESULT.EDIT_TRIPLEX_CODE) {
                        getSettings().updateTriplexCode(data.getIntExtra("data_position", -1), toTriplexCodeEdit);
                    } else {
                        getSettings().addTriplexCode(toTriplexCodeEdit);
                    }
                    MemberSettingHelper.saveSettingData(getSettings());
                    if (currentFragment instanceof TriplexCodeFragment) {
                        ((TriplexCodeFragment) currentFragment).refreshTriplexCodes(getSettings().getAllTriplexCode());
                    }
                    return;

                case EDIT_NATURAL_EVIDENCE:
                case ADD_NATURAL_EVIDENCE:
                    MemberCenterSettingDTO.NaturalEvidenceDTO toNaturalEvidenceEdit = (MemberCenterSettingDTO.NaturalEvidenceDTO) data.getSerializableExtra("data_edit_done");
                    if (toNaturalEvidenceEdit == null) {
                        return;
                    }
                    if (result == ACTIVITY_RESULT.EDIT_NATURAL_EVIDENCE) {
                        getSettings().updateNaturalEvidence(data.getIntExtra("data_position", -1), toNaturalEvidenceEdit);
                    } else {
                        getSettings().addNaturalEvidence(toNaturalEvidenceEdit);
                    }
                    MemberSettingHelper.saveSettingData(getSettings());
                    if (currentFragment instanceof NaturalEvidenceFragment) {
                        ((NaturalEvidenceFragment) currentFragment).refreshEvidences(getSettings().getAllNaturalEvidence());
                    }
                    // Resolves to the NaturalEvidenceDTO overload, which sets the default invoice
                    // and finishes.
                    onChoose(data.getIntExtra("data_position", -1), toNaturalEvidenceEdit);
                    return;
                case EDIT_CELLPHONE_CODE:
                case ADD_CELLPHONE_CODE:
                    MemberCenterSettingDTO.CellphoneCodeDTO toCellphoneEdit = (MemberCenterSettingDTO.CellphoneCodeDTO) data.getSerializableExtra("data_edit_done");
                    if (toCellphoneEdit == null) {
                        return;
                    }
                    if (result == ACTIVITY_RESULT.EDIT_CELLPHONE_CODE) {
                        getSettings().updateCellphoneCode(data.getIntExtra("data_position", -1), toCellphoneEdit);
                    } else {
                        getSettings().addCellphoneCode(toCellphoneEdit);
                    }
                    MemberSettingHelper.saveSettingData(getSettings());
                    if (currentFragment instanceof CellphoneCodeListFragment) {
                        ((CellphoneCodeListFragment) currentFragment).refreshCellphoneCodes(getSettings().getAllCellphoneCode());
                    }
                    // Resolves to the CellphoneCodeDTO overload, which sets the default invoice
                    // and finishes.
                    onChoose(data.getIntExtra("data_position", -1), toCellphoneEdit);
                    return;
                case ADD_CREDIT_CARD:
                    // In choose mode, the new card goes straight back with
                    // "credit_card_from_local" and the page closes. In any other mode there is no
                    // break, so control falls through to EDIT_CREDIT_CARD and only the fragment's
                    // cards are reloaded.
                    if (currentState == SettingFragmentEnum.CreditCardChoose) {
                        MemberCenterSettingDTO.CreditCardDTO toUse = (MemberCenterSettingDTO.CreditCardDTO)data.getSerializableExtra("data_edit_done");
                        if(toUse == null){
                            return;
                        }
                        Intent result2 = new Intent();
                        result2.putExtra("setting_credit_from", "credit_card_from_local");
                        result2.putExtra("setting_page_result", toUse);
                        setResult(RESULT_OK, result2);
                        finish();
                        return;
                    }
                case EDIT_CREDIT_CARD:
                    // The fragment reloads its cards itself; nothing is passed from here.
                    if (currentFragment instanceof CreditCardFragment) {
                        ((CreditCardFragment) currentFragment).reloadCards();
                    }
                    return ;

                default:
                    return;

            }
        } else {
            // RESULT_OK without data, or any other result code, leaves the page as it is.
            return;
        }

        // Reached only through a break above: a cancelled case that breaks, or a member detail
        // edit that set RESULT_OK.
        finish();
    }

    /**
     * Calls for the current state are ignored. A fragment already in the manager under the tag is
     * reused as it is; otherwise a new one is built with its mode, its listener or host and, for
     * addressees, the delivery type, then replaces whatever is in R.id.container. The two member
     * detail states start MemberDetailEditActivity instead of showing a fragment.
     */
    private void switchFragment(SettingFragmentEnum newState) {

        LogUtils.logObject("MemberCenterSettingActivity switchFragment newState:" + newState + ", mCurrentState:" + currentState);

        if (newState == currentState) {
            LogUtils.logObject("MemberCenterSettingActivity switchFragment newState == mCurrentState");
            return;
        }

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();


        // The tag is the enum's string form, so the callbacks can find the fragment on screen with
        // String.valueOf(currentState).
        String tag = String.valueOf(newState);
        Fragment newFragment = fm.findFragmentByTag(tag);

        switch (newState) {
            case Unknow:
                break;
            case BuyerManagement:
                // BuyerManagement sets "data_from_checkout"; SelfManagement starts the same screen
                // without it. Both report back as EDIT_MEMBER_DETAIL.
                Intent toEdit = new Intent(this, MemberDetailEditActivity.class);
                toEdit.putExtra("data_from_checkout", true);
                startActivityForResult(toEdit, ACTIVITY_RESULT.EDIT_MEMBER_DETAIL.ordinal());
                break;
            case SelfManagement:
                startActivityForResult(new Intent(this, MemberDetailEditActivity.class), ACTIVITY_RESULT.EDIT_MEMBER_DETAIL.ordinal());
                break;
            case AddressManagement: {
                if (newFragment == null) {
                    AddresseeFragment fragment = AddresseeFragment.newInstance();
                    fragment.setActionType(AdapterType.Management);
                    fragment.setDeliveryType(payDeliveryType);
                    fragment.setListener(this);
                    newFragment = fragment;
                }
                transaction.replace(R.id.container, newFragment, tag);
                transaction.commit();
            }
            break;
            case AddressChoose: {
                if (newFragment == null) {
                    AddresseeFragment fragment = AddresseeFragment.newInstance();
                    fragment.setActionType(AdapterType.Choose);
                    fragment.setDeliveryType(payDeliveryType);
                    fragment.setListener(this);
                    newFragment = fragment;
                }
                transaction.replace(R.id.container, newFragment, tag);
                transaction.commit();
            }
            break;
            case CreditCardManagement: {
                if (newFragment == null) {
                    CreditCardFragment fragment = CreditCardFragment.newInstance();
                    fragment.setAdapterType(AdapterType.Management);
                    fragment.setListener(this);
                    newFragment = fragment;
                }
                transaction.replace(R.id.container, newFragment, tag);
                transaction.commit();
            }
            break;
            case CreditCardChoose: {
                if (newFragment == null) {
                    CreditCardFragment fragment = CreditCardFragment.newInstance();
                    fragment.setAdapterType(AdapterType.Choose);
                    fragment.setListener(this);
                    newFragment = fragment;
                }
                transaction.replace(R.id.container, newFragment, tag);
                transaction.commit();
            }
            break;
            // E7PayChoose reuses CreditCardFragment and the same card listener, with only the
            // adapter type differing.
            case CreditCardE7PayChoose: {
                if (newFragment == null) {
                    CreditCardFragment fragment = CreditCardFragment.newInstance();
                    fragment.setAdapterType(AdapterType.E7PayChoose);
                    fragment.setListener(this);
                    newFragment = fragment;
                }
                transaction.replace(R.id.container, newFragment, tag);
                transaction.commit();
            }
            break;
            case TriplexCodeManagement: {
                if (newFragment == null) {
                    TriplexCodeFragment fragment = TriplexCodeFragment.newInstance();
                    fragment.setAdapterType(AdapterType.Management);
                    fragment.setListener(this);
                    newFragment = fragment;
                }
                transaction.replace(R.id.container, newFragment, tag);
                transaction.commit();
            }
            break;
            case TriplexCodeChoose: {
                if (newFragment == null) {
                    TriplexCodeFragment fragment = TriplexCodeFragment.newInstance();
                    fragment.setAdapterType(AdapterType.Choose);
                    fragment.setListener(this);
                    newFragment = fragment;
                }
                transaction.replace(R.id.container, newFragment, tag);
                transaction.commit();
            }
            break;
            case DuplexCodeManagement: {
                if (newFragment == null) {
                    DuplexCodeListFragment fragment = DuplexCodeListFragment.newInstance();
                    fragment.setMode(AdapterType.Management);
                    fragment.setHost(this);
                    newFragment = fragment;
                }
                transaction.replace(R.id.container, newFragment, tag);
                transaction.commit();
            }
            break;
            case DuplexCodeChoose: {
                if (newFragment == null) {
                    DuplexCodeListFragment fragment = DuplexCodeListFragment.newInstance();
                    fragment.setMode(AdapterType.Choose);
                    fragment.setHost(this);
                    newFragment = fragment;
                }
                transaction.replace(R.id.container, newFragment, tag);
                transaction.commit();
            }
            break;
            case NaturalEvidenceManagement: {
                if (newFragment == null) {
                    NaturalEvidenceFragment fragment = NaturalEvidenceFragment.newInstance();
                    fragment.setAdapterType(AdapterType.Management);
                    fragment.setListener(this);
                    newFragment = fragment;
                }
                transaction.replace(R.id.container, newFragment, tag);
                transaction.commit();
            }
            break;
            case NaturalEvidenceChoose: {
                if (newFragment == null) {
                    NaturalEvidenceFragment fragment = NaturalEvidenceFragment.newInstance();
                    fragment.setAdapterType(AdapterType.Choose);
                    fragment.setListener(this);
                    newFragment = fragment;
                }
                transaction.replace(R.id.container, newFragment, tag);
                transaction.commit();
            }
            break;
            case CellphoneCodeManagement: {
                if (newFragment == null) {
                    CellphoneCodeListFragment fragment = CellphoneCodeListFragment.newInstance();
                    fragment.setChoiceType(AdapterType.Management);
                    fragment.setHost(this);
                    newFragment = fragment;
                }
                transaction.replace(R.id.container, newFragment, tag);
                transaction.commit();
            }
            break;
            case CellphoneCodeChoose: {
                if (newFragment == null) {
                    CellphoneCodeListFragment fragment = CellphoneCodeListFragment.newInstance();
                    fragment.setChoiceType(AdapterType.Choose);
                    fragment.setHost(this);
                    newFragment = fragment;
                }
                transaction.replace(R.id.container, newFragment, tag);
                transaction.commit();
            }
            break;
            default:
                // An unhandled state is logged as an error and returns before currentState
                // changes, so the title and tag lookups stay on the old page.
                LogUtils.logAndRecordError("MemberCenterSettingActivity [switchFragment] Unknow State:" + newState);
                return;
        }
        LogUtils.logObject("MemberCenterSettingActivity switchFragment newFragment:" + newFragment);
        // State and title change only after a handled case, including Unknow and the member detail
        // states.
        currentState = newState;
        getSupportActionBar().setTitle(currentState.getTitle());
    }

    private void deleteMemberAddressee(String deliveryId) {

        // Sends a delete request for one delivery id and observes it on the main thread. The list
        // is refetched only when the HTTP status and the body both report OK. Any failure is only
        // logged, and the cache keeps whatever was already removed from it.
        ServiceRegistry.getInstance().memberCenterService.deleteMemberDelivery(deliveryId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableSingleObserver<Response<WebServiceCmdResponse>>() {
                    @Override
                    public void onError(Throwable e) {
                        LogUtils.logObject("MemberCenterSettingActivity onDeleteMemberAddresseeFail: " + e.getMessage());
                    }

                    @Override
                    public void onSuccess(Response<WebServiceCmdResponse> response) {
                        if (response.isSuccessful() == true && response.body() != null && response.body().isResponseOK() == true) {
                            LogUtils.logObject("MemberCenterSettingActivity onDeleteMemberAddresseeSuccess");
                            fetchMemberAddressees();
                        } else {
                            LogUtils.logObject("MemberCenterSettingActivity onDeleteMemberAddresseeFail");
                        }
                    }
                });
    }

    private void loadSettings() {
        LogUtils.logObject("MemberCenterSettingActivity readDataFromPref");

        // A null from storage is replaced by a new empty object so getSettings never returns null.
        settings = MemberSettingHelper.getSettingData();
        if (settings == null) {
            settings = new MemberCenterSettingDTO.MemberCenterSettingDataVer1();
        }

        LogUtils.logObject("MemberCenterSettingActivity readDataFromPref mSettings:" + (settings));
    }

    private void createProgressDialog() {
        try {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("請稍候...");
            // Not cancelable, so the user cannot close it while a request runs; only
            // dismissProgress closes it.
            progressDialog.setCancelable(false);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    private void showProgress() {
        try {
            // Shows the dialog only when it is not already showing. Any exception, including a
            // null dialog, is logged rather than thrown.
            boolean isShowing = progressDialog.isShowing();
            if (!isShowing) {
                progressDialog.show();
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    private void dismissProgress() {
        try {
            // Dismisses only a dialog that is showing, so extra calls from several callbacks are
            // harmless.
            boolean isShowing = progressDialog.isShowing();
            if (isShowing) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    private void updateActionBarTitle() {
        // Needs the toolbar action bar to exist; called from initContent with the current state's
        // title.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(currentState.getTitle());
    }

    private void insertMemberAddressee(MemberDeliveryRequestDTO postBody) {

        // Posts one new addressee wrapped in MemberDeliveryRequest. Three failures are told apart:
        // a transport error, an HTTP failure or empty body, and an API-level rejection or invalid
        // data. Each closes the dialog and shows an error alert whose text
        // FlyTextUtils.getErrorMessage builds from the message, HTTP code and API code where
        // available. Only a full success refetches and shows the toast.
        ServiceRegistry.getInstance().memberCenterService.insertMemberDelivery(new MemberDeliveryRequest(postBody))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableSingleObserver<Response<WebApiCmdResponse<UserMemberDeliveryResultDTO>>>() {

                    @Override
                    public void onError(Throwable e) {
                        handleInsertMemberAddresseeFail();
                        showAlertTitled(getString(R.string.alert_title_error), FlyTextUtils.getErrorMessage(MemberCenterSettingActivity.this, e.getMessage(), null, null));
                    }

                    @Override
                    public void onSuccess(Response<WebApiCmdResponse<UserMemberDeliveryResultDTO>> response) {
                        if (response.isSuccessful() == false || response.body() == null) {
                            handleInsertMemberAddresseeFail();
                            showAlertTitled(getString(R.string.alert_title_error), FlyTextUtils.getErrorMessage(MemberCenterSettingActivity.this, response.message(), response.code(), null));
                        } else if (response.body().isResponseOK() == false || response.body().isDataValid() == false) {
                            handleInsertMemberAddresseeFail();
                            showAlertTitled(getString(R.string.alert_title_error),
                                    FlyTextUtils.getErrorMessage(MemberCenterSettingActivity.this, response.body().getMessage(),
                                            response.code(),
                                            response.body().getCode()));
                        } else {
                            handleInsertMemberAddresseeSuccess(response.body().getData());
                            Toast.makeText(MemberCenterSettingActivity.this, R.string.alert_add_receiver_address_success, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }


    private void fetchMemberAddressees() {

        // Fetches the whole list on the IO scheduler and delivers it on the main thread; the
        // subscription is kept in disposables. The dialog closes on every outcome, but the cache
        // and the AddresseeFragment on screen change only when the HTTP status, the response flag
        // and the data check all pass; otherwise the previous list stays.
        disposables.add(ServiceRegistry.getInstance().memberCenterService.getMemberDelivery("")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<Response<WebServiceCmdResponse<List<UserMemberDeliveryDTO>>>>() {
                    @Override
                    public void onError(Throwable e) {
                        LogUtils.logObject("MemberCenterSettingActivity onGetMemberAddresseeFail:" + e.getMessage());
                        dismissProgress();
                    }

                    @Override
                    public void onSuccess(Response<WebServiceCmdResponse<List<UserMemberDeliveryDTO>>> response) {
                        dismissProgress();
                        if (response.isSuccessful() == true && response.body() != null && response.body().isResponseOK() == true && response.body().isDataValid() == true) {
                            LogUtils.logObject("MemberCenterSettingActivity onMemberAddresseePrepared dtos:" + response.body().getData());
                            addresseeList = response.body().getData();
                            Fragment currentFragment = getSupportFragmentManager().findFragmentByTag(String.valueOf(currentState));
                            if (currentFragment instanceof AddresseeFragment) {
                                ((AddresseeFragment) currentFragment).refreshAddressees(addresseeList);
                            }
                        }
                    }
                }));
    }

    /**
     * Only closes the dialog; insertMemberAddressee shows the alert after calling this.
     */
    public void handleInsertMemberAddresseeFail() {
        LogUtils.logObject("MemberCenterSettingActivity onInsertMemberAddresseeFail");

        dismissProgress();
    }

    /**
     * Closes the dialog, then refetches so the new entry appears with server data; the returned
     * DeliveryId is only logged.
     */
    public void handleInsertMemberAddresseeSuccess(UserMemberDeliveryResultDTO result) {
        LogUtils.logObject("MemberCenterSettingActivity onInsertMemberAddresseeSuccess result:" + result.DeliveryId);
        dismissProgress();

        fetchMemberAddressees();
    }

}
