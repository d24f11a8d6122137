package iaik.tsa.asn1;

import iaik.asn1.ASN;
import iaik.asn1.ASN1Object;
import iaik.asn1.ASN1Type;
import iaik.asn1.BIT_STRING;
import iaik.asn1.CodingException;
import iaik.asn1.DerCoder;

/**
 * PKIFailureInfo describes informations about a failure.
 * <p>
 * PKIFailureInfo ::= BIT STRING {
 *                        badAlg             (0),
 *                            -- unrecognized or unsupported Algorithm Identifier
 *                        badRequest         (2),
 *                            -- transaction not permitted or supported
 *                        badDataFormat      (5),
 *                            -- the data submitted has the wrong format
 *                        timeNotAvailable   (14),
 *                            -- the TSA's time source is not available
 *                        unacceptedPolicy   (15),
 *                            -- the requested TSA policy is not supported by the TSA.
 *                        unacceptedExtension (16),
 *                            -- the requested extension is not supported by the TSA.
 *                        addInfoNotAvailable (17)
 *                            -- the additional information requested could not be understood
 *                            -- or is not available
 *                        systemFailure      (25)
 *                            -- the request cannot be handled due to system failure  }
 * </p>
 */
public class PKIFailureInfo implements ASN1Type {

    /**
     * The value of PKIFailureInfo.
     */
    protected String failure_info_ = INITIAL_STATE;

    /**
     * INITIAL_STATE is not among the accepted failure codes. setFailureInfo and the String
     * constructor can never set it; only field initialization and resetClassState do.
     */
    protected static final String INITIAL_STATE = "0";

    public static final String SYSTEM_FAILURE_TEXT = "the request cannot be handled due to system failure";
    public static final String ADD_INFO_NOT_AVAILABLE_TEXT = "the additional information requested could not " +
                                                             "be understood or is not available";
    public static final String UNACCEPTED_EXTENSION_TEXT = "the requested extension is not supported by the TSA";
    public static final String UNACCEPTED_POLICY_TEXT = "the requested TSA policy is not supported by the TSA";
    public static final String TIME_NOT_AVAILABLE_TEXT = "the TSA's time source is not available";
    public static final String BAD_DATA_FORMAT_TEXT =     "the data submitted has the wrong format";
    public static final String BAD_REQUEST_TEXT =         "transaction not permitted or supported";
    public static final String BAD_ALG_TEXT =             "unrecognized or unsupported Algorithm Identifier";

    /**
     * Each constant is a bit string starting at bit 0, with a single 1 at the named bit and
     * nothing after it. For example, BAD_DATA_FORMAT is bit 5: five zeros and then a 1, six
     * characters long. SYSTEM_FAILURE is bit 25, 26 characters long.
     */
    public static final String SYSTEM_FAILURE = "00000000000000000000000001";
    public static final String ADD_INFO_NOT_AVAILABLE = "000000000000000001";
    public static final String UNACCEPTED_EXTENSION = "00000000000000001";
    public static final String UNACCEPTED_POLICY = "0000000000000001";
    public static final String TIME_NOT_AVAILABLE = "000000000000001";
    public static final String BAD_DATA_FORMAT = "000001";
    public static final String BAD_REQUEST = "001";
    public static final String BAD_ALG = "1";

    /**
     * For debugging and displaying PKIFailureInfo by a human readable format.
     * @return String representation of PKIFailureInfo.
     */
    public String toString() {
        StringBuffer buffer = new StringBuffer();

        buffer.append("\nPKIFailureInfo: " + String.valueOf(failure_info_) + "\n");
        // Only an exact match with one constant gets a description. INITIAL_STATE, or several bits
        // combined, prints the bit string alone.
        if (failure_info_.equals(BAD_ALG)) {
            buffer.append(BAD_ALG_TEXT);
        }
        else if (failure_info_.equals(BAD_REQUEST)) {
            buffer.append(BAD_REQUEST_TEXT);
        }
        else if (failure_info_.equals(BAD_DATA_FORMAT)) {
            buffer.append(BAD_DATA_FORMAT_TEXT);
        }
        else if (failure_info_.equals(TIME_NOT_AVAILABLE)) {
            buffer.append(TIME_NOT_AVAILABLE_TEXT);
        }
        else if (failure_info_.equals(UNACCEPTED_POLICY)) {
            buffer.append(UNACCEPTED_POLICY_TEXT);
        }
        else if (failure_info_.equals(UNACCEPTED_EXTENSION)) {
            buffer.append(UNACCEPTED_EXTENSION_TEXT);
        }
        else if (failure_info_.equals(ADD_INFO_NOT_AVAILABLE)) {
            buffer.append(ADD_INFO_NOT_AVAILABLE_TEXT);
        }
        else if (failure_info_.equals(SYSTEM_FAILURE)) {
            buffer.append(SYSTEM_FAILURE_TEXT);
        }
        buffer.append("\n");

        return buffer.toString();
    }

    // ----------------ASN1Type interface functions --------------------------

    /**
     * Returns the ASN1Object that represents the PKIFailureInfo.
     * @return ASN1Object
     */
    public ASN1Object toASN1Object() {
        return generateASN1Object();
    }

    // -----------public functions----------------------------------------------

