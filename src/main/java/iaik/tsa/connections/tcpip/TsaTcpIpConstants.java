package iaik.tsa.connections.tcpip;

/**
 * Constants of the TSA TCP/IP protocol, shared by client and server.
 *
 */
public interface TsaTcpIpConstants {
}
