/*
 * Holds reusable arguments for E57Reader.getPoint: an index, a status and a pointer to the
 * PointData the native call writes into. The reader reads the package-private fields directly.
 * Callers set an index, pass the buffer in, then read getPoints and getStatus.
 */
package co.melnoria.e57.reader;

import co.melnoria.e57.structs.PointData;
import co.melnoria.e57.structs.Response;

import com.jniwrapper.Pointer;
import com.jniwrapper.UInt64;

public final class PointBuffer {
    UInt64 pointIndex = new UInt64();
    private PointData points = new PointData();
    Pointer pointsRef;

    Response status;

    public PointBuffer() {
        // The pointer is built once around points, so native writes land in the object getPoints
        // returns.
        this.pointsRef = new Pointer(this.points);
        this.status = new Response();
    }

    public final void setPointIndex(long index) {
        this.pointIndex.setValue(index);
    }

    public final PointData getPoints() {
        return this.points;
    }

    public final Response getStatus() {
        return this.status;
    }
}