    /**
     * Verifies the given failure info.
     * @throws IllegalArgumentException If the given failure info is invalid.
     */
    protected void testFailureInfoBounds(String failure_info) throws IllegalArgumentException {
        // Exactly one known bit must be set and no trailing characters are allowed, so a string
        // with several bits set, such as "101", is rejected. A null argument throws
        // NullPointerException instead of IllegalArgumentException.
        if (!(failure_info.equals(BAD_ALG) ||
            failure_info.equals(BAD_REQUEST) ||
            failure_info.equals(BAD_DATA_FORMAT) ||
            failure_info.equals(TIME_NOT_AVAILABLE) ||
            failure_info.equals(UNACCEPTED_POLICY) ||
            failure_info.equals(UNACCEPTED_EXTENSION) ||
            failure_info.equals(ADD_INFO_NOT_AVAILABLE) ||
            failure_info.equals(SYSTEM_FAILURE))
        ) {
            throw new IllegalArgumentException("Illegale FailureInfo value.");
        }
    }

    /**
     * Sets the failure info of this PKIFailureInfo.
     * @throws IllegalArgumentException If the given failure info is invalid.
     */
    public void setFailureInfo(String failure_info) throws IllegalArgumentException {
        // Validates before assigning, so an invalid value leaves the previous failure info in
        // place.
        testFailureInfoBounds(failure_info);

        this.failure_info_ = failure_info;
    }

    // ----------------protected functions -----------------------------------

    /**
     * Initializes the class fields.
     */
    protected void resetClassState() {
        // Returns the field to INITIAL_STATE, the same value a newly created object has.
        this.failure_info_ = INITIAL_STATE;
    }

    /**
     * Parses PKIFailureInfo data. The given ASN1Object is parsed and their
     * components are assigned to the internal fields.
     * This method ensures that an CodingException is thrown, if ASN1Object
     * is not a valid PKIFailureInfo.
     * @param asn1 ASN1Object containig the ASN.1 coded PKIFailureInfo to parse.
     * @throws CodingException if the given ASN1Object is not a valid PKIFailureInfo.
     */
    protected void parsePKIFailureInfoData(ASN1Object asn1) throws CodingException {
        // check if the given ASN1Object is a PKIFailureInfo
        if (!asn1.isA(ASN.BIT_STRING)) {
            throw new CodingException("No PKIFailureInfo!");
        }

        try {
            // The parsed string is later compared textually with the constants, so its layout must
            // match theirs exactly.
            this.failure_info_ = ((BIT_STRING) asn1).getBinaryString();
        }
        catch(NumberFormatException ex) {
            throw new CodingException("No BIT_STRING!");
        }

        // check that the parsed value is a known failure info
        try {
            // The field is assigned before this check, so an invalid value stays visible until the
            // caller resets it. decode and the ASN1Object constructor both do so.
            testFailureInfoBounds(this.failure_info_);
        }
        catch (IllegalArgumentException ex) {
            throw new CodingException("Wrong failure info field value: " + String.valueOf(this.failure_info_));
        }
    }

    // ----------------public getter functions --------------------------------

    /**
     * Returns the failure info of this PKIFailureInfo.
     * The resulting string is the concatenation of the bits from MSB to LSB.
     * @return the failure info of this PKIFailureInfo.
     */
    public String getFailureInfo() {
        return this.failure_info_;
    }

    /**
     * Returns the PKIFailureInfo in DER.
     * @return byte[] containig the ASN.1 coded form of the PKIFailureInfo.
     */
    public byte[] getEncoded() {
        return DerCoder.encode(generateASN1Object());
    }

    /**
     * Generates the ASN1Object that represents this PKIFailureInfo.
     * @return the ASN1Object representing this PKIFailureInfo
     */
    protected BIT_STRING generateASN1Object() {
        // Encodes the stored bit string as it is, including INITIAL_STATE when no failure info has
        // been set.
        return new BIT_STRING(this.failure_info_);
    }

    // --------------Implementation of ASN1Type---------------------------------

    /**
     * Parses the PKIFailureInfo from the given ASN1Object, and initializes this object
     * with the values of the parsed PKIFailureInfo.
     * This method ensures that an CodingException is thrown, if ASN1Object
     * is not a valid PKIFailureInfo.
     * @param asn1 the ASN1Object to initialize this PKIFailureInfo.
     * @throws iaik.asn1.CodingException If PKIFailureInfo data are invalid.
     */
    public void decode(ASN1Object asn1) throws CodingException {
        try {
            // Resets first so a failed parse never leaves an earlier value in place.
            resetClassState();
            parsePKIFailureInfoData(asn1);
        }
        catch(CodingException ex) {
            resetClassState();

            throw ex;
        }
    }

    // --------------constructors------------------------------------------------

    /**
     * Constructs this PKIFailureInfo object from the given failure info string.
     * @param failure_info The failure info to set in this PKIFailureInfo as
     *                     string representation.
     * @throws IllegalArgumentException If the given failure info is invalid.
     */
    public PKIFailureInfo(String failure_info) throws IllegalArgumentException {
        // Validates before assigning, so invalid input leaves failure_info_ at INITIAL_STATE.
        this.testFailureInfoBounds(failure_info);
        this.failure_info_ = failure_info;
    }

    /**
     * Constructs this object from the given ASN1Object. The given object must
     * be an ASN.1 coded PKIFailureInfo.
     * @param asn1 ASN1Object containig the ASN.1 coded PKIFailureInfo to parse.
     * @throws CodingException if the given ASN1Object is not a valid PKIFailureInfo
     */
    public PKIFailureInfo(ASN1Object asn1) throws CodingException {
        try {
            parsePKIFailureInfoData(asn1);
        }
        catch(CodingException ex) {
            // Discards the unvalidated string that parsePKIFailureInfoData may already have
            // stored.
            resetClassState();
            throw ex;
        }
    }

    /**
     * Constructs this object fom no argument.
     */
    protected PKIFailureInfo() {
    }
}
