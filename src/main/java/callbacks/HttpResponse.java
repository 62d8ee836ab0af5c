package callbacks;

/**
 * A request body received by the remote-control server.
 */
public final class HttpResponse {
    public final String body;

    public HttpResponse(String body) {
        this.body = body;
    }

    public String getBody() {
        return body;
    }
}
