/*
 * Unchecked exception that LicenseValidator.validate catches and rethrows as
 * InternalAuthenticationException, keeping only its message.
 */
package co.melnoria.pvz.license.exception;

/**
 * Credentials resolver failed.
 * 
 */
public class CredentialsException extends RuntimeException {

  public CredentialsException(String message, Throwable cause) {
    super(message, cause);
  }

  public CredentialsException(String message) {
    super(message);
  }

}
