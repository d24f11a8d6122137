package iaik.tsa.asn1;

import iaik.asn1.ASN;
import iaik.asn1.ASN1Object;
import iaik.asn1.ASN1Type;
import iaik.asn1.CodingException;
import iaik.asn1.INTEGER;

import java.math.BigInteger;

/**
 * PKIStatus tells whether a request was granted.
 * <p>
 * PKIStatus ::= INTEGER {
 *                granted                (0),
 *                grantedWithMods        (1),
 *                rejection              (2),
 *                waiting                (3),
 *                revocationWarning      (4),
 *                revocationNotification (5) }
 * </p>
 */
public class PKIStatus implements ASN1Type {

    /**
     * The value of PKIStatus.
     */
    protected int status_ = INITIAL_STATE;

    /**
     * INITIAL_STATE is not among the accepted values; only field initialization and
     * resetClassState set it.
     */
    protected static final int INITIAL_STATE = -1;

    public static final int GRANTED = 0;
    public static final int GRANTED_WITH_MODS = 1;
    public static final int REJECTION = 2;
    public static final int WAITING = 3;
    public static final int REVOCATION_WARNING = 4;
    public static final int REVOCATION_NOTIFICATION = 5;

    /**
     * Names of the values, indexed by value.
     */
    protected static final String[] STATUS_TEXT = {"granted", "grantedWithMods", "rejection", "waiting",
                                                   "revocationWarning", "revocationNotification"};

    /**
     * For debugging and displaying PKIStatus by a human readable format.
     * @return String representation of PKIStatus.
     */
    public String toString() {
        StringBuffer buffer = new StringBuffer();

        buffer.append("\nPKIStatus: " + String.valueOf(status_));
        if (status_ >= GRANTED && status_ <= REVOCATION_NOTIFICATION) {
            buffer.append(" (" + STATUS_TEXT[status_] + ")");
        }
        buffer.append("\n");

        return buffer.toString();
    }

    // ----------------ASN1Type interface functions --------------------------

    /**
     * Returns the ASN1Object that represents the PKIStatus.
     * @return ASN1Object
     */
    public ASN1Object toASN1Object() {
        return generateASN1Object();
    }

    // ----------------protected functions ----------------------------------

    /**
     * Verifies the given status.
     * @throws IllegalArgumentException If the given status is not one of the six values.
     */
    protected void testStatusBounds(int status) throws IllegalArgumentException {
        if (status < GRANTED || status > REVOCATION_NOTIFICATION) {
            throw new IllegalArgumentException("Illegal PKIStatus value: " + String.valueOf(status));
        }
    }

    /**
     * Initializes the class fields.
     */
    protected void resetClassState() {
        this.status_ = INITIAL_STATE;
    }

    /**
     * Parses PKIStatus data.
     * This method ensures that a CodingException is thrown, if ASN1Object
     * is not a valid PKIStatus.
     * @param asn1 ASN1Object containig the ASN.1 coded PKIStatus to parse.
     * @throws CodingException if the given ASN1Object is not a valid PKIStatus.
     */
    protected void parsePKIStatusData(ASN1Object asn1) throws CodingException {
        // check if the given ASN1Object is a PKIStatus
        if (!asn1.isA(ASN.INTEGER)) {
            throw new CodingException("No PKIStatus!");
        }

        BigInteger status = (BigInteger) ((INTEGER) asn1).getValue();
        // compared as BigInteger, so a value beyond int is not truncated into range
        if (status.compareTo(BigInteger.valueOf(GRANTED)) < 0 ||
            status.compareTo(BigInteger.valueOf(REVOCATION_NOTIFICATION)) > 0) {
            throw new CodingException("Wrong PKIStatus value: " + status.toString());
        }
        this.status_ = status.intValue();
    }

    // ----------------public getter functions --------------------------------

    /**
     * Returns the value of this PKIStatus.
     * @return one of GRANTED .. REVOCATION_NOTIFICATION
     */
    public int getStatus() {
        return this.status_;
    }

    /**
     * Generates the ASN1Object that represents this PKIStatus.
     * @return the ASN1Object representing this PKIStatus
     */
    protected INTEGER generateASN1Object() {
        return new INTEGER(this.status_);
    }

    // --------------Implementation of ASN1Type---------------------------------

    /**
     * Parses the PKIStatus from the given ASN1Object, and initializes this object
     * with the value of the parsed PKIStatus.
     * @param asn1 the ASN1Object to initialize this PKIStatus.
     * @throws iaik.asn1.CodingException If PKIStatus data are invalid.
     */
    public void decode(ASN1Object asn1) throws CodingException {
        try {
            resetClassState();
            parsePKIStatusData(asn1);
        }
        catch(CodingException ex) {
            resetClassState();
            throw ex;
        }
    }

    // --------------constructors------------------------------------------------

    /**
     * Constructs this PKIStatus object from the given value.
     * @param status one of GRANTED .. REVOCATION_NOTIFICATION
     * @throws IllegalArgumentException If the given value is invalid.
     */
    public PKIStatus(int status) throws IllegalArgumentException {
        this.testStatusBounds(status);
        this.status_ = status;
    }

    /**
     * Constructs this object from the given ASN1Object. The given object must
     * be an ASN.1 coded PKIStatus.
     * @param asn1 ASN1Object containig the ASN.1 coded PKIStatus to parse.
     * @throws CodingException if the given ASN1Object is not a valid PKIStatus
     */
    public PKIStatus(ASN1Object asn1) throws CodingException {
        decode(asn1);
    }
}
