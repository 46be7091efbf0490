/*
 * Screen for adding or editing the member's cellphone carrier code, opened with an optional
 * position and code passed as intent extras. initContent builds an EditState from those extras,
 * adds the layout and loads the server's saved code through getCarrierCode. Network calls run on
 * the io scheduler and report back on the main thread. On done, valid input is sent with
 * saveCarrierCode. On success the updated DTO, plus the position when editing, goes back to the
 * caller as the activity result.
 */
package com.cysario.fly.membercenter.setting.cellphonecode;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.appcompat.app.ActionBar;

import com.cysario.fly.FlyBaseToolbarActivity;
import com.cysario.fly.app.network.retrofit.ServiceRegistry;
import com.cysario.fly.app.network.retrofit.WebApiCmdResponse;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.app.utility.FlyTextUtils;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.membercenter.setting.MemberCenterSettingDTO;
import com.cysario.fly.membercenter.setting.MemberSettingHelper;
import com.cysario.fly.oldprojectcode.AlertDialogHelper;
import com.cysario.fly.pay.InvoiceSelectEnum;
import com.teldebex.e7plife.R;

import io.reactivex.observers.DisposableSingleObserver;
import retrofit2.Response;

/**
 * 新增/編輯 手機條碼的 Activity
 *
 */
public class CellphoneCodeEditActivity extends FlyBaseToolbarActivity {
    /**
     * Null until initContent runs; setupViews, setupActionBar and the network callbacks all read
     * it, so it must be built first.
     */
    private EditState editState = null;
    private ProgressDialog progressDialog;

    /**
     * Shows the dialog before the request; each outcome of requestCellphoneCode, including its
     * follow-up save, dismisses it.
     */
    private void showLoading() {
        progressDialog.show();
        requestCellphoneCode();
    }

    private void requestCellphoneCode() {
        // Asks the server for the saved code with type "2", the same type value later passed to
        // saveCarrierCode.
        ServiceRegistry.getInstance().memberCenterService.getCarrierCode("2")
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(new DisposableSingleObserver<Response<WebApiCmdResponse<String>>>() {
                    @Override
                    public void onError(Throwable e) {
                        progressDialog.dismiss();
                        showErrorDialog(getString(R.string.paypersonal_member_carrier_info_error));
                    }

                    @Override
                    public void onSuccess(Response<WebApiCmdResponse<String>> response) {
                        if (response.isSuccessful() && response.body() != null && response.body().isResponseOK() == true) {
                            // A valid server code replaces whatever the field held, and
                            // MemberSettingHelper's CellphoneCode codes are reset.
                            if (response.body().isDataValid()) {
                                progressDialog.dismiss();
                                ((EditText) findView(R.id.edit_edit_cellphone_code)).setText(response.body().getData());
                                MemberSettingHelper.resetCodes(InvoiceSelectEnum.CellphoneCode);
                            } else {
                                // Both EditState constructors leave dto set, so in practice this
                                // turns on code, which is empty when adding; in that case the
                                // dialog is just closed.
                                if (editState.dto == null || FlyTextUtils.isNullOrEmpty(editState.code) == true) {
                                    progressDialog.dismiss();
                                } else {
                                    // When editing a code the server did not return, the local
                                    // code is sent back with saveCarrierCode. Whatever the reply,
                                    // the codes are reset, the field is cleared and a dialog shows
                                    // the outcome.
                                    ServiceRegistry.getInstance().memberCenterService.saveCarrierCode(editState.code, "2")
                                            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                                            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                                            .subscribe(new DisposableSingleObserver<Response<WebApiCmdResponse<String>>>() {
                                                @Override
                                                public void onError(Throwable e) {
                                                    progressDialog.dismiss();
                                                    showErrorDialog(e.getMessage());
                                                    ((EditText) findView(R.id.edit_edit_cellphone_code)).setText("");
                                                    MemberSettingHelper.resetCodes(InvoiceSelectEnum.CellphoneCode);
                                                }

                                                @Override
                                                public void onSuccess(Response<WebApiCmdResponse<String>> response) {
                                                    progressDialog.dismiss();
                                                    MemberSettingHelper.resetCodes(InvoiceSelectEnum.CellphoneCode);
                                                    if (response.isSuccessful() && response.body() != null) {
                                                        // Code 1020 with valid data carries the text to show
                                                        // in data; otherwise the body's message is shown.
                                                        if (response.body().isDataValid() && response.body().getCode() == 1020) {
                                                            showErrorDialog(response.body().getData());
                                                        } else {
                                                            showErrorDialog(response.body().getMessage());
                                                        }
                                                        ((EditText) findView(R.id.edit_edit_cellphone_code)).setText("");
                                                    } else {
                                                        showErrorDialog(response.message());
                                                        ((EditText) findView(R.id.edit_edit_cellphone_code)).setText("");
                                                    }
                                                }
                                            });
                                }
                            }
                        } else {
                            // A failed HTTP reply, a missing body or a not-OK response all end
                            // with the generic carrier info error.
                            progressDialog.dismiss();
                            showErrorDialog(getString(R.string.paypersonal_member_carrier_info_error));
                        }
                    }
                });
    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        // Both branches set the same title, so adding and editing look alike in the toolbar.
        if (editState.isNew()) {
            //新增手機條碼
            actionBar.setTitle("手機條碼");
        } else {
            //編輯手機條碼
            actionBar.setTitle("手機條碼");
        }
    }

