/*
 * Runnable whose branch depends on the stored future's c_(). When c_() returns true, it calls the
 * channel's a with the addresses and then passes ap.h to the promise's b. Otherwise it gives the
 * future's h() to the promise's a.
 */
package a.a.a;

import a.a.c.aj;
import a.a.c.ao;
import a.a.c.ap;
import a.a.c.bn;

import java.net.SocketAddress;

final class e_2 implements Runnable {
    final ao a_5;
    final SocketAddress b;
    final aj c;
    final SocketAddress d;
    final bn e;

    e_2(ao future, SocketAddress localAddress, aj channel, SocketAddress remoteAddress, bn promise) {
        this.a_5 = future;
        this.b = localAddress;
        this.c = channel;
        this.d = remoteAddress;
        this.e = promise;
    }

    @Override
    public void run() {
        if (a_5.c_()) {
            // A null local address selects the two-argument a, which takes only the remote address
            // and the promise.
            if (b == null) {
                c.a(d,e);
            } else {
                c.a(d, b,e);
            }
            e.b(ap.h);
        } else {
            e.a(a_5.h());
        }
    }
}
