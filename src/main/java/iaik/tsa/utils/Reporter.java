package iaik.tsa.utils;

import iaik.utils.Util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Static log writer; all state is shared by the whole class. A message is kept when debug_level_
 * is at least its level: at level 5, NORMAL_DEBUG and NO_DEBUG messages pass and FULL_DEBUG ones
 * are dropped. debug_level_ starts at 0, so only NO_DEBUG messages pass until setDebugLevel is
 * called.
 */
public class Reporter {

    /**
     * Internet address prefix.
     */
    protected static String internet_adresses_ = "";

    /**
     * Internet address counter.
     */
    protected static int internet_adresses_counter_;

    /** Buffered writers to write error and action files to disk. */
    protected static BufferedWriter bw_error_, bw_action_;

    /** A SimpleDateFormat object */
    protected static SimpleDateFormat simple_date_format_;

    /**
     * Path where to put binary files.
     */
    protected static String binary_log_path_ = "";

    /**
     * Path where to put error files.
     */
    protected static String error_log_path_ = "";

    /**
     * Path where to put action files.
     */
    protected static String action_log_path_ = "";

    /**
     * Names of log files.
     */
    protected static String binary_log_name_ = "binary.der", error_log_name_ = "error.log",
            action_log_name_ = "action.log";

    /**
     * Type of binary coding.
     */
    protected static String DEFAULT_BINARY_CODING = "der";

    /** Debug level. */
    protected static int debug_level_;

    /* INTERNAL METHODS ***************************************************************************** */

    /**
     * Protected method (called by printScreen) which writes one line of text to the (continious) action logFile.
     * 
     * @param textToPrint
     *            The text to print to disk.
     * @throws IOException
     *             Problems opening or flushing file.
     */
    protected static synchronized void writeTextToDisk(String textToPrint) throws IOException {
        // The writer is opened lazily in append mode, so lines from earlier runs are kept; a path
        // change resets it to null so it reopens at the new place.
        if (bw_action_ == null) {
            bw_action_ = new BufferedWriter(new FileWriter(action_log_path_ + action_log_name_, true));
        }

        // writes a line of information to the action file
        bw_action_.write(textToPrint);
        bw_action_.newLine();
        // Flushing after every line puts each entry on disk right away instead of holding it in
        // the buffer.
        bw_action_.flush();
    }

    /**
     * Writes the the binary content to a file (named by the system time to avoid double use of file names).
     * 
     * @param filedata
     *            The binary content to write to disk.
     * @param log_level
     *            The debug level needed to write the file.
     * @return The file name, or an empty string if nothing was written.
     */

    public static String writeFileToDisc(byte[] filedata, int log_level) {
        String filename = "";

        // An empty name means the data was filtered out by the debug level.
        if (debug_level_ < log_level) {
            return "";
        }

        try {
            // The file name is the current time as a decimal millisecond count, placed under
            // binary_log_path_. createNewFile takes a name only if no file has it, so a second file
            // in the same millisecond gets the next count.
            long time = new Date().getTime();
            while (!new File(binary_log_path_ + time).createNewFile()) {
                time++;
            }
            filename = String.valueOf(time);
            Util.saveToFile(filedata, binary_log_path_ + filename);
        } catch (IOException e) {
            filename = "";
            printScreen("Couldn't write file to disk: " + e.toString(), Reporter.WRITE_TO_DISC, Reporter.WRITE_DATE,
                    Reporter.FULL_DEBUG);
        }
        return filename;
    }

    /**
     * Writes the error message to disk. <br>
     * 
     * @param errorMessage
     *            The message to write to disk.
     * @throws IOException
     *             Problems opening or flushing file.
     */

    protected static synchronized void writeErrorToDisk(String errorMessage) throws IOException {
        // Same lazy, append-mode opening as the action log.
        if (bw_error_ == null) {
            bw_error_ = new BufferedWriter(new FileWriter(error_log_path_ + error_log_name_, true));
        }
        // writes a line of information to the error file
        bw_error_.write(errorMessage);
        bw_error_.newLine();
        bw_error_.flush();
    }

    /* PUBLIC STATIC HELPER METHODS ***************************************************************************** */

    /**
     * Sets the path where to write the error log file.
     * 
     * @param path
     *            Path where to write the error log file.
     * @exception IOException
     *                If the path is not a directory.
     */

    public static synchronized void setErrorLogFilePath(String path) throws IOException {
        File f;

        f = new File(path);
        if (!f.isDirectory()) {
            throw new IOException("Cannot write to this path: " + path);
        }
        // The separator is appended so file names can be concatenated directly onto the path;
        // closing and dropping the writer makes the next error reopen the file at the new path.
        error_log_path_ = f.getAbsolutePath() + File.separator;
        if (bw_error_ != null) {
            bw_error_.close();
        }
        bw_error_ = null;
    }

