package iaik.tsa.utils;

import iaik.asn1.structures.AlgorithmID;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * This class contains all constants read by default in properties file
 *
 */
public class TsaProperties {

  /**
   * contains all properties
   */
  private static Properties properties = null;


  /** indicates if properties are initialised */
  protected boolean initialized = false;

  /** set default provider */
  public static String DEFAULT_PROVIDER = "IAIK";

  /** set default algorithm */
  public static AlgorithmID DEFAULT_ALGORITHM = AlgorithmID.sha1;

  /** set default Maximum time out value */
  public static int MAX_TIME_OUT = 60000;

  /**
   * set default protocol version
   */
  public static int PROTOCOL_VERSION = 1;

  /** the level of debugging */
  public static int DEBUG_LEVEL = 5;

  /** information displayed is detailed or not */
  public static boolean DETAILED_DISPLAY;

  /** the log file for messages and errors */
  public static String ACTION_LOG_PATH = "C:/";

  /** the log file for the signed responses received */
  public static String BINARY_LOG_PATH = "C:/";

  /** the list of time servers */
  public static String TIME_SERVER_LIST = "C:/";

  /** the file holding the certificates and the client private key */
  public static String CERT_FILE_PATH = "C:/";

  /** the password for the client private key */
  public static String CERT_PASS = "";

  /** the number of erroneous time server replies allowed in each time check */
  public static int DEFAULT_MAX_TIME_SERVER_ERRORS = 10;

  /** the time out value for reading and connecting */
  public static int DEFAULT_TIME_OUT = 1000;

  /**
   * the maximum difference in the return time between the local and remote
   * server
   */
  public static int DEFAULT_MAX_TIME_DIFFERENCE = 2000;

  /** the time zone used */
  public static String DEFAULT_TIME_ZONE = "UTC";

  /** interval for inquirying server time */
  public static int NEXT_TIME_CHECK = 1000;

  /** the number of time servers asked in each time check */
  public static int DEFAULT_SERVER_TO_TEST;

  /** the accuracy of time values obtained from TSA in seconds */
  public static int ACCURACY_SECONDS = 10;

  /** the accuracy of time values in milliseconds */
  public static int ACCURACY_MILLIS = 1;

  /** the accuracy of time values in microseconds */
  public static int ACCURACY_MICROS = 1;

  /** the time format used by the TSA */
  public static String TSA_TIME_FORMAT = "yyyyMMddHHmmss'Z'";

  /**
   * Indicates whether extended messages are shown.
   */
  public static boolean SHOW_EXTENDED_MESSAGE = false;

  /** Indicator if a policy should be requested */
  public static boolean REQ_POLICY = false;

  /**
   * Contains policy that should be returned by TSA.
   * 
   */
  public static String REQ_POLICY_ID = "";

  /** Length of the nonce (default is 64). */
  public static int NONCE_LENGTH = 64;

  /** Defines whether a certificate of TSA should be requested. */
  public static boolean CERT_REQUEST = false;

  /** format of time and date displayed */

  public static String TIME_DATE_FORMAT = "[dd.MM.yyyy|HH:mm:ss] ";

  /**
   * <b>testAbsolutePath</b>
   * <p>
   * Checks whether the log directories and the time server list and
   * certificate files given in the properties exist.
   * 
   * @return <code>boolean</code> (true if all given directories and files
   *         exist, else false)
   */
  protected static boolean testAbsolutePath() {
    // Every check runs even after one fails. A null path makes new File throw
    // NullPointerException, which happens when its key is absent from the file.
    boolean allDirFileExist = true;
    if (!new File(ACTION_LOG_PATH).isDirectory()) {
      allDirFileExist = false;
    }
    if (!new File(BINARY_LOG_PATH).isDirectory()) {
      allDirFileExist = false;
    }
    if (!new File(TIME_SERVER_LIST).isFile()) {
      allDirFileExist = false;
    }
    if (!new File(CERT_FILE_PATH).isFile()) {
      allDirFileExist = false;
    }

    return allDirFileExist;
  }

