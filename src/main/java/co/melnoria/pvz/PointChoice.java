/*
 * Names the point selection modes and the int code that MultiThreadScanReader passes to
 * Data3DSpec.
 */
package co.melnoria.pvz;

import java.util.Optional;

/**
 * Point selection method passed to the north analysis
 */
public enum PointChoice {
    midy(0), miny(1), maxy(2), mindx(3);

    private int value;

    PointChoice(int value) {
        this.value = value;
    }

    public final int getValue() {
        return this.value;
    }

   
    /**
     * Matches the exact, case-sensitive constant name, so "MIDY", an unknown name or null gives an
     * empty Optional.
     */
    public static Optional<PointChoice> findByName(String name) {
        for (PointChoice choice : PointChoice.values()) {
            if (choice.name().equals(name)) {
                return Optional.of(choice);
            }
        }
        return Optional.empty();
        
        
    }
}
