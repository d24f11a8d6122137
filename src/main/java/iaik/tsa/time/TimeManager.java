package iaik.tsa.time;

import iaik.tsa.utils.Reporter;
import iaik.tsa.utils.TsaProperties;

import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * This class provides the time for the TSA.
 */

public class TimeManager implements Runnable {

    /** Last time issued. */
    protected long last_time_;

    /** Time server administrator. */
    protected TimeServerAdministration time_server_administration_;

    /** Time format. */
    protected SimpleDateFormat time_format_;

    /** Indicates if time is available. */
    private boolean time_enabled_ = false;

    /* Thread stuff */
    protected volatile boolean run_thread_ = false;

    /**
     * The loop flag is cleared before time is disabled, and enableTime enables only while the flag
     * is set, so getGMTZuluTime refuses requests from this point on, even while a sleep or a check
     * is still pending.
     */
    public void stopThread() {
        run_thread_ = false;
        disableTime();
    }

    /**
     * Implements Runnable interface. <br>
     * Runs until stopThread is called.
     */
    public void run() {
        // The loop ends only through stopThread; an interrupt during the sleep is logged and the
        // next check follows.
        run_thread_ = true;
        while (run_thread_) {
            try {
                // Each pass decides whether time may be issued until the next pass,
                // NEXT_TIME_CHECK milliseconds later.
                checkTime();
                Thread.sleep(TsaProperties.NEXT_TIME_CHECK);
            } catch (InterruptedException e) {
                Reporter.printScreen(e.toString(), Reporter.WRITE_TO_DISC, Reporter.WRITE_DATE, Reporter.FULL_DEBUG);
            }
        }
    }

    /**
     * Indicates if trusted time is available.
     */
    private synchronized boolean isTimeEnabled() {
        return time_enabled_;
    }

    /**
     * Returns the TSA time in a specific format.
     * 
     * @return The time.
     * @exception TsaTimeNotAvailableException
     *                time is not available.
     * @see java.text.SimpleDateFormat
     */
    public synchronized StringBuffer getGMTZuluTime() throws TsaTimeNotAvailableException {

        Reporter.printScreen("Checking if trusted time is available!", Reporter.WRITE_TO_DISC,
                Reporter.WRITE_DATE, Reporter.FULL_DEBUG);
        // Time stays disabled until the first successful checkTime, so requests arriving right
        // after construction are refused.
        if (!(isTimeEnabled())) {
            throw new TsaTimeNotAvailableException("Time source is not available.");
        }
        Reporter.printScreen("Creating the actual time in the specified format!", Reporter.WRITE_TO_DISC,
                Reporter.WRITE_DATE, Reporter.FULL_DEBUG);
        Date date = new Date();
        Reporter
                .printScreen("Checking time ordering!", Reporter.WRITE_TO_DISC, Reporter.WRITE_DATE, Reporter.FULL_DEBUG);
        // last_time_ is advanced only by checkTime, so this compares with the last successful
        // check rather than with the last issued time; a local clock that fell back behind that
        // check stops issuing.
        if (last_time_ >= date.getTime()) {
            throw new TsaTimeNotAvailableException("Time ordering false.");
        }

        // The method is synchronized, so the shared SimpleDateFormat is never used by two callers
        // at once.
        return time_format_.format(date, new StringBuffer(), new FieldPosition(0));
    }

    private synchronized void enableTime() {
        // The log line is written only on a state change, not on every periodic check. A check
        // that ends after stopThread enables nothing.
        if (time_enabled_ == false && run_thread_) {
            time_enabled_ = true;
            Reporter.printScreen("TsaTime enabled", Reporter.WRITE_TO_DISC, Reporter.WRITE_DATE, Reporter.NO_DEBUG);
        }

    }

    private synchronized void disableTime() {
        if (time_enabled_ == true) {
            time_enabled_ = false;
            Reporter
                    .printScreen("TsaTime disabled", Reporter.WRITE_TO_DISC, Reporter.WRITE_DATE, Reporter.NO_DEBUG);
        }
    }

    /**
     * Checks clock against reference time servers.
     */
    protected void checkTime() {
        try {
            // A failed server check throws, which disables time without moving last_time_.
            time_server_administration_.checkAgainstRandomTimeServers();
            long now = new Date().getTime();
            // A clock that did not advance since the previous successful check disables time;
            // last_time_ keeps its old value, so time is enabled again only once the clock passes
            // it.
            if (last_time_ >= now) {
                disableTime();
            } else {
                enableTime();
                last_time_ = now;
            }
        } catch (TsaTimeCheckException se) {
            disableTime();
        }
    }

    /**
     * Constructor. <br>
     * Sets up a Time administrator <br>
     * and formats for output.
     * 
     * @exception TsaTimeServerNotAvailableException
     *                If not enough time servers are available or time zone is not available.
     */
    public TimeManager(String time_server_file) throws TsaTimeServerNotAvailableException {

        String time_zones[];
        boolean zone_found = false;

        Reporter.printScreen("Get time zone id's!", Reporter.WRITE_TO_DISC, Reporter.WRITE_DATE, Reporter.FULL_DEBUG);
        time_zones = TimeZone.getAvailableIDs();

        Reporter.printScreen("Compare available with required time zone!", Reporter.WRITE_TO_DISC, Reporter.WRITE_DATE,
                Reporter.FULL_DEBUG);
        // TimeZone.getTimeZone falls back to GMT for an unknown ID instead of failing, so the
        // configured ID is first matched exactly against the available IDs.
        for (int i = 0; i < time_zones.length; i++) {
            if (time_zones[i].compareTo(TsaProperties.DEFAULT_TIME_ZONE) == 0) {
                Reporter.printScreen("Required time zone available!", Reporter.WRITE_TO_DISC, Reporter.WRITE_DATE,
                        Reporter.FULL_DEBUG);
                zone_found = true;
                break;
            }
        }
        if (!zone_found) {
            throw new TsaTimeServerNotAvailableException("GMT Time is not available.");
        }

        Reporter.printScreen("Creating the time server administrator!", Reporter.WRITE_TO_DISC, Reporter.WRITE_DATE,
                Reporter.FULL_DEBUG);
        // This reads and tests the server file and may throw, in which case no checking thread is
        // started.
        time_server_administration_ = new TimeServerAdministration(time_server_file);

        Reporter.printScreen("Creating time format!", Reporter.WRITE_TO_DISC, Reporter.WRITE_DATE, Reporter.FULL_DEBUG);
        time_format_ = new SimpleDateFormat(TsaProperties.TSA_TIME_FORMAT);
        time_format_.setTimeZone(TimeZone.getTimeZone(TsaProperties.DEFAULT_TIME_ZONE));

        // The thread starts last, after the administrator and the format exist, because run calls
        // checkTime at once and getGMTZuluTime uses the format.
        Reporter.printScreen("Creating a thread for time checking!", Reporter.WRITE_TO_DISC, Reporter.WRITE_DATE,
                Reporter.FULL_DEBUG);
        (new Thread(this)).start();
    }

    /**
     * Sets up no administrator or format and starts no checking thread.
     */
    protected TimeManager() {
    }

}
