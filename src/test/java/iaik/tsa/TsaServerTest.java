/*
 * Drives a TsaServer behind a TsaTcpIpServer over loopback sockets, covering granted responses,
 * each rejection's failure info, malformed frames and recovery after a failed accept. Frames are a
 * 4-byte length, then a flag byte and a payload, with the length counting the flag plus the
 * payload; sendFrame builds them by hand, while send goes through TsaTcpIpClient and decodes the
 * answer as a TimeStampResp. Setup writes static TsaProperties values, the accepted policy 2.999.1
 * and protocol version 1, which the assertions below rely on.
 */
package iaik.tsa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import iaik.asn1.DerCoder;
import iaik.asn1.ObjectID;
import iaik.asn1.structures.AlgorithmID;
import iaik.tsa.asn1.MessageImprint;
import iaik.tsa.asn1.PKIFailureInfo;
import iaik.tsa.asn1.PKIStatus;
import iaik.tsa.asn1.TSTInfo;
import iaik.tsa.asn1.TimeStampReq;
import iaik.tsa.asn1.TimeStampResp;
import iaik.tsa.connections.tcpip.TsaTcpIpClient;
import iaik.tsa.connections.tcpip.TsaTcpIpFormatException;
import iaik.tsa.connections.tcpip.TsaTcpIpServer;
import iaik.tsa.time.TimeManager;
import iaik.tsa.time.TsaTimeNotAvailableException;
import iaik.tsa.utils.Reporter;
import iaik.tsa.utils.TsaProperties;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.math.BigInteger;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TsaServerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void configure() throws Exception {
        Reporter.setActionLogFilePath(folder.getRoot().getPath());
        Reporter.setErrorLogFilePath(folder.getRoot().getPath());
        Reporter.setBinaryLogFilePath(folder.getRoot().getPath());
        // Requests with policy 2.999.1 are granted below and 2.999.2 is refused with
        // UNACCEPTED_POLICY, so this value and the request helpers must agree.
        TsaProperties.REQ_POLICY_ID = "2.999.1";
        TsaProperties.PROTOCOL_VERSION = 1;
    }

    /** A TimeManager whose time is available. */
    static TimeManager timeManager() throws Exception {
        // no time server checks: the clock is trusted once the TimeManager's first check ran; no
        // second check during the test, as a request in the same millisecond as a check is refused
        TsaProperties.DEFAULT_SERVER_TO_TEST = 0;
        TsaProperties.NEXT_TIME_CHECK = 60000;
        TimeManager manager = new TimeManager("no time servers");
        // Waits up to 100 tries of 20 ms, about two seconds, for the TimeManager to start giving
        // time; if it never does, an AssertionError ends the test.
        for (int i = 0; i < 100; i++) {
            try {
                manager.getGMTZuluTime();
                return manager;
            }
            catch (TsaTimeNotAvailableException ex) {
                Thread.sleep(20);
            }
        }
        throw new AssertionError("time not enabled");
    }

    /** Starts a TsaServer on a TsaTcpIpServer at a free port, as TsaServer.main does, and returns the port. */
    static int startServer(TimeManager manager) throws Exception {
        int port;
        // Binding port 0 lets the system pick a free port; the probe is closed again so that
        // TsaTcpIpServer can bind the same port.
        try (ServerSocket probe = new ServerSocket(0)) {
            port = probe.getLocalPort();
        }
        TsaTcpIpServer server = new TsaTcpIpServer(port);
        server.setHook(new TsaServer(manager));
        Thread thread = new Thread(server::startServer);
        // A daemon thread, so the serving thread does not keep the JVM alive once the tests
        // finish.
        thread.setDaemon(true);
        thread.start();
        return port;
    }

    static TimeStampReq request(String policy, BigInteger nonce) {
        // Version 1 with a SHA-1 imprint of 20 zero bytes; policy and nonce are the only parts
        // callers vary.
        TimeStampReq request = new TimeStampReq(1, new MessageImprint(AlgorithmID.sha1, new byte[20]));
        request.setReqPolicy(new ObjectID(policy));
        request.setNonce(nonce);
        return request;
    }

    private static TimeStampResp send(int port, byte[] request) throws Exception {
        return new TimeStampResp(DerCoder.decode(new TsaTcpIpClient("127.0.0.1", port).sendAndReceiveData(request)));
    }

    private static String failureOf(TimeStampResp response) {
        // Asserts REJECTION before returning the failure info, so every failureOf check also
        // checks the status.
        assertEquals(PKIStatus.REJECTION, response.getPKIStatusInfo().getPKIStatus().getStatus());
        return response.getPKIStatusInfo().getPKIFailureInfo().getFailureInfo();
    }

    /** Sends one frame as given and returns the answer's flag followed by its payload. */
    private static byte[] sendFrame(int port, int length, int flag, byte[] payload) throws Exception {
        try (Socket socket = new Socket("127.0.0.1", port)) {
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            out.writeInt(length);
            out.writeByte(flag);
            out.write(payload);
            out.flush();
            DataInputStream in = new DataInputStream(socket.getInputStream());
            // The answer's length field gives the size of flag plus payload, so the returned array
            // starts with the flag byte.
            byte[] answer = new byte[in.readInt()];
            in.readFully(answer);
            return answer;
        }
    }

    @Test
    public void grantedResponseCarriesImprintNonceAndGenTime() throws Exception {
        int port = startServer(timeManager());
        TimeStampReq request = request("2.999.1", BigInteger.valueOf(987654321));

        TimeStampResp response = send(port, request.getEncoded());

        assertEquals(PKIStatus.GRANTED, response.getPKIStatusInfo().getPKIStatus().getStatus());
        TSTInfo info = response.getTimeStampToken().getTSTInfo();
        assertEquals(request.getMessageImprint(), info.getMessageImprint());
        assertEquals(BigInteger.valueOf(987654321), info.getNonce());
        assertEquals(new ObjectID("2.999.1"), info.getPolicy());
        // genTime must be 14 digits followed by Z, and a second request must get a different
        // serial number.
        assertTrue(info.getGenTime(), info.getGenTime().matches("\\d{14}Z"));
        assertNotEquals(info.getSerialNumber(),
            send(port, request.getEncoded()).getTimeStampToken().getTSTInfo().getSerialNumber());
    }

    @Test
    public void serverGoesOnServingAfterAnAcceptError() throws Exception {
        int port;
        try (ServerSocket probe = new ServerSocket(0)) {
            port = probe.getLocalPort();
        }
        TsaTcpIpServer server = new TsaTcpIpServer(port) {
            {
                // the first accept fails
                server_socket_.close();
            }
        };
        server.setHook(new TsaServer(timeManager()));
        Thread thread = new Thread(server::startServer);
        thread.setDaemon(true);
        thread.start();

        TimeStampResp response = null;
        // Up to 100 tries 50 ms apart; ConnectException is retried because the port refuses
        // connections until the server listens again.
        for (int i = 0; i < 100 && response == null; i++) {
            try {
                response = send(port, request("2.999.1", BigInteger.ONE).getEncoded());
            }
            catch (ConnectException ex) {
                Thread.sleep(50);
            }
        }
        assertNotNull("the server listens again", response);
        assertEquals(PKIStatus.GRANTED, response.getPKIStatusInfo().getPKIStatus().getStatus());
    }

    @Test
    public void eachRejectionGivesItsFailureInfo() throws Exception {
        int port = startServer(timeManager());
        byte[] good = request("2.999.1", BigInteger.ONE).getEncoded();

        // The length good.length + 1 covers the flag byte; a flag-2 frame is answered with flag 5
        // and a payload holding a TimeStampResp rejected with BAD_REQUEST.
        byte[] poll = sendFrame(port, good.length + 1, 2, good);
        assertEquals(5, poll[0]);
        byte[] pollResponse = Arrays.copyOfRange(poll, 1, poll.length);
        assertEquals(PKIFailureInfo.BAD_REQUEST, failureOf(new TimeStampResp(DerCoder.decode(pollResponse))));

        // A payload that cannot be read as a TimeStampReq still gets a TimeStampResp, with
        // BAD_DATA_FORMAT, rather than a frame error.
        assertEquals(PKIFailureInfo.BAD_DATA_FORMAT, failureOf(send(port, new byte[] {0x30, 0x03, 0x02, 0x01, 0x01})));

        AlgorithmID sha256 = new AlgorithmID(new ObjectID("2.16.840.1.101.3.4.2.1"), "SHA-256");
        // Only version and imprint are set; a SHA-256 imprint gets BAD_ALG.
        TimeStampReq otherAlgorithm = new TimeStampReq(1, new MessageImprint(sha256, new byte[32]));
        assertEquals(PKIFailureInfo.BAD_ALG, failureOf(send(port, otherAlgorithm.getEncoded())));

        byte[] otherPolicy = request("2.999.2", BigInteger.ONE).getEncoded();
        assertEquals(PKIFailureInfo.UNACCEPTED_POLICY, failureOf(send(port, otherPolicy)));

        // A second server whose TimeManager was created with no arguments answers the same valid
        // request with TIME_NOT_AVAILABLE.
        int noTimePort = startServer(new TimeManager() { });
        assertEquals(PKIFailureInfo.TIME_NOT_AVAILABLE, failureOf(send(noTimePort, good)));
    }

    @Test
    public void badFramesAreAnsweredWithTheServersErrorText() throws Exception {
        int port = startServer(timeManager());

        // An empty request gives a length field of 1, just the flag byte; the server answers with
        // an error frame, and TsaTcpIpClient throws its text as the message.
        TsaTcpIpFormatException badLength = assertThrows(TsaTcpIpFormatException.class,
            () -> new TsaTcpIpClient("127.0.0.1", port).sendAndReceiveData(new byte[0]));
        assertTrue(badLength.getMessage(), badLength.getMessage().startsWith("Length field error. TsaServer interpreted: 1"));

        // Length 2 covers flag 7 plus one payload byte; the answer starts with flag 6 followed by
        // the server's error text, matched here as the server spells it.
        byte[] badFlag = sendFrame(port, 2, 7, new byte[1]);
        assertEquals(6, badFlag[0]);
        assertTrue(new String(badFlag, 1, badFlag.length - 1).startsWith("Flag field errror: Tsa Server interpreted: 7"));
    }
}
