// Stand-in for the Xiaomi game SDK's listener type (a.a.a.a.Listener) that its thermal manager
// calls with the new thermal level.
package a.a.a.a;

public interface Listener {
    void onChanged(int level);
}
