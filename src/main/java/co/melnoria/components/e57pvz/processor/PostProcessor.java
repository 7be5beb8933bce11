/*
 * Receives the run's context, its response and an error, which FinalizePostProcessor treats as
 * absent when it is null.
 */
package co.melnoria.components.e57pvz.processor;

import co.melnoria.components.e57pvz.CompressorContext;
import co.melnoria.components.e57pvz.io.Response;

public interface PostProcessor {
	
	void process(CompressorContext context, Response response, Throwable error);
}
