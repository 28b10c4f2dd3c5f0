package android.net.http;

import static org.robolectric.util.reflector.Reflector.reflector;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.protocol.HttpContext;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps every run off the network (registered for every run in robolectric.properties): the
 * client of stubs/java sends a request only to loopback, where the server replacement runs. A
 * request to any other host (one named in the code: the default servers before the app is
 * pointed at the replacement, the GELF log host) fails as on a device that cannot resolve it,
 * before any lookup; it is kept in refused so a test can read what would have been sent.
 */
@Implements(value = AndroidHttpClient.class, isInAndroidSdk = false)
public class ShadowAndroidHttpClient {

    public static final List<HttpUriRequest> refused = new ArrayList<HttpUriRequest>();

    @RealObject
    private AndroidHttpClient realClient;

    @Implementation
    public HttpResponse execute(HttpUriRequest request) throws IOException {
        refuseUnlessLoopback(request);
        return reflector(ClientReflector.class, realClient).execute(request);
    }

    @Implementation
    public HttpResponse execute(HttpUriRequest request, HttpContext context) throws IOException {
        refuseUnlessLoopback(request);
        return reflector(ClientReflector.class, realClient).execute(request, context);
    }

    private static void refuseUnlessLoopback(HttpUriRequest request) throws UnknownHostException {
        String host = request.getURI().getHost();
        if (!"127.0.0.1".equals(host) && !"localhost".equals(host)) {
            synchronized (refused) {
                refused.add(request);
            }
            throw new UnknownHostException(host + " (runs here reach loopback only)");
        }
    }

    @ForType(AndroidHttpClient.class)
    interface ClientReflector {

        @Direct
        HttpResponse execute(HttpUriRequest request) throws IOException;

        @Direct
        HttpResponse execute(HttpUriRequest request, HttpContext context) throws IOException;
    }
}
