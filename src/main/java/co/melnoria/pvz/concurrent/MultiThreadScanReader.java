/*
 * Opens one E57 scan, runs the north analysis, applies the context's overrides, and then reads all
 * points in parallel, passing each through an IndexMapper before handing it to the caller's
 * consumer. open must run first: it sets the data, analysis, mapper and the opened flag that
 * getPointCount, useColorImage and readPoints check through ensureOpen. readPoints splits the
 * point index range into one contiguous slice per ScanReadTask, and each task reads through the
 * shared reader and mapper fields. close shuts the reader only if it reports being open.
 */
package co.melnoria.pvz.concurrent;

import co.melnoria.components.e57pvz.Utils;
import co.melnoria.components.e57pvz.io.Request;
import co.melnoria.e57.ScanType;
import co.melnoria.e57.io.ScanFile;
import co.melnoria.e57.reader.E57Reader;
import co.melnoria.e57.structs.AnalysisResult;
import co.melnoria.e57.structs.Data3DSet;
import co.melnoria.e57.structs.Data3DSpec;
import co.melnoria.e57.structs.Point;
import co.melnoria.pvz.IndexMapper;
import co.melnoria.pvz.NorthFinderContext;
import co.melnoria.pvz.PvzContext;
import co.melnoria.pvz.concurrent.exception.ClosedE57ReaderException;
import co.melnoria.pvz.concurrent.exception.MultiThreadException;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads the points of an E57 scan with several threads
 * 
 *
 */
public class MultiThreadScanReader implements Closeable {

    /**
     * Package-visible so ScanReadTask logs under this class.
     */
    static final Logger LOGGER = LoggerFactory.getLogger(MultiThreadScanReader.class);

    /**
     * context, reader and indexMapper are package-visible because ScanReadTask reads them directly
     * from its owner.
     */
    final PvzContext context;
    final E57Reader reader;
    private int threadCount = 4;
	private ScanFile file;
    private Data3DSet data;
    private AnalysisResult analysis;
    IndexMapper indexMapper;
    /**
     * Set near the end of open, after the mapper exists; until then ensureOpen throws
     * ClosedE57ReaderException.
     */
    private boolean opened;
    
    /**
     * Constructor to setup the thread count from the available processors
     */
    public MultiThreadScanReader(PvzContext context) {
        // Uses at most four threads: with 8 processors threadCount stays 4, with 2 it becomes 2.
        int processors = Runtime.getRuntime().availableProcessors();
        if (processors < 4) {
            this.threadCount = processors;
        }
        
        this.context = context;
        this.reader = context.je57xreader();
    }

    
    public final ScanFile getFile() {
        return this.file;
    }

    
    
    /**
     * Give access to the point count
     * @return Point count 
     */
    public final long getPointCount() {
        // Requires open; the count comes from the Data3D set, not from the mapper's reduced grid.
        this.ensureOpen();
        return data.getPointCount();
    }
    
    /**
     * Returns true if the point cloud contain color images and they can be
     * used according to the current priority on the context. 
     * @return color image available
     */
    public final boolean useColorImage() {
        return checkColorImage(true);
    }
    