  /**
   * <b>readProperties</b>
   * <p>
   * if the property file was successfully found, this method reads
   * all the needed information out and stores it into the public static global
   * variables that are default set in this class.
   */
  private static void readProperties() {
    // new Boolean yields true only for "true" in any case. An absent key or any other text gives
    // false.
    SHOW_EXTENDED_MESSAGE = new Boolean(properties
        .getProperty("SHOW_EXTENDED_MESSAGE")).booleanValue();
    // default provider
    DEFAULT_PROVIDER = properties.getProperty("DEFAULT_PROVIDER");
    // default algorithm
    String algorithm = properties.getProperty("DEFAULT_ALGORITHM");
    // The prefix test is case-sensitive, so "SHA256" also selects sha1 while "sha1" falls to the
    // default. MD5 is matched in any case. Absent or unknown names give sha1.
    if (algorithm != null && algorithm.startsWith("SHA")) {
      DEFAULT_ALGORITHM = AlgorithmID.sha1;
    } else if (algorithm != null && algorithm.equalsIgnoreCase("MD5")) {
      DEFAULT_ALGORITHM = AlgorithmID.md5;
    } else {
      DEFAULT_ALGORITHM = AlgorithmID.sha1;
    }

    // maximum time out
    MAX_TIME_OUT = Integer.parseInt(properties.getProperty("MAX_TIME_OUT"));

    // protocol version
    PROTOCOL_VERSION = Integer.parseInt(properties
        .getProperty("PROTOCOL_VERSION"));

    // debug level
    DEBUG_LEVEL = Integer.parseInt(properties.getProperty("DEBUG_LEVEL"));

    // action log path
    ACTION_LOG_PATH = properties.getProperty("ACTION_LOG_PATH");

    // binary log path
    BINARY_LOG_PATH = properties.getProperty("BINARY_LOG_PATH");

    // cert file path
    CERT_FILE_PATH = properties.getProperty("CERT_FILE_PATH");

    // time server list
    TIME_SERVER_LIST = properties.getProperty("TIME_SERVER_LIST");

    // pass word
    CERT_PASS = properties.getProperty("CERT_PASS");

    // default server to test
    DEFAULT_SERVER_TO_TEST = Integer.parseInt(properties
        .getProperty("DEFAULT_SERVER_TO_TEST"));

    // number of time server errors
    DEFAULT_MAX_TIME_SERVER_ERRORS = Integer.parseInt(properties
        .getProperty("DEFAULT_MAX_TIME_SERVER_ERRORS"));

    // default time out
    DEFAULT_TIME_OUT = Integer.parseInt(properties
        .getProperty("DEFAULT_TIME_OUT"));

    // max diff
    DEFAULT_MAX_TIME_DIFFERENCE = Integer.parseInt(properties
        .getProperty("DEFAULT_MAX_TIME_DIFFERENCE"));

    // timezone
    DEFAULT_TIME_ZONE = properties.getProperty("DEFAULT_TIME_ZONE");

    // time check
    NEXT_TIME_CHECK = Integer.parseInt(properties
        .getProperty("NEXT_TIME_CHECK"));
    // accuracy
    ACCURACY_SECONDS = Integer.parseInt(properties
        .getProperty("ACCURACY_SECONDS"));
    ACCURACY_MILLIS = Integer.parseInt(properties
        .getProperty("ACCURACY_MILLIS"));
    ACCURACY_MICROS = Integer.parseInt(properties
        .getProperty("ACCURACY_MICROS"));

    TSA_TIME_FORMAT = properties.getProperty("TSA_TIME_FORMAT");

    DETAILED_DISPLAY = new Boolean(properties.getProperty("DETAILED_DISPLAY"))
        .booleanValue();

    NONCE_LENGTH = Integer.parseInt(properties.getProperty("NONCE_LENGTH"));

    CERT_REQUEST = new Boolean(properties.getProperty("CERT_REQUEST"))
        .booleanValue();

    REQ_POLICY = new Boolean(properties.getProperty("REQ_POLICY"))
        .booleanValue();

    REQ_POLICY_ID = properties.getProperty("REQ_POLICY_ID");

    TIME_DATE_FORMAT = properties.getProperty("TIME_DATE_FORMAT");

  }

  /**
   * <b>normalizePath</b>
   * <p>tests if the given path is absolute or relative and normalizes it.
   * 
   * @param path <code>String</code> with the given path (if relative).
   * @return <code>String</code> with the normalized path, containing the 
   *          working dir if path was relative.
   */
  protected static String normalizePath(String path) {
    File f = new File(path);
    String p = "";
    // Absolute paths are returned unchanged.
    if (f.isAbsolute()) {
      p = path;
    } else {
      // An empty abstract path resolves to the working directory.
      File fi = new File("");
      String workDir = fi.getAbsolutePath() + File.separator;
      // A leading "./" is dropped and no separator is appended. With working dir /app,
      // "./tsa.properties" gives /app/tsa.properties.
      if (path.startsWith("./")) {
        f = new File(workDir + path.substring(2, path.length()));
        p = f.getAbsolutePath();
      } else {
        // Other relative paths get a trailing separator. With working dir /app, "conf" gives
        // /app/conf/.
        f = new File(workDir + path);
        p = f.getAbsolutePath() + File.separator;
      }
    }
    return p;
  }

