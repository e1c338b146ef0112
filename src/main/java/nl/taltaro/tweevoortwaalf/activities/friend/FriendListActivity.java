/*
 * Hosts the friend list fragment for a logged-in user, taking a mode and an optional game id as
 * intent extras; the mode alone decides which tracking identifier the activity reports.
 */
package nl.taltaro.tweevoortwaalf.activities.friend;

import nl.taltaro.tweevoortwaalf.R;
import nl.taltaro.tweevoortwaalf.activities.LoginActivity;
import nl.taltaro.tweevoortwaalf.fragments.friend.FriendListFragment;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.FragmentById;

@EActivity(R.layout.activity_friend_list)
public class FriendListActivity extends LoginActivity {

	@FragmentById(R.id.fragment_friend_list)
	protected FriendListFragment mFriendListFragment;
	
	@Extra
	public Mode mode;
	@Extra
	public Integer gameId;

	@Override
	public String getTrackableIdentifier() {
		// A null mode matches neither equals check, so no mode set means a null identifier.
		return Mode.MANAGE_FRIENDS.equals(mode) ? "instellingen.vriendenbeheer" : Mode.PLAY_WITH_FRIENDS.equals(mode) ? "spel.vriendenlijst" : null;
	}	
	
	public enum Mode {
		MANAGE_FRIENDS, PLAY_WITH_FRIENDS;
	}
}
