/*
 * Holds a future, a channel, a local and a remote address and a promise. When the ap callback
 * fires, it forwards all of them to the static c_2.b.
 */
package a.a.a;

import a.a.c.aj;
import a.a.c.ao;
import a.a.c.ap;
import a.a.c.bn;

import java.net.SocketAddress;

class d_2 implements ap {

    final c_2 f;
    final ao a_5;
    final aj b;
    final SocketAddress c;
    final SocketAddress d;
    final bn e;


    d_2(c_2 bootstrap, ao future, aj channel, SocketAddress localAddress, SocketAddress remoteAddress, bn promise) {
        this.f = bootstrap;
        this.a_5 = future;
        this.b = channel;
        this.c = localAddress;
        this.d = remoteAddress;
        this.e = promise;
    }

    @Override
    public void a(ao completedFuture) throws Exception {
        // The completedFuture argument is ignored, so the stored a_5 is used instead.
        c_2.b(a_5, b, c, d, e);
    }
}
