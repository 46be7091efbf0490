/*
 * Displays the user's QR code, a store status panel and a reload mask, and acts as the view for a
 * presenter built in onActivityCreated from the group id argument and four services. The presenter
 * drives the screen through showQrCode, showStatus, showMask, hideMask, showMembershipCard,
 * showSuccess and goBack, and the fragment passes back, reload and card events to it. The scanner
 * button checks camera permission, asks for it through an explanatory dialog if needed, and on
 * grant replaces this fragment with the scanner without adding history. Most of these methods
 * return early when isUnavailable() is true.
 */
package com.cysario.fly.myqrcode;

import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysario.fly.BaseVuFragment;
import com.cysario.fly.ServiceLocator;
import com.cysario.fly.app.image.FadingImageView;
import com.cysario.fly.app.image.ImageLoader;
import com.cysario.fly.app.utility.BarcodeBitmaps;
import com.cysario.fly.app.utility.ErrorLogger;
import com.cysario.fly.app.utility.FragmentNavigator;
import com.cysario.fly.app.utility.StringUtils;
import com.cysario.fly.membershipcard.MembershipCardDialog;
import com.cysario.fly.myqrcode.model.UserStatusResultDTO;
import com.cysario.fly.qrscanner.QRCodeScannerFragment;
import com.teldebex.e7plife.R;

public class MyQRCodeCodeFragment extends BaseVuFragment implements MyQRCodeView {
    MyQRCodePresenter presenter;

    private RelativeLayout statusContainer;
    private FadingImageView qrIconImage;
    private FadingImageView qrCodeImage;
    private TextView descriptionText;
    private TextView codeText;
    private ImageView backIcon;
    private TextView scannerText;
    private RelativeLayout statusLayout;
    private TextView progressText;
    private TextView storeNameText;
    private TextView statusText;
    private RelativeLayout maskLayout;
    private TextView reloadText;
    private Animation fadeInAnimation;
    private Animation fadeOutAnimation;


