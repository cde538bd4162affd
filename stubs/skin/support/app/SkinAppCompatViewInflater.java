/**
 * Stand-in for skin-support (skin.support), written for this project: the inflater for the basic
 * widgets.
 */
package skin.support.app;

public class SkinAppCompatViewInflater implements SkinLayoutInflater {
}
