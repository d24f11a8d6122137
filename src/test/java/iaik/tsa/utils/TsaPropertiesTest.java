/*
 * Tests that TsaProperties.loadProperties accepts log folders given as relative or absolute paths.
 * The settings helper loads conf/tsa.properties, overrides both log paths and the certificate
 * path, and writes the result to one fixed file under target, whose path it returns for loading.
 * The first test loads these settings for each folder, logs an error through Reporter and reads
 * back action.log and error.log. The second test checks how a relative folder is stored when the
 * certificate file is missing.
 */
package iaik.tsa.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.Test;

public class TsaPropertiesTest {

    /** Writes the shipped settings with the given log folder; the properties file stands in as certificate file. */
    public static String settings(String logs) throws Exception {
        // The written properties file serves as certificate path, so that path names a file that
        // exists once settings returns.
        return settings(logs, "target/tsa-properties-test.properties");
    }

    /** Writes the shipped settings with the given log folder and certificate file. */
    static String settings(String logs, String certificate) throws Exception {
        Properties properties = new Properties();
        try (FileInputStream in = new FileInputStream("conf/tsa.properties")) {
            properties.load(in);
        }
        properties.setProperty("ACTION_LOG_PATH", logs);
        properties.setProperty("BINARY_LOG_PATH", logs);
        properties.setProperty("CERT_FILE_PATH", certificate);
        // Every call overwrites this same file, so nothing from an earlier call carries over.
        try (FileOutputStream out = new FileOutputStream("target/tsa-properties-test.properties")) {
            properties.store(out, null);
        }
        return "target/tsa-properties-test.properties";
    }

    @Test
    public void relativeAndAbsoluteLogFoldersReceiveActionAndErrorLog() throws Exception {
        File relative = new File("target/tsa-properties-test-logs");
        File absolute = Files.createTempDirectory("tsa-logs").toFile();
        for (File logs : new File[] {relative, absolute}) {
            logs.mkdirs();
            // Stale logs are removed so the contains checks below can only pass on text written by
            // this run; delete returns false when the file is absent.
            new File(logs, "action.log").delete();
            new File(logs, "error.log").delete();

            TsaProperties.loadProperties(settings(logs.getPath()));
            Reporter.printError("an error to log", Reporter.NO_DEBUG);

            String actionLog = new String(Files.readAllBytes(new File(logs, "action.log").toPath()));
            assertTrue(actionLog, actionLog.contains("Reporter initialized!"));
            String errorLog = new String(Files.readAllBytes(new File(logs, "error.log").toPath()));
            assertTrue(errorLog, errorLog.contains("an error to log"));
        }
    }

    @Test
    public void relativeLogFolderIsResolvedWhenAFileIsMissing() throws Exception {
        File relative = new File("target/tsa-properties-test-logs");
        relative.mkdirs();

        TsaProperties.loadProperties(settings(relative.getPath(), "target/no-such-certificate"));

        // Run from /work, the expected value is "/work/target/tsa-properties-test-logs/" plus the
        // separator rule, so ACTION_LOG_PATH must be absolute and end in File.separator.
        assertEquals(relative.getAbsolutePath() + File.separator, TsaProperties.ACTION_LOG_PATH);
    }
}
