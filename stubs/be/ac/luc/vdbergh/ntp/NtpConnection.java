/*
 * Stand-in for the NTP client library be.ac.luc.vdbergh.ntp, which no registry serves: a small
 * working replacement with only the members this project calls. The NTP exchange is handed on
 * to commons-net's NTPUDPClient, on NTP's port 123.
 */
package be.ac.luc.vdbergh.ntp;

import java.io.IOException;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.Date;

import org.apache.commons.net.ntp.NTPUDPClient;

/**
 * A connection to one NTP server.
 */
public class NtpConnection {

  protected InetAddress address_;
  protected NTPUDPClient client_ = new NTPUDPClient();

  /**
   * Opens the UDP socket for the given server.
   * @throws SocketException if no socket can be opened
   */
  public NtpConnection(InetAddress address) throws SocketException {
    address_ = address;
    client_.open();
  }

  /** Sets the milliseconds to wait for a reply. */
  public void setTimeout(int timeout) throws SocketException {
    client_.setSoTimeout(timeout);
  }

  /**
   * @return the server's time, its transmit timestamp
   * @throws IOException if no reply arrives in time
   */
  public Date getTime() throws IOException {
    return client_.getTime(address_).getMessage().getTransmitTimeStamp().getDate();
  }

  /** Closes the UDP socket. */
  public void close() {
    client_.close();
  }

  public String toString() {
    return "NtpConnection to " + address_.getHostAddress();
  }
}
