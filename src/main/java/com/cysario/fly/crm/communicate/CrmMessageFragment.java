/*
 * Screen where the user writes a message for a general or order issue and may attach one image.
 * The image comes from an ACTION_GET_CONTENT pick that returns through onActivityResult into
 * previewImage. On send, the text and image URI go to a CrmMessageSender built in onCreateView.
 * The page then pops itself and adds a CrmSuccessFragment without waiting for the reply. Errors
 * the sender reports later arrive through showError as a dialog.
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

import com.cysario.fly.ProgressFragment;
import com.cysario.fly.app.image.ImageLoader;
import com.cysario.fly.app.utility.FlyTextUtils;
import com.cysario.fly.app.utility.FragmentUtils;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.crm.CrmActivity;
import com.cysario.fly.crm.model.CRMIssueType;
import com.cysario.fly.crm.model.CreateIssueRequest;
import com.cysario.fly.crm.model.CreateOrderIssueRequest;
import com.cysario.fly.widget.PopDialog;
import com.teldebex.e7plife.R;

public class CrmMessageFragment extends ProgressFragment implements CrmMessageView {
    EditText messageInput;
    ImageView contentImage;
    private View orderHeader;
    /**
     * Rebuilt in each onCreateView, so the send listener relies on a view having been created.
     */
    CrmMessageSubmitter presenter;
    /**
     * Filled from the arguments in onCreate. Either request may be null; issueType decides which
     * one the presenter uses.
     */
    CreateIssueRequest issueRequest;
    CreateOrderIssueRequest orderRequest;
    CRMIssueType issueType;

    /**
     * Set only by previewImage. Null means the message is sent with no image, and a new pick
     * replaces the earlier one.
     */
    private Uri imageUri = null;

    /**
     * The null guard matters because onDestroyView passes messageInput, which stays null if
     * onViewCreated never ran.
     */
    private void hideKeyboard(View v) {
        if (v == null) {
            return;
        }

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    private void setupToolbar() {
        setActionBarTitleRes(R.string.crm_communicate_title);
        ((CrmActivity) getActivity()).setToolbarMode(1);
    }

    /**
     * The type and requests go into the arguments, so a fragment the system recreates keeps them;
     * onCreate reads them back before onCreateView builds the presenter. orderRequest is used only
     * for OrderIssue and issueRequest only for GeneralIssue.
     */
    public static CrmMessageFragment newInstance(CRMIssueType type,
                                                 CreateIssueRequest issueRequest,
                                                 CreateOrderIssueRequest orderRequest,
                                                 int pThemeId) {
        CrmMessageFragment fragment = new CrmMessageFragment();
        fragment.setPageTheme(pThemeId);
        fragment.getArguments().putSerializable("issue_request", issueRequest);
        fragment.getArguments().putSerializable("order_request", orderRequest);
        fragment.getArguments().putSerializable("issue_type", type);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        issueRequest = (CreateIssueRequest) getArguments().getSerializable("issue_request");
        orderRequest = (CreateOrderIssueRequest) getArguments().getSerializable("order_request");
        issueType = (CRMIssueType) getArguments().getSerializable("issue_type");
    }

    View.OnClickListener sendListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String message = messageInput.getText().toString();
            // A message that is empty and has no image is dropped by the submitter without any
            // request, so the screen stays open.
            if (FlyTextUtils.isNullOrEmpty(message) && imageUri == null) {
                return;
            }
            // The submit only starts the request. This page is popped and the success page added
            // at once, so a later failure is shown over the success page.
            presenter.submitMessage(message == null ? "" : message, imageUri);
            getActivity().onBackPressed();

            CrmSuccessFragment nextFragment = CrmSuccessFragment.newInstance();
            // The same pending count goes both to the success page and to addFragment.
            nextFragment.setPendingCount(getPendingCount());
            FragmentUtils.addFragment(
                    getActivity(),
                    getPendingCount(),
                    nextFragment,
                    "CrmSuccessFragment"
            );
        }
    };

    /**
     * Asks for any openable image. Below Lollipop the intent is wrapped in a chooser with a fixed
     * title. Request code 2000 must match the check in onActivityResult.
     */
    private void pickImage() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");

        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            intent = Intent.createChooser(intent, "選擇圖片");
        }

        startActivityForResult(intent, 2000);
    }

    View.OnClickListener pickImageListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            pickImage();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The presenter is rebuilt with each new view, from the fields read in onCreate.
        presenter = new CrmMessageSender(this, issueType, issueRequest, orderRequest);
        return inflater.inflate(R.layout.crm_message_content_fragment, container, false);
    }

    @Override
    public void onDestroyView() {
        // Runs before super so the keyboard is dismissed while the input still has its window
        // token.
        hideKeyboard(messageInput);
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setupToolbar();

        messageInput = view.findViewById(R.id.etMessage);
        contentImage = view.findViewById(R.id.ivContentImg);

        FrameLayout frameImgBtn = view.findViewById(R.id.frameImgBtn);
        frameImgBtn.setOnClickListener(pickImageListener);

        Button replySendBtn = view.findViewById(R.id.btnReplySend);
        replySendBtn.setOnClickListener(sendListener);

        orderHeader = view.findViewById(R.id.includeOrderHeader);
        // The order header is made visible only for OrderIssue; for other types the layout's own
        // visibility stays.
        if (issueType == CRMIssueType.OrderIssue) {
            orderHeader.setVisibility(View.VISIBLE);

            Bundle bundle = getArguments();
            // The name, id and image are each applied only when present and non-empty. For
            // example, an id of "A1" is put into the crm_order_id format string.
            if (bundle != null) {
                String orderName = bundle.getString("order_name");
                if (!FlyTextUtils.isNullOrEmpty(orderName)) {
                    TextView tvName = view.findViewById(R.id.tvIssueName);
                    tvName.setText(orderName);
                }

                String orderId = bundle.getString("order_id");
                if (!FlyTextUtils.isNullOrEmpty(orderId)) {
                    TextView tvNumber = view.findViewById(R.id.tvOrderNumber);
                    tvNumber.setText(String.format(
                            tvNumber.getResources().getString(R.string.crm_order_id),
                            orderId
                    ));
                }

                String orderImage = bundle.getString("order_image");
                if (!FlyTextUtils.isNullOrEmpty(orderImage)) {
                    ImageView ivOrder = view.findViewById(R.id.ivProductImg);
                    new ImageLoader().loadUrlSimple(
                            ivOrder.getContext(),
                            orderImage,
                            ivOrder,
                            R.drawable.full_img_loading,
                            false
                    );
                }
            }
        }
    }

    @Override
    public void showError(String pMessage) {
        // The dialog can't be cancelled, so confirm is the only way out. Confirm dismisses the
        // dialog, then goes back only if the page is still available; any exception there is
        // logged, not thrown.
        PopDialog dialog = new PopDialog(getActivity());
        dialog.setMessageText(pMessage);
        dialog.setConfirmButton(getString(R.string.confirm), new PopDialog.OnButtonClickListener() {
            @Override
            public void onButtonClick(PopDialog sender) {
                try {
                    sender.dismiss();
                    if (isPageUnavailable())
                        return;

                    getActivity().onBackPressed();
                } catch (Exception ex) {
                    LogUtils.logException(ex);
                }
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only request 2000 is handled. A failed result or a null intent is logged, and those
        // early returns also skip the super call below.
        if (requestCode == 2000) {
            Uri dataUri = null;
            if (resultCode != Activity.RESULT_OK) {
                LogUtils.logObject("CrmQuestContentFragonActivityResult, result not ok !!!!!");
                return;
            }

            if (intent == null) {
                LogUtils.logObject("CrmQuestContentFragintent == null !!!!!");
                return;
            }

            // Below Lollipop the URI comes from getData; otherwise it is parsed from
            // getDataString. With no data string, no preview is set.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                dataUri = intent.getData();
            } else if (intent.getDataString() != null) {
                dataUri = Uri.parse(intent.getDataString());
            }

            if (dataUri != null) {
                previewImage(dataUri);
            }
        }

        // Reached for every other request code and for a 2000 result that has data.
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public Context getHostContext() {
        return getContext();
    }

    public void previewImage(Uri dataUri) {
        imageUri = dataUri;
        contentImage.setImageURI(imageUri);
    }
}
