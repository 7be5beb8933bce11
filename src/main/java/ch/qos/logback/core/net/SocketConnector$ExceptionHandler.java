/*
 * Callback a socket connector invokes with the exception when connecting fails.
 */
package ch.qos.logback.core.net;

public interface SocketConnector$ExceptionHandler {
  void connectionFailed(SocketConnector paramSocketConnector, Exception paramException);
}
