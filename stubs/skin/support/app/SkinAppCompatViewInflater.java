/**
 * Stand-in for skin-support (skin.support), written for this project: the inflater for the basic
 * widgets; SkinAppCompatDelegateImpl notes and skins them itself.
 */
package skin.support.app;

/**
 * Empty here; skin-support's version creates the skinnable widgets in its createView.
 */
public class SkinAppCompatViewInflater implements SkinLayoutInflater {
}
