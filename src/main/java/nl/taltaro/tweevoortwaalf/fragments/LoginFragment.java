/*
 * Adds an injected login service to the base fragment, exposed to subclasses through
 * getLoginService.
 */
package nl.taltaro.tweevoortwaalf.fragments;

import nl.taltaro.tweevoortwaalf.services.security.LoginService;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;

@EFragment
public abstract class LoginFragment extends BaseFragment
{
	@Bean protected LoginService mLoginService;

	protected LoginService getLoginService()
	{
		return mLoginService;
	}
}
