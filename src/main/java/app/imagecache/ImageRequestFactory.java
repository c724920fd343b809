package app.imagecache;

import sf.a0_2;
import sf.y_2;

/**
 * Turns one y_2 source into one a0_2 request. How that happens is left to implementations.
 */
public interface ImageRequestFactory {

    a0_2 createRequest(y_2 source);
}
