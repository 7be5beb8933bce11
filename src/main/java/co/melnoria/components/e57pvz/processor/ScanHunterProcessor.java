package co.melnoria.components.e57pvz.processor;

import co.melnoria.components.e57pvz.CompressorContext;
import co.melnoria.components.e57pvz.data.E57File;

import java.nio.file.Files;

/**
 * finds the scans to convert: every scan of a folder's E57 files or of one E57 file, or the one
 * scan that the request's index names
 */
public class ScanHunterProcessor implements Processor {

	@Override
	public void process(CompressorContext context) {
		
		if(Files.isDirectory(context.getInput()))
			
			context.searchForE57Files();
		
		else if(context.request().hasIndex())
			
			context.addE57File(new E57File(context.request()));
		
		else
			
			context.searchInE57File();
	}
}
