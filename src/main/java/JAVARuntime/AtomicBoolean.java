package JAVARuntime;

/**
 * A boolean shared between threads. A plain (volatile) field, so Gson can read and write it.
 */
public class AtomicBoolean {
    private volatile boolean value;

    public AtomicBoolean(boolean value) {
        this.value = value;
    }

    public boolean get() {
        return value;
    }

    public void set(boolean value) {
        this.value = value;
    }
}
