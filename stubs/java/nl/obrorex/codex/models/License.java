package nl.obrorex.codex.models;

/**
 * A software licence: its name and the address of its text.
 */
public class License {

    public enum Identifier {
        APACHE_2_0("Apache License 2.0", "http://www.apache.org/licenses/LICENSE-2.0"),
        CREATIVE_COMMONS_3_0_ATTRIBUTION("Creative Commons Attribution 3.0", "http://creativecommons.org/licenses/by/3.0/"),
        ECLIPSE_PUBLIC_LICENSE_1_0("Eclipse Public License 1.0", "http://www.eclipse.org/legal/epl-v10.html"),
        MIT("MIT License", "http://opensource.org/licenses/MIT");

        private final String mName;
        private final String mUrl;

        Identifier(String name, String url) {
            mName = name;
            mUrl = url;
        }
    }

    private final String mName;
    private final String mUrl;

    public License(String name, String url) {
        mName = name;
        mUrl = url;
    }

    public static License get(Identifier identifier) {
        return new License(identifier.mName, identifier.mUrl);
    }

    public String getName() {
        return mName;
    }

    public String getUrl() {
        return mUrl;
    }
}
