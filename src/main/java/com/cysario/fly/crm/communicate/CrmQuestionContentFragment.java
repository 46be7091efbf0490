/*
 * Lets the user write a message, and optionally attach an image, for a new general or order issue.
 * newInstance stores the issue type and request objects in fields. onCreateView builds an
 * IssueSubmitterImpl from those fields, and the send button hands it the text and the chosen image
 * Uri, then goes back and shows CrmSuccessFragment. For order issues, onViewCreated fills the
 * order header from the order_name, order_id and order_image arguments. Image picking starts a
 * GET_CONTENT request with code 2000, which onActivityResult handles.
 */
package com.cysario.fly.crm.communicate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysario.fly.BaseVuFragment;
import com.cysario.fly.app.image.ImageLoader;
import com.cysario.fly.app.utility.ErrorLogger;
import com.cysario.fly.app.utility.FragmentNavigator;
import com.cysario.fly.app.utility.StringUtils;
import com.cysario.fly.crm.CrmActivity;
import com.cysario.fly.crm.model.CRMIssueType;
import com.cysario.fly.crm.model.CreateIssueRequest;
import com.cysario.fly.crm.model.CreateOrderIssueRequest;
import com.cysario.fly.widget.AlertDialogBuilder;
import com.teldebex.e7plife.R;

public class CrmQuestionContentFragment extends BaseVuFragment implements CrmQuestionView {

    EditText messageInput;
    ImageView contentImageView;
    IssueSubmitter issueSubmitter;

    /**
     * These values live in plain fields rather than arguments, so they exist only on the instance
     * newInstance created.
     */
    CreateIssueRequest issueRequest;
    CreateOrderIssueRequest orderIssueRequest;
    CRMIssueType issueType;
    private Uri selectedImageUri = null;
    private View orderHeaderView;

    public static CrmQuestionContentFragment newInstance(CRMIssueType type,
                                                         CreateIssueRequest issueRequest,
                                                         CreateOrderIssueRequest orderIssueRequest,
                                                         int pageTheme) {

        CrmQuestionContentFragment fragment = new CrmQuestionContentFragment();
        fragment.issueRequest = issueRequest;
        fragment.orderIssueRequest = orderIssueRequest;
        fragment.issueType = type;
        fragment.setPageTheme(pageTheme);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The submitter is built here, after newInstance has set the type and request fields it
        // reads.
        issueSubmitter = new IssueSubmitterImpl(this, issueType, issueRequest, orderIssueRequest);
        return inflater.inflate(R.layout.crm_message_content_fragment, container, false);
    }