    /**
     * checkOpened is false inside open, which calls this before the opened flag is set. With COLOR
     * priority the answer is whether color fields exist; with any other priority color is used
     * only when the scan has no intensity fields.
     */
    private boolean checkColorImage(boolean checkOpened) {
        if (checkOpened) {
            ensureOpen();
        }
        switch (this.context.imageTypePriority()) {
        case COLOR:
            return data.getPointFields().hasColorFields();
        default:
            return !data.getPointFields().hasIntensityFields();
        }
    }
    
    
    public final ScanFile open() {
        ScanFile fileToPvz;
        
        this.context.info(LOGGER, "mt.opening_scan");
        // Preferred type of the point color
        this.reader.setImageColorPriority(
                this.context.imageTypePriority().ordinal());

        // Opening the file has to come before getData3D, which supplies the bounds, fields and
        // point count that the rest of open uses.
        this.reader.openFile(this.context.getE57Path(), 
                this.context.getScanIndex());
        this.data = this.reader.getData3D();
        this.context.setScanName(this.data.getName());
        
        
        // Logs E57 scan metadata
        if (this.context.verbose()) {
            this.context.info(LOGGER, "mt.data3d.translation", 
                    this.data.getPose().getTranslation().getX(),
                    this.data.getPose().getTranslation().getY(),
                    this.data.getPose().getTranslation().getZ());
            this.context.info(LOGGER, "mt.data3d.rotation", 
                    this.data.getPose().getRotation().getW(),
                    this.data.getPose().getRotation().getX(),
                    this.data.getPose().getRotation().getY(),
                    this.data.getPose().getRotation().getZ());
            this.context.info(LOGGER, "mt.data3d.bounds", 
                    this.data.getIndexBounds().getColumnMinimum(),
                    this.data.getIndexBounds().getColumnMaximum(),
                    this.data.getIndexBounds().getRowMinimum(),
                    this.data.getIndexBounds().getRowMaximum());
            this.context.info(LOGGER, "mt.data3d.color_fields", 
					this.data.getPointFields().hasColorFields());
            this.context.info(LOGGER, "mt.data3d.intensity_fields", 
					this.data.getPointFields().hasIntensityFields());
            this.context.info(LOGGER, "mt.data3d.image_pixel",
                    checkColorImage(false) ? "color" : "black & white");
            
        }

        // Logs about white vs black pixels
        if (checkColorImage(false) &&
                (Request.ImageTypePriority.BLACK_WHITE.equals(
                		this.context.imageTypePriority()))) {
            // Reached when black and white is preferred but the scan has no intensity fields, so
            // color pixels are used instead.
            this.context.warn(LOGGER, "mt.image_pixel.priority_intensity.not_found");
        }

        // Logs about north analysis
        if (this.context.verbose()) {
            this.context.info(LOGGER, "");
            this.context.info(LOGGER, "---");
            this.context.info(LOGGER, "mt.analyzing_scan");
        }
        // Copies the north finder tolerances and the point choice code into the spec that the
        // reader's analysis uses.
        Data3DSpec spec = new Data3DSpec();
        NorthFinderContext northFinder = this.context.northFinderContext();
        spec.setDeltaXTolerance(northFinder.getDeltaXTolerance());
        spec.setDeltaZToleranceUp(northFinder.getDeltaZToleranceUp());
        spec.setDeltaZToleranceDown(northFinder.getDeltaZToleranceDown());
        spec.setPointChoice(northFinder.getPointChoice().getValue());
        AnalysisResult north = this.reader.analyze(spec);

        // Opening still continues without a north; IndexMapper then applies no wrap shift.
        if (!north.getNorthResult().isFound()) {
            this.context.warn(LOGGER, "mt.analyze.north.not_found");
        }
        
        
        if (this.context.optEdgeOverlap().isPresent()) {
            // The edge override makes two ranges of the given width at both ends: with column
            // maximum 9999 and width 20, the first range is 0 to 20 and the second 9979 to 9999.
            int columnMaximum = (int) this.data.getIndexBounds().getColumnMaximum();

            north.getEdgeOverlap().getFirstRange().setStart(0);
            north.getEdgeOverlap().getFirstRange().setEnd(this.context.optEdgeOverlap().get());
            north.getEdgeOverlap().getSecondRange().setStart(columnMaximum -
                    this.context.optEdgeOverlap().get());
            north.getEdgeOverlap().getSecondRange().setEnd(columnMaximum);
            
        }
        
        if (this.context.optMiddleOverlap().isPresent()) {
            int columns = (int) this.data.getIndexBounds().getColumnMaximum(); 
            
            
            // The middle override places the ranges on either side of the centre. With column
            // maximum 9999 there are 10000 columns, middleColumn 5000 and offset 1, so width 20
            // gives 4979 to 4999 and 5000 to 5020; with maximum 10000 the offset is 0, giving 4980
            // to 5000 and 5001 to 5021.
            int middleColumn = (columns + 1) / 2;
            int middleColumnOffset = 0;
            if ((columns + 1) % 2 == 0) {
                middleColumnOffset = 1;
            }
            
            int overlap = middleColumn - middleColumnOffset - 
                    this.context.optMiddleOverlap().get();
            north.getMiddleOverlap().getFirstRange().setStart(overlap);
            north.getMiddleOverlap().getFirstRange().setEnd(middleColumn - middleColumnOffset);
            
            overlap = middleColumn - middleColumnOffset + 1 + 
                    this.context.optMiddleOverlap().get();
            north.getMiddleOverlap().getSecondRange().setStart(middleColumn - middleColumnOffset + 1);
            north.getMiddleOverlap().getSecondRange().setEnd(overlap);
        }
        
        
        // Reverse overrides replace the analysed flags; IndexMapper and the flip decision below
        // read the updated values.
        if (this.context.optReverseX().isPresent()) {
            north.setReverseX(this.context.optReverseX().get());
        }
        
        if (this.context.optReverseY().isPresent()) {
            north.setReverseY(this.context.optReverseY().get());
        }
        

        if (this.context.verbose()) {
            
            
            if (north.getNorthResult().isFound()) {
                this.context.info(LOGGER, "mt.analyze.north", north.getNorthResult().getColumn());
            }
            this.context.info(LOGGER, "mt.analyze.elevation", 
                    north.getElevation().getLowerAngle(), 
                    north.getElevation().getUpperAngle(),
                    north.getElevation().getLowerRow(),
                    north.getElevation().getUpperRow());
            // Rows whose values come from an override are marked with a trailing star.
            this.context.info(LOGGER, "mt.analyze.overlap", 
                    "Edge  ",
                    formatLong("5", north.getEdgeOverlap().getFirstRange().getStart()),
                    formatLong("5", north.getEdgeOverlap().getFirstRange().getEnd()),
                    formatLong("5", north.getEdgeOverlap().getSecondRange().getStart()),
                    formatLong("5", north.getEdgeOverlap().getSecondRange().getEnd()), 
                    this.context.optEdgeOverlap().isPresent() ? " *" : "");
            this.context.info(LOGGER, "mt.analyze.overlap", 
                    "Middle", 
                    formatLong("5", north.getMiddleOverlap().getFirstRange().getStart()),
                    formatLong("5", north.getMiddleOverlap().getFirstRange().getEnd()),
                    formatLong("5", north.getMiddleOverlap().getSecondRange().getStart()),
                    formatLong("5", north.getMiddleOverlap().getSecondRange().getEnd()), 
                    this.context.optMiddleOverlap().isPresent() ? " *" : "");
            this.context.info(LOGGER, "mt.analyze.reverse", "X",
                    north.isReverseX(),
                    this.context.optReverseX().isPresent() ? " *" : "");
            this.context.info(LOGGER, "mt.analyze.reverse", "Y",
                    north.isReverseY(),
                    this.context.optReverseY().isPresent() ? " *" : "");
        }
        
        // The mapper must be built after all overrides, because its constructor reads the
        // overlaps, north column and row bounds from this result once.
        this.analysis = north;
        indexMapper = new IndexMapper(data, this.analysis, 
                this.context.indexesContext());
            
        // Set before the ensureOpen call below and before returning, so later calls on this reader
        // pass their check.
        this.opened = true;
        ScanType scanType = this.context.scanType();
        
        // The PVZ grid uses the mapper's counts, which shrink when rows are cropped or half-offset
        // overlaps are removed.
        int columnCount = this.indexMapper.getColumnCount();
        int rowCount = this.indexMapper.getRowCount();
        this.ensureOpen();

        fileToPvz = new ScanFile(
            scanType,
            columnCount,
            rowCount,
            Utils.GpsTime.getMillisSinceJavaEpoch(data.getAcquisitionStart().getDateTimeValue()),
            data.getPose().getTranslation(),
            data.getPose().getRotation(),
            this.analysis.getElevation(),
            this.context.scale(),
            this.context.precision());
        
        // Decide about reversed or non reversed scan
        boolean flipped = false;
        // Flips when reverseY and inverted agree: both true or both false flip the file, mixed
        // values leave it unflipped.
        if (this.analysis.isReverseY() && this.analysis.isInverted()) {
            flipped = true;
            fileToPvz.flip();
        } else if (!this.analysis.isReverseY() && 
                !this.analysis.isInverted()) {
            flipped = true;
            fileToPvz.flip();
        }

        
        // Log PVZ metadata
        if (this.context.verbose()) {
            this.context.info(LOGGER, "mt.analyze.image", 
                    this.indexMapper.getColumnCount(),
                    this.indexMapper.getRowCount(),
                    fileToPvz.getHeader().getOrientation(),
                    flipped);
            this.context.info(LOGGER, "---");
            this.context.info(LOGGER, "");
        }
        
        this.context.info(LOGGER, "mt.point_cloud.found", this.data.getPointCount());
        // Stored so getFile returns the same ScanFile that PvzWriter also receives from open.
        this.file = fileToPvz;
        return file;
    }
    
    
    
