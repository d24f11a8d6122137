/*
 * Runs the command-line TsaClient and the TsaTcpIpClient against servers on the loopback
 * interface, checking what the client prints, its exit code and how it handles an error frame. The
 * end-to-end tests start a real TsaServer through TsaServerTest.startServer and write their logs
 * and input file into a per-test temporary folder, while output gathers everything the client
 * prints so it can be searched and shown in failure messages.
 */
package iaik.tsa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import iaik.tsa.connections.tcpip.TsaTcpIpClient;
import iaik.tsa.connections.tcpip.TsaTcpIpFormatException;
import iaik.tsa.time.TimeManager;
import iaik.tsa.utils.Reporter;
import iaik.tsa.utils.TsaPropertiesTest;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TsaClientTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Each assertion passes this text as its message, so a failing test shows the client's whole
     * report.
     */
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();

    @Before
    public void logIntoTemporaryFolder() throws Exception {
        Reporter.setActionLogFilePath(folder.getRoot().getPath());
        Reporter.setBinaryLogFilePath(folder.getRoot().getPath());
    }

    private int stamp(int port) throws Exception {
        File file = folder.newFile();
        Files.write(file.toPath(), "a file to time-stamp".getBytes());
        String settings = TsaPropertiesTest.settings(folder.getRoot().getPath());
        // Arguments are the settings file, host, port and file to stamp; the return value is the
        // exit code, and the autoflushing PrintStream puts every printed line into output.
        return TsaClient.stamp(new String[] {settings, "127.0.0.1", String.valueOf(port), file.getPath()},
            new PrintStream(output, true));
    }

    @Test
    public void grantedStampMatchesImprintAndNonce() throws Exception {
        int port = TsaServerTest.startServer(TsaServerTest.timeManager());

        int exit = stamp(port);

        assertEquals(output.toString(), 0, exit);
        assertTrue(output.toString(), output.toString().contains("(granted)"));
        assertTrue(output.toString(), output.toString().contains("MessageImprint matches: true"));
        assertTrue(output.toString(), output.toString().contains("Nonce matches: true"));
    }

    @Test
    public void errorFrameEndsInAnExceptionAndAClosedConnection() throws Exception {
        try (ServerSocket server = new ServerSocket(0)) {
            // a server that answers with an error frame, then reads what the client does next
            int[] next = {0};
            Thread answer = new Thread(() -> {
                try (Socket socket = server.accept()) {
                    DataInputStream in = new DataInputStream(socket.getInputStream());
                    // Consumes the client's whole frame for the one-byte request: a 4-byte length,
                    // a flag byte and the payload byte.
                    in.readFully(new byte[6]);
                    DataOutputStream out = new DataOutputStream(socket.getOutputStream());
                    // Length 4 counts the flag byte plus the three bytes of "bad".
                    out.writeInt(4);
                    out.writeByte(6);
                    out.write("bad".getBytes());
                    out.flush();
                    socket.setSoTimeout(5000);
                    // -1 means the client closed its side after getting the error frame.
                    next[0] = in.read();
                }
                catch (IOException ex) {
                    next[0] = -2;
                }
            });
            answer.start();

            TsaTcpIpFormatException error = assertThrows(TsaTcpIpFormatException.class,
                () -> new TsaTcpIpClient("127.0.0.1", server.getLocalPort()).sendAndReceiveData(new byte[] {1}));
            answer.join();

            assertEquals("bad", error.getMessage());
            assertEquals("the client closed the connection", -1, next[0]);
        }
    }

    @Test
    public void rejectedStampIsReportedAndEndsNonZero() throws Exception {
        // With a TimeManager created with no arguments the server rejects the request, which the
        // client must report and end with a non-zero exit code.
        int port = TsaServerTest.startServer(new TimeManager() { });

        int exit = stamp(port);

        assertNotEquals(0, exit);
        assertTrue(output.toString(), output.toString().contains("(rejection)"));
        assertTrue(output.toString(), output.toString().contains("the TSA's time source is not available"));
    }
}
