/*
 * Lets the logged-in user change email, password and avatar, and sends the changes through the
 * user service. The password fields start with a placeholder so an untouched password can be told
 * apart from a new one. Focus clears both fields, and submit turns a leftover placeholder into
 * null. Tapping the avatar starts an image request whose activity and permission results are
 * routed back through ImageRequester. A delivered image is compressed to a JPEG file on a
 * background thread, and that file goes out with the next submit.
 */
package nl.taltaro.tweevoortwaalf.fragments.other;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.io.File;

import nl.taltaro.tweevoortwaalf.ActivityResult;
import nl.taltaro.tweevoortwaalf.R;
import nl.taltaro.tweevoortwaalf.data.services.UserService;
import nl.taltaro.tweevoortwaalf.data.sqlite.models.User;
import nl.taltaro.tweevoortwaalf.fragments.LoginFragment;
import nl.obrorex.codex.images.ImageRequester;
import nl.obrorex.codex.images.ImageUtils;
import nl.obrorex.codex.permissions.PermissionRequester;
import nl.obrorex.codex.views.dialogs.ErrorDialogs;
import nl.obrorex.poetry.core.concurrent.callbacks.UiThreadCallback;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_change_profile)
public class ChangeProfileFragment extends LoginFragment implements PermissionRequester
{
	@ViewById(R.id.email)
	protected EditText mEmail;

	@ViewById(R.id.nickname)
	protected EditText mNickname;

	@ViewById(R.id.password)
	protected EditText mPassword;

	@ViewById(R.id.password2)
	protected EditText mPasswordRepeat;

	@ViewById(R.id.avatar_roundedimageview)
	protected ImageView mAvatarView;


	@Bean
	protected UserService mUserService;


	/**
	 * Created in initialize. The result and permission callbacks call it, so views must have been
	 * set up before they arrive.
	 */
	private ImageRequester mImageRequester;
	/**
	 * Written by processImage on a background thread. It stays null until an image has been
	 * compressed, and then submit sends null.
	 */
	private File mImageFile;

	// Holds the password placeholder.
	private static final String sPasswordPlaceHolder = "$!_.._!$";





	/** Called when the submit button is pressed. */
	@Click(R.id.button_submit)
	public void trySubmit()
	{
		// validate shows its own error dialog, so a failed check needs nothing more here.
		if (validate()) { submit(); }
	}


	@Override
	public void onActivityResult(int request_code, int result_code, Intent data)
	{
		super.onActivityResult(request_code, result_code, data);

		// The requester matches the capture and pick request codes itself. The listener fires only
		// when an image uri is delivered.
		mImageRequester.onActivityResult(request_code, result_code, data, new ImageRequester.Listener()
		{
			@Override
			public void onImageRequestSuccess(Uri imageUri)
			{
				// setImage hides this dialog, on success and on failure alike.
				showProgressDialog(R.string.progress_dialog_loading);
				processImage(imageUri);
			}
		});
	}


	@AfterViews
	public void initialize()
	{
		mImageRequester = new ImageRequester(this, ActivityResult.IMAGE_CAPTURE.ordinal(), ActivityResult.IMAGE_PICK.ordinal());

		// Add placeholder password in the "password" fields,
		// this will get replaced when a user really enters a new password.
		mPassword.setText(sPasswordPlaceHolder);
		mPasswordRepeat.setText(sPasswordPlaceHolder);

		// The shared listener fires on gaining and on losing focus. It clears anything only while
		// the first field still holds the placeholder.
		mPassword.setOnFocusChangeListener(mPasswordFocusListener);
		mPasswordRepeat.setOnFocusChangeListener(mPasswordFocusListener);
	}


	/**
	 * Also called after a successful submit to refresh the fields. It expects getUser to return a
	 * user.
	 */
	@AfterViews
	public void updateViews()
	{
		User user = getLoginService().getUser();
		mEmail.setText(user.email);
		mNickname.setText(user.nickname);

		// A null or empty avatar shows the input drawable. Otherwise the URL is loaded, with the
		// large empty avatar as its placeholder.
		if (user.avatar != null && !user.avatar.isEmpty())
		{
			UrlImageViewHelper.setUrlDrawable(mAvatarView, user.avatar, R.drawable.avatar_empty_large);
		}
		else
		{
			mAvatarView.setImageResource(R.drawable.avatar_input);
		}
	}




