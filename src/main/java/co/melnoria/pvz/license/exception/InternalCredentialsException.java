/*
 * Credentials failure that must carry a cause; validate catches it as a CredentialsException and
 * drops that cause.
 */
package co.melnoria.pvz.license.exception;

/**
 * Credential Resolver Errors.
 * 
 */
public final class InternalCredentialsException extends CredentialsException {

  public InternalCredentialsException(String message, Throwable cause) {
    super(message, cause);
  }

}
