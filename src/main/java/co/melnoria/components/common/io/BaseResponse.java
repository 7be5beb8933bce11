package co.melnoria.components.common.io;

/**
 * What a run answers: its code (0 when all went well), a message, an error and the time it took in
 * milliseconds.
 */
public class BaseResponse {
	
	protected int code;
	
	protected String message;
	
	protected String error;
	
	protected long elapsed;

	public int getCode() {
		
		return this.code;
	}

	public void setCode(int code) {
		
		this.code = code;
	}

	public String getMessage() {
		
		return this.message;
	}

	public void setMessage(String message) {
		
		this.message = message;
	}

	public String getError() {
		
		return this.error;
	}

	public void setError(String error) {
		
		this.error = error;
	}

	public long getElapsed() {
		
		return this.elapsed;
	}

	public void setElapsed(long elapsed) {
		
		this.elapsed = elapsed;
	}
}