    @Override public void showErrorDialog(String errorMessage) {
        AlertDialogBuilder ab = new AlertDialogBuilder(getActivity())
            .setMessageText(errorMessage)
            .setPositiveButton(
                getString(R.string.confirm),
                new AlertDialogBuilder.DialogButtonListener() {
                    @Override public void onClick(AlertDialogBuilder dialog) {
                        try {
                            if (isUnavailable()) {
                                return;
                            }
                            dialog.dismiss();
                            getActivity().onBackPressed();
                        } catch (Exception ex) {
                            ErrorLogger.logException(ex);
                        }
                    }
                }
            );
        ab.setCancelable(false);
        ab.show();
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The code 2000 matches openImagePicker. Any other request code goes straight to super.
        if (requestCode == 2000) {

            if (resultCode == Activity.RESULT_OK) {
                Uri uri = null;
                // Both a missing intent and a result that is not OK return early without calling
                // super.
                if (data == null) {
                    ErrorLogger.log("CrmQuestContentFragintent == null !!!!!");
                    return;
                }

                // Below API 21 the Uri is read with getData, and from API 21 on it is parsed from
                // getDataString. A null Uri keeps the previous selection.
                if (Build.VERSION.SDK_INT < 21) {
                    uri = data.getData();
                } else if (data.getDataString() != null) { // 21 up
                    uri = Uri.parse(data.getDataString());
                }

                if (uri != null) setSelectedImage(uri);
            } else {
                ErrorLogger.log("CrmQuestContentFragonActivityResult, result not ok !!!!!");
                return;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPause() {
        // hideKeyboard ignores a null view, which covers a pause before onViewCreated has set
        // messageInput.
        hideKeyboard(messageInput);
        super.onPause();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupToolbar();
        messageInput = (EditText) view.findViewById(R.id.etMessage);
        contentImageView = (ImageView) view.findViewById(R.id.ivContentImg);

        FrameLayout imgBtn = (FrameLayout) view.findViewById(R.id.frameImgBtn);
        imgBtn.setOnClickListener(pickImageClickListener);

        Button sendButton = (Button) view.findViewById(R.id.btnReplySend);
        sendButton.setOnClickListener(sendClickListener);

        //訂單資訊列
        orderHeaderView = view.findViewById(R.id.includeOrderHeader);
        // The header is shown only for order issues. Each field is written only when its argument
        // is non-empty, so a missing value leaves the layout's own content in place.
        if (issueType == CRMIssueType.OrderIssue) {
            orderHeaderView.setVisibility(View.VISIBLE);
            Bundle args = getArguments();
            if (args != null) {
                String orderName = args.getString("order_name");
                if(!StringUtils.isNullOrEmpty(orderName)) {
                    ((TextView)view.findViewById(R.id.tvIssueName)).setText(orderName);
                }
                String orderId = args.getString("order_id");
                if(!StringUtils.isNullOrEmpty(orderId)) {
                    TextView orderNumberText = (TextView)view.findViewById(R.id.tvOrderNumber);
                    // Inserts the order id into the crm_order_id format string.
                    orderNumberText.setText(String.format(orderNumberText.getResources().getString(R.string.crm_order_id), orderId));
                }
                String orderImage = args.getString("order_image");
                if(!StringUtils.isNullOrEmpty(orderImage)) {
                    ImageView orderFrame = (ImageView)view.findViewById(R.id.ivProductImg);
                    ImageLoader loader = new ImageLoader();
                    loader.loadImage(orderFrame.getContext(), orderImage, orderFrame, R.drawable.full_img_loading, false);
                }
            }

        }
    }

    private void setupToolbar() {
        this.setActionBarTitleRes(R.string.crm_communicate_title);
        ((CrmActivity)getActivity()).setToolbarMode(1);
    }

    View.OnClickListener sendClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String message = messageInput.getText().toString();
            if (message == null) message = "";
            // The text and the current image Uri, which may be null, go to the submitter. Going
            // back and showing the success screen follow right away, and nothing here checks the
            // submission's outcome.
            issueSubmitter.submit(message, selectedImageUri);
            CrmQuestionContentFragment.this.getActivity().onBackPressed();
            CrmSuccessFragment fragment = CrmSuccessFragment.newInstance();
            fragment.setLoadingState(CrmQuestionContentFragment.this.getLoadingState());
            FragmentNavigator.replaceFragment(CrmQuestionContentFragment.this.getActivity(),
                CrmQuestionContentFragment.this.getLoadingState(), fragment, "CrmSuccessFragment");
        }
    };

    View.OnClickListener pickImageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            openImagePicker();
        }
    };

    /**
     * From API 21 on the picker intent is sent directly, and below that it is wrapped in a
     * chooser. Both paths use request code 2000, which onActivityResult checks.
     */
    private void openImagePicker() {
        Intent intent = new Intent (Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType ("image/*");
        if (Build.VERSION.SDK_INT>=21) { // 5.0
            startActivityForResult(intent, 2000);
        } else {
            startActivityForResult(Intent.createChooser(intent,"選擇圖片"),2000);
        }
    }

    /**
     * Keeps the Uri for the next send and previews it in the content image view.
     */
    public void setSelectedImage(Uri selectedImageUri) {
        this.selectedImageUri = selectedImageUri;
        contentImageView.setImageURI(selectedImageUri);
    }

    private void hideKeyboard(View view) {
        if (view == null) return;
        InputMethodManager imm = (InputMethodManager)getActivity()
            .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public Context getViewContext() {
        return null;
    }
}