    public final void readPoints(Consumer<Point> pointConsumer) {
        this.ensureOpen();
        long totalPoints = this.getPointCount();
        // Each task gets totalPoints / threadCount points and the last also takes the remainder:
        // 1003 points on 4 threads give 0-250, 250-500, 500-750 and 750-1003.
        long pointsPerThread = totalPoints / this.threadCount;
        
        ExecutorService executor = 
                Executors.newFixedThreadPool(threadCount, 
                        new NamedThreadFactory("worker-%1$02d"));
        List<Future<?>> futures = new ArrayList<>();
        
        context.debug(LOGGER, "mt.spawning", this.threadCount);
        for (int threadIndex = 0; threadIndex < this.threadCount; 
                threadIndex++) {
            
            long start = threadIndex * pointsPerThread;
            long end = threadIndex == this.threadCount - 1 ? 
                    this.getPointCount() : 
                        start + pointsPerThread;
            
            Runnable runnable =
                    new ScanReadTask(this, start, end, pointConsumer);
            futures.add(executor.submit(runnable));
        }
        context.debug(LOGGER, "mt.spawn", threadCount);
        MultiThreadException mte = new MultiThreadException();
        // Waits for every task and collects each failure, so all failed slices are reported in one
        // MultiThreadException after the pool is stopped.
        for (Future<?> f : futures) {
            try {
                f.get();
            } catch (Exception e) {
                context.error(LOGGER, "mt.thread_error", e);
                mte.addException(e);
            }
        }
        executor.shutdownNow();
        
        if (mte.getExceptionCount() > 0) {
            throw mte;
        }
        
    }



	@Override
	public void close() {
        // Skips closing when the reader reports it is not open, for instance when openFile was
        // never reached.
        if (this.reader.isOpen()) {
            context.info(LOGGER, "mt.closing_scan");
            this.reader.close();
        }
	}
	
	/**
	 * Right-aligns a number to the given width: with "5" and 42 it gives three spaces followed by
	 * 42.
	 */
	private static String formatLong(String length, long param) {
	    return String.format("%" + length + "d", param);
	}
	
	
	private void ensureOpen() {
	    if (!opened) {
	        throw new ClosedE57ReaderException();
	    }
	}
	
}
