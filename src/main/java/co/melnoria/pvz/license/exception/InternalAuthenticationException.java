/*
 * Thrown by LicenseValidator.validate for credential and I/O failures; as an
 * AuthenticationException subtype, the same catch block handles it.
 */
package co.melnoria.pvz.license.exception;

/**
 * Internal authentication exception.
 * 
 */
public class InternalAuthenticationException extends AuthenticationException {

  public InternalAuthenticationException(String message, Throwable cause) {
    super(message, cause);
  }

  public InternalAuthenticationException(String message) {
    super(message);
  }

}
