/*
 * For command-line runs built from a search result, logs the scans the context marked invalid,
 * grouped by file. Files are reported in sorted path order, each under its absolute path. A file
 * whose only entry is a root-level failure gets a single line. Otherwise a header with the entry
 * count comes before one line per invalid scan.
 */
package co.melnoria.components.e57pvz.processor;

import co.melnoria.components.e57pvz.CompressorContext;
import co.melnoria.e57.io.InvalidScan;
import co.melnoria.e57.io.ScanInvalidState;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReportInvalidScanProcessor implements Processor {
	
	private final static Logger logger = LoggerFactory.getLogger(ReportInvalidScanProcessor.class);

	@Override
	public void process(CompressorContext context) {
		
		if(context.isCmdLine() && context.hasSearchResult()) {
			
			Map<Path, List<InvalidScan>> invalidScans = context.getInvalidScanMap();
			
			// Sorting uses Path's natural order on the keys as stored, before they are made
			// absolute, and the stored key is then used to look up each list.
			invalidScans.keySet().stream()
				.sorted()
				.forEach((key) -> reportInvalidScan(context, key.toAbsolutePath(), invalidScans.get(key)));
		}
	}
	
	private void reportInvalidScan(CompressorContext context, Path filePath, List<InvalidScan> invalidScans) {
		
		// a single root-level failure is reported on its own
		if(invalidScans.size() == 1) {
			
			InvalidScan invalidScan = invalidScans.get(0);
			
			ScanInvalidState state = invalidScan.getState();
			
			if(state.equals(ScanInvalidState.ROOT_EXCEPTION)) {
				
				context.warn(logger, "proc.report.root_ex",
						filePath.toString(),
						invalidScan.getException().getMessage());
				return;
			}
			
			if(state.equals(ScanInvalidState.ROOT_ZERO_DATA_3D_SIZE)) {
				
				context.warn(logger, "proc.report.root_zero_data_3d_size",
						filePath.toString());
				return;
			}
		}
		
		// A single non-root entry also reaches this point: one PARTIAL scan logs the header with
		// count 1, then the partial line.
		context.warn(logger, "proc.report.invalid_scans",
				filePath.toString(),
				invalidScans.size());
		
		for(InvalidScan invalidScan: invalidScans) {
			
			switch(invalidScan.getState()) {
			
				case INDEX_OUT_OF_BOUND:
					context.warn(logger, "proc.report.scan.index_out_of_bound",
						invalidScan.getIndex());
					break;
					
				case PARTIAL:
					context.warn(logger, "proc.report.scan.partial",
						invalidScan.getHeader().getName(),
						invalidScan.getIndex());
					break;
					
				case MISSING_INDEXES:
					context.warn(logger, "proc.report.scan.missing_indexes",
						invalidScan.getHeader().getName(),
						invalidScan.getIndex());
					break;
					
				case MISSING_COORDS:
					context.warn(logger, "proc.report.scan.missing_coords",
						invalidScan.getHeader().getName(),
						invalidScan.getIndex());
					break;
					
				case MISSING_PIXEL_STYLE:
					context.warn(logger, "proc.report.scan.missing_pixel_style",
						invalidScan.getHeader().getName(),
						invalidScan.getIndex());
					break;
				// Every other state, including a root state inside a list of several entries, is
				// logged as an error with the scan's exception message.
				default:
					context.error(logger, "proc.report.scan.head_ex",
							invalidScan.getIndex(),
							invalidScan.getException().getMessage());
					break;
			}
		}
	}
}
