/*
 * Supplies the per-scan settings a PvzContext needs by reading the parent CompressorContext's
 * request again on every call, while the file path and scan index come from the E57File given at
 * construction. It is also the logging context: LoggingContextAdapter calls back into uselog,
 * verbose and logMessage, and logMessage prefixes each line with the id fixed at construction plus
 * the scan name once it is known. The scan name is the only state that changes after construction,
 * and it drives both the log prefix and the output file names.
 */
package co.melnoria.components.e57pvz.data;

import co.melnoria.components.e57pvz.CompressorContext;
import co.melnoria.components.e57pvz.Utils;
import co.melnoria.components.e57pvz.io.Request;
import co.melnoria.e57.Precision;
import co.melnoria.e57.Scale;
import co.melnoria.e57.ScanType;
import co.melnoria.e57.reader.E57Reader;
import co.melnoria.pvz.IndexesContext;
import co.melnoria.pvz.NorthFinderContext;
import co.melnoria.pvz.PvzContext;

import java.nio.file.Path;
import java.util.Optional;

public class E57FileContext extends LoggingContextAdapter implements PvzContext {

    private CompressorContext parentContext;

    private E57File e57file;
    private String id;

    @Override
    public ScanType scanType() {
        return parentContext.request().getScanType();
    }

    @Override
    public Scale scale() {
        return parentContext.request().getScale();
    }

    @Override
    public Precision precision() {
        return parentContext.request().getPrecision();
    }

    /**
     * Built anew on each call, mapping request flags as follows: reverse to reverse, remove-black
     * to bounds crop, remove-stripes to half offset, and apply-north to wrap-around.
     */
    @Override
    public IndexesContext indexesContext() {
        return
            IndexesContext.builder()
                .setReverse(parentContext.request().isApplyReverse())
                .setBoundsCrop(parentContext.request().isApplyRemoveBlack())
                .setHalfOffset(parentContext.request().isApplyRemoveStripes())
                .setWrapAround(parentContext.request().isApplyNorth())
                .build();
    }

    /**
     * Also rebuilt on each call, so later changes to the request's north tolerances or point
     * choice are seen by the next caller.
     */
    @Override
    public NorthFinderContext northFinderContext() {
        return
            NorthFinderContext.builder()
                .setDeltaXTolerance(parentContext.request().getNorthDeltaXTolerance())
                .setDeltaZToleranceUp(parentContext.request().getNorthDeltaZToleranceUp())
                .setDeltaZToleranceDown(parentContext.request().getNorthDeltaZToleranceDown())
                .setPointChoice(parentContext.request().getNorthPointChoice())
                .build();
    }

    @Override
    public double gammaCorrectionBlackAndWhite() {
        return parentContext.request().getGammaCorrectionBlackAndWhite();
    }

    @Override
    public double gammaCorrectionColor() {
        return parentContext.request().getGammaCorrectionColor();
    }

    @Override
    public Request.ImageTypePriority imageTypePriority() {
        return parentContext.request().getImageTypePriority();
    }

    @Override
    public int imageCompressionQuality() {
        return parentContext.request().getImageCompressionQuality();
    }

    @Override
    public E57Reader je57xreader() {
        return parentContext.getJE57Xreader();
    }

    @Override
    public boolean verbose() {
        return parentContext.request().isVerbose();
    }

    /**
     * When the parent is not in command-line mode, every LoggingContextAdapter method returns
     * without writing anything.
     */
    @Override
    protected boolean uselog() {
        return parentContext.isCmdLine();
    }
    
    @Override
    public Optional<Integer> optEdgeOverlap() {
        return parentContext.request().edgeOverlapOpt();
    }

    @Override
    public Optional<Integer> optMiddleOverlap() {
        return parentContext.request().middleOverlapOpt();
    }

    @Override
    public Optional<Boolean> optReverseX() {
        return parentContext.request().reverseXOpt();
    }

    @Override
    public Optional<Boolean> optReverseY() {
        return parentContext.request().reverseYOpt();
    }

    @Override
    public Path getE57Path() {
        return e57file.getPath();
    }

    @Override
    public Path getImagePath() {
        // Output files go to the request's output folder and are named after the sanitized scan
        // name, or "unknown" before a name is set. setScanName must come first to get per-scan names.
        return parentContext.request().getOutput().resolve(resolveFilename().concat(".jpg"));
    }

    /**
     * Shares its base name with getImagePath, so a scan's .jpg and .pvz differ only in extension;
     * two contexts with the same scan name, or with none, resolve to the same paths.
     */
    @Override
    public Path getPvzPath() {
        return parentContext.request().getOutput().resolve(resolveFilename().concat(".pvz"));
    }

    @Override
    public int getScanIndex() {
        return e57file.getScanIndex();
    }

    public String getId() {
        return id;
    }

    // Scan name, empty until it is set; used for log messages and output file names.
    private Optional<String> scanNameOpt = Optional.empty();

    /**
     * A null name becomes an empty Optional, which brings back the "unknown" file name and drops
     * the name from log lines.
     */
    @Override
    public void setScanName(String scanName) {
        this.scanNameOpt = Optional.ofNullable(scanName);
    }

    public Optional<String> getScanName() {
        return scanNameOpt;
    }

    public E57FileContext(CompressorContext parentContext, E57File e57file) {
        this.parentContext = parentContext;
        this.e57file = e57file;
        // The id is computed once from the file name and scan index, e.g. /data/site.e57 with
        // index 2 gives "site.e57 s2"; setting a scan name later does not change it.
        this.id = buildId();
    }

    private String buildId() {
        return
            String.format("%s s%d",
                    e57file.getPath().getFileName().toString(), e57file.getScanIndex());
    }

    /**
     * With a scan name "Room A" this yields "site.e57 s2 <Room A> - text"; without one it yields
     * "site.e57 s2 - text".
     */
    @Override
    protected String logMessage(String source) {
        return
            id
            .concat(scanNameOpt.map(scanName -> " <".concat(scanName).concat(">")).orElse(""))
            .concat(" - ")
            .concat(source);
    }

    private String resolveFilename() {
        return
            sanitizeFilename(scanNameOpt.orElse("unknown"));
    }

    private String sanitizeFilename(String filename) {
        return Utils.FileName.sanitize(filename);
    }

}
