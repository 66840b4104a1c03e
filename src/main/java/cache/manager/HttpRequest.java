/*
 * Declares how an HTTP request is run and cancelled. Outcomes go to a ResponseListener as a typed
 * response with a status code or as an error message. A Callback signals completion.
 */
package cache.manager;

import java.util.Map;

public interface HttpRequest {

    String JSON_CONTENT_TYPE = String.format("application/json; charset=%s", "utf-8");
    String FORM_CONTENT_TYPE = String.format("application/x-www-form-urlencoded");

    interface ResponseListener {
        void onResponse(ContentKind kind, int responseCode, String response);

        void onError(String errorMessage);
    }

    void execute(int method, String url, String requestMethod, String requestContent,
                 ResponseListener listener, Map<String, String> headers);

    void cancel();

    /**
     * These constants have no fields and no equals, so kinds are told apart only by reference.
     */
    class ContentKind {
        public static final ContentKind TEXT = new ContentKind();
        public static final ContentKind BINARY = new ContentKind();
        public static final ContentKind STREAM = new ContentKind();
    }


    interface Callback {
        public void onComplete();
    }

}
