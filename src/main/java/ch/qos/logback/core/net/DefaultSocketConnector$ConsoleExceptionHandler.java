/*
 * Handles a failed socket connection by printing the exception to standard output.
 */
package ch.qos.logback.core.net;

class DefaultSocketConnector$ConsoleExceptionHandler implements SocketConnector$ExceptionHandler {
   @Override
   public void connectionFailed(SocketConnector connector, Exception ex) {
     System.out.println(ex);
   }
}
