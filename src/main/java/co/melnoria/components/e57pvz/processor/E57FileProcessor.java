/*
 * Converts each E57 scan the context yields, one at a time, by passing a per-file E57FileContext
 * to a single PvzWriter kept for the processor's lifetime. A failure in one file is caught,
 * recorded on the context and logged, and the loop then moves on to the next file. Errors that
 * arrive as a MultiThreadException are unpacked so that each inner exception is logged separately.
 */
package co.melnoria.components.e57pvz.processor;

import co.melnoria.components.auth.AuthUtils;
import co.melnoria.components.e57pvz.CompressorContext;
import co.melnoria.components.e57pvz.Utils;
import co.melnoria.components.e57pvz.data.E57File;
import co.melnoria.components.e57pvz.data.E57FileContext;
import co.melnoria.pvz.concurrent.exception.MultiThreadException;
import co.melnoria.pvz.PvzWriter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class E57FileProcessor implements Processor {
	
	private final static Logger logger = LoggerFactory.getLogger(E57FileProcessor.class);
	
	private final PvzWriter pvzWriter;
	
	public E57FileProcessor() {
		
		this.pvzWriter = new PvzWriter();
	}

	@Override
	public void process(CompressorContext context)  {
		
		while(context.hasNext()) {
			
			E57File e57 = context.next();			
			E57FileContext ctx = new E57FileContext(context, e57);
			
			Throwable error = null;
			
			context.info(logger, "");
			context.info(logger, Utils.buildString(60 + 14, '*'));
			// With more than one file the key gains a _partial suffix: a size of 3 gives
			// proc.e57.starts_partial with the current index and 3.
			ctx.info(logger, "proc.e57.starts".concat(context.size() > 1 ? "_partial" : ""), context.currentIndex(), context.size());
			
			try {
				
				this.pvzWriter.convert(ctx);
				
			} catch(Throwable ex) {
				error = ex;
			}
			
			if(error != null) {
				
				context.addE57FileError(e57, error);
				decodeAndPrintErrorMessage(ctx, error);
				
				ctx.info(logger, "proc.e57.ended.with_error");
				
			} else
				
				ctx.info(logger, "proc.e57.ended");
		}
	}
	
	private void decodeAndPrintErrorMessage(E57FileContext context, Throwable error) {		
		
		if(error instanceof MultiThreadException) {
			
			MultiThreadException e = (MultiThreadException) error;
			
			for(Exception ex: e.getExceptions())
				
				context.error(logger, AuthUtils.describe(ex));
			
		} else
			
			context.error(logger, AuthUtils.describe(error));
	}
}
