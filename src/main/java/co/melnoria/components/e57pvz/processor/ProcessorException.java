/*
 * Unchecked, so processors can throw it without declaring it; FinalizePostProcessor copies its
 * message into the response.
 */
package co.melnoria.components.e57pvz.processor;

public class ProcessorException extends RuntimeException {
	
	public ProcessorException(String message, Throwable cause) {
		
		super(message, cause);
	}
	
	public ProcessorException(String message) {
		
		super(message);
	}
	
	public ProcessorException(Throwable cause) {
		
		super(cause);
	}
}
