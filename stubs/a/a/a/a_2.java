// Stand-in for the Xiaomi game SDK's channel to the Joyose service (class a.a.a.a, which callers
// spell a_2), a vendor service on Xiaomi devices. No Joyose runs here: what the app sends is kept
// as "code:payload", and a query gets no answer (null).
package a.a.a;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class a_2 {
    /** Requests sent to Joyose, in order, as "code:payload". */
    public static final List<String> sent = new CopyOnWriteArrayList<>();

    public static void a(int code, String payload) {
        sent.add(code + ":" + payload);
    }

    public static String b(int code, String payload) {
        return null;
    }
}