    public static MyQRCodeCodeFragment newInstance(int id, int themeId) {
        // Initialize
        MyQRCodeCodeFragment f = new MyQRCodeCodeFragment();
        f.setPageTheme(themeId);

        // Add argument
        f.getArguments().putInt("MyQRCodeActivity.groupId", id);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Only inflation happens here; view lookups and listeners are set in onViewCreated.
        View view = createThemedInflater(getActivity(), getPageTheme()).inflate(R.layout.myqrcode_qrcode_fragment, container, false);

        setRootView(view);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // One try covers every lookup and listener, so a failure partway through is logged and the
        // listeners after it are not set.
        try {
            statusContainer = (RelativeLayout) view.findViewById(R.id.sv_order_detail_body);

            qrCodeImage = (FadingImageView) view.findViewById(R.id.iv_myqrcode_qrcode);
            qrIconImage = (FadingImageView) view.findViewById(R.id.iv_myqrcode_qrcode_icon);

            descriptionText = (TextView) view.findViewById(R.id.tv_myqrcode_description);
            codeText = (TextView) view.findViewById(R.id.tv_myqrcode_code);

            statusLayout = (RelativeLayout) view.findViewById(R.id.rl_status);
            progressText = (TextView) view.findViewById(R.id.tv_progress);
            storeNameText = (TextView) view.findViewById(R.id.tv_storename);
            statusText = (TextView) view.findViewById(R.id.tv_status);

            backIcon = (ImageView) view.findViewById(R.id.iv_back);
            maskLayout = (RelativeLayout) view.findViewById(R.id.rl_mask);
            reloadText = (TextView) view.findViewById(R.id.tv_reload);
            backIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The activity can be gone when a late click arrives, hence the null check.
                    if(MyQRCodeCodeFragment.this.getActivity() != null) {
                        MyQRCodeCodeFragment.this.getActivity().onBackPressed();
                    }
                }
            });

            reloadText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The presenter is null before onActivityCreated, so an early tap does
                    // nothing.
                    if (presenter != null) {
                        presenter.reload();
                    }
                }
            });

            scannerText = (TextView) view.findViewById(R.id.tv_myqrcode_scanner);
            scannerText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (isUnavailable()) {
                            return;
                        }
                        // Without camera permission an explanation dialog is shown first. Only its
                        // button sends the request, and the result arrives in
                        // onRequestPermissionsResult.
                        if (android.support.v4.content.b.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                            showDialogWithListener(getString(R.string.permission_alert_title), getString(R.string.permission_camera_qrscan_description), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    if (isUnavailable()) return;
                                    dialogInterface.dismiss();
                                    // 10 is the camera permission request code
                                    requestPermissions(new String[]{Manifest.permission.CAMERA}, 10);
                                }
                            });
                        } else {
                            openScanner();
                        }
                    } catch (Exception e) {
                        ErrorLogger.log(e);
                    }
                }
            });
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    @Override
    public void showStatus(String storeName, String status) {
        try {
            if (isUnavailable()) {
                return;
            }
            storeNameText.setText(storeName);
            statusText.setText(status);
            statusLayout.setVisibility(View.VISIBLE);
            // Fades in from the current alpha to 1 over 500 ms; for example, an alpha of 0.4
            // animates from 0.4 to 1. An alpha already at 1 is simply set.
            if (statusLayout.getAlpha() < 1) {
                Animator animator = ObjectAnimator.ofFloat(statusLayout, "alpha", statusLayout.getAlpha(), 1);
                animator.setInterpolator(new LinearInterpolator());
                animator.setDuration(500);
                animator.start();
            } else {
                statusLayout.setAlpha(1);
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    private void openScanner() {
        try {
            if (isUnavailable()) {
                return;
            }
            QRCodeScannerFragment fragment = QRCodeScannerFragment.newInstance(getPageTheme());
            // The scanner gets this fragment's loading state and replaces it without adding
            // history.
            fragment.setLoadingState(getLoadingState());
            FragmentNavigator.replaceFragmentNoHistory(getActivity(), getLoadingState(), fragment);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // camera permission request code
            case 10: {
                // After a denial, a false rationale means Android will not show the prompt again,
                // so the user is sent to settings with a dialog. A true rationale with a denial,
                // or an empty result, does nothing.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.CAMERA)) {
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                        showDialog(getString(R.string.permission_alert_title), getString(R.string.permission_camera_goto_setting));
                        break;
                    }
                }
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openScanner();
                }
                break;
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Any earlier presenter is detached before a new one is built, so only one stays attached
        // if this runs again.
        if (presenter != null) {
            presenter.detach();
        }
        // The group id comes from the argument set in newInstance; -1 is passed when it is
        // missing.
        presenter = new MyQRCodePresenterImpl(this, getArguments().getInt("MyQRCodeActivity.groupId", -1)
                , ServiceLocator.getMyQRCodeService(), ServiceLocator.getUserStatusService(), ServiceLocator.getMemberService(), ServiceLocator.getTransTypeService());

        presenter.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.detach();
        }
    }

    private Animation getFadeInAnimation() {
        // Loaded once and cached, so repeated show calls reuse the same Animation object.
        if (fadeInAnimation == null) {
            fadeInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
        }
        return fadeInAnimation;
    }

    private Animation getFadeOutAnimation() {
        if (fadeOutAnimation == null) {
            fadeOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
        }
        return fadeOutAnimation;
    }

    @Override
    public void showMask() {
        try {
            if (isUnavailable()) {
                return;
            }
            maskLayout.setVisibility(View.VISIBLE);
            reloadText.setVisibility(View.VISIBLE);
            // The fade-in plays only when the mask is not already fully opaque.
            if (maskLayout.getAlpha() < 1) {
                maskLayout.startAnimation(getFadeInAnimation());
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    @Override
    public void hideMask() {
        try {
            if (isUnavailable()) {
                return;
            }
            // Plays the cached fade-out on the mask without changing its visibility or that of
            // reloadText.
            maskLayout.startAnimation(getFadeOutAnimation());
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    @Override
    public void showQrCode(String qrCode, String iconUrl) {
        try {
            if (isUnavailable()) {
                return;
            }
            try {
                if (qrCode.matches("http://.+?code=[0-9]+")) {
                    codeText.setText(qrCode.split("code=")[1]);
                    codeText.setVisibility(View.VISIBLE);
                } else {
                    codeText.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                ErrorLogger.log(e);
            }

            // The code is 70% of the screen width; a 1080 px wide screen gives 756 px, and the
            // icon below is a third of that, 252 px.
            int qrCodeSize = (int) ((getResources().getDisplayMetrics().widthPixels) * 0.7f);

            qrCodeImage.setImageBitmap(null);
            qrCodeImage.setImageBitmap(BarcodeBitmaps.createQRCodeBitmap(qrCode, qrCodeSize));
            qrCodeImage.setBackgroundColor(Color.WHITE);
            // With a null or empty icon URL the centre icon is hidden and no image is loaded.
            if (StringUtils.isNullOrEmpty(iconUrl)) {
                qrIconImage.setVisibility(View.GONE);
            } else {
                qrIconImage.setVisibility(View.VISIBLE);
                int iconSize = qrCodeSize / 3;
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) qrIconImage.getLayoutParams();
                layoutParams.height = iconSize;
                layoutParams.width = iconSize;
                qrIconImage.setLayoutParams(layoutParams);

                ImageLoader loader = new ImageLoader();
                loader.load(getActivity(), iconUrl, qrIconImage, 0, false);
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    @Override
    public void showMembershipCard(String qrcode) {
        try {
            if (isUnavailable()) {
                return;
            }
            MembershipCardDialog dialog = new MembershipCardDialog(getActivity(), R.style.dialog_theme);
            dialog.setCode(qrcode);
            dialog.setOnCardDismissListener(new MembershipCardDialog.OnCardDismissListener() {
                @Override
                public void onCardDismissed() {
                    // Dismissing the card and tapping it are both passed to the presenter, which
                    // decides what follows.
                    presenter.handleCardDismissed();
                }
            });
            dialog.setOnCardClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    presenter.handleCardClicked();
                }
            });
            dialog.show();
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    @Override
    public void showSuccess(UserStatusResultDTO statusResultDTO, String qrCode) {
        try {
            if (isUnavailable()) {
                return;
            }
            // Sets the action bar title from the result, then replaces this fragment with the
            // success screen without adding history.
            getActionBar().setTitle(statusResultDTO.getTransTitle());
            MyQRCodeSuccessFragment fragment = MyQRCodeSuccessFragment.newInstance(statusResultDTO, qrCode, getPageTheme());
            fragment.setLoadingState(getLoadingState());
            FragmentNavigator.replaceFragmentNoHistory(getActivity(), getLoadingState(), fragment);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    @Override
    public void goBack() {
        // Unlike the display methods, this checks only that the activity is still there, not
        // isUnavailable().
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }
}
