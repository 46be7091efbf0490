/*
 * Edits the member's profile (name, email, mobile, address and avatar photo) as the view side of
 * MemberDetailPresenter. onCreate binds the form and then creates MemberDetailPresenter2 with the
 * checkout flag before asking it to load details; the view methods below fill the fields and show
 * or hide progress when called. An avatar change goes through a permission check, then a pick or
 * capture intent (request 102 or 101), then a crop intent (103) whose result becomes avatarBitmap.
 * The done button hands that bitmap and the trimmed fields to the presenter. Captured and cropped
 * image URIs are kept in CameraIntentHelper's static lists, and onDestroy deletes every one of
 * them.
 */
package com.cysario.fly.membercenter.setting.memberdetail;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.cysario.fly.FlyBaseToolbarActivity;
import com.cysario.fly.app.FlyApp;
import com.cysario.fly.app.image.BitmapCallback;
import com.cysario.fly.app.image.CircleDrawable;
import com.cysario.fly.app.image.ImageLoader;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.app.utility.BitmapUtils;
import com.cysario.fly.app.utility.CameraIntentHelper;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.session.MemberManager;
import com.cysario.fly.membercenter.MemberAddressView;
import com.cysario.fly.membercenter.model.user.UserMemberDetailDTO;
import com.cysario.fly.widget.PopDialog;
import com.teldebex.e7plife.R;

import java.io.File;
import java.io.IOException;

