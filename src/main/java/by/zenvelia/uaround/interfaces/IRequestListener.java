/*
 * Callback for a request: the response body as text, or the exception.
 */
package by.zenvelia.uaround.interfaces;

public interface IRequestListener {
    void onResponse(String response);

    void onError(Exception e);
}