    /* PUBLIC STATIC METHODS ***************************************************************************** */

    public static void setDebugLevel(int level) {
        debug_level_ = level;
    }

    /**
     * Sets the path where to write binary files.
     * 
     * @param path
     *            Path where to write binary files.
     * @exception IOException
     *                If the path is not a directory.
     */

    public static void setBinaryLogFilePath(String path) throws IOException {
        File f;

        f = new File(path);
        if (!f.isDirectory()) {
            throw new IOException("Cannot write to this path: " + path);
        }
        // Binary files are opened per call, so no writer needs resetting here.
        binary_log_path_ = f.getAbsolutePath() + File.separator;

    }

    /**
     * Sets the path where to write action files. <br>
     * The name of the action file is "action.log".
     * 
     * @param path
     *            Path where to write action files.
     * @exception IOException
     *                If the path is not a directory.
     */

    public static synchronized void setActionLogFilePath(String path) throws IOException {
        File f = null;

        f = new File(path);
        if (!f.isDirectory()) {
            throw new IOException("Cannot write to this path: " + path);
        }
        action_log_path_ = f.getAbsolutePath() + File.separator;
        // Closes the old action log and forces writeTextToDisk to reopen it at the new path.
        if (bw_action_ != null) {
            bw_action_.close();
        }
        bw_action_ = null;
    }

    /**
     * This writes only to the action log, never to standard output, except for the failure note
     * below; with writeToDisk false nothing is emitted.
     */
    public static void printScreen(String textToPrint, boolean writeToDisk, boolean withDate, int log_level) {

        if (debug_level_ < log_level) {
            return;
        }

        StringBuffer sb = null;
        if (withDate) {
            sb = new StringBuffer(getTimeDate());
            sb.append(textToPrint);
        } else {
            sb = new StringBuffer(textToPrint);
        }
        if (writeToDisk) {
            try {
                // A write failure goes to System.err rather than back through printScreen, which
                // would fail again on the same file.
                writeTextToDisk(sb.toString());
            } catch (IOException ioe) {
                // report via output stream and continue
                System.err.println("Cannot write ActionLog file: " + ioe.getMessage());
            }
        }
    }

    /**
     * Prints the error message to file error.log.
     * 
     * @param errorMessage
     *            The text to print
     */

    public static void printError(String errorMessage, int log_level) {

        if (debug_level_ < log_level) {
            return;
        }

        StringBuffer sb = new StringBuffer(getTimeDate());
        sb.append(errorMessage);
        try {
            // A failure here is reported to the action log instead.
            writeErrorToDisk(sb.toString());
        } catch (IOException e) {
            printScreen("Couldn't write error file: " + e.toString(), Reporter.WRITE_TO_DISC, Reporter.WRITE_DATE,
                    Reporter.FULL_DEBUG);
        }
        // The dated message is copied to the action log as well, at FULL_DEBUG; printScreen puts
        // its own date prefix in front.
        printScreen(sb.toString(), Reporter.WRITE_TO_DISC, Reporter.WRITE_DATE, Reporter.FULL_DEBUG);
    }

    /**
     * Returns the date of call in the configured format.
     * 
     * @return The formated date.
     */

    protected static String getTimeDate() {
        Date d = new Date();
        // The format is created once on first use and reused.
        if (simple_date_format_ == null) {
            simple_date_format_ = new SimpleDateFormat(TsaProperties.TIME_DATE_FORMAT);
        }
        return simple_date_format_.format(d);
    }

    protected Reporter() {
    }

    /* VARIABLES ********************************************* */

    /** Size of string buffer used */
    protected static final int STRING_BUFFER_SIZE = 500;

    /** Indicates not to write (print) the date. */
    public final static boolean DONT_WRITE_DATE = false;

    /** Indicates that no content should be written to disc. */
    public final static boolean DONT_WRITE_TO_DISC = false;

    /** Indicates to write (print) the date. */
    public final static boolean WRITE_DATE = true;

    /** Indicates that content should be written to disc. */
    public final static boolean WRITE_TO_DISC = true;

    /**
     * Full debug level. <br>
     * 
     * (Print so much information that one can fully control what is happening). <br>
     * For debugging purposes.
     */
    public final static int FULL_DEBUG = 10;

    /**
     * Formated debug level. <br>
     * 
     * (Print less information to file).
     */
    public final static int NORMAL_DEBUG = 5;

    /**
     * No debug level. <br>
     * 
     * (Print no information, only events e.g. shutdown). <br>
     * For debugging purposes.
     */
    public final static int NO_DEBUG = 0;

}
