package mc;

import kc.n_2;

public interface a_2 {

    /**
     * Each later constant is built from an earlier one through y, so changing a, b or c changes
     * every constant after it.
     */
    public final static n_2 a = new n_2("0.4.0.127.0.7");

    final static n_2 b = a.y("1.1");
    final static n_2 c = b.y("4.1");
    final static n_2 d = c.y("1");
    final static n_2 e = c.y("2");
    final static n_2 f = c.y("3");
    final static n_2 g = c.y("4");
    final static n_2 h = c.y("5");
    final static n_2 i = c.y("6");
}
