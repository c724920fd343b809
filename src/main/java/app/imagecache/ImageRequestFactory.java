package app.imagecache;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Turns one Request source into one Response. How that happens is left to implementations.
 */
public interface ImageRequestFactory {

    Response createRequest(Request source);
}
