/*
 * Mutable int tally; callers must synchronize, as it has none itself.
 */
package co.melnoria.pvz;

final class Counter {
    private int count;

    public final void increment() {
        this.count++;
    }

    
    public final int getCount() {
        return this.count;
    }
}
