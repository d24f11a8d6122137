/*
 * Serves one accepted client connection: run reads one length-prefixed frame, hands the request
 * bytes and flag choice to the hook, and writes back one frame before closing the socket. A reply
 * carries flag 5 with the hook's bytes, or flag 6 with ASCII text when the frame is malformed or
 * the hook throws. The constructor sets the socket's read timeout and the client label used in
 * every log line before run starts.
 */
package iaik.tsa.connections.tcpip;

import iaik.tsa.TsaHook;
import iaik.tsa.utils.Reporter;
import iaik.utils.Util;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;

/**
 * Thread for a single request called by Tsa server
 *
 *
 * @see TsaTcpIpServer
 * @see TsaTcpIpClient
 */
public class TsaTcpIpServerThread implements Runnable, TsaTcpIpConstants {
   
  /** socket on which the client request has been received */
  protected Socket client_socket_;
  /** byte flag identifying the message */
  protected byte messageFlag = (byte) 0xFF;
  /** String recognizing the client on the logs */
  protected String client_id_string;
  /** hook for performing the functionalities on the request */
  protected TsaHook hook_;

  /**
   * Appended to each error text sent with flag 6; the example's length 0x29 (41) counts the flag
   * byte plus 0x28 (40) request bytes.
   */
  protected static final String CORRECT_FORMAT = " Correct format: " +
                                                 "[4 bytes length (network byte order)][1 byte flag]" +
                                                 "[(length-1) bytes DER encoded TimeStampReq]" +
                                                 " example: [0x00 0x00 0x00 0x29] [0x00] [xx 0x28 bytes xx]";

  /**
   * Evaluated once when the class loads, so it reflects free memory at that moment; with 300 MB
   * free the cap is 100 MB.
   */
  protected static final int MAX_REQUEST_LENGTH = (int) (Runtime.getRuntime().freeMemory() / 3);
  /**
   * The length counts the flag byte, so 2 is the least that leaves one request byte.
   */
  protected static final int MIN_REQUEST_LENGTH = 2;

  public void run() {

    int request_length = 0;
    byte [] request_bytes = null;
    byte [] response_bytes = null;
    boolean error = false;
    boolean zero_flag = false;

    DataOutputStream dos = null;
    DataInputStream din  = null;

    try {
      dos = new DataOutputStream(client_socket_.getOutputStream());
      din = new DataInputStream(client_socket_.getInputStream());

      try {

        // receive data
        request_length = din.readInt();
        Reporter.printScreen(client_id_string+"| Time stamp request received: " + request_length, true, true, Reporter.NO_DEBUG);
        // A rejected length still gets an answer, since the format exception is caught below and
        // replied to with flag 6.
        if (((request_length < MIN_REQUEST_LENGTH) || (request_length > MAX_REQUEST_LENGTH))) {
          throw new TsaTcpIpFormatException("Length field error. " +
                                            "TsaServer interpreted: " + request_length);
        }

        byte flag = din.readByte();
        Reporter.printScreen(client_id_string+"| Flag:" + flag, true, true, Reporter.FULL_DEBUG);

        // only the flags 0 and 2 are accepted
        switch (flag) {
          // Flag 0 sets zero_flag true and flag 2 sets it false; the value reaches the hook
          // unchanged.
          case 0:
              zero_flag = true;
            break;

          case 2:
                zero_flag = false;
            break;


          default:
            throw new TsaTcpIpFormatException("Flag field errror: Tsa Server interpreted: " +
                                              flag);
        }
        // the buffer grows as the request's bytes arrive, not with the length the client claims
        request_bytes = TsaTcpIpClient.readPayload(din, request_length - 1);

        Reporter.printScreen(client_id_string+"| Request is TSA TCP/IP conformable", true, true, Reporter.NORMAL_DEBUG);
        String filename = Reporter.writeFileToDisc(request_bytes, Reporter.FULL_DEBUG);
        Reporter.printScreen(client_id_string+"| File reference: " + filename, true, true, Reporter.FULL_DEBUG);

        try {
          // Any exception from the hook, including a result that fails the byte-array cast, turns
          // into a generic flag 6 message instead of ending the thread.
          response_bytes = (byte[]) this.hook_.execute(request_bytes, zero_flag);
        }
        catch (Exception ex) {
          Reporter.printScreen(client_id_string+"| " + ex.getMessage(), true, true, Reporter.NO_DEBUG);
          // continue
          response_bytes = Util.toASCIIBytes("At the moment Time Stamping Service is not available." +
                                             CORRECT_FORMAT);
          error = true;
        }
      }
      catch (TsaTcpIpFormatException ex) {
        Reporter.printScreen(client_id_string+"| " + ex.getMessage(), true, true, Reporter.NO_DEBUG);
        response_bytes = Util.toASCIIBytes(ex.getMessage() + CORRECT_FORMAT);
        error = true;
      }

      // The written length is the payload plus one for the flag byte, the same framing the client
      // uses for requests.
      Reporter.printScreen(client_id_string+"| Sending TSA response: " + (response_bytes.length + 1), true, true, Reporter.NO_DEBUG);
      // send the response or error message back to the sender
      dos.writeInt(response_bytes.length + 1);

      if (error) {
        dos.writeByte(6);
      }
      else {
        dos.writeByte(5);
      }
      dos.write(response_bytes);
      dos.flush();

      Reporter.printScreen(client_id_string+"| TSA response sent.", true, true, Reporter.NORMAL_DEBUG);
      String filename = Reporter.writeFileToDisc(response_bytes, Reporter.FULL_DEBUG);
      Reporter.printScreen(client_id_string+"| File reference: " + filename, true, true, Reporter.FULL_DEBUG);
      dos.close();
      din.close();
      client_socket_.close();
      Reporter.printScreen(client_id_string+"| Connection closed.", true, true, Reporter.NORMAL_DEBUG);
      Reporter.printScreen("", true, false, Reporter.NO_DEBUG);
    }
    catch (IOException ex) {
      Reporter.printScreen(client_id_string+"| " + ex.getMessage(), true, true, Reporter.NO_DEBUG);
      // Reached on read timeout, early end of stream or write failure; no reply is sent, and each
      // stream is closed only if it was opened.
      try {
        if (dos != null) {
          dos.close();
        }
        if (din != null) {
          din.close();
        }
        client_socket_.close();
      }
      catch (IOException ex2) {
        Reporter.printScreen(client_id_string+"| " + ex2.getMessage() + " | Connection to client not closed!", true, true, Reporter.NO_DEBUG);
        return;
      }
    }

  }

  public TsaTcpIpServerThread(Socket client_socket, int time_out, TsaHook hook) throws SocketException{
    client_socket_ = client_socket;
    // Applies the timeout to every blocking read in run, so a client that stalls mid-frame ends in
    // the IOException path.
    client_socket_.setSoTimeout(time_out);
    this.hook_ = hook;

    client_id_string = client_socket.getInetAddress().getHostName()+":"+client_socket.getPort();
    Reporter.printScreen("Client connection from "+client_id_string, true, true, Reporter.NO_DEBUG);

  }
}
