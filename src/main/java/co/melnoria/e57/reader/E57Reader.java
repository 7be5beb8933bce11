/*
 * Wraps a native reader library through JNIWrapper. The constructor resolves exported functions by
 * name from the library that NativeLoader loads. Each public method invokes one of those functions
 * with Java structures that the native side fills in. Most calls pass a Response that the native
 * code writes into. A code above zero becomes an E57Exception carrying the native message, and
 * zero or negative counts as success. openFile sets the opened flag, close clears it and isOpen
 * refreshes it. getPoint refuses to run while the flag is false.
 */
package co.melnoria.e57.reader;

import co.melnoria.e57.exception.E57Exception;
import co.melnoria.e57.structs.AnalysisResult;
import co.melnoria.e57.structs.Data3DSet;
import co.melnoria.e57.structs.Data3DSpec;
import co.melnoria.e57.structs.Response;
import co.melnoria.e57.structs.RootHeader;

import com.jniwrapper.AnsiString;
import com.jniwrapper.Bool;
import com.jniwrapper.Function;
import com.jniwrapper.Int32;
import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;

import java.nio.file.Path;

public class E57Reader extends NativeLoader {
    private final Function cpuIdFunction;
    private final Function openFunction;
    private final Function isOpenFunction;
    private final Function closeFunction;
    private final Function analyzeFunction;
    private final Function getData3DFunction;
    private final Function getPointFunction;
    private final Function readRootFunction;
    private final Function readData3DFunction;
    private final Function setImageColorPriorityFunction;
    /**
     * Reused by every openFile call, while the other status-returning methods each create a fresh
     * Response.
     */
    private Response response = new Response();
    private Bool opened = new Bool();

    /**
     * Runs after NativeLoader's static initialiser, because constructing a subclass triggers
     * superclass initialisation first, so je57Library is already loaded here.
     */
    public E57Reader() {
        this.cpuIdFunction = je57Library.getFunction("cpu_id");
        this.openFunction = je57Library.getFunction("open");
        this.isOpenFunction = je57Library.getFunction("is_open");
        this.closeFunction = je57Library.getFunction("close");
        this.analyzeFunction = je57Library.getFunction("analyze");
        je57Library.getFunction("find_north");
        je57Library.getFunction("get_root");
        this.getData3DFunction = je57Library.getFunction("get_data_3D");
        this.getPointFunction = je57Library.getFunction("get_point");
        this.readRootFunction = je57Library.getFunction("read_root");
        this.readData3DFunction = je57Library.getFunction("read_data_3D");
        this.setImageColorPriorityFunction = je57Library.getFunction("set_image_color_priority");
    }

    /**
     * The native function writes into the AnsiString passed as its only argument, and no status is
     * checked.
     */
    public final String getCpuId() {
        AnsiString cpuId = new AnsiString();
        this.cpuIdFunction.invoke(cpuId);
        return cpuId.getValue();
    }

    /**
     * The path is made absolute before it is passed, so a relative path resolves against the JVM's
     * working directory. mode is forwarded unchanged as a 32-bit int.
     */
    public final void openFile(Path file, int mode) {
        this.openFunction.invoke(this.response, new Pointer(new AnsiString(file.toAbsolutePath().toString())), new Int32(mode));
        if (this.response.getCode() > 0) {
            throw new E57Exception(this.response.getMessage());
        } else {
            this.opened.setValue(true);
        }
    }

    /**
     * The native side overwrites the opened flag, so after this call getPoint sees the native
     * answer rather than the value set by openFile or close.
     */
    public final boolean isOpen() {
        this.isOpenFunction.invoke(this.opened);
        return this.opened.getValue();
    }

    /**
     * The flag is cleared whatever the native close does, and no status comes back.
     */
    public final void close() {
        this.closeFunction.invoke(new Pointer.Void());
        this.opened.setValue(false);
    }

    /**
     * Both the spec and the result go over by pointer, and the result is returned only when the
     * status code is not positive.
     */
    public final AnalysisResult analyze(Data3DSpec spec) {
        AnalysisResult result = new AnalysisResult();
        Response status = new Response();
        this.analyzeFunction.invoke(status, new Parameter[]{new Pointer(spec), new Pointer(result)});
        if (status.getCode() > 0) {
            throw new E57Exception(status.getMessage());
        } else {
            return result;
        }
    }

    /**
     * Reads through the already opened file, unlike readData3D, which takes its own path and
     * index; both run the filled set through normalizeData3D.
     */
    public final Data3DSet getData3D() {
        Response status = new Response();
        Data3DSet data3DSet = new Data3DSet();
        this.getData3DFunction.invoke(status, new Parameter[]{new Pointer(data3DSet)});
        if (status.getCode() > 0) {
            throw new E57Exception(status.getMessage());
        } else {
            return normalizeData3D(data3DSet);
        }
    }

    /**
     * The native status lands in buffer.status but is not checked here, so callers must read
     * getStatus after each call. A buffer can be reused by changing its index between calls.
     */
    public final void getPoint(PointBuffer buffer) {
        if (!opened.getValue()) {
            throw new E57Exception("Reader is closed");
        }
        getPointFunction.invoke(buffer.status, buffer.pointIndex, buffer.pointsRef);
    }

    /**
     * Needs only a path, so it does not depend on openFile having been called.
     */
    public final RootHeader readRoot(Path file) {
        Response status = new Response();
        RootHeader rootHeader = new RootHeader();
        this.readRootFunction.invoke(status, new Parameter[]{new Pointer(new AnsiString(file.toAbsolutePath().toString())), new Pointer(rootHeader)});
        if (status.getCode() > 0) {
            throw new E57Exception(status.getMessage());
        } else {
            return rootHeader;
        }
    }

    /**
     * The index is forwarded as a 32-bit int, and the returned set goes through the same
     * normalisation as getData3D.
     */
    public final Data3DSet readData3D(Path file, int index) {
        Response response = new Response();
        Data3DSet data3DSet = new Data3DSet();
        this.readData3DFunction.invoke(response,
                new Parameter[]{new Pointer(new AnsiString(file.toAbsolutePath().toString())), new Int32(index),
                        new Pointer(data3DSet)});
        if (response.getCode() > 0) {
            throw new E57Exception(response.getMessage());
        }
        return normalizeData3D(data3DSet);
    }

    /**
     * Returns whatever boolean the native function reports; no Response is involved, so failures
     * raise no exception.
     */
    public final boolean setImageColorPriority(int priority) {
        Bool result = new Bool();
        this.setImageColorPriorityFunction.invoke(result, new Parameter[]{new Int32(priority)});
        return result.getValue();
    }

    // Touches the optional limit blocks that the native side reports as present
    private static Data3DSet normalizeData3D(Data3DSet data) {
        if (data.getPointFields().hasColorLimits()) {
            data.getColorLimits().getMinimum();
        }

        if (data.getPointFields().hasIntensityLimits()) {
            data.getIntensityLimits().getMinimum();
        }
        return data;
    }
}
