/*
 * Screen that shows whether the signed-in member has bound the wallet service and lets them enable
 * it, cancel it or read about it. It asks the server for the binding status when it opens and
 * after a successful cancel, keeps the answer in isBinding, and redraws the header, the enable
 * button and the cancel link from that one flag. Enabling hands off to MasterPassWebViewActivity
 * in sign mode. That result comes back through onActivityResult and drives the same redraw, plus a
 * result dialog. Network calls run on the IO scheduler, deliver on the main thread, and are held
 * in one CompositeDisposable that is cleared when the screen is destroyed.
 */
package com.cysario.fly.masterpass;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.cysario.fly.FlyBaseToolbarActivity;
import com.cysario.fly.WebViewActivity;
import com.cysario.fly.app.image.BitmapCallback;
import com.cysario.fly.app.image.ImageLoadErrorListener;
import com.cysario.fly.app.image.ImageLoader;
import com.cysario.fly.app.network.retrofit.DefaultParams;
import com.cysario.fly.app.network.retrofit.ServiceRegistry;
import com.cysario.fly.app.network.retrofit.WebServiceCmdResponse;
import com.cysario.fly.app.utility.ColorUtils;
import com.cysario.fly.masterpass.model.BindingStatusDTO;
import com.cysario.fly.masterpass.model.MasterPassListener;
import com.cysario.fly.masterpass.model.MasterPassListenerStub;
import com.cysario.fly.oldprojectcode.AlertDialogHelper;
import com.teldebex.e7plife.R;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableSingleObserver;

import retrofit2.Response;

public class MasterPassManagerActivity extends FlyBaseToolbarActivity {

    /**
     * Last known binding state, and the only input the update methods read. It is false until a
     * status reply, a sign result or a cancel sets it.
     */
    private boolean isBinding;

    /**
     * Button image fetched in initContent. While it is null the button is drawn from text and
     * local drawables; once it is set, the image replaces them.
     */
    private Drawable buttonBackground;

    // Cancel Service
    private TextView cancelServiceText;

    // Know More
    private TextView knowMoreText;

    // Enable Button
    private Button enableButton;

    /**
     * Receives the binding and string callbacks set up in initContent, which route back into the
     * same redraw or status reload as the direct network calls.
     */
    private MasterPassListener bindingRepository;

