/*
 * Prints the request's image settings, namely gamma for both image types, the type priority and
 * the compression quality, but only for verbose command-line runs.
 */
package co.melnoria.components.e57pvz.processor;

import co.melnoria.components.e57pvz.CompressorContext;
import co.melnoria.components.e57pvz.io.Request.ImageTypePriority;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RunInfoProcessor implements Processor {
	
	private final static Logger logger = LoggerFactory.getLogger(RunInfoProcessor.class);

	@Override
	public void process(CompressorContext context) {
		
		if(context.isCmdLine() && context.request().isVerbose()) {
			
			// A blank line and a "---" line set this block apart from earlier output.
			context.info(logger, "");
			
			context.info(logger, "---");
			
			context.info(logger, "proc.info.gamma_bw", context.request().getGammaCorrectionBlackAndWhite());
			context.info(logger, "proc.info.gamma_c", context.request().getGammaCorrectionColor());
			// Only COLOR prints "color"; any other value, null included, prints "black & white".
			context.info(logger, "proc.info.image_type_priority", ImageTypePriority.COLOR.equals(context.request().getImageTypePriority()) ? "color" : "black & white");
			context.info(logger, "proc.info.quality", context.request().getImageCompressionQuality());
		}
	}
}
