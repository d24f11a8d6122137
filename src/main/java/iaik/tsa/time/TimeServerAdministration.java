package iaik.tsa.time;

import be.ac.luc.vdbergh.ntp.NtpConnection;

import iaik.tsa.utils.Reporter;
import iaik.tsa.utils.TsaProperties;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.Random;
import java.util.Vector;

/**
 * Holds the NTP connections accepted from the server file and checks the local clock against a
 * random sample of them. Differences are local time minus server time in milliseconds; their
 * average over the accepted servers is the correction applied in each check.
 */
public class TimeServerAdministration {

    /** Average difference of local time minus time server time. */
    protected long time_divergence_correction_;

    /* Sum of all time diffs of different time servers */
    protected long time_sum_;

    /** To generate random numbers for reference time server selection. */
    protected Random random_;

    /** Connections to the accepted time servers. */
    protected Vector time_server_;

    /**
     * Number of time server errors allowed <br>
     * in a level 2 time check.
     */
    protected int max_time_server_errors_;

    /**
     * Number of time server checked against <br>
     * in a level 2 time check.
     */
    protected int server_to_test_;

    /**
     * Milliseconds difference allowed +- in <br>
     * level 2 time check.
     */
    protected long max_time_difference_;

    /**
     * Milliseconds to wait for a time server reply.
     */
    protected int time_out_ = TsaProperties.DEFAULT_TIME_OUT;

    /* METHODS **************************************************************** */

    /**
     * Set time out for time server test.
     * 
     * @param time_out
     *            The time out.
     */
    public void setTimeOut(int time_out) {
        // time_out_ is applied only when processUrl creates a connection, so a change affects only
        // servers read afterwards.
        if (time_out <= 0) {
            throw new IllegalArgumentException("time_out must be > 0");
        }
        time_out_ = time_out;
    }

    /**
     * Set number of time servers asked in a level 2 time check.
     * 
     * @param server_to_test
     *            The number of time servers.
     */
    public void setServerToTest(int server_to_test) throws IllegalArgumentException {
        // Zero is allowed and makes every check pass without contacting a server.
        if (server_to_test < 0) {
            throw new IllegalArgumentException("server_to_test must be >=  0");
        }
        server_to_test_ = server_to_test;

    }

    /**
     * Set the number of erroneous time server replies in level 2 time check.
     * 
     * @param max_time_server_errors
     *            The number of erroneous time server replies.
     */
    public void setMaxTimeServerErrors(int max_time_server_errors) throws IllegalArgumentException {
        // A check fails only when the error count exceeds this value, so 0 tolerates no error at
        // all.
        if (max_time_server_errors < 0) {
            throw new IllegalArgumentException("max_time_server_errors must be >=  0");
        }
        max_time_server_errors_ = max_time_server_errors;
    }

    /**
     * Set the milliseconds allowed in level 2 time check.
     * 
     * @param max_time_difference
     *            The milliseconds allowed.
     */
    public void setMaxTimeDifference(long max_time_difference) throws IllegalArgumentException {
        // With 0, only an exact match with the corrected server time passes a check.
        if (max_time_difference < 0) {
            throw new IllegalArgumentException("MaxTimeDifference must be >= 0");
        }
        max_time_difference_ = max_time_difference;
    }

    /**
     * Reads the time server from a specified file. <br>
     * 
     * @param file_name
     *            Name of the file which contains the time servers.
     * @exception IOException
     *                Problems reading the file.
     */

    protected void readTimeServerFile(String file_name) throws IOException {

        /* Open the file and get the urls of the time servers */
        BufferedReader br = null;
        String line = "";
        Reporter.printScreen("Test time servers", Reporter.WRITE_TO_DISC, Reporter.WRITE_DATE, Reporter.FULL_DEBUG);
        try {

            br = new BufferedReader(new FileReader(file_name));

            while ((line = br.readLine()) != null) {
                // Empty lines are skipped before charAt, which would throw on them.
                if (line.length() != 0) {
                    switch (line.charAt(0)) {
                    case COMMENT_MARK:
                        break;
                    case PRINTTOSCREEN_MARK:
                        // The marker character is dropped; the rest of the line is logged as is.
                        Reporter.printScreen(line.substring(SKIP_FIRST_LETTER),
                                Reporter.WRITE_TO_DISC, Reporter.WRITE_DATE, Reporter.FULL_DEBUG);
                        break;
                    default:
                        // Any other line is taken whole as a host name or address, so surrounding
                        // spaces are passed on unchanged.
                        processUrl(line);
                    }
                }
            }
            br.close();
        } catch (IOException e) {
            if (br != null) {
                // br is still null when the file could not be opened; the exception is rethrown so
                // the constructor can report the failure.
                br.close();
            }
            throw e;
        }
    }