    /**
     * Holds every subscription made here, so onDestroy can drop them all and no reply reaches the
     * views of a finished screen.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    public MasterPassManagerActivity() {
        String simpleName = getClass().getSimpleName();
    }

    /**
     * Fetches the binding status for the current user. Only when the HTTP status, body, response
     * code and data all pass does it store the flag and redraw all three parts of the screen.
     * Invalid replies and errors change nothing, so the screen keeps its last state.
     */
    private void loadBindingStatus() {
        DefaultParams params = DefaultParams.create();
        disposables.add(ServiceRegistry.getInstance().masterPassService.fetchBindingStatus(
                params.getAppVersion(), params.getUserId())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribeWith(new DisposableSingleObserver<Response<WebServiceCmdResponse<BindingStatusDTO>>>() {
                    @Override
                    public void onSuccess(Response<WebServiceCmdResponse<BindingStatusDTO>> result) {
                        if (result.isSuccessful() && result.body() != null && result.body().isResponseOK() && result.body().isDataValid()) {
                            isBinding = result.body().getData().isBinding();
                            updateHeaderText();
                            updateEnableButton();
                            updateCancelAndKnowMore();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                    }
                }));
    }

    private void setupToolbar(String title) {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(title);
    }

    /**
     * Picks the header message and color from isBinding: the binding message in the red color when
     * bound, and the default message in the dark color otherwise.
     */
    private void updateHeaderText() {
        TextView tvHeader = (TextView) findView(R.id.tv_header_text);
        int msg;
        if (isBinding) {
            tvHeader.setTextColor(ColorUtils.getColor2(this, R.color.red_c7));
            msg = R.string.masterpass_binding_header;
        } else {
            tvHeader.setTextColor(ColorUtils.getColor2(this, R.color.black333));
            msg = R.string.masterpass_default_header;
        }
        tvHeader.setText(getString(msg));
    }

    /**
     * Redraws the enable button from isBinding and the loaded image. Without the image, a bound
     * account gets the re-enable label on the gray background and an unbound one gets the enable
     * label on the primary background. With the image, it becomes the background and the label is
     * emptied, whatever isBinding is.
     */
    private void updateEnableButton() {
        if (buttonBackground == null) {
            if (isBinding) {
                enableButton.setText(getString(R.string.masterpass_reenbale_service));
                enableButton.setBackgroundResource(R.drawable.btn_disable_gray);
            } else {
                enableButton.setText(getString(R.string.masterpass_enable_service));
                enableButton.setBackgroundResource(R.drawable.btn_primary);
            }
        } else {
            enableButton.setBackground(buttonBackground);
            enableButton.setText("");
        }
        // The click listener is attached here and not in bindViews, so the first redraw is what
        // wires up the button.
        enableButton.setOnClickListener(enableClickListener);
    }

    private void updateCancelAndKnowMore() {
        // The cancel link shows only for a bound account; GONE also removes the space it takes in
        // the layout.
        cancelServiceText.setVisibility(isBinding? View.VISIBLE : View.GONE);
        cancelServiceText.setOnClickListener(cancelClickListener);
        knowMoreText.setOnClickListener(knowMoreClickListener);
    }

    /**
     * Looks up the views that the update methods use, so it must run before any of them. It also
     * sizes the enable button's side margins from the screen width.
     */
    private void bindViews() {
        cancelServiceText = (TextView) findView(R.id.tv_cancel_service);

        knowMoreText = (TextView) findView(R.id.tv_know_more);

        enableButton = (Button) findView(R.id.btn_first);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Side margins scale with the screen width (65 of every 320 pixels)
        int i_65 = 65 * metrics.widthPixels / 320;
        // For example, a 1080-pixel-wide screen gives 65 * 1080 / 320 = 219 pixels per side.
        // Multiplying first keeps integer division from reducing 65 / 320 to zero. The top and
        // bottom margins stay as laid out, and the cast requires the button's parent to be a
        // RelativeLayout.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) enableButton.getLayoutParams();
        layoutParams.setMargins(i_65, layoutParams.topMargin, i_65, layoutParams.bottomMargin);
        enableButton.setLayoutParams(layoutParams);
    }

    /**
     * Reports the sign result. Success offers a plain dismiss and a back-home button; failure
     * offers only a dismiss.
     */
    private void showEnableResultDialog(boolean isSuccess) {
        AlertDialogHelper dialogHelper = new AlertDialogHelper(this);
        if (isSuccess) {
            dialogHelper.setMessage(getString(R.string.masterpass_enable_success));
            dialogHelper.setPositiveAndNegativeButtons(getString(R.string.confirm),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Dismiss
                            dialogInterface.dismiss();
                        }
                    }, getString(R.string.pay_back_home), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // The back-home choice returns RESULT_OK with isBackFromMasterPass
                            // set, so the screen that opened this one can see the user chose to
                            // leave, and then closes this screen.
                            Intent in = new Intent();
                            in.putExtra("isBackFromMasterPass", true);
                            setResult(Activity.RESULT_OK, in);
                            dialogInterface.dismiss();
                            finish();
                        }
                    });
        } else {
            dialogHelper.setMessage(getString(R.string.masterpass_enable_fail));
            dialogHelper.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Dismiss
                    dialog.dismiss();
                }
            });
        }
        dialogHelper.show();
    }

    /**
     * Opens the web flow in sign mode with request code 0; its outcome arrives in
     * onActivityResult.
     */
    private View.OnClickListener enableClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent in = new Intent(MasterPassManagerActivity.this, MasterPassWebViewActivity.class);
            in.putExtra("mode", MasterPassWebViewActivity.MasterPassMode.Sign.getValue());
            startActivityForResult(in, 0);
        }
    };

    private View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Asks for confirmation first. Only the yes button changes state or calls the server.
            AlertDialogHelper dialogHelper = new AlertDialogHelper(MasterPassManagerActivity.this);
            dialogHelper.setTitle2(getString(R.string.masterpass_cancel_service));
            dialogHelper.setMessage(getString(R.string.masterpass_cancel_service_message));
            dialogHelper.setPositiveAndNegativeButtons(getString(R.string.yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The flag is cleared before the request goes out. The screen itself is
                    // redrawn only when the follow-up status reload succeeds, and onError sets the
                    // flag back.
                    isBinding = false;
                    cancelBinding();

                    // Dismiss
                    dialog.dismiss();
                }
            }, getString(R.string.no), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dialogHelper.show();
        }
    };

    private View.OnClickListener knowMoreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Shows a fixed external information page in the app's generic web view, under the
            // manager title.
            Intent in = new Intent(MasterPassManagerActivity.this, WebViewActivity.class);
            in.putExtra("url", "http://www1.mastercard.com.tw/content/dam/mc-campaigns/masterpass-tw/desktop/masterpass.html");
            in.putExtra("title", getString(R.string.masterpass_manager_title));
            startActivity(in);
        }
    };

    /**
     * Asks the server to drop the binding. On an OK reply it reloads the status instead of
     * redrawing directly, so the screen shows what the server now reports.
     */
    private void cancelBinding() {
        DefaultParams params = DefaultParams.create();
        disposables.add(ServiceRegistry.getInstance().masterPassService.cancelBinding(params.getAppVersion(), params.getUserId())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribeWith(new DisposableSingleObserver<Response<WebServiceCmdResponse<String>>>() {

                    @Override
                    public void onSuccess(Response<WebServiceCmdResponse<String>> result) {
                        if (result.isSuccessful() && result.body() != null && result.body().isResponseOK()) {
                            loadBindingStatus();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The screen never showed the cancel, so only the flag goes back.
                        isBinding = true;
                    }
                }));
    }

    @Override
    protected void onDestroy() {
        // Disposing before super keeps late replies from calling update methods on a destroyed
        // screen.
        disposables.clear();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Acts only on an OK result whose data carries isFromMasterPass set to true. The request
        // code is not checked, so any child result with that extra is handled here.
        if (resultCode == RESULT_OK) {
            if (data != null) {
                if (data.hasExtra("isFromMasterPass") && data.getBooleanExtra("isFromMasterPass", false)) {
                    // A missing isBindingSuccess extra counts as a failed sign, and the same value
                    // picks the dialog shown below.
                    isBinding = data.getBooleanExtra("isBindingSuccess", false);
                    updateHeaderText();
                    updateEnableButton();
                    updateCancelAndKnowMore();
                    showEnableResultDialog(isBinding);
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar up arrow closes the screen; the item is still passed on to the base class.
        if (id == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void initContent(ViewGroup container) {
        FrameLayout parent = (FrameLayout) container.findViewById(R.id.container);
        parent.addView(View.inflate(this, R.layout.masterpass_manager_activity, null));
        setupToolbar(getString(R.string.masterpass_manager_title));

        bindViews();

        ImageLoader loader = new ImageLoader();
        // The image arrives asynchronously, and its callback swaps it in as the button background
        // and redraws the button. A failed load is ignored, which leaves the text button in place.
        loader.loadUrlWithDrawableListener(this, "https://www.mastercard.com/mc_us/wallet/img/zh/TW/mp_connect_with_button_126px.png", 0, null, new BitmapCallback<String>() {
            @Override
            public void onBitmapLoaded(String url, Object tag, Bitmap bitmap) {
                buttonBackground = new BitmapDrawable(getResources(), bitmap);
                updateEnableButton();
            }
        }, new ImageLoadErrorListener() {
            @Override
            public void onFailed(String url, Object tag, Exception e, Drawable errorDrawable) {

            }
        }, false);

        // The binding callback redraws the screen just as loadBindingStatus does, and the string
        // callback reloads the status just as a successful cancel does.
        bindingRepository = new MasterPassListenerStub();
        bindingRepository.setBindingStatusCallback(new MasterPassListener.BindingStatusCallback() {
            @Override
            public void onFailure() {

            }

            @Override
            public void onSuccess(BindingStatusDTO data) {
                isBinding = data.isBinding();
                updateHeaderText();
                updateEnableButton();
                updateCancelAndKnowMore();
            }
        });
        bindingRepository.setStringCallback(new MasterPassListener.StringCallback() {
            @Override
            public void onFailure() {

            }

            @Override
            public void onSuccess(String data) {
                loadBindingStatus();
            }
        });
        // Requested last, after the views are bound, because its success path writes to them.
        loadBindingStatus();
    }
}
