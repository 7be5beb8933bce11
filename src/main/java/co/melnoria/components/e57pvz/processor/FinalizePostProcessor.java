/*
 * Turns the outcome of a run into the Response. A non-null error sets code 12 and fills message,
 * error or both, depending on its cause. Otherwise, recorded per-file conversion errors set the
 * same code, put a title with their count in message and one line per failed file in error. A run
 * with neither leaves the response untouched.
 */
package co.melnoria.components.e57pvz.processor;

import co.melnoria.components.auth.AuthUtils;
import co.melnoria.components.e57pvz.CompressorContext;
import co.melnoria.components.e57pvz.Utils;
import co.melnoria.components.e57pvz.data.E57FileError;
import co.melnoria.components.e57pvz.i18n.Messages;
import co.melnoria.components.e57pvz.io.Response;
import co.melnoria.pvz.license.exception.AuthenticationException;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FinalizePostProcessor implements PostProcessor {
	
	private final static Logger logger = LoggerFactory.getLogger(FinalizePostProcessor.class);

	@Override
	public void process(CompressorContext context, Response response, Throwable error) {
		
		if(error != null) {
			
			response.setCode(12);
			
			// The ProcessorException check comes first, so when a chain holds both kinds the
			// message branch wins. That branch sets only the message, while the
			// AuthenticationException branch sets only the error.
			if(AuthUtils.hasCause(error, ProcessorException.class))
				
				response.setMessage(error.getMessage());
			
			else if(AuthUtils.hasCause(error, AuthenticationException.class))
				
				response.setError(error.getMessage());
			
			else {
				
				String stackTrace;
				
				if(Objects.isNull(error))
					
					stackTrace = null;
				
				else {
					
					// Any other throwable puts its full printed stack trace in error and a short
					// description in message.
					StringWriter writer = new StringWriter();
					error.printStackTrace(new PrintWriter(writer));
					stackTrace = writer.toString();
				}
				
				response.setError(stackTrace);
				response.setMessage(AuthUtils.describe(error));
			}
			
		} else if(context.hasE57FileErrors()) {
			
			List<E57FileError> errors = context.getE57FileErrors();
			
			String title = Messages.getMessage("proc.finalize.e57_error.title", errors.size());
			
			response.setCode(12);
			response.setMessage(title);
			
			context.info(logger, "");
			context.info(logger, Utils.buildString(60 + 14, '*'));
			context.warn(logger, title);
			
			StringBuilder builder = new StringBuilder();
			
			for(E57FileError e57Error: errors) {
				
				String msg = Messages.getMessage(
						"proc.finalize.e57_error.line",
						e57Error.getE57File().getPath().getFileName().toString(),
						e57Error.getE57File().getScanIndex(),
						AuthUtils.describe(e57Error.getError()));
				
				context.error(logger, msg);
				builder.append(msg).append("\n");
			}
			
			response.setError(builder.toString());
			// Marked consumed only when the context reports a command-line run.
			response.setConsumed(context.isCmdLine());
		}
	}
}
