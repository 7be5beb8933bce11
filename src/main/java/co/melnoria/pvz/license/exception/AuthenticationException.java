/*
 * Unchecked exception thrown by LicenseValidator.validate when no service URL is located or the
 * license response is not OK.
 */
package co.melnoria.pvz.license.exception;

/**
 * Authentication Failed.
 * 
 */
public class AuthenticationException extends RuntimeException {

  public AuthenticationException(String message, Throwable cause) {
    super(message, cause);
  }

  public AuthenticationException(String message) {
    super(message);
  }

}
