/*
 * Shows the member's QR code and acts as the view for MyQrCodePresenterImpl. newInstance stores
 * the group id in the arguments, and onViewCreated binds the views and click handlers.
 * onActivityCreated then builds a presenter that starts by refreshing the login token, and the
 * presenter calls back into the show and hide methods as the token request and status polling
 * progress. onDestroy stops the presenter. The scanner button goes through a camera-permission
 * check before replacing this page with the scanner.
 */
package com.cysario.fly.myqrcode;

import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.cysario.fly.ModelFactory;
import com.cysario.fly.ProgressFragment;
import com.cysario.fly.app.image.FadingImageView;
import com.cysario.fly.app.image.ImageLoader;
import com.cysario.fly.app.utility.BarcodeGenerator;
import com.cysario.fly.app.utility.FlyTextUtils;
import com.cysario.fly.app.utility.FragmentUtils;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.membershipcard.CopyrightDialog;
import com.cysario.fly.myqrcode.model.UserStatusResultDTO;
import com.cysario.fly.qrscanner.QrScannerFragment;
import com.teldebex.e7plife.R;

public class MyQrCodeFragment extends ProgressFragment implements MyQrCodeView {

    /**
     * Overlay that covers the QR code when the flow fails, and hosts the reload button.
     */
    private RelativeLayout maskLayout;
    private TextView reloadButton;
    private TextView statusText;
    private TextView scannerButton;
    private ImageView backButton;
    private FadingImageView qrCodeImage;
    private TextView codeText;
    private FadingImageView qrIconImage;
    private RelativeLayout statusLayout;
    private TextView storeNameText;

    /**
     * Stays null until onActivityCreated, so click handlers that run earlier must check for null.
     */
    MyQrCodePresenter presenter;

    private Animation fadeInAnimation;
    private Animation fadeOutAnimation;

    /**
     * Both animations are loaded once and reused for every later fade.
     */
    private Animation getFadeInAnimation(){
        if (fadeInAnimation==null)
        {
            fadeInAnimation= AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
        }
        return fadeInAnimation;
    }
    private Animation getFadeOutAnimation(){
        if (fadeOutAnimation==null)
            fadeOutAnimation= AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
        return fadeOutAnimation;
    }

    /**
     * The group id is stored under a key that onActivityCreated reads back with a default of -1. Both places must
     * use the same key.
     */
    public static MyQrCodeFragment newInstance(int groupId, int theme) {
        // Setting the theme before returning means onCreateView can read it through getPageTheme.
        MyQrCodeFragment f = new MyQrCodeFragment();
        f.setPageTheme(theme);
        Bundle args = f.getArguments();
        args.putInt("MyQRCodeActivity.groupId", groupId);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A themed inflater is used so the layout picks up the page theme rather than the
        // activity's default.
        View view = createThemedInflater(getActivity(),getPageTheme()).inflate(R.layout.myqrcode_qrcode_fragment, container, false);
        setRootView(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // One try wraps every lookup, so a failure is logged and leaves the views after it
        // unbound. Later view methods then hit their own catch blocks.
        try {
            RelativeLayout scrollView = (RelativeLayout) view.findViewById(R.id.sv_order_detail_body);
            qrCodeImage = (FadingImageView) view.findViewById(R.id.iv_myqrcode_qrcode);
            qrIconImage = (FadingImageView) view.findViewById(R.id.iv_myqrcode_qrcode_icon);
            TextView descText = (TextView) view.findViewById(R.id.tv_myqrcode_description);
            codeText = (TextView) view.findViewById(R.id.tv_myqrcode_code);
            statusLayout = (RelativeLayout) view.findViewById(R.id.rl_status);
            TextView progressText = (TextView) view.findViewById(R.id.tv_progress);
            storeNameText = (TextView) view.findViewById(R.id.tv_storename);
            statusText = (TextView) view.findViewById(R.id.tv_status);
            backButton = (ImageView) view.findViewById(R.id.iv_back);
            maskLayout = (RelativeLayout) view.findViewById(R.id.rl_mask);
            reloadButton = (TextView) view.findViewById(R.id.tv_reload);
            backButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // The activity is null once the fragment is detached, so the back press is
                    // skipped then.
                    if (getActivity()!=null)
                        getActivity().onBackPressed();
                }
            });

