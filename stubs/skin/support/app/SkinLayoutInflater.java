/**
 * Stand-in for skin-support (skin.support), written for this project: a view inflater the skin
 * manager is given; the stand-in re-skins nothing.
 */
package skin.support.app;

public interface SkinLayoutInflater {
}
