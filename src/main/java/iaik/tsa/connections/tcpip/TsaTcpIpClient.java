package iaik.tsa.connections.tcpip;

import iaik.tsa.connections.TsaClientConnection;
import iaik.tsa.utils.Reporter;
import iaik.tsa.utils.TsaProperties;
import iaik.utils.Util;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.Socket;

/**
 * Simple Time Stamp client implementation based on TCP/IP connection. <br>
 *
 *
 * @see TsaTcpIpServer
 */
public class TsaTcpIpClient implements TsaTcpIpConstants, TsaClientConnection {

  /** url of the Time Stamp server  */
  protected String url_;
  /** port number of the Time Stamp server */
  protected int port_;

  /**
   * Sends a protocol compatible request to the predefined Time Stamp Server and waits for the response.
   *
   * @param request DER encoded Time Stamp Request
   * @return DER encoded Response
   * @throws TsaTcpIpFormatException if the server answers with an error message or if the response
   *		is not protocol fit.
   * @throws IOException
   */
  public byte [] sendAndReceiveData(byte [] request) throws TsaTcpIpFormatException, IOException {

    byte [] response = null;
    Socket tsa_socket = null;
    DataInputStream din = null;
    DataOutputStream dos = null;


    tsa_socket = new Socket(url_, port_);
    try {
      tsa_socket.setSoTimeout(TsaProperties.MAX_TIME_OUT);
      din = new DataInputStream(tsa_socket.getInputStream());
      dos = new DataOutputStream(tsa_socket.getOutputStream());

      String tsa_id_string = tsa_socket.getInetAddress().getHostName()+":"+port_ ;
      Reporter.printScreen("Client connected to Server: "+tsa_id_string, true, true, Reporter.NORMAL_DEBUG);
      Reporter.printScreen(tsa_id_string+" | Sending request! ", true, true, Reporter.NORMAL_DEBUG);

      // length of flag and request, flag 0, request
      dos.writeInt(request.length+1);
      dos.writeByte(0);
      dos.write(request);
      dos.flush();

      Reporter.printScreen(tsa_id_string+" | Request sent: "+(request.length+1), true, true, Reporter.NO_DEBUG);
      String filename = Reporter.writeFileToDisc(request, Reporter.NORMAL_DEBUG);
      Reporter.printScreen(tsa_id_string+" | File reference: "+filename, true, true, Reporter.FULL_DEBUG);

      Reporter.printScreen(tsa_id_string+" | Waiting for response! ", true, true, Reporter.NORMAL_DEBUG);

      int packet_length = din.readInt();
      Reporter.printScreen(tsa_id_string+" | Response received: "+packet_length, true, true, Reporter.NO_DEBUG);
      if (packet_length < 1) {
        throw new TsaTcpIpFormatException("Length field error. Client interpreted: " + packet_length);
      }

      byte response_byte = din.readByte();

      switch(response_byte){

        // time stamp response
        case 5:
          byte [] tsa_response = readPayload(din, packet_length-1);

          filename = Reporter.writeFileToDisc(tsa_response, Reporter.NORMAL_DEBUG);
          Reporter.printScreen(tsa_id_string+" | Final message received ", true, true, Reporter.NORMAL_DEBUG);
          Reporter.printScreen(tsa_id_string+" | File reference: "+filename, true, true, Reporter.FULL_DEBUG);


          din.close();
          dos.close();
          tsa_socket.close();
          Reporter.printScreen(tsa_id_string+" | Connection Closed ", true, true, Reporter.NORMAL_DEBUG);

          response = tsa_response;

        break;

        // error message
        case 6:
          byte [] error_bytes = readPayload(din, packet_length -1);

          filename = Reporter.writeFileToDisc(error_bytes, Reporter.NORMAL_DEBUG);
          Reporter.printScreen(tsa_id_string+" | Error message received ", true, true, Reporter.NORMAL_DEBUG);
          Reporter.printScreen(tsa_id_string+" | File reference: "+filename, true, true, Reporter.FULL_DEBUG);

          throw new TsaTcpIpFormatException(Util.toASCIIString(error_bytes));


        default: throw new TsaTcpIpFormatException("Not supported response format");
      }
    }
    finally {
      // closes the streams too; a socket already closed stays closed
      tsa_socket.close();
    }

    return response;
  }

  /**
   * Reads exactly <code>length</code> bytes, growing the buffer as data arrives.
   */
  static byte [] readPayload(DataInputStream din, int length) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(length, 8192));
    byte [] chunk = new byte[8192];
    int remaining = length;
    while (remaining > 0) {
      int read = din.read(chunk, 0, Math.min(chunk.length, remaining));
      if (read < 0) {
        throw new EOFException();
      }
      out.write(chunk, 0, read);
      remaining -= read;
    }
    return out.toByteArray();
  }

  /**
   * Constructor
   * @param url host of the Time Stamp Server to connect to
   * @param port port of the Time Stamp Server
   */
  public TsaTcpIpClient(String url, int port) {
    url_ = url;
    port_ = port;
  }

}