  /**
   * <b>loadProperties</b>
   * <p>
   * tries to read all properties out of a file that must be given by the call to
   * load method in this class. The propertyfile must contain all needed information
   * for configuring an TSA application. If the property file can't be read,
   * the current property values are kept.<br>
   * If loading the stored properties was successfull, this call will also
   * call the Reporter and set the working paths and reporting level.
   * 
   * @param pathProperties <code>String</code> with the path to property file 
   *                        to be read and set.
   *                        
   */
  public static void loadProperties(String pathProperties) {
    // initialize properties object and normalize path.
    properties = new Properties();
    FileInputStream stream;
    try {
      // A relative name is resolved against the working directory before opening. If the file
      // cannot be opened or read, the catch below runs before readProperties, so every field keeps
      // its previous value.
      stream = new FileInputStream(normalizePath(pathProperties));
      // load properties
      try {
        properties.load(stream);
      } finally {
        stream.close();
      }
      // A missing or non-numeric numeric key makes Integer.parseInt throw NumberFormatException.
      // That is not an IOException, so it leaves this method uncaught, and fields assigned before
      // it keep their new values.
      readProperties();
      // test directories - add working dir if paths were relative
      if (!testAbsolutePath()) {
        getPathInformation();
      }

      // initialize Reporter
      Reporter.setActionLogFilePath(ACTION_LOG_PATH);
      Reporter.setErrorLogFilePath(ACTION_LOG_PATH);
      Reporter.setBinaryLogFilePath(BINARY_LOG_PATH);
      Reporter.setDebugLevel(DEBUG_LEVEL);
      Reporter.printScreen("Reporter initialized! Logfile directories: "
          + ACTION_LOG_PATH,
          true, true,
          Reporter.NO_DEBUG);
    } catch (IOException io) {
      Reporter.printScreen(
          "Couldn't load property file - using default property set!\n"
              + "Reason: " + io.toString(),
          true, true,
          Reporter.NO_DEBUG);
    }
  }

  /**
   * <b>getPathInformation</b>
   * <p>
   * prefixes the paths from the property file with the working directory.
   *                         
   */
  protected static void getPathInformation() {
    File f = new File("");
    String workDir = "";
    // workDir is meant to end with exactly one separator before names are appended.
    if (f.toString().endsWith(File.separator)) {
      workDir = f.getAbsolutePath();

    } else
      workDir = f.getAbsolutePath() + File.separator;
    // Each relative path drops a leading "./" before being joined to workDir. Absolute values are
    // kept as they are.
    if (ACTION_LOG_PATH.startsWith("./")) {
      f = new File(workDir + ACTION_LOG_PATH.substring(2, ACTION_LOG_PATH
          .length()));
      // Log directories given with "./" end without a trailing separator, while other log
      // directories end with one.
      ACTION_LOG_PATH = f.getAbsolutePath();
    } else if (!new File(ACTION_LOG_PATH).isAbsolute()) {
      f = new File(workDir + ACTION_LOG_PATH);
      ACTION_LOG_PATH = f.getAbsolutePath() + File.separator;
    }
    if (BINARY_LOG_PATH.startsWith("./")) {
      f = new File(workDir + BINARY_LOG_PATH.substring(2, BINARY_LOG_PATH
          .length()));
      BINARY_LOG_PATH = f.getAbsolutePath();
    } else if (!new File(BINARY_LOG_PATH).isAbsolute()) {
      f = new File(workDir + BINARY_LOG_PATH);
      BINARY_LOG_PATH = f.getAbsolutePath() + File.separator;
    }
    if (TIME_SERVER_LIST.startsWith("./")) {
      f = new File(workDir + TIME_SERVER_LIST.substring(2, TIME_SERVER_LIST
          .length()));
      TIME_SERVER_LIST = f.getAbsolutePath();
    } else if (!new File(TIME_SERVER_LIST).isAbsolute()) {
      f = new File(workDir + TIME_SERVER_LIST);
      // The time server list and certificate file are files, so they never get a trailing
      // separator.
      TIME_SERVER_LIST = f.getAbsolutePath();
    }
    if (CERT_FILE_PATH.startsWith("./")) {
      f = new File(workDir + CERT_FILE_PATH.substring(2, CERT_FILE_PATH
          .length()));
      CERT_FILE_PATH = f.getAbsolutePath();
    } else if (!new File(CERT_FILE_PATH).isAbsolute()) {
      f = new File(workDir + CERT_FILE_PATH);
      CERT_FILE_PATH = f.getAbsolutePath();
    }

  }

  /**
   * All state is static, and the constructor only allows subclasses.
   */
  protected TsaProperties() {
  }

}
