/*
 * Measures calls made through an OkHttp client. attach adds a network interceptor that times
 * chain.proceed. Once start has run, each call's URL, body length and elapsed milliseconds go to
 * the callback as text and then to every observer.
 */
package epay.screenshot;

import com.netease.epay.sdk.base.npm.NpmObserver;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;

/**
 * The network performance monitor: once started, it measures each call of the client it is attached to (time and
 * bytes of the answer) and reports it to the callback and the observers.
 */
public class NpmManager {
    /**
     * Copy-on-write, so observers can be added or removed while interceptor threads loop over
     * them.
     */
    private final List<NpmObserver> observers = new CopyOnWriteArrayList<>();
    private volatile boolean started;
    private NpmDataCallback callback;

    public void attach(OkHttpClient.Builder builder, NpmDataCallback callback) {
        this.callback = callback;
        // A network interceptor runs once for each network attempt, so redirects and retries are
        // each reported.
        builder.addNetworkInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                long start = System.currentTimeMillis();
                // The time runs until proceed returns the response, before its body is read.
                Response response = chain.proceed(chain.request());
                if (started) {
                    // contentLength is -1 when the length is unknown, so bytes can be -1.
                    report(chain.request().url().toString(), response.body() == null ? 0 : response.body().contentLength(),
                            System.currentTimeMillis() - start);
                }
                return response;
            }
        });
    }

    private void report(String url, long bytes, long millis) {
        // Uses the callback from the latest attach, which must be non-null once start has run.
        callback.onData("url=" + url + ";bytes=" + bytes + ";ms=" + millis);
        for (NpmObserver observer : observers) {
            observer.onCall(url, bytes, millis);
        }
    }

    public boolean isStarted() {
        return started;
    }

    /**
     * Nothing in this class sets started back to false.
     */
    public void start() {
        started = true;
    }

    public void addObserver(NpmObserver observer) {
        observers.add(observer);
    }

    public void removeObserver(NpmObserver observer) {
        observers.remove(observer);
    }
}
