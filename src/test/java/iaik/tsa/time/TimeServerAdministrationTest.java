/*
 * Checks TimeServerAdministration and TimeManager against a file listing one NTP server, plus a
 * race between a running time check and stopThread. Before each test the static TsaProperties are
 * set to one server to test, no allowed server errors, a 2000 ms maximum difference, a 1000 ms
 * timeout and a 1000 ms check interval; serverList writes a list with a comment line, a !checking
 * line and the given server.
 */
package iaik.tsa.time;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import iaik.tsa.utils.Reporter;
import iaik.tsa.utils.TsaProperties;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Needs the local NTP server on 127.0.0.1:123 (chrony, started by .ci/run).
 */
public class TimeServerAdministrationTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void logIntoTemporaryFolder() throws Exception {
        Reporter.setActionLogFilePath(folder.getRoot().getPath());
        Reporter.setErrorLogFilePath(folder.getRoot().getPath());
        TsaProperties.DEFAULT_SERVER_TO_TEST = 1;
        TsaProperties.DEFAULT_MAX_TIME_SERVER_ERRORS = 0;
        TsaProperties.DEFAULT_MAX_TIME_DIFFERENCE = 2000;
        TsaProperties.DEFAULT_TIME_OUT = 1000;
        TsaProperties.NEXT_TIME_CHECK = 1000;
    }

    private String serverList(String server) throws Exception {
        File list = folder.newFile();
        Files.write(list.toPath(), ("# time servers\n!checking\n" + server + "\n").getBytes());
        return list.getPath();
    }

    @Test
    public void localNtpServerIsAcceptedAndGivesZuluTime() throws Exception {
        String list = serverList("127.0.0.1");

        TimeServerAdministration administration = new TimeServerAdministration(list);
        // The single listed server is counted, and checking against it must not throw.
        assertEquals(1, administration.getNumberOfTimeServers());
        administration.checkAgainstRandomTimeServers();

        TimeManager manager = new TimeManager(list);
        try {
            String time = null;
            // Up to 100 tries 50 ms apart while the TimeManager's first check runs; the time must
            // then be 14 digits followed by Z.
            for (int i = 0; i < 100 && time == null; i++) {
                try {
                    time = manager.getGMTZuluTime().toString();
                }
                catch (TsaTimeNotAvailableException ex) {
                    Thread.sleep(50);
                }
            }
            assertTrue(time, time.matches("\\d{14}Z"));
        }
        finally {
            // stopThread in finally, so the TimeManager's thread does not outlive the test even
            // when an assertion fails.
            manager.stopThread();
        }
    }

    @Test
    public void listWithoutAnsweringServerIsRefused() throws Exception {
        String list = serverList("127.0.0.2");

        assertThrows(TsaTimeServerNotAvailableException.class, () -> new TimeServerAdministration(list));

        // With DEFAULT_SERVER_TO_TEST at 0 the constructor succeeds; raising the count to 1
        // afterwards makes the check itself fail with TsaTimeCheckException.
        TsaProperties.DEFAULT_SERVER_TO_TEST = 0;
        TimeServerAdministration none = new TimeServerAdministration(list);
        none.setServerToTest(1);
        assertThrows(TsaTimeCheckException.class, none::checkAgainstRandomTimeServers);
    }

    @Test
    public void checkEndingAfterStopThreadLeavesTimeDisabled() throws Exception {
        CountDownLatch checking = new CountDownLatch(1);
        CountDownLatch stopped = new CountDownLatch(1);
        TsaProperties.NEXT_TIME_CHECK = 0;
        TimeManager manager = new TimeManager() { };
        // The stub check signals that it has started, then blocks until the test has called
        // stopThread.
        manager.time_server_administration_ = new TimeServerAdministration() {
            public void checkAgainstRandomTimeServers() {
                checking.countDown();
                try {
                    stopped.await();
                }
                catch (InterruptedException ex) {
                    throw new AssertionError(ex);
                }
            }
        };
        Thread checker = new Thread(manager);
        checker.start();
        checking.await();

        // Order matters: stopThread runs while the check is still blocked, and only then is the
        // check released to finish.
        manager.stopThread();
        stopped.countDown();
        checker.join();

        // A check that ends after stopThread must leave time unavailable.
        assertThrows(TsaTimeNotAvailableException.class, manager::getGMTZuluTime);
    }
}
