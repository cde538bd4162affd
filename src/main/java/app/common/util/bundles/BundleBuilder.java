/*
 * Packs alternating key and value strings into a new Bundle, storing each pair with putString.
 */
package app.common.util.bundles;

import android.os.Bundle;

/**
 * Builds the String-only Bundles the fragments send to MainActivity.onFragmentInteraction.
 */
public class BundleBuilder {

    /**
     * Takes alternating keys and values, e.g. ("from", "tab_manage_fragment", "action", "...").
     */
    public static Bundle createBundle(String... keyValuePairs) {
        Bundle bundle = new Bundle();
        // A trailing key with no value is skipped, so ("a", "1", "b") stores only a → "1". A key
        // given twice keeps its last value.
        for (int i = 0; i + 1 < keyValuePairs.length; i += 2) {
            bundle.putString(keyValuePairs[i], keyValuePairs[i + 1]);
        }
        return bundle;
    }
}
