/*
 * Adds a consumed flag, false until set, to the shared base response; notConsumed returns its
 * negation.
 */
package co.melnoria.components.e57pvz.io;

import co.melnoria.components.common.io.BaseResponse;

public class Response extends BaseResponse {
	
	protected boolean consumed;
	
	public Response() { }
	
	public void setConsumed(boolean consumed) {
		
		this.consumed = consumed;
	}
	
	public boolean isConsumed() {
		
		return this.consumed;
	}
	
	public boolean notConsumed() {
		
		if(!this.consumed)
			
			return true;
		
		return false;
	}
}
