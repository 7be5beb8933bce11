/*
 * Fills or confirms the context's list of E57 files before conversion, logging the count and then
 * each file's absolute path and scan index. A search result takes precedence over files already in
 * the context, and having neither source is an error.
 */
package co.melnoria.components.e57pvz.processor;

import co.melnoria.components.e57pvz.CompressorContext;
import co.melnoria.components.e57pvz.data.E57File;
import co.melnoria.components.e57pvz.i18n.Messages;
import co.melnoria.e57.io.E57ScanEntry;
import co.melnoria.e57.io.E57SearchResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoadE57FileProcessor implements Processor {
	
	private final static Logger logger = LoggerFactory.getLogger(LoadE57FileProcessor.class);

	@Override
	public void process(CompressorContext context) {
		
		if(context.hasSearchResult()) {
			
			E57SearchResult searchResult = context.searchResult();
			
			// An empty search result fails the run with the same not-found message used when
			// neither source exists.
			if(searchResult.isEmpty())
				throw new ProcessorException(Messages.getMessage("proc.load_e57.scans.not_found"));
			
			this.logE57FileSize(context, searchResult.getScanCount());
			
			for(E57ScanEntry scan: searchResult.getScans()) {
				
				// Creates one E57File per scan entry, built from the entry's path and scan index.
				E57File e57 = new E57File(scan.getPath(), scan.getScanIndex());
				context.addE57File(e57);
				this.logE57FileToProcess(context, e57);
			}
			
		} else if(context.hasE57Files()) {
			
			// Files placed in the context earlier are only logged here and are not changed.
			logE57FileSize(context, context.getE57Files().size());
			
			for(E57File e57: context.getE57Files())
				
				this.logE57FileToProcess(context, e57);
			
		} else
			
			throw new ProcessorException(Messages.getMessage("proc.load_e57.scans.not_found"));
	}
	
	private void logE57FileSize(CompressorContext context, int size) {
		
		context.info(logger, "proc.load_e57.scans.found", size);
	}
	
	private void logE57FileToProcess(CompressorContext context, E57File e57) {
		
		context.info(logger, "proc.load_e57.scans.scan", e57.getPath().toAbsolutePath().toString(), e57.getScanIndex());
	}
}