	@Click(R.id.avatar_roundedimageview)
	protected void onAvatarClick()
	{
		mImageRequester.requestImage(R.string.permission_rationale_read_external_storage);
	}





	/** Validate all fields of this fragment, returns false if one of the fields is invalid. */
	private boolean validate()
	{
		boolean valid = true;
		// Email is the only required field. The password check runs only when an email is present,
		// so at most one dialog appears.
		if (mEmail.getText().toString().isEmpty())
		{
			valid = false;
			ErrorDialogs.show(this.getActivity(), R.string.error_email_missing);
		}
		else
		{
			// Make sure the first password and the repeat are both the same.
			String password = mPassword.getText().toString();
			String password_repeat = mPasswordRepeat.getText().toString();
			// An empty first password skips the comparison. Two untouched placeholders match each
			// other.
			if (password != null && !password.isEmpty()	&& !password.equals(password_repeat))
			{
				valid = false;
				ErrorDialogs.show(this.getActivity(), R.string.error_password_not_matching);
			}
		}

		return valid;
	}


	/** Submit the profile update to the API. */
	private void submit()
	{
		String password = mPassword.getText().toString();

		// Nullify the password if it is still the placeholder.
		if (password.equals(sPasswordPlaceHolder)) { password = null; }

		showProgressDialog(R.string.progress_dialog_update_profile);

		// UiThreadCallback delivers both outcomes on the UI thread, so the handlers can touch
		// views and dialogs directly.
		mUserService.editProfile(getActivity(), mEmail.getText().toString(), password, mImageFile, new UiThreadCallback<Void>()
		{
			@Override
			public void onSuccessUiThread(Void result)
			{
				hideProgressDialog();
				Toast.makeText(getActivity(), R.string.toast_profile_updated, Toast.LENGTH_SHORT).show();

				updateViews();
			}

			@Override
			public void onFailureUiThread(Throwable caught)
			{
				hideProgressDialog();
				ErrorDialogs.show(getActivity(), R.string.error_update_profile, caught);
			}
		});
	}


	@Background
	protected void processImage(Uri imageUri)
	{
		try
		{
			// The view shows the uncompressed bitmap, while the quality-90 JPEG file is what gets
			// submitted.
			Bitmap uncompressed_bitmap = ImageUtils.getBitmapFromImage(getActivity(), imageUri);
			mImageFile = ImageUtils.compressToJpegFile(getActivity(), uncompressed_bitmap, "photo", Bitmap.CompressFormat.JPEG, 90);
			setImage(uncompressed_bitmap);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// On any failure the avatar view is cleared and the dialog hidden. mImageFile keeps
			// its earlier value if the exception came before the assignment.
			setImage(null);
		}
	}

	/**
	 * Posted to the UI thread because processImage runs in the background.
	 */
	@UiThread
	protected void setImage(Bitmap bitmap)
	{
		mAvatarView.setImageBitmap(bitmap);
		hideProgressDialog();
	}





	@Override
	public void onRequestPermissionsResult(int request_code, String[] permissions, int[] grant_results)
	{
		super.onRequestPermissionsResult(request_code, permissions, grant_results);
		// Forwarded so the requester can continue its image request once the permission result is
		// in.
		mImageRequester.onRequestPermissionsResult(request_code, permissions, grant_results);
	}





	@Override
	public String getTrackableIdentifier()
	{
		return "profiel";
	}





	// Remove the password placeholder from the edittext when it has got focus.
	private View.OnFocusChangeListener mPasswordFocusListener = new View.OnFocusChangeListener()
	{
		@Override
		public void onFocusChange(View view, boolean hasFocus)
		{
			// Only the first field is checked, and both are emptied together so the repeat never
			// compares against a leftover placeholder.
			if (mPassword.getText().toString().equals(sPasswordPlaceHolder))
			{
				mPassword.setText("");
				mPasswordRepeat.setText("");
			}
		}
	};
}
