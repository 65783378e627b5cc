package tw.com.pelsavik.utility.net;

/**
 * URLRequest.send calls it once per request, on the main thread.
 */
public interface URLRequestCallback {
    /**
     * @param data the response body, or null when the request failed
     */
    void response(String data);
}