public class MemberDetailEditActivity extends FlyBaseToolbarActivity implements MemberDetailView {
  private RelativeLayout avatarLayout;
  private ImageView avatarImage;
  private ImageView editAvatarImage;
  private EditText lastNameEdit;
  private EditText firstNameEdit;
  private EditText mobileEdit;
  private EditText emailEdit;
  private MemberAddressView addressView;
  private Button doneButton;
  /**
   * Mutable copy of the last cropped or restored photo. It stays null until a crop result or a
   * crop cancel sets it, and it is what the done button submits.
   */
  private Bitmap avatarBitmap;
  /**
   * A 400-px circle made only on the crop-cancel path; it is kept in a field so onDestroy can
   * recycle it.
   */
  private Bitmap scaledAvatarBitmap;
  private ProgressDialog progressDialog;
  private MemberDetailPresenter presenter;
  private PopDialog photoDialog;
  /**
   * The image to fall back on when the crop is cancelled. openGallery sets it from the newest
   * captured URI, and the 102 result sets it from the picked item.
   */
  private Uri photoUri;
  /**
   * File path of the picked image, used on a crop cancel only when photoUri is null.
   */
  private String photoPath;
  /**
   * Placeholders are built lazily by getPlaceholderAvatar and reused on later calls.
   */
  private Drawable defaultAvatar = null;
  private Drawable vipAvatar = null;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // initContent reads the same flag to choose the analytics screen name; here it is handed to
    // the presenter.
    boolean isFromCheckout = getIntent().getBooleanExtra("data_from_checkout",
            false);
    // The views must be bound before the presenter exists, because the view callbacks such as
    // setName and setAddress write to these fields without null checks.
    bindViews();
    initToolbar();
    setupAvatarView();
    presenter = new MemberDetailPresenter2(this, isFromCheckout);
    presenter.loadDetail();
  }

  @Override
  protected void onDestroy() {
    // presenter.onComplete runs first; then both bitmaps are recycled and nulled to free their
    // memory.
    presenter.onComplete();
    if (avatarBitmap != null) {
      avatarBitmap.recycle();
      avatarBitmap = null;
    }
    if (scaledAvatarBitmap != null) {
      scaledAvatarBitmap.recycle();
      scaledAvatarBitmap = null;
    }

    // Deletes every captured and cropped image recorded in CameraIntentHelper's lists. The lists
    // are static, so entries added by any screen that uses the helper are deleted too.
    if (CameraIntentHelper.capturedImageUris.size() != 0) {
      for (Uri capturedImageUri : CameraIntentHelper.capturedImageUris) {
        getContentResolver().delete(capturedImageUri, null, null);
      }
    }

    if (CameraIntentHelper.cropImageUris.size() != 0) {
      for (Uri cropImageUri : CameraIntentHelper.cropImageUris) {
        getContentResolver().delete(cropImageUri, null, null);
      }
    }
    super.onDestroy();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        super.onBackPressed();
        return true;
      default:
        break;
    }

    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[],
                                         @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // Codes 10 and 11 match the ones passed to requestPermissions for the camera and for storage
    // further down.
    switch (requestCode) {
      case 10: {
        // 再次確認沒有授權要跳去開啟設定頁面
        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA) && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
          showAlertTitled(getString(R.string.permission_alert_title),
                  getString(R.string.permission_camera_goto_setting));
        }
        
        // Only a grant continues to the step the user tapped. An empty result array, which comes
        // back when the request is interrupted, does nothing.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          // granted
          presenter.openCamera();
        }
        break;
      }
      case 11: {
        // 再次確認沒有授權要跳去開啟設定頁面
        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
          showAlertTitled(getString(R.string.permission_alert_title),
                  getString(R.string.permission_storage_goto_setting));
        }
        
        // Same pattern as the camera case, except that a grant continues to the presenter's
        // gallery step.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          // granted
          presenter.openGallery();
        }
        break;
      }
    }

  }

  @Override
  public void initContent(ViewGroup container) {
    boolean isFromCheckout = getIntent().getBooleanExtra("data_from_checkout",
            false);
    // The screen name reported depends on whether the activity was opened from checkout.
    AnalyticsTracker.sendAppView(isFromCheckout ? "購買人資料" : "個人資料管理");
    FrameLayout sub_content = (FrameLayout) container.findViewById(R.id.container);
    sub_content.addView(View.inflate(this,
        R.layout.member_center_edit_member_detail,
        null));
  }

  @Override
  public void showAlert(String title, String msg) {
    showAlertTitled(title, msg);
  }

  @Override
  public void showAvatar(String url, boolean isMember) {
    // Non-members get no avatar area, but the image still loads into the hidden view.
    avatarLayout.setVisibility(isMember ? View.VISIBLE : View.GONE);
    // The placeholder shows while loading. Once the bitmap arrives, it is redrawn as a circle
    // whose diameter is the bitmap's own width.
    new ImageLoader().loadUrlIntoView(this, url, null, avatarImage, getPlaceholderAvatar(),
        new BitmapCallback<String>() {
          @Override
          public void onBitmapLoaded(String o, Object target, Bitmap iBitmap) {
            avatarImage.setImageBitmap(BitmapUtils.createCircleBitmap(iBitmap, iBitmap.getWidth(), 0));
          }
        }, false);
  }

  private Drawable getPlaceholderAvatar() {
    if (vipAvatar == null) {
      vipAvatar = CircleDrawable.wrap(androidx.core.content.res.ResourcesCompat.getDrawable(getResources(), R.drawable.img_default_profile_user, null));
    }
    if (defaultAvatar == null) {
      defaultAvatar = CircleDrawable.wrap(androidx.core.content.res.ResourcesCompat.getDrawable(getResources(), R.drawable.img_default_profile, null));
    }
    // Returns the VIP placeholder only when a MemberManager exists and holds a member ticket.
    // Otherwise, including when the manager is null, it returns the plain one.
    return MemberManager.getInstance() != null && MemberManager.getInstance().hasMemberTicket() ? vipAvatar : defaultAvatar;
  }

  /**
   * Resolves a content URI to a file path through the DATA column. When the provider returns no
   * cursor, no row or no DATA column, it falls back to uri.getPath().
   */
  private String getPathFromUri(Uri uri) {
    Cursor cursor = getContentResolver().query(uri, null, null, null, null);
    if (cursor == null) {
      return uri.getPath();
    } else {
      try {
        // getColumnIndex returns -1 when the provider has no DATA column, which sends the method
        // to the uri.getPath() fallback.
        int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
        if (!cursor.moveToFirst() || idx < 0) {
          return uri.getPath();
        }
        return cursor.getString(idx);
      } finally {
        // This runs on both return paths inside the try, so the cursor is closed whichever branch
        // returns.
        cursor.close();
      }
    }

  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // Only OK results continue the avatar flow. A cancel matters only for the crop step, and every
    // other outcome returns silently.
    if (resultCode == RESULT_OK) {
      switch (requestCode) {
        case 101:
          LogUtils.logObject("CAMERA resultOK data = " + data);
          // When the result carries no data, the crop starts from photoUri, the newest
          // captured-image URI recorded in openGallery.
          if (data == null || data.getData() == null) {
            startCrop(photoUri);
          } else {
            // Otherwise the returned URI is turned into a file path and the file is handed to the
            // media scanner. A FileProvider URI for the same file is then sent to the crop step.
            String filePath = getPathFromUri(data.getData());
            File file = new File(filePath);
            MediaScannerConnection.scanFile(this,
                    new String[]{file.toString()},
                    null,
                    null);

            Uri fileUri = FileProvider.getUriForFile(this, "com.teldebex.e7plife.fileprovider", new File(filePath));
            startCrop(fileUri);
          }
          return;
        case 102:
          LogUtils.logObject("Gallery resultOK data = " + data);
          if (data != null) {
            photoUri = data.getData();
            // photoPath is resolved only when the result carries a URI. A null data Intent breaks
            // out of the switch and ends at the toast at the bottom of the method.
            photoPath = data.getData() != null ? getPathFromUri(data.getData()) : null;
            startCrop(data.getData());
            return;
          }
          break;
        case 103:
          // The crop output is the newest entry of cropImageUris. If the list is empty, no crop
          // URI was ever recorded, so a toast is shown instead.
          if (CameraIntentHelper.cropImageUris.size() != 0) {
            ImageLoader imageLoader = new ImageLoader();
            imageLoader.loadUri(
                    this,
                    CameraIntentHelper.cropImageUris.get(CameraIntentHelper.cropImageUris.size() - 1),
                    null,
                    new BitmapCallback<Uri>() {
                      @Override
                      public void onBitmapLoaded(Uri o, Object target, Bitmap iBitmap) {
                        // A separate mutable copy is kept for saving, while the view gets a circle
                        // built from the loaded bitmap at its full width.
                        avatarBitmap = iBitmap.copy(iBitmap.getConfig(), true);
                        avatarImage.setImageBitmap(BitmapUtils.createCircleBitmap(iBitmap,
                                iBitmap.getWidth(), 0));
                      }
                    },
                    false);
          } else {
            FlyApp.showToast("無法編輯裁切相片");
          }
          return;
        default:
          return;
      }
    } else if (resultCode == RESULT_CANCELED && requestCode == 103) {
      //大圖編輯取消時操作
      if (photoUri != null) {
        // A cancelled crop falls back to the uncropped photo. It tries photoUri first, loaded
        // asynchronously, and then the decoded file at photoPath; with neither set, control falls
        // through to the toast.
        new ImageLoader().loadUri(
                this,
                photoUri,
                null,
                new BitmapCallback<Uri>() {
                  @Override
                  public void onBitmapLoaded(Uri o, Object target, Bitmap iBitmap) {
                    avatarBitmap = iBitmap.copy(iBitmap.getConfig(), true);

                    // This is only logged; the copy above has already been taken.
                    if (iBitmap.isRecycled()) {
                      LogUtils.logAndRecordMessage("Bitmap already Recycle");
                    }

                    //小圖使用預設值大小
                    scaledAvatarBitmap = BitmapUtils.createCircleBitmap(iBitmap, 400, 0);
                    avatarImage.setImageBitmap(scaledAvatarBitmap);
                  }
                },
                false);
        return;
      } else if (photoPath != null) {
        // Unlike the photoUri path, this decode runs synchronously on the calling thread.
        avatarBitmap = BitmapFactory.decodeFile(photoPath);
        //小圖使用預設值大小
        scaledAvatarBitmap = BitmapUtils.createCircleBitmap(avatarBitmap, 400, 0);
        avatarImage.setImageBitmap(scaledAvatarBitmap);
        return;
      }
    } else {
      // Any other cancelled or failed result ends here without a message.
      return;
    }

    // Reached from a 102 result without data, and from a crop cancel with neither photoUri nor
    // photoPath set.
    FlyApp.showToast("無法取得相片");
  }

  private void initToolbar() {
    ActionBar actionBar = getSupportActionBar();
    actionBar.setDisplayHomeAsUpEnabled(true);
    actionBar.setTitle(getString(R.string.msetting_member_detail_title));
  }

  private void bindViews() {
    avatarLayout = (RelativeLayout) findView(R.id.rl_user_avatar_layout);
    editAvatarImage = (ImageView) findView(R.id.iv_user_edit_avatar);
    lastNameEdit = (EditText) findView(R.id.edit_edit_member_lastname);
    firstNameEdit = (EditText) findView(R.id.edit_edit_member_firstname);
    emailEdit = (EditText) findView(R.id.edit_edit_member_email);
    mobileEdit = (EditText) findView(R.id.edit_edit_member_mobile);
    addressView = (MemberAddressView) findView(R.id.memberAddressView);
    doneButton = (Button) findView(R.id.btn_edit_member_done);

    editAvatarImage.setOnClickListener(clickListener);
    doneButton.setOnClickListener(clickListener);
  }

  private void setupAvatarView() {
    avatarImage = (ImageView) findView(R.id.iv_user_avatar);
    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) avatarImage.getLayoutParams();
    int widthPixels = getResources().getDisplayMetrics().widthPixels;
    // The avatar is a square sized from a fifth of the screen width; on a 1080-px-wide screen,
    // getSizeWithPadding receives 216.
    layoutParams.width = BitmapUtils.getSizeWithPadding(widthPixels / 5);
    layoutParams.height = layoutParams.width;
    avatarImage.setLayoutParams(layoutParams);
    // The plain placeholder shows until showAvatar loads the real image.
    avatarImage.setImageDrawable(CircleDrawable.wrap(androidx.core.content.res.ResourcesCompat.getDrawable(getResources(), R.drawable.img_default_profile, null)));
  }

  private View.OnClickListener clickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      switch (v.getId()) {
        case R.id.btn_edit_member_done:

          // avatarBitmap is still null here when no new photo was chosen; all text fields are
          // trimmed before they are handed over.
          presenter.saveMemberDetail(
              avatarBitmap,
              lastNameEdit.getText().toString().trim(),
              firstNameEdit.getText().toString().trim(),
              emailEdit.getText().toString().trim(),
              mobileEdit.getText().toString().trim(),
              addressView.getCity(),
              addressView.getTown(),
              addressView.getAddress());

          break;
        case R.id.iv_user_edit_avatar:

          // The edit-avatar icon needs storage permission before the presenter's gallery step.
          // Without it, a confirm dialog explains why and then requests it with code 11, whose
          // result handler continues the flow on a grant.
          if (androidx.core.content.ContextCompat.checkSelfPermission(
              MemberDetailEditActivity.this,
              Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            showConfirmDialog(getString(R.string.permission_alert_title),
                    getString(R.string.permission_storage_avatar_description),
                    new DialogInterface.OnClickListener() {
                      @Override
                      public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        ActivityCompat.requestPermissions(
                            MemberDetailEditActivity.this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            11
                        );
                      }
                    });
          } else {
            presenter.openGallery();
          }
          break;
      }
    }
  };

  @Override
  public void openCamera() {
    CameraIntentHelper cameraIntentHelper = new CameraIntentHelper(this);
    Intent cameraIntent = cameraIntentHelper.createPickIntent();
    // Launches the helper's pick intent under request 102. The result handler treats that as a
    // chosen image: it records photoUri and photoPath, then starts the crop.
    startActivityForResult(cameraIntent, 102);
  }

  @Override
  public void setEmailAndMobile(String email, String mobile) {
    emailEdit.setText(email);
    mobileEdit.setText(mobile);
  }

  @Override
  public void setName(String lastName, String firstName) {
    lastNameEdit.setText(lastName);
    firstNameEdit.setText(firstName);
  }

  @Override
  public void finishWithResult(UserMemberDetailDTO memberDetailDto) {
    // The member cache gets the saved name (first, then last) and the mobile number before the DTO
    // goes back to the caller under data_edit_done.
    MemberManager.getInstance().setName(memberDetailDto.getFirstName(), memberDetailDto.getLastName());
    MemberManager.getInstance().setMobileAuthNumber(memberDetailDto.getMobile());
    Intent intent = new Intent();
    intent.putExtra("data_edit_done", memberDetailDto);
    setResult(Activity.RESULT_OK, intent);
    finish();
  }

  @Override
  public void onCancel() {
    try {
      // Any exception from checking or dismissing the dialog is logged instead of propagating.
      if (progressDialog != null && progressDialog.isShowing()) {
        progressDialog.dismiss();
      }
    } catch (Exception e) {
      LogUtils.logException(e);
    }
  }

  @Override
  public void setAddress(String city, String town, String address) {
    addressView.setCity(city);
    addressView.setTown(town);
    addressView.setAddress(address);
  }

    @Override
    public Resources provideResources() {
        return getResources();
    }

    @Override
    public void setSaving(boolean isSaving) {
      doneButton.setEnabled(isSaving);
    }

    @Override
    public void onResult(String msg, boolean isBackEnable) {

      try {
        // The dialog is built only once, so isBackEnable takes effect on the first call alone;
        // later calls keep that first cancelable setting.
        if (progressDialog == null) {
          progressDialog = new ProgressDialog(this);
          progressDialog.setMessage("請稍候...");
          progressDialog.setCancelable(isBackEnable);
        }

        if (!progressDialog.isShowing()) {
          progressDialog.show();
        }
      } catch (Exception e) {
        LogUtils.logException(e);
      }
    }

    @Override
    public void confirmLeave() {
        // Builds the photo-source chooser once and shows the same instance again on later calls.
        if (photoDialog == null) {
            photoDialog = new PopDialog(MemberDetailEditActivity.this);
            photoDialog.setCanceledOnTouchOutside(true);
            photoDialog.setTitleText(getString(R.string.mobile_register_finish_photo_dialog_title));
            String[] photoDialogItems = {
                    getString(R.string.mobile_register_finish_photo_dialog_option_camera),
                    getString(R.string.mobile_register_finish_photo_dialog_option_gallery)};
            photoDialog.setItems(photoDialogItems,
                    -1, new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position,
                                                long id) {
                            photoDialog.dismiss();

                            switch (position) {
                                // The camera needs its runtime permission first. The confirm
                                // dialog requests it with code 10, and onRequestPermissionsResult
                                // calls presenter.openCamera on a grant.
                                case 0:
                                    // On Android 6.0+, need to ask for user's permission now.
                                    if (androidx.core.content.ContextCompat.checkSelfPermission(
                                            MemberDetailEditActivity.this,
                                        Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    showConfirmDialog(getString(R.string.permission_alert_title),
                    getString(R.string.permission_camera_avatar_description),
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog,
                                                                        int which) {
                                                        dialog.dismiss();

                                                        ActivityCompat.requestPermissions(
                                                                MemberDetailEditActivity.this,
                                                                new String[]{Manifest.permission.CAMERA},
                                                                10);
                                                    }
                                                });
                                    } else {
                                        presenter.openCamera();
                                    }
                                    break;
                                case 1:
                                    // The gallery item goes straight to the presenter, with no
                                    // permission check at this point.
                                    presenter.pickFromGallery();
                                    break;
                            }
                        }
                    });

            photoDialog.setCancelButton(
                    getResources().getString(R.string.button_custom_dialog_cancel),
                    new PopDialog.OnButtonClickListener() {
                        @Override
                        public void onButtonClick(PopDialog popDialog) {
                            photoDialog.dismiss();
                        }
                    });
        }

        // Skips show when the dialog is already on screen.
        if (photoDialog != null && !photoDialog.isShowing()) {
            photoDialog.show();
        }

    }


    @Override
    public void openGallery() {
        CameraIntentHelper cameraIntentHelper = new CameraIntentHelper(this);
        Intent captureIntent = null;
        try {
            captureIntent = cameraIntentHelper.createCaptureIntent();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The newest captured URI becomes photoUri. The 101 handler crops it when the result has
        // no data, and a crop cancel can fall back to it.
        photoUri = CameraIntentHelper.capturedImageUris.get(CameraIntentHelper.capturedImageUris.size() - 1);
        startActivityForResult(captureIntent, 101);
    }

    private void startCrop(Uri uri) {
        Intent cropIntent = null;
        try {
            CameraIntentHelper helper = new CameraIntentHelper(this);
            // The arguments 400, 400, 1, 1 are passed to the helper as they are; the crop result
            // comes back under request 103.
            cropIntent = helper.createCropIntent(uri, 400, 400, 1, 1);
        } catch (IOException e) {
            e.printStackTrace();
        }
        startActivityForResult(cropIntent, 103);
    }
}
