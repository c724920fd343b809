package ids;

import lpi.myboss.R;

/**
 * Side of CrossfadeLayout's square frame.
 */
public final class DimenIds {
    public static final int size = R.dimen.crossfade_size;
}
