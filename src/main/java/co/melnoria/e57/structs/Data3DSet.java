/*
 * Maps one native E57 scan header through JNIWrapper fields. E57Searcher reads its point fields,
 * index bounds and point count to decide whether the scan can be converted.
 */
package co.melnoria.e57.structs;

import com.jniwrapper.AnsiString;
import com.jniwrapper.Parameter;
import com.jniwrapper.Structure;
import com.jniwrapper.UInt64;

/**
 * The header of one scan (an E57 data3D entry).
 */
public final class Data3DSet extends Structure {
    private AnsiString name = new AnsiString();
    private RigidBodyTransform pose = new RigidBodyTransform();
    private IndexBounds indexBounds = new IndexBounds();
    private SphericalBounds sphericalBounds = new SphericalBounds();
    private PointFields pointFields = new PointFields();
    private Limits colorLimits = new Limits();
    private Limits intensityLimits = new Limits();
    private UInt64 pointCount = new UInt64();
    private DateTime acquisitionStart = new DateTime();

    public Data3DSet() {
        // The list order and the 8-byte alignment must match the native layout. Changing either
        // misreads every later field.
        init(new Parameter[]{name, pose, indexBounds, sphericalBounds, pointFields, colorLimits, intensityLimits, pointCount, acquisitionStart}, (short)8);
    }

    public final String getName() {
        return this.name.getValue();
    }

    /**
     * Returns the nested structures themselves, so they read from this header's memory.
     */
    public final RigidBodyTransform getPose() {
        return this.pose;
    }

    public final IndexBounds getIndexBounds() {
        return this.indexBounds;
    }

    public final PointFields getPointFields() {
        return this.pointFields;
    }

    public final Limits getColorLimits() {
        return this.colorLimits;
    }

    public final Limits getIntensityLimits() {
        return this.intensityLimits;
    }

    public final long getPointCount() {
        // The native unsigned 64-bit count is returned as a Java long and compared against rows
        // times columns in E57Searcher.check.
        return this.pointCount.getValue();
    }

    public final DateTime getAcquisitionStart() {
        // Its value is in GPS seconds. Utils.GpsTime.getMillisSinceJavaEpoch turns it into UTC
        // milliseconds.
        return this.acquisitionStart;
    }
}
