package a.a.a;

import a.a.c.aj;
import a.a.c.an;
import a.a.e.b.y;

/**
 * A {@link f_2} that instantiates a new {@link aj} by invoking its default constructor reflectively.
 */
final class b_2<T extends aj> implements f_2<T> {

    private final Class<? extends T> a_5;

    b_2(Class<? extends T> channelClass) {
        this.a_5 = channelClass;
    }

    @Override
    public T a() {
        try {
            // Needs an accessible no-argument constructor. Any Throwable, including one thrown by
            // the constructor, is rethrown as an, with the class named in the message.
            return a_5.newInstance();
        } catch (Throwable t) {
            throw new an("Unable to create Channel from class " + a_5, t);
        }
    }

    @Override
    public String toString() {
        // Prints y.a of the class followed by ".class".
        return y.a(a_5) + ".class";
    }
}