    /**
     * Checks if url is a valid time server url.
     * 
     * @param url
     *            url to check.
     */
    protected void processUrl(String url) {
        NtpConnection ntp_connection = null;

        try {
            Reporter.printScreen("Creating test ntp connection to: " + url, Reporter.WRITE_TO_DISC, Reporter.WRITE_DATE,
                    Reporter.FULL_DEBUG);

            ntp_connection = new NtpConnection(InetAddress.getByName(url));
            // Each accepted connection keeps this timeout for all later checks.
            ntp_connection.setTimeout(time_out_);
            try {
                long server_time = ntp_connection.getTime().getTime();
                long now = new Date().getTime();

                // A server is accepted only when it deviates by strictly less than
                // max_time_difference_, so that limit must be set before the file is read.
                // Accepted deviations add up in time_sum_, e.g. +40 and -10 ms give 30.
                if (Math.abs(now - server_time) < max_time_difference_) {
                    time_sum_ += (now - server_time);
                    Reporter.printScreen(url, Reporter.WRITE_TO_DISC, Reporter.WRITE_DATE, Reporter.NORMAL_DEBUG);
                    Reporter.printScreen("Current difference: " + (now - server_time), Reporter.WRITE_TO_DISC,
                            Reporter.WRITE_DATE, Reporter.FULL_DEBUG);
                    // Only accepted servers join the pool sampled by
                    // checkAgainstRandomTimeServers.
                    time_server_.addElement(ntp_connection);
                } else {
                    ntp_connection.close();
                    Reporter.printScreen(url + " rejected.", Reporter.WRITE_TO_DISC, Reporter.WRITE_DATE,
                            Reporter.NORMAL_DEBUG);
                    Reporter.printScreen("Current difference: " + (now - server_time), Reporter.WRITE_TO_DISC,
                            Reporter.WRITE_DATE, Reporter.FULL_DEBUG);
                }
            } catch (Exception e) { // no or bad reply
                // A server without a usable reply is logged and skipped; it adds nothing to
                // time_sum_ or to the pool, and its connection is closed.
                ntp_connection.close();
                Reporter.printScreen(url + " timeout: " + e.toString(), Reporter.WRITE_TO_DISC, Reporter.WRITE_DATE,
                        Reporter.NORMAL_DEBUG);
            }
        } catch (UnknownHostException e) { // host not found
            Reporter.printScreen(url + " not found: " + e.toString(), Reporter.WRITE_TO_DISC, Reporter.WRITE_DATE,
                    Reporter.NORMAL_DEBUG);
        } catch (SocketException e) {
            Reporter
                    .printScreen("Socket not found: " + e.toString(), Reporter.WRITE_TO_DISC, Reporter.WRITE_DATE, Reporter.NORMAL_DEBUG);
        }
    }

    /**
     * Get the time out for time server test.
     * 
     * @return The time out
     */
    public int getTimeOut() {
        return time_out_;
    }

    /**
     * Get the actual difference between TSA time and time servers time.
     * 
     * @return The difference.
     */
    public long getTimeDivergenceCorrection() {
        return time_divergence_correction_;
    }

    /**
     * Get number of time servers asked on a level 2 time check.
     * 
     * @return The number of time servers.
     */
    public int getServerToTest() {
        return server_to_test_;
    }

    /**
     * Get number of time servers.
     * 
     * @return The number of time servers.
     */
    public long getNumberOfTimeServers() {
        return time_server_.size();
    }

    /**
     * Get number of erroneous replies allowed on a level 2 time check.
     * 
     * @return The number of erroneous time server replies.
     */
    public int getMaxTimeServerErrors() {
        return max_time_server_errors_;
    }

    /**
     * Get the milliseconds allowed for a level 2 time check.
     * 
     * @return The milliseconds.
     */
    public long getMaxTimeDifference() {
        return max_time_difference_;
    }

    /* CHECK METHODS ************************************************************** */