            // The presenter is created later, in onActivityCreated, so a click before then is ignored.
            reloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (presenter!=null) {
                        presenter.retryPolling();
                    }
                }
            });

            scannerButton = (TextView) view.findViewById(R.id.tv_myqrcode_scanner);
            scannerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        // The page may have gone away while the click was queued, so nothing is
                        // opened then.
                        if (isPageUnavailable())
                            return;

                        // Without the camera permission, an explanatory alert is shown first, and
                        // the system request is made only when the user confirms it.
                        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
                        {
                            showAlertWithListener(getString(R.string.permission_alert_title),
                                    getString(R.string.permission_camera_qrscan_description),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            if (isPageUnavailable())
                                                return;
                                            dialog.dismiss();
                                            // Request code 10 must match the check in onRequestPermissionsResult, or the
                                            // scanner never opens after a grant.
                                            requestPermissions( new String[]{Manifest.permission.CAMERA}, 10 );
                                        }
                                    });
                        }else {
                            // The permission is already granted, so the scanner opens at once.
                            startScanner();
                        }
                    } catch (Exception ex) {
                        LogUtils.logException(ex);
                    }
                }
            });
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // If onActivityCreated runs again, the old presenter is stopped first, so its posted polls
        // and open requests end before it is replaced.
        if (presenter!=null)
            presenter.onComplete();

        // A missing group id falls back to -1, which the presenter sends as an empty group id.
        presenter = new MyQrCodePresenterImpl(
                this,
                getArguments().getInt("MyQRCodeActivity.groupId", -1),
                ModelFactory.createQrCodeModel(),
                ModelFactory.createMyQrCodeViewModel(),
                ModelFactory.createMyQrCodeStatusModel(),
                ModelFactory.createMyQrCodeQueryModel());

        // The whole flow starts here with a login refresh, followed by a user-token request and
        // then polling.
        presenter.refreshToken();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This sets the presenter's stopped flag, removes its posted poll and clears its pending
        // requests, so no callback reaches a destroyed view.
        if (presenter!=null)
            presenter.onComplete();
    }

    @Override
    public void showRetryButton() {

        try {
            if (isPageUnavailable())
                return;

            // Both the overlay and the button are made visible. The fade-in runs only if the
            // overlay is not already fully opaque, which avoids replaying it when it is already
            // shown.
            maskLayout.setVisibility(View.VISIBLE);
            reloadButton.setVisibility(View.VISIBLE);

            if (maskLayout.getAlpha()<1)
                maskLayout.startAnimation(getFadeInAnimation());

        } catch (Exception ex) {
            LogUtils.logException(ex);
        }

    }

    @Override
    public void hideMask() {

        try {
            if (isPageUnavailable())
                return;

            // Only the fade-out animation runs here, and the overlay's visibility is not changed.
            maskLayout.startAnimation(getFadeOutAnimation());

        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    @Override
    public void showQrCode(String cardQRcodeUrl, String cardQrcodeIcon) {

        try {
            if (isPageUnavailable())
                return;

            // Parsing errors are caught in this inner block, so the QR image below is still drawn.
            try {

                if (cardQRcodeUrl.matches("http://.+?code=[0-9]+")) {

                    String code = cardQRcodeUrl.split("code=")[1];
                    codeText.setText(code);
                    codeText.setVisibility(View.VISIBLE);

                } else {
                    codeText.setVisibility(View.GONE);
                }

            } catch (Exception ex) {
                LogUtils.logException(ex);
            }

            // The QR image is 70% of the screen width: on a 1080-pixel-wide screen that is 756
            // pixels, and the icon below becomes 252 pixels square.
            int width = (int)(getResources().getDisplayMetrics().widthPixels * 0.7f);
            // The old bitmap is cleared before the new one is generated, so a stale code is not
            // shown while it is built.
            qrCodeImage.setImageBitmap(null);
            Bitmap qrCodeBitmap = BarcodeGenerator.createQrCode(cardQRcodeUrl, width);
            qrCodeImage.setImageBitmap(qrCodeBitmap);
            qrCodeImage.setBackgroundColor(Color.WHITE);

            // With no icon URL the overlay icon is hidden. Otherwise it is sized to a third of the
            // QR width and loaded from that URL.
            if (FlyTextUtils.isNullOrEmpty(cardQrcodeIcon)) {
                qrIconImage.setVisibility(View.GONE);
            } else {

                qrIconImage.setVisibility(View.VISIBLE);
                int logoSize = width / 3;
                RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams)qrIconImage.getLayoutParams();
                layout.height = layout.width = logoSize;
                qrIconImage.setLayoutParams(layout);
                new ImageLoader().loadUrlSimple(getActivity(), cardQrcodeIcon, qrIconImage, 0, false);
            }

        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    @Override
    public void showCopyrightDialog(String contentHtml) {
        try {
            if (isPageUnavailable())
                return;

            CopyrightDialog copyrightDialog = new CopyrightDialog(getActivity(), R.style.dialog_theme);
            copyrightDialog.setContent(contentHtml);
            // Confirming asks the presenter to accept the membership card, which resumes polling
            // if that succeeds. Cancelling makes the presenter leave the page.
            copyrightDialog.setConfirmListener(new CopyrightDialog.OnConfirmListener() {
                @Override
                public void onConfirm() {
                    presenter.acceptMembership();
                }
            });
            copyrightDialog.setCancelListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.onDialogCancel();
                }
            });
            copyrightDialog.show();

        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    @Override
    public void goBack() {
        if (getActivity()!=null)
            getActivity().onBackPressed();
    }

    @Override
    public void showStoreStatus(String store, String status) {
        try {
            if (isPageUnavailable())
                return;

            storeNameText.setText(store);
            statusText.setText(status);

            statusLayout.setVisibility(View.VISIBLE);
            // If the status panel is partly transparent, its alpha animates linearly from its
            // current value to 1 over 500 ms. Otherwise it is simply set fully opaque.
            if (statusLayout.getAlpha()<1) {
                Animator animator = ObjectAnimator.ofFloat(statusLayout, "alpha", new float[]{statusLayout.getAlpha(),1});
                animator.setInterpolator(new LinearInterpolator());
                animator.setDuration(500);
                animator.start();
            } else {
                statusLayout.setAlpha(1);
            }

        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    @Override
    public void showPaymentComplete(UserStatusResultDTO result, String token) {
        try {
            if (isPageUnavailable())
                return;

            // The action bar takes the transaction title, and this page is then replaced without
            // back history by the success page, which carries the poll result, the token and the
            // same pending count.
            getActionBarCompat().setTitle(result.getTransTitle());
            ProgressFragment nextFragment = QrcodeSuccessFragment.newInstance(result, token,getPageTheme());
            nextFragment.setPendingCount(getPendingCount());
            FragmentUtils.replaceFragmentNoHistory(getActivity(), getPendingCount(), nextFragment);

        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    /*----------取得照相權限後的回傳 View-------------*/
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only replies to the request made by the scanner button are handled here.
        if(requestCode== 10){
            // A denial after which Android reports no rationale means further prompts are blocked,
            // so the alert sends the user to system settings instead.
            if( !ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),Manifest.permission.CAMERA)&&grantResults.length > 0&&grantResults[0]==PackageManager.PERMISSION_DENIED){
                showTitledAlert(getString(R.string.permission_alert_title),
                            getString(R.string.permission_camera_goto_setting));
            }
            // If the permission was granted, the scanner opens straight away.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //Permit
                startScanner();
            }
        }
    }

    /*--------取得照相權限後的跳轉畫面-----------*/
    private void startScanner() {
        try {
            if (isPageUnavailable())
                return;

            // The scanner replaces this page without back history and inherits its theme and
            // pending count.
            ProgressFragment nextFragment = QrScannerFragment.newInstance(getPageTheme());
            nextFragment.setPendingCount(getPendingCount());
            FragmentUtils.replaceFragmentNoHistory(getActivity(), getPendingCount(), nextFragment);

        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }
}
