/*
 * Provides the shared base for the app's fragments. While attached, it listens for local
 * push-notification broadcasts. It sends a view event on start, opens a database helper on first
 * use and reuses one progress dialog. The receiver is registered in onAttach and unregistered in
 * onDetach, which also dismisses the dialog and releases the helper, so both last only as long as
 * the attachment. Subclasses override onReceivedPushNotification to react to pushes and
 * getTrackableIdentifier to opt into view tracking; the default null identifier sends nothing.
 */
package nl.taltaro.tweevoortwaalf.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;

import nl.taltaro.tweevoortwaalf.data.sqlite.DatabaseHelper;
import nl.taltaro.tweevoortwaalf.services.comscore.ComScoreService;
import nl.obrorex.codex.tracking.Trackable;
import nl.obrorex.comscore.event.ComScoreEventType;
import nl.obrorex.services.PushNotificationIntent;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.IgnoredWhenDetached;
import org.androidannotations.annotations.UiThread;

@EFragment
public abstract class BaseFragment extends Fragment implements Trackable<String>
{
	/**
	 * Opened on first use by getDatabaseHelper and released in onDetach; null means no helper is
	 * held.
	 */
	private DatabaseHelper mDatabaseHelper;
	/**
	 * Created by the first showProgressDialog and reused after that; hideProgressDialog only hides
	 * it, and only onDetach dismisses and clears it.
	 */
	private ProgressDialog mProgressDialog = null;
	@Bean protected ComScoreService mComScoreService;

	private final BroadcastReceiver mPushNotificationReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			PushNotificationIntent push_notification_intent = new PushNotificationIntent(intent);
			onReceivedPushNotification(push_notification_intent);
		}
	};

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);

		// The filter's action comes from PushNotificationIntent for this activity, so only local
		// broadcasts with that action reach the receiver.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mPushNotificationReceiver, new IntentFilter(PushNotificationIntent.getAction(getActivity())));
	}

	@Override
	public void onDetach()
	{
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mPushNotificationReceiver);

		if(mProgressDialog != null)
		{
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}

		// Released only when this fragment obtained a helper, so each getHelper is matched by one
		// releaseHelper.
		if (mDatabaseHelper != null)
		{
			DatabaseHelper.releaseHelper();
			mDatabaseHelper = null;
		}

		super.onDetach();
	}

	@Override
	public void onStart()
	{
		super.onStart();
		trackFragment();
	}

	private void trackFragment()
	{
		String identifier = getTrackableIdentifier();

		// The default null identifier skips the view event.
		if (identifier != null)
		{
			mComScoreService.event(ComScoreEventType.VIEW).setName(identifier).send();
		}
	}

	protected void onReceivedPushNotification(PushNotificationIntent intent) { }

	protected DatabaseHelper getDatabaseHelper()
	{
		// The isAdded check avoids asking for a helper without an activity; when detached and no
		// helper is held, null is returned.
		if(mDatabaseHelper == null && isAdded())
		{
			mDatabaseHelper = DatabaseHelper.getHelper(getActivity(), DatabaseHelper.class);
		}

		return mDatabaseHelper;
	}

	@IgnoredWhenDetached
	@UiThread(propagation = UiThread.Propagation.REUSE)
	protected void showProgressDialog(int string_resource_id)
	{
		if(mProgressDialog == null)
		{
			mProgressDialog = new ProgressDialog(getActivity());
			mProgressDialog.setCancelable(false);
		}

		String message = getString(string_resource_id);
		// Upper-cases the first character and appends three dots, so "adding friend" becomes
		// "Adding friend...". An empty string would make substring(0, 1) throw.
		message = message.substring(0, 1).toUpperCase() + message.substring(1) + "...";

		mProgressDialog.setMessage(message);
		mProgressDialog.show();
	}

	@IgnoredWhenDetached
	@UiThread(propagation = UiThread.Propagation.REUSE)
	protected void hideProgressDialog()
	{
		if(mProgressDialog != null)
		{
			// hide keeps the dialog for reuse by the next showProgressDialog.
			mProgressDialog.hide();
		}
	}

	@Override
	public String getTrackableIdentifier() {
		return null;
	}
}