    /**
     * Makes a level 2 time check.
     * 
     * @exception TsaTimeCheckException
     *                TSA time differs too much from time servers.
     */
    public void checkAgainstRandomTimeServers() throws TsaTimeCheckException {

        int number_errors = 0;
        long server_time = 0;
        long now = 0;
        NtpConnection ntp_connection;

        for (int i = 0; i < server_to_test_; i++) {
            // With no server in the pool (none was read, as server_to_test_ was 0 at construction)
            // there is none to ask: that counts as a failed reply.
            if (time_server_.isEmpty()) {
                number_errors++;
                continue;
            }
            // The remainder lies between -(size-1) and size-1, so its absolute value is a valid
            // index, and taking the remainder before Math.abs avoids the Integer.MIN_VALUE case.
            // Servers are drawn with replacement, so one server may be asked several times in a
            // check.
            ntp_connection = (NtpConnection) time_server_.elementAt(Math.abs(random_.nextInt() % time_server_.size()));
            Reporter.printScreen("Creating ntp connection to: " + ntp_connection.toString(), Reporter.WRITE_TO_DISC,
                    Reporter.WRITE_DATE, Reporter.FULL_DEBUG);
            try {
                Reporter.printScreen("Retrieving time from time server!", Reporter.WRITE_TO_DISC, Reporter.WRITE_DATE,
                        Reporter.FULL_DEBUG);
                server_time = ntp_connection.getTime().getTime();
                Reporter.printScreen("Retrieving actual local time!", Reporter.WRITE_TO_DISC, Reporter.WRITE_DATE,
                        Reporter.FULL_DEBUG);
                now = new Date().getTime();
                Reporter.printScreen("Calculating time difference!", Reporter.WRITE_TO_DISC, Reporter.WRITE_DATE,
                        Reporter.FULL_DEBUG);
            } catch (Exception e) {
                // A failed reply counts as one error and skips the comparison.
                number_errors++;
                continue;
            }
            // The deviation is measured after removing the average offset found at construction.
            // Example: local minus server 120 ms, correction 15, limit 100: 105 exceeds 100, so
            // one error.
            if (Math.abs((now - server_time) - time_divergence_correction_) > max_time_difference_) {
                number_errors++;
            }
        }
        // Example: 3 servers tested, 1 error allowed: two errors throw, one does not.
        if (number_errors > max_time_server_errors_) {
            throw new TsaTimeCheckException("Internal clock missmatch time server times");
        }
    }

    /* CONSTRUCTORS METHODS ****************************************** */

    /**
     * Constructor, reads and tests the time servers.
     * 
     * @param time_server_file
     *            The name of the file which contains the (valid) time servers.
     * @exception TsaTimeServerNotAvailableException
     *                Not enough time servers available.
     */
    public TimeServerAdministration(String time_server_file) throws TsaTimeServerNotAvailableException {

        /* DEFAULT VALUES INITIALIZING */
        max_time_difference_ = TsaProperties.DEFAULT_MAX_TIME_DIFFERENCE;
        server_to_test_ = TsaProperties.DEFAULT_SERVER_TO_TEST;
        max_time_server_errors_ = TsaProperties.DEFAULT_MAX_TIME_SERVER_ERRORS;
        // Long.MAX_VALUE remains only when no checks are configured; the check loop then runs zero
        // times and never reads it.
        time_divergence_correction_ = Long.MAX_VALUE;

        time_server_ = new Vector();
        random_ = new Random();

        if (server_to_test_ > 0) {
            /* Now we get the file and read the url's of the time servers */
            Reporter.printScreen("Getting the available time servers!", Reporter.WRITE_TO_DISC, Reporter.WRITE_DATE,
                    Reporter.FULL_DEBUG);
            try {
                readTimeServerFile(time_server_file);
            } catch (IOException e) {
                throw new TsaTimeServerNotAvailableException(e.getMessage());
            }
            Reporter.printScreen("Check the number of time servers available!", Reporter.WRITE_TO_DISC,
                    Reporter.WRITE_DATE, Reporter.FULL_DEBUG);
            // Requiring at least server_to_test_ accepted servers also guarantees a pool size of
            // at least 1, so the division below is never by zero.
            if (time_server_.size() < server_to_test_) {
                throw new TsaTimeServerNotAvailableException("Too few time servers available");
            }
            /* Calculate the actual divergence between Tsa time and time servers time */
            Reporter.printScreen("Calculating the actual time divergence!", Reporter.WRITE_TO_DISC, Reporter.WRITE_DATE,
                    Reporter.FULL_DEBUG);
            // Integer division truncates toward zero: a sum of 30 over 2 servers gives 15, -7 over
            // 2 gives -3.
            time_divergence_correction_ = time_sum_ / time_server_.size();
            Reporter.printScreen("Time divergence: " + time_divergence_correction_, Reporter.WRITE_TO_DISC,
                    Reporter.WRITE_DATE, Reporter.NO_DEBUG);

        } else {
            Reporter.printScreen("No time server checks made!", Reporter.WRITE_TO_DISC, Reporter.WRITE_DATE,
                    Reporter.NO_DEBUG);
        }
    }

    /* CONSTANTS ********************************************* */

    /** Skip first letter within a String (used to print line to screen) */
    protected static final int SKIP_FIRST_LETTER = 1;

    /** Mark to indicate that a line is to be printed to screen. */
    protected static final char PRINTTOSCREEN_MARK = '!';

    /** Mark to indicate that a line is a comment. */
    protected static final char COMMENT_MARK = '#';

    /* PROCEDURES ************************************** */
    protected TimeServerAdministration() {
        // Sets only the limits; the server pool and the random source stay null here.
        max_time_difference_ = TsaProperties.DEFAULT_MAX_TIME_DIFFERENCE;
        server_to_test_ = TsaProperties.DEFAULT_SERVER_TO_TEST;
        max_time_server_errors_ = TsaProperties.DEFAULT_MAX_TIME_SERVER_ERRORS;
        time_divergence_correction_ = Long.MAX_VALUE;
    }

}
