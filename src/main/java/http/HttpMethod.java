/*
 * Four request verbs; RequestBuilder sends each constant's name() as the method.
 */
package http;

public enum HttpMethod {
    GET,
    POST,
    PUT,
    DELETE
}
