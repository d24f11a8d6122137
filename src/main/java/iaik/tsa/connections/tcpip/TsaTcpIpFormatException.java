package iaik.tsa.connections.tcpip;

/**
 * Thrown if a message does not follow the TSA TCP/IP protocol, or if the server answers with an
 * error message, whose text it then carries.
 *
 */
public class TsaTcpIpFormatException extends Exception {

  /**
   * Constructor
   * @param message what is wrong with the message
   */
  public TsaTcpIpFormatException(String message) {
    super(message);
  }
}
