/*
 * Lets a user ask for a password reset by email. The request button checks the field and sends the
 * address through the user service. On success a dialog appears, and either confirming or
 * cancelling it returns the address to the caller as the "email" extra with RESULT_OK. An empty
 * field or a failed request shows an error dialog and leaves the activity open.
 */
package nl.taltaro.tweevoortwaalf.activities.utils;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import nl.taltaro.tweevoortwaalf.R;
import nl.taltaro.tweevoortwaalf.activities.BaseActivity;
import nl.taltaro.tweevoortwaalf.data.services.UserService;
import nl.obrorex.codex.views.dialogs.Dialogs;
import nl.obrorex.codex.views.dialogs.ErrorDialogs;
import nl.obrorex.poetry.core.concurrent.callbacks.UiThreadCallback;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_password_reset)
public class PasswordResetActivity
    extends BaseActivity
{
  @ViewById(R.id.email)
  protected EditText mEmail;

  @Bean
  protected UserService mUserService;


  @Click(R.id.request)
  protected void onClickRequest()
  {
    if (validate())
      doRequest();
  }

  protected void doRequest()
  {
    // Read once and held as final, so the dialog listeners return the same address that was sent,
    // even if the field changes meanwhile.
    final String email = mEmail.getText().toString();
    // Repeats the empty check from validate, so calling doRequest directly still never sends an
    // empty address.
    if (email.isEmpty())
    {
      ErrorDialogs.show(this, R.string.error_email_missing);
      return;
    }
    else
    {
      mUserService.resetPassword(this, email, new UiThreadCallback<Void>()
      {
        @Override
        public void onSuccessUiThread(Void object)
        {
          Dialogs.create(PasswordResetActivity.this, R.string.dialog_password_reset_success)
              .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener()
              {
                @Override
                public void onClick(DialogInterface dialogInterface, int i)
                {
                  Intent data = new Intent();
                  data.putExtra("email", email);
                  setResult(RESULT_OK, data);
                  finish();
                }
              })
              .setOnCancelListener(new DialogInterface.OnCancelListener()
              {
                @Override
                public void onCancel(DialogInterface dialogInterface)
                {
                  Intent data = new Intent();
                  data.putExtra("email", email);
                  setResult(RESULT_OK, data);
                  finish();
                }
              })
              .show();
        }

        @Override
        public void onFailureUiThread(Throwable caught)
        {
          // The failure is passed to the error dialog along with the message, and the activity
          // stays open so the user can try again.
          ErrorDialogs.show(PasswordResetActivity.this, R.string.error_password_reset, caught);
        }
      });
    }
  }

  /**
   * Shows the missing-email error and returns false for empty text. Any non-empty text passes,
   * with no check on its format.
   */
  private boolean validate()
  {
    String email = mEmail.getText().toString();
    if (email.isEmpty())
    {
      ErrorDialogs.show(this, R.string.error_email_missing);
      return false;
    }
    return true;
  }

  @Override
  public String getTrackableIdentifier()
  {
    return "wachtwoordvergeten";
  }
}


/* EOF */
