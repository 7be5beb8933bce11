/*
 * Converts one scan into a PVZ point file and a JPEG image. convert opens the scan through
 * MultiThreadScanReader, streams every mapped point from the worker threads into a PvzFileWriter
 * and an AuthUtils image, then writes both outputs in parallel and closes the scan whether or not
 * a step throws. Points arrive concurrently, so progress counting is synchronized and the invalid
 * and error tallies are atomic.
 */
package co.melnoria.pvz;

import co.melnoria.components.auth.AuthUtils;
import co.melnoria.components.e57pvz.Utils;
import co.melnoria.components.e57pvz.i18n.Messages;
import co.melnoria.e57.io.PvzFileWriter;
import co.melnoria.e57.io.ScanFile;
import co.melnoria.pvz.concurrent.MultiThreadScanReader;
import co.melnoria.pvz.concurrent.NamedThreadFactory;
import co.melnoria.pvz.concurrent.exception.MultiThreadException;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PvzWriter {
    private static final Logger LOGGER =
            LoggerFactory.getLogger(PvzWriter.class);
	
	/**
	 * Perform the scan point cloud reading and write a PVZ file.
	 * @param context  Context with processing options. 
	 */
	public final void convert(PvzContext context) {
	    // Guarded by synchronizing on itself, because the consumer runs on several reader threads
	    // at once.
	    Counter counter = new Counter();
	    AtomicInteger invalidCounter = new AtomicInteger();
	    AtomicInteger errorCounter = new AtomicInteger();

	    MultiThreadScanReader scan = new MultiThreadScanReader(context);

	    try {
	        // Open scan and PVZ writer
	        ScanFile scanFile = scan.open();
	        AuthUtils image = new AuthUtils(scanFile.getHeader().getImageWidth(),
	                scanFile.getHeader().getImageHeight(),
	                scan.useColorImage() ? context.gammaCorrectionColor() :
	                    context.gammaCorrectionBlackAndWhite());
	        PvzFileWriter pointWriter = new PvzFileWriter(scan.getFile());
	        
	        // Read all points and send to writer with status update
	        int pointCount = (int) scan.getPointCount();
	        // Progress is logged every tenth of the points: with 1,000,000 points it logs at
	        // 100,000, 200,000 and so on; with fewer than 10 points the step is 0 and no progress
	        // is logged.
	        int tenPercentPoints = pointCount / 10;
	        
	        scan.readPoints((point) -> {
	            synchronized (counter) {
	                counter.increment();
	                if (tenPercentPoints > 0
	                        && counter.getCount() % tenPercentPoints == 0) {
	                    context.info(LOGGER, "pvz.point_cloud.read", 
	                            Utils.percentage(pointCount, counter.getCount()),
	                            counter.getCount());
	                }            
	            }
	            
	            // IndexMapper gives a negative row to points cropped out of the row bounds; those
	            // count as errors and are neither written nor drawn.
	            if (point.getRow() >= 0) {
	                // Only points with invalid state 0 reach the writer and the image; all others
	                // are only counted.
	                if (point.getInvalidState() == 0) {
	                    pointWriter.addPoint(point);
	                    image.setPixel(point);
	                } else {
	                    invalidCounter.incrementAndGet();
	                }
	            } else {
	                errorCounter.incrementAndGet();            
	            }
	        });
	        
	        // Logging status and reading done
	        context.info(LOGGER, "pvz.point_cloud.read.total",
	                counter.getCount());
	        if (context.verbose()) {
	            context.info(LOGGER, "pvz.point_cloud.invalid.total", 
	                    invalidCounter.get());
	        }
	        
	        // Two threads so the PVZ file and the JPEG are saved at the same time.
	        ExecutorService executor = 
	                Executors.newFixedThreadPool(2, 
	                        new NamedThreadFactory("finalizer-%1$02d"));
	        
	        Path pvzPath = context.getPvzPath();
	        Path imagePath = context.getImagePath();
	        
	        Future<?> pvz = executor.submit(() -> {
                pointWriter.write(pvzPath);
                context.info(LOGGER, "pvz.asset.created", pvzPath.toString());
	            
	        });
	        
	        Future<?> jpegImage = executor.submit(() -> {
                image.saveJpeg(imagePath, context.imageCompressionQuality());
                context.info(LOGGER, "pvz.asset.created", imagePath.toString());
	        });
	        
	        // Both futures are awaited before anything is thrown, so a failure in one save still
	        // lets the other finish and both errors are reported together.
	        List<Exception> errors = new ArrayList<>();
	        try {
	            jpegImage.get();
	        } catch (Exception e) {
	            errors.add(new RuntimeException(
	                    Messages.getMessage("io.save.error", 
						        imagePath.toString()), e));
	        }
	        try {
	            pvz.get();
	        } catch (Exception e) {
	            errors.add(new RuntimeException(
	                    Messages.getMessage("io.save.error", 
						        pvzPath.toString()), e));
	        }
	        executor.shutdownNow();
	        
	        if (!errors.isEmpty()) {
	            throw new MultiThreadException(errors);
	        }
	        
	    } finally {
	        // Runs even when opening, reading or saving throws, so the reader is released.
	        scan.close();
	    }
	}
	
	
	
}
