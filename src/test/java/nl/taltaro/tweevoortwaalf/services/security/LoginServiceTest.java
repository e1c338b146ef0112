package nl.taltaro.tweevoortwaalf.services.security;

import org.junit.Test;

import nl.obrorex.poetry.core.concurrent.Callback;
import nl.taltaro.tweevoortwaalf.AppTestCase;
import nl.taltaro.tweevoortwaalf.data.services.UserService;
import nl.taltaro.tweevoortwaalf.data.services.UserService_;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The session beside the login screens (those are tested in LoginTest).
 */
public class LoginServiceTest extends AppTestCase {

    @Test
    public void sessionFollowsAChangedPassword() throws Exception {
        registerAndLogin("Piet");
        LoginService login_service = LoginService_.getInstance_(mContext);
        final UserService users = UserService_.getInstance_(mContext);
        assertNull(call((Callback<Void> cb) -> users.editProfile(mContext, email("Piet"), "nieuw", null, cb))[1]);
        assertEquals(Crypto.sHashPassword("nieuw"), login_service.getSession().getLoginSecret());
        assertEquals(email("Piet"), login_service.getSession().getLoginUser());
        // The next authorized call still passes.
        assertNull(call((Callback<Object[]> cb) -> users.search(mContext, "Pi", cb))[1]);
    }
}
