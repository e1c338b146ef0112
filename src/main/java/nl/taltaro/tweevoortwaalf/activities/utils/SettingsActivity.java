/*
 * Acts as the listener for the settings list fragment and turns each of its actions into a screen
 * launch, a push or preference change, or a logout. Most screens open in a generic single-fragment
 * activity, given a fragment class, a title and sometimes URL arguments. Several of these launches
 * also send a ComScore view event. Push switches go through the shared PushNotificationManager and
 * take effect only once it is initialized. The friend list is started for a result, and a positive
 * result from it is passed straight back to this activity's caller.
 */
package nl.taltaro.tweevoortwaalf.activities.utils;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Switch;

import nl.taltaro.tweevoortwaalf.ActivityResult;
import nl.taltaro.tweevoortwaalf.R;
import nl.taltaro.tweevoortwaalf.activities.LoginActivity;
import nl.taltaro.tweevoortwaalf.activities.friend.FriendListActivity;
import nl.taltaro.tweevoortwaalf.activities.friend.FriendListActivity_;
import nl.taltaro.tweevoortwaalf.data.Preferences_;
import nl.taltaro.tweevoortwaalf.data.services.RemoteConfigurationService;
import nl.taltaro.tweevoortwaalf.fragments.other.ChangeProfileFragment_;
import nl.taltaro.tweevoortwaalf.fragments.other.InformationWebViewFragment_;
import nl.taltaro.tweevoortwaalf.fragments.other.SettingsListFragment;
import nl.taltaro.tweevoortwaalf.fragments.other.TutorialFragment;
import nl.taltaro.tweevoortwaalf.services.comscore.ComScoreService;
import nl.obrorex.codex.activities.support.SingleFragmentActionBarActivity_;
import nl.obrorex.codex.fragments.support.WebViewFragment;
import nl.obrorex.comscore.event.ComScoreEventType;
import nl.obrorex.services.PushNotificationManager;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.FragmentById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity(R.layout.activity_settings)
public class SettingsActivity
    extends LoginActivity
    implements SettingsListFragment.Listener
{
  @Bean
  protected RemoteConfigurationService mRemoteConfigurationService;

  @Bean
  protected ComScoreService mComScoreService;

  @Pref
  protected Preferences_ mPreferences;

  @FragmentById(R.id.fragment_settings_list)
  protected SettingsListFragment mSettingsListFragment;


  @AfterViews
  protected void initialize()
  {
    // Runs after the views are bound, when the fragment field has been injected. Until then the
    // list has no listener to call.
    mSettingsListFragment.setListener(this);
  }

  @Override
  public void openProfile()
  {
    SingleFragmentActionBarActivity_.intent(this)
        .fragmentClass(ChangeProfileFragment_.class.getName())
        .title(getString(R.string.title_update_profile))
        .start();
  }

  @Override
  public void openFriends()
  {
    // The request code is the enum's ordinal, which onActivityResult compares against.
    FriendListActivity_.intent(this)
        .mode(FriendListActivity.Mode.MANAGE_FRIENDS)
        .startForResult(ActivityResult.MANAGE_FRIEND_LIST.ordinal());
  }

  @Override
  public void openTutorial()
  {
    SingleFragmentActionBarActivity_.intent(this)
        .fragmentClass(TutorialFragment.class.getName())
        .title(getString(R.string.title_tutorial))
        .start();
    mComScoreService.event(ComScoreEventType.VIEW).setName("tutorial").send();
  }

  @Override
  public boolean isPushToggleChecked()
  {
    final PushNotificationManager push_notification_manager = PushNotificationManager.shared();
    // Shows as on only when the manager is initialized and receiving is enabled. An uninitialized
    // manager always reads as off.
    return push_notification_manager.isInitialized() && push_notification_manager.isReceivingEnabled();
  }

  @Override
  public boolean isPushTvQuestionToggleChecked()
  {
    return mPreferences.tvQuestionPushEnabled().get();
  }

  @Override
  public void togglePush(Switch switch_, boolean toggleState)
  {
    final PushNotificationManager push_notification_manager = PushNotificationManager.shared();
    // Turning push on while the manager is not initialized undoes the switch and changes nothing.
    // Turning it off in that state is ignored.
    if (!push_notification_manager.isInitialized() && toggleState)
    {
      switch_.setChecked(false);
    }
    else
    if (push_notification_manager.isInitialized())
    {
      // Both calls run on every toggle, off as well as on, once the manager is initialized.
      push_notification_manager.setReceivingEnabled(toggleState);
      push_notification_manager.updateRegistration();
    }
  }

  @Override
  public void togglePushTvQuestion(Switch switch_, boolean toggleState)
  {
    final PushNotificationManager push_notification_manager = PushNotificationManager.shared();
    // When the manager is not initialized, nothing is stored, no tag changes and the switch keeps
    // the state the user gave it.
    if (push_notification_manager.isInitialized())
    {
      // Stored as on only when general push is also on. For example, switching this on while push
      // is off stores false, removes the tag and undoes the switch.
      boolean enabled = toggleState && push_notification_manager.isReceivingEnabled();
      mPreferences.tvQuestionPushEnabled().put(enabled);
      if (toggleState && !enabled)
        switch_.setChecked(false);

      if (enabled)
        push_notification_manager.addTag(getString(R.string.push_tag_tvquestion));
      else
        push_notification_manager.removeTag(getString(R.string.push_tag_tvquestion));

      push_notification_manager.updateRegistration();
    }
  }

  @Override
  public float getAudioVolume()
  {
    return mPreferences.audioVolume().get();
  }

  @Override
  public void setAudioVolume(float volume)
  {
    // Saved with apply into the same preference that getAudioVolume reads.
    mPreferences.edit().audioVolume().put(volume).apply();
  }

  @Override
  public void openColophon()
  {
    mComScoreService.event(ComScoreEventType.VIEW).setName("instellingen.colofon").send();
    SingleFragmentActionBarActivity_.intent(this)
        .fragmentClass(InformationWebViewFragment_.class.getName())
        .title(getString(R.string.title_colophon))
        .start();
  }

  @Override
  public void openTermsAndConditions()
  {
    // The URL is read from the remote configuration each time this is clicked and passed to the
    // web view fragment unchanged.
    String url = mRemoteConfigurationService.getConfiguration().url_conditions;
    mComScoreService.event(ComScoreEventType.VIEW).setName("instellingen.algvoorwaarden").send();
    Bundle arguments = new Bundle();
    arguments.putString(WebViewFragment.Arguments.sUrl, url);
    // Terms and FAQ build the same argument bundle and differ only in URL, title and event name.
    arguments.putBoolean(WebViewFragment.Arguments.sHasTransparentBackground, true);
    SingleFragmentActionBarActivity_.intent(this)
        .fragmentClass(WebViewFragment.class.getName())
        .fragmentArguments(arguments)
        .title(getString(R.string.title_terms_and_conditions))
        .start();
  }

  @Override
  public void openFAQ()
  {
    mComScoreService.event(ComScoreEventType.VIEW).setName("instellingen.faq").send();
    String url = mRemoteConfigurationService.getConfiguration().url_faq;
    Bundle arguments = new Bundle();
    arguments.putString(WebViewFragment.Arguments.sUrl, url);
    arguments.putBoolean(WebViewFragment.Arguments.sHasTransparentBackground, true);
    SingleFragmentActionBarActivity_.intent(this)
        .fragmentClass(WebViewFragment.class.getName())
        .fragmentArguments(arguments)
        .title(getString(R.string.title_faq))
        .start();
  }

  @Override
  public void logout()
  {
    logoutWithConfirmation();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    // The parent receives every result before this method checks its own request code.
    super.onActivityResult(requestCode, resultCode, data);

    // Only RESULT_OK from the friend list closes settings and hands its data to whoever started
    // this activity. Any other code or result leaves settings open.
    if (requestCode == ActivityResult.MANAGE_FRIEND_LIST.ordinal())
      if (resultCode == RESULT_OK)
      {
        setResult(RESULT_OK, data);
        finish();
      }
  }

  @Override
  public String getTrackableIdentifier()
  {
    return "instellingen";
  }
}


/* EOF */
