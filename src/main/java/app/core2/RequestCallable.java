/*
 * Wraps an HttpUtil.Request so it can run on an executor. call unpacks url, method, body, headers
 * and query and returns whatever HttpUtil.execute gives back. Because Callable is raw here, the
 * result type is Object.
 */
package app.core2;

import java.util.HashMap;
import java.util.concurrent.Callable;

public final class RequestCallable implements Callable
{
    public final HttpUtil.Request request;

    public RequestCallable(HttpUtil.Request request)
    {
        this.request = request;
    }

    @Override
    public Object call()
    {
        HttpUtil.Request request = this.request;
        String body = request.body;
        String url = request.url;
        HashMap<String, String> headers = request.headers;

        return HttpUtil.execute(url, request.method, body, headers, request.query);
    }
}
