package nl.taltaro.tweevoortwaalf.data.sqlite.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable
public class Session extends BaseDaoEnabled<Session, Integer> implements nl.obrorex.codex.security.session.Session {

	@DatabaseField(id = true)
	private int id; // the user.id is used as session.id (since it is both unique and persistent)

	@DatabaseField(foreign = true, foreignAutoRefresh = true)
	private User user;

	@DatabaseField
	private String loginUser;

	@DatabaseField
	private String loginSecret;


	@Override
	public String getId() {
		// Derived from user, so user must be set. The stored id field is not used here.
		return Integer.toString(user.id);
	}

	public void setId(int id) {
		this.id = id;
	}

	@Override
	public boolean isOpen() {
		// Sessions are always open and never expire, so there is no expiration date.
		return true;
	}

	@Override
	public boolean isExpired() {
		return false;
	}

	@Override
	public Date getExpirationDate() {
		return null;
	}

	@Override
	public <T> T getOwner(Class<T> ownerType) {
		// Returns the user for User or any supertype of it, such as Object. Any other type gets
		// null.
		return (ownerType.isAssignableFrom(User.class)) ? (T) user : null;
	}


	/**
	 * Session requires a default constructor.
	 */
	public Session() {
	}

	/**
	 * Create a custom login session.
	 * 
	 * @param user the user for which the session is created
	 * @param email email of the user
	 * @param hashedPassword hashed password of the user
	 */
	public Session(User user, String email, String hashedPassword) {
		this.user = user;
		this.loginUser = email;
		this.loginSecret = hashedPassword;
	}

	/**
	 * Create a facebook login session.
	 * 
	 * @param user the user for which the session is created
	 * @param facebookToken token retrieved from facebook
	 */
	public Session(User user, String facebookToken) {
		this.user = user;
		this.loginUser = "";
		this.loginSecret = facebookToken;
	}

	public String getLoginUser() {
		return loginUser;
	}

	public String getLoginSecret() {
		return loginSecret;
	}

	public boolean isFacebookSession() {
		// An empty login user marks a facebook session. A null one also counts, as in a session
		// built by the default constructor.
		return (loginUser == null || loginUser.isEmpty());
	}

}
