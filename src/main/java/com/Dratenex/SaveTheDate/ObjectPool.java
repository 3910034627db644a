/*
 * Stack of reusable instances: acquire pops the most recently released one or creates a new one,
 * and release clears an instance and pushes it. The array comes from the subclass's newArray on
 * the first release, so any acquire before then creates; count above 0 implies the array exists.
 */
package com.Dratenex.SaveTheDate;

/**
 * Keeps released instances for reuse; subclasses make, clear and hold them.
 */
public abstract class ObjectPool {

    /**
     * Released instances, up to 10.
     */
    private Object[] pool;

    private int count;

    protected abstract Object createInstance();

    protected abstract void clearInstance(Object instance);

    protected abstract Object[] newArray(int length);

    /**
     * @return A pooled instance, or a new one
     */
    public Object acquire() {
        if (count > 0) {
            Object instance = pool[--count];
            // Clears the slot so the pool keeps no reference to an instance it has handed out.
            pool[count] = null;
            return instance;
        }
        return createInstance();
    }

    /**
     * Clears the instance and keeps it while there is room.
     *
     * @param instance The instance
     */
    public void release(Object instance) {
        clearInstance(instance);
        if (pool == null) {
            pool = newArray(10);
        }
        // Once 10 are held, a released instance is cleared but dropped.
        if (count < pool.length) {
            pool[count++] = instance;
        }
    }
}
