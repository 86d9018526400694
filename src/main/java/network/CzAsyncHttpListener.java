package network;

public interface CzAsyncHttpListener {
    /** The response body, or null when the request failed. Called on the main thread. */
    void onComplete(String result);
}
