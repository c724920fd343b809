package ids;

import lpi.myboss.R;

/**
 * Animators CrossfadeLayout plays on its two images.
 */
public final class AnimatorIds {
    public static final int primary = R.animator.crossfade_primary;
    public static final int secondary = R.animator.crossfade_secondary;
}
