package co.melnoria.pvz.license;

/**
 * License check response object model.
 * 
 */
public class LicenseResponse {
  
  /**
   * Package-private so LicenseHttpClient can set them directly on a non-200 status or a failure.
   */
  int code;
  
  String message;

  /**
   * Get response code.
   * 
   * @return the code
   */
  public int getCode() {
    return code;
  }

  /**
   * Indicates whether this response has the success code {@code 0}.
   * 
   * @return {@code true} if the response represents a successful call
   */
  public boolean isOk() {
    // Only 0 succeeds. HTTP status codes and the client's 99 both count as failure, since none of
    // them is 0.
    if (code == 0) return true;
    return false;
  }

  /**
   * Indicates whether this response is not {@link #isOk()}.
   * 
   * @return {@code true} if the response represents an unsuccessful call
   */
  public boolean isKo() {
    if (!isOk()) return true;
    return false;
  }

  /**
   * @return the message
   */
  public String getMessage() {
    return message;
  }

  @Override
  public String toString() {
    return new StringBuilder().append("LicenseCheckResponse").append(" [")
        .append("code=").append(code).append(", ")
        .append(message != null ? "message=" + message : "")
          .append("]").toString();
  }

}
