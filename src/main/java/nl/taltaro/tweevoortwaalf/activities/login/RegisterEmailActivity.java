/*
 * Creates an email account from an email, a nickname, a password with its repeat and an optional
 * avatar, then returns the email and password to the caller with RESULT_OK. An image requester
 * handles the storage permission and the result of the image pick. The chosen image is decoded and
 * compressed to a JPEG file on a background thread, and the preview is set on the UI thread.
 * Registration sends the fields and the current image file to the user service, whose callback
 * runs on the UI thread. The activity serves as the requester's permission host: it forwards
 * permission results and returns itself as the Context.
 */
package nl.taltaro.tweevoortwaalf.activities.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;

import com.makeramen.roundedimageview.RoundedImageView;

import java.io.File;

import nl.taltaro.tweevoortwaalf.R;
import nl.taltaro.tweevoortwaalf.activities.BaseActivity;
import nl.taltaro.tweevoortwaalf.data.services.UserService;
import nl.obrorex.codex.images.ImageRequester;
import nl.obrorex.codex.images.ImageUtils;
import nl.obrorex.codex.permissions.PermissionRequester;
import nl.obrorex.codex.views.dialogs.ErrorDialogs;
import nl.obrorex.poetry.core.concurrent.callbacks.UiThreadCallback;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_register_email)
public class RegisterEmailActivity extends BaseActivity implements PermissionRequester {

    @ViewById(R.id.email)
    protected EditText mEmail;

    @ViewById(R.id.nickname)
    protected EditText mNickname;

    @ViewById(R.id.password)
    protected EditText mPassword;

    @ViewById(R.id.password2)
    protected EditText mPasswordRepeat;

    @Bean
    protected UserService mUserService;

    @ViewById(R.id.avatar_roundedimageview)
    protected RoundedImageView mAvatar;

    /**
     * Written by processImage on a background thread and read by submit on the UI thread.
     */
    private File mImageFile;

    /**
     * Created in onAfterViews; the avatar click, activity-result and permission handlers all use
     * it, so they rely on the views having been laid out.
     */
    private ImageRequester mImageRequester;

    @AfterViews
    public void onAfterViews() {
        mImageRequester = new ImageRequester(this, 0, 1);
    }

    @Click(R.id.registerBtn)
    protected void onClickRegister() {
        if (validate()) {
            submit();
        }
    }

    @Click(R.id.avatar_linearlayout)
    protected void onClickAvatar() {
        mImageRequester.requestImage(R.string.permission_rationale_read_external_storage);
    }

    /**
     * Checks email, nickname, password and repeat for emptiness, then whether the two passwords
     * match, and shows a dialog for the first problem only. Example: password "abc" with repeat
     * "abd" passes every emptiness check and shows the not-matching error.
     */
    private boolean validate() {
        boolean valid = false;

        if (mEmail.getText().toString().isEmpty()) {
            ErrorDialogs.show(this, R.string.error_email_missing);
        } else if (mNickname.getText().toString().isEmpty()) {
            ErrorDialogs.show(this, R.string.error_nickname_missing);
        } else {
            String password = mPassword.getText().toString();

            if (password.isEmpty()) {
                ErrorDialogs.show(this, R.string.error_password_missing);
            } else {
                String password_repeat = mPasswordRepeat.getText().toString();

                if (password_repeat.isEmpty()) {
                    ErrorDialogs.show(this, R.string.error_password_missing_repeat);
                } else if (!password.equals(password_repeat)) {
                    ErrorDialogs.show(this, R.string.error_password_not_matching);
                } else {
                    valid = true;
                }
            }
        }

        return valid;
    }

    protected void submit() {
        // Hidden again by either callback handler.
        showProgressDialog(R.string.progress_dialog_create_account);

        String email = mEmail.getText().toString();
        String password = mPassword.getText().toString();
        String nickname = mNickname.getText().toString();

        // mImageFile stays null until an image has been processed. A later pick that fails clears
        // it, so no earlier image is uploaded.
        mUserService.register(this, email, password, nickname, mImageFile, new UiThreadCallback<Void>() {
            @Override
            public void onSuccessUiThread(Void result) {
                hideProgressDialog();
                // No login happens here; doLogin only hands the credentials back for the caller to
                // log in with.
                doLogin();
            }

            @Override
            public void onFailureUiThread(Throwable caught) {
                hideProgressDialog();
                ErrorDialogs.show(RegisterEmailActivity.this, R.string.error_create_user, caught);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful image pick reaches the listener. It shows a loading dialog, which
        // setImage hides once processing ends.
        mImageRequester.onActivityResult(requestCode, resultCode, data, new ImageRequester.Listener() {
            @Override
            public void onImageRequestSuccess(Uri imageUri) {
                showProgressDialog(R.string.progress_dialog_loading);
                processImage(imageUri);
            }
        });
    }

    @Background
    protected void processImage(Uri imageUri) {
        try {

            Bitmap uncompressed_bitmap = ImageUtils.getBitmapFromImage(this, imageUri);
            // The compressed file is what gets uploaded, while the uncompressed bitmap is kept for
            // the preview.
            mImageFile = ImageUtils.compressToJpegFile(this, uncompressed_bitmap, "photo", Bitmap.CompressFormat.JPEG, 90);

            setImage(uncompressed_bitmap);

        } catch (Exception e) {

            e.printStackTrace();

            // On any failure the avatar preview and the file to upload are cleared and the dialog is
            // hidden. The error is only printed.
            mImageFile = null;
            setImage(null);
        }
    }

    @UiThread
    protected void setImage(final Bitmap bitmap) {
        // A null bitmap clears the preview. The loading dialog is hidden on both the success and
        // failure paths because both end here.
        mAvatar.setImageBitmap(bitmap);
        hideProgressDialog();
    }

    private void doLogin() {
        Intent data = new Intent();
        // These extra keys are the ones PreLoginActivity reads to start the automatic login after
        // registration.
        data.putExtra("email", mEmail.getText().toString());
        data.putExtra("password", mPassword.getText().toString());

        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[],
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded so the image requester sees the result of the permission it asked for.
        mImageRequester.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public String getTrackableIdentifier() {
        return "registreer";
    }

    @Override
    public Context getContext() {
        // Returns the activity itself as the Context that the PermissionRequester interface asks
        // for.
        return this;
    }
}
