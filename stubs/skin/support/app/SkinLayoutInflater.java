/**
 * Stand-in for skin-support (skin.support), written for this project: a view inflater the skin
 * manager is given. SkinAppCompatDelegateImpl notes every inflated view itself, so an inflater
 * carries nothing.
 */
package skin.support.app;

/**
 * Skin-support's interface declares createView(Context, String, AttributeSet); this one declares
 * nothing.
 */
public interface SkinLayoutInflater {
}
