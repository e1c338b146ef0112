/*
 * Shows a web page whose URL comes from the remote configuration. The fragment is set up through
 * arguments built in its constructor. Its options menu adds two entries. One opens a license list
 * of bundled libraries in a generic single-fragment activity. The other shows a dialog with the
 * version name, version code and local configuration name. Any other item is left to the parent
 * class.
 */
package nl.taltaro.tweevoortwaalf.fragments.other;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;

import java.util.ArrayList;
import java.util.Collections;

import nl.taltaro.tweevoortwaalf.R;
import nl.taltaro.tweevoortwaalf.data.configuration.LocalConfigurationProvider;
import nl.taltaro.tweevoortwaalf.data.services.RemoteConfigurationService;
import nl.obrorex.codex.activities.support.SingleFragmentActionBarActivity_;
import nl.obrorex.codex.fragments.support.LicenseListFragment;
import nl.obrorex.codex.fragments.support.WebViewFragment;
import nl.obrorex.codex.models.License;
import nl.obrorex.codex.models.LicensedSoftware;
import nl.obrorex.codex.views.dialogs.Dialogs;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.OptionsMenu;

@EFragment
@OptionsMenu(R.menu.information)
public class InformationWebViewFragment extends WebViewFragment
{
	@Bean
	protected RemoteConfigurationService mRemoteConfigurationService;





	public InformationWebViewFragment()
	{
		super();

		// Set in the no-argument constructor, so every instance starts with this layout and a
		// transparent background without callers passing them.
		Bundle arguments = new Bundle();
		arguments.putInt(WebViewFragment.Arguments.sLayoutResourceId, R.layout.fragment_web_view);
		arguments.putBoolean(WebViewFragment.Arguments.sHasTransparentBackground, true);

		setArguments(arguments);
	}


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Reads whatever configuration the service holds at creation time, and hands its URL to
		// the parent's loadUrl.
		String url = mRemoteConfigurationService.getConfiguration().url_colofon;
		loadUrl(url);
	}





	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Only the license branch keeps true. The version and default branches take their result
		// from the parent.
		boolean handled = true;

		switch(item.getItemId())
		{
			case R.id.action_licenses:
			{
				// Each entry pairs a display name, a home page and a license. One entry builds its
				// own License from a name and a link instead of a predefined identifier.
				LicensedSoftware[] licenses = new LicensedSoftware[]
				{
					new LicensedSoftware("ACRA",
						"https://github.com/ACRA/acra",
						License.get((License.Identifier.APACHE_2_0))),
					new LicensedSoftware("AndroidAnnotations",
						"http://androidannotations.org/",
						License.get(License.Identifier.CREATIVE_COMMONS_3_0_ATTRIBUTION)),
					new LicensedSoftware("Commons Collections4",
						"http://commons.apache.org/proper/commons-collections/",
						License.get((License.Identifier.APACHE_2_0))),
					new LicensedSoftware("Facebook",
						"https://github.com/facebook/facebook-android-sdk/",
						License.get(License.Identifier.APACHE_2_0)),
					new LicensedSoftware("HttpComponents",
						"http://hc.apache.org",
						License.get(License.Identifier.APACHE_2_0)),
					new LicensedSoftware("Jackson FasterXML",
						"http://wiki.fasterxml.com/JacksonHome",
						License.get((License.Identifier.APACHE_2_0))),
					new LicensedSoftware("Logback Android",
						"https://github.com/tony19/logback-android",
						License.get((License.Identifier.ECLIPSE_PUBLIC_LICENSE_1_0))),
					new LicensedSoftware("ORM Lite",
						"http://ormlite.com/",
						new License("Open Source", "http://ormlite.com/javadoc/ormlite-core/doc-files/ormlite_9.html")),
					new LicensedSoftware("Poetry",
						"https://github.com/obrorex/poetry",
						License.get(License.Identifier.APACHE_2_0)),
					new LicensedSoftware("RoundedImageView",
						"https://github.com/vinc3m1/RoundedImageView",
						License.get(License.Identifier.APACHE_2_0)),
					new LicensedSoftware("SLF4J",
						"http://www.slf4j.org/",
						License.get(License.Identifier.MIT)),
					new LicensedSoftware("UrlImageViewHelper",
						"https://github.com/koush/UrlImageViewHelper",
						License.get(License.Identifier.APACHE_2_0))
				};

				Bundle arguments = new Bundle();
				// Sized to the array and stored as a parcelable list under the LICENSES key. The
				// started fragment receives this Bundle as its arguments.
				ArrayList<LicensedSoftware> array_list = new ArrayList<LicensedSoftware>(licenses.length);
				Collections.addAll(array_list, licenses);
				arguments.putParcelableArrayList("LICENSES", array_list);

				// The fragment is given by class name, so the generic activity creates it and
				// titles the screen.
				SingleFragmentActionBarActivity_
					.intent(getActivity())
					.fragmentClass(LicenseListFragment.class.getName())
					.fragmentArguments(arguments)
					.title(getString(R.string.title_licenses))
					.start();
			}
			break;

			case R.id.action_version:
			{
				try
				{
					// Flag 0 asks for no extra package details. A lookup failure is only logged,
					// and then no dialog appears.
					PackageInfo package_info = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
					// For example, version name 1.2 and code 12 give a first line ending in "1.2
					// (12)". The configuration name follows on the next line.
					String version_text = String.format("Versie: %s (%d)\nOmgeving: %s",
						package_info.versionName, package_info.versionCode, LocalConfigurationProvider.getConfigurationName(getActivity()));
					Dialogs.show(getActivity(), getActivity().getString(R.string.button_version), version_text);
				}
				catch (PackageManager.NameNotFoundException e)
				{
					e.printStackTrace();
				}

				// The value returned for this item comes from the parent, not from showing the
				// dialog.
				handled = super.onOptionsItemSelected(item);
			}
			break;

			default:
			{
				handled = super.onOptionsItemSelected(item);
			}
			break;
		}

		return handled;
	}
}
