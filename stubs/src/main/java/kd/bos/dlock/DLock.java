// Stand-in for the host platform: a named lock shared by all its callers in the process; tryLock does not wait.
package kd.bos.dlock;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class DLock implements AutoCloseable {
    private static final Set<String> HELD = ConcurrentHashMap.newKeySet();
    private final String name;
    private boolean locked;

    private DLock(String name) {
        this.name = name;
    }

    public static DLock create(String name, String description) {
        return new DLock(name);
    }

    public boolean tryLock() {
        locked = locked || HELD.add(name);
        return locked;
    }

    @Override
    public void close() {
        if (locked) {
            HELD.remove(name);
            locked = false;
        }
    }
}