    /**
     * Adds the edit layout to the base container and prefills the field from editState, which is
     * empty for a new code; the server load started afterwards may overwrite it.
     */
    private void setupViews() {
        FrameLayout parentLayout = (FrameLayout) findViewById(R.id.container);

        parentLayout.addView(View.inflate(this, R.layout.member_center_edit_cellphone_code, null));
        EditText codeEditText = (EditText) findView(R.id.edit_edit_cellphone_code);
        codeEditText.setText(editState.code);

        Button doneButton = (Button) findView(R.id.btn_edit_cellphone_code_done);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any exception thrown while reading, checking or sending the input is logged by
                // the catch below instead of crashing the click.
                try {
                    editState.code = getInputText(R.id.edit_edit_cellphone_code);
                    if (editState.code.equals("")) {
                        showAlertWithTitle(R.string.alert_title_error, R.string.alert_phone_empty);
                    } else if (!editState.code.matches("[/][0-9A-Z-.$/+%* ]{7}$")) {
                        showAlertWithTitle(R.string.alert_title_error, R.string.alert_phone_inputerror);
                    } else {
                        progressDialog.show();
                        ServiceRegistry.getInstance().memberCenterService.saveCarrierCode(editState.code, "2")
                                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                                .subscribe(new DisposableSingleObserver<Response<WebApiCmdResponse<String>>>() {
                                    @Override
                                    public void onError(Throwable e) {
                                        progressDialog.dismiss();
                                        showErrorDialog(e.getMessage());
                                    }

                                    @Override
                                    public void onSuccess(Response<WebApiCmdResponse<String>> response) {
                                        progressDialog.dismiss();
                                        if (response.isSuccessful() && response.body() != null) {
                                            // The result is returned only when the body has valid
                                            // data and is OK. Code 1020 puts its error text in
                                            // data, and other failures show the body message.
                                            if (response.body().isDataValid()) {
                                                if (response.body().isResponseOK() == true) {
                                                    // buildDto copies the typed code into the DTO before
                                                    // the DTO is put into the result.
                                                    editState.buildDto();
                                                    Intent data = new Intent();
                                                    data.putExtra("data_edit_done", editState.getDto());
                                                    // The position is added only when editing, so a
                                                    // result without data_position stands for a newly
                                                    // added code.
                                                    if (!editState.isNew()) {
                                                        data.putExtra("data_position", editState.getPosition());
                                                    }
                                                    setResult(Activity.RESULT_OK, data);
                                                    finish();
                                                } else if (response.body().getCode() == 1020) {
                                                    showErrorDialog(response.body().getData());
                                                } else {
                                                    showErrorDialog(response.body().getMessage());
                                                }
                                            } else {
                                                showErrorDialog(response.body().getMessage());
                                            }
                                        } else {
                                            showErrorDialog(response.message());
                                        }
                                    }
                                });
                    }
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            }
        });
    }

    private void showErrorDialog(String message) {
        AlertDialogHelper alertDialogHelper = new AlertDialogHelper(CellphoneCodeEditActivity.this);
        // The positive button only closes the dialog.
        alertDialogHelper.setPositiveButton(null, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialogHelper.setMessage(message);
        alertDialogHelper.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reports this screen view to analytics after the base setup in super.onCreate.
        AnalyticsTracker.sendAppView("手機條碼管理");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                super.onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void initContent(ViewGroup rootView) {
        //檢查 extra，若有 id 就為修改，若無就為新增
        if (getIntent() != null && getIntent().getExtras() != null) {
            int id = getIntent().getIntExtra("data_position", -1);
            if (id != -1) {
                MemberCenterSettingDTO.CellphoneCodeDTO dto =
                        (MemberCenterSettingDTO.CellphoneCodeDTO) getIntent().getSerializableExtra("data_to_edit");
                if (dto == null) {
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                    return;
                } else {
                    editState = new EditState(id, dto);
                }
            } else {
                editState = new EditState();
            }
        } else {
            editState = new EditState();
        }
        // Order matters: the dialog must exist before showLoading shows it, views must exist
        // before the callbacks write to the code field, and setupActionBar reads editState.
        progressDialog = AlertDialogHelper.createProgressDialog(this);
        setupViews();
        setupActionBar();
        showLoading();
    }

    /**
     * 代表編輯手機條碼時的狀態
     */
    private class EditState {
        /**
         * -1 marks a new code; isNew relies on this value.
         */
        public int position = -1;
        public MemberCenterSettingDTO.CellphoneCodeDTO dto = null;
        /**
         * Starts empty for a new code and from the DTO when editing; the done button overwrites it
         * with the typed text before validation.
         */
        public String code = "";

        /**
         * 新增的手機條碼時使用
         */
        EditState() {
            // A fresh DTO is made so buildDto has an object to fill when adding.
            dto = new MemberCenterSettingDTO.CellphoneCodeDTO();
        }

        /**
         * 編輯現有的手機條碼時使用
         */
        EditState(int position, MemberCenterSettingDTO.CellphoneCodeDTO dto) {
            this.position = position;
            this.dto = dto;
            // dto must not be null here; initContent checks this before calling.
            this.code = dto.getCode();
        }

        public MemberCenterSettingDTO.CellphoneCodeDTO getDto() {
            return dto;
        }

        public int getPosition() {
            return position;
        }

        /**
         * 檢查目前編輯是否代表新增手機條碼
         */
        public boolean isNew() {
            return position == -1;
        }

        /**
         * 將輸入的手機條碼輸入配置到手機條碼資料
         */
        public MemberCenterSettingDTO.CellphoneCodeDTO buildDto() {
            // Writes the code into the DTO's field and returns that same DTO object.
            dto.Code = code;
            return dto;
        }
    }
}
