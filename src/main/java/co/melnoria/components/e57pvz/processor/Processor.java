/*
 * One step of a run, acting only through the shared context.
 */
package co.melnoria.components.e57pvz.processor;

import co.melnoria.components.e57pvz.CompressorContext;

public interface Processor {
	
	void process(CompressorContext context);
}
