// Stand-in for the SClick double-click guard: a per-key time window on the uptime clock.
package hk.ids.gws.android.sclick;

import android.os.SystemClock;

import java.util.HashMap;

public class SClick {
    private static final HashMap<String, Long> last = new HashMap<>();

    public static synchronized boolean check(String key, long ms) {
        long now = SystemClock.uptimeMillis();
        Long time = last.get(key);
        if (time != null && now >= time && now - time <= ms) return false;
        last.put(key, now);
        return true;
    }
}
