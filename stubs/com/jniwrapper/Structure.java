/*
 * Stand-in for JNIWrapper's Structure (JNIWrapper can't be had here): a native structure, whose
 * members are laid out in the order init lists them.
 */
package com.jniwrapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Structure extends Parameter {

    private Parameter[] members = new Parameter[0];

    /**
     * No memory is laid out here, so the alignment is not used.
     */
    protected void init(Parameter[] members, short alignment) {
        this.members = members;
    }

    protected void initFrom(Structure other) {
        write(other.read());
    }

    /**
     * The values of its members in order, those of a nested structure in its place, as they lie in
     * memory: an Object[].
     */
    @Override
    public Object read() {
        List<Object> values = new ArrayList<>();
        for (Parameter member : members) {
            if (member instanceof Structure) {
                values.addAll(Arrays.asList((Object[]) member.read()));
            } else {
                values.add(member.read());
            }
        }
        return values.toArray();
    }

    /**
     * Sets its members, those of nested structures in their place, from an Object[] of values in
     * that order.
     */
    @Override
    public void write(Object value) {
        fill((Object[]) value, 0);
    }

    private int fill(Object[] values, int at) {
        for (Parameter member : members) {
            if (member instanceof Structure) {
                at = ((Structure) member).fill(values, at);
            } else {
                member.write(values[at++]);
            }
        }
        return at;
    }
}
