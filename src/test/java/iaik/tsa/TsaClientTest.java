package iaik.tsa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import iaik.tsa.time.TimeManager;
import iaik.tsa.utils.TsaPropertiesTest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TsaClientTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final ByteArrayOutputStream output = new ByteArrayOutputStream();

    private int stamp(int port) throws Exception {
        File file = folder.newFile();
        Files.write(file.toPath(), "a file to time-stamp".getBytes());
        String settings = TsaPropertiesTest.settings(folder.getRoot().getPath());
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
    public void rejectedStampIsReportedAndEndsNonZero() throws Exception {
        int port = TsaServerTest.startServer(new TimeManager() { });

        int exit = stamp(port);

        assertNotEquals(0, exit);
        assertTrue(output.toString(), output.toString().contains("(rejection)"));
        assertTrue(output.toString(), output.toString().contains("the TSA's time source is not available"));
    }
}
