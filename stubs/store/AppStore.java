// Stand-in for the app store's listing, which the update check asks for the newest published
// version code. There is no store here: nothing newer is published unless a test publishes one.
package store;

import java.util.HashMap;
import java.util.Map;

public class AppStore {
    private static final Map<String, Integer> published = new HashMap<>();

    public static synchronized void publish(String packageName, int versionCode) {
        published.put(packageName, versionCode);
    }

    /** The newest published version code, or 0 when none is published. */
    public static synchronized int latestVersionCode(String packageName) {
        Integer versionCode = published.get(packageName);
        return versionCode == null ? 0 : versionCode;
    }
}
