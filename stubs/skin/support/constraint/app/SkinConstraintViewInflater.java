/**
 * Stand-in for skin-support (skin.support), written for this project: the inflater for
 * ConstraintLayout; SkinAppCompatDelegateImpl notes and skins it itself.
 */
package skin.support.constraint.app;

import skin.support.app.SkinLayoutInflater;

/**
 * Empty here; skin-support's version creates the skinnable ConstraintLayout.
 */
public class SkinConstraintViewInflater implements SkinLayoutInflater {
}
