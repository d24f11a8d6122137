package iaik.tsa.connections.tcpip;

import iaik.tsa.connections.TsaServerConnection;
import iaik.tsa.utils.Reporter;
import iaik.tsa.utils.TsaProperties;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Simple Time Stamp server implementation based on TCP/IP connection. <br>
 *
 *
 * @see TsaTcpIpClient
 */
public class TsaTcpIpServer extends TsaServerConnection implements TsaTcpIpConstants {

  /** status of current thread 
*/
  protected volatile boolean server_running_ = false;

  /** port on which the TsaServer will listen */
  protected int port_ = 318;
  /** listening socket corresponding with the port */
  protected ServerSocket server_socket_;

  /** Stops the server.
    */
  public void stopServer() {
    server_running_ = false;
    // ends a pending accept, so the server loop sees the flag
    try {
      server_socket_.close();
    }
    catch (IOException ex) {
      Reporter.printScreen("Server socket not closed: " + ex.toString(), true, true, Reporter.NO_DEBUG);
    }
  }

  /**
   *	Starts the server. The server waits on a receive TimeStampReq and invokes the execute method of the hook.
   */
  public void startServer() {
    server_running_ = true;

    while (server_running_) {

      try {
        receiveAndSendData();
      }
      catch (IOException ex) {
        Reporter.printScreen("Server is closing socket due an exception: " + ex.toString(), true, true, Reporter.NO_DEBUG);
        // receiveAndSendData closed the listening socket: open it again to go on serving
        if (server_running_) {
          try {
            initializeServer();
          }
          catch (IOException ex2) {
            Reporter.printScreen("Server socket not reopened: " + ex2.toString(), true, true, Reporter.NO_DEBUG);
            server_running_ = false;
          }
        }
      }
    }
  }

  /**
   * Receives a TSA request on the predefined TCP PORT. And open a new thread to manage the request.
   * The thread will open a TcpIpSocket to communicate with the client (which originates the request).
   * @throws IOException if ServerScoket can not be created, or get closed
   */
  public void receiveAndSendData() throws IOException {

      try {
          Reporter.printScreen("Server is listening on port " + server_socket_.getLocalPort(), true, true, Reporter.NO_DEBUG);
          Socket client_socket = server_socket_.accept();
          TsaTcpIpServerThread server_thread =
              new TsaTcpIpServerThread(client_socket, TsaProperties.MAX_TIME_OUT, this.hook_);

          Thread thread = new Thread(server_thread);
          thread.start();

      }
      catch (IOException ex) {
          server_socket_.close();
          throw ex;

      }

  }

  /**
   * Initializes the ServerSocket on the predetermined port.
   * Invoked within the contructor. 
   * @throws IOException if ServerSocket cannot be created
   */
  protected void initializeServer() throws IOException {

          Reporter.printScreen("Server initialization sequence.", true, true, Reporter.NO_DEBUG);
          server_socket_ = new ServerSocket(port_);
  }

  /**
   * Creates and initialize a ServerSocket on the port_ passed.
   *
   * @param port network port on which the Time Stamp Server will be listens
   * @throws IOException if ServerSocket cannot be created.
   */
  public TsaTcpIpServer(int port) throws IOException {

    port_ = port;
    initializeServer();

  }
  
  /**
   * Creates and initialize a ServerSocket on the default port 318
   * @throws IOException if ServerSocket cannot be created.
   */
  public TsaTcpIpServer() throws IOException {

    initializeServer();
  }
}
