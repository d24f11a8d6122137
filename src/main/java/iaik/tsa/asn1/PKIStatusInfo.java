package iaik.tsa.asn1;

import iaik.asn1.ASN;
import iaik.asn1.ASN1;
import iaik.asn1.ASN1Object;
import iaik.asn1.ASN1Type;
import iaik.asn1.CodingException;
import iaik.asn1.ConstructedType;
import iaik.asn1.DerCoder;
import iaik.asn1.SEQUENCE;
import iaik.tsa.utils.Reporter;

/**
 * PKIStatusInfo contains a status code and some additional informations.
 * <p>
 * PKIStatusInfo ::= SEQUENCE {
 *                status              PKIStatus,
 *                statusString        PKIFreeText       OPTIONAL,
 *                failInfo            PKIFailureInfo    OPTIONAL  }
 * </p>
 */
public class PKIStatusInfo implements ASN1Type {

    /**
     * The failure info of this PKIStatusInfo.
     */
    protected PKIFailureInfo fail_info_;
    /**
     * Optional components: null means absent, and generateASN1Object and toString rely on that.
     */
    protected PKIFreeText status_string_;
    protected PKIStatus status_;

    protected static final int PKI_STATUS_POS = 0;

    /**
     * status is mandatory, while statusString and failInfo are optional, which gives one to three
     * components.
     */
    protected static final int NUMBER_OF_MAX_COMPONENTS = 3;
    protected static final int NUMBER_OF_MIN_COMPONENTS = 1;

    /**
     * For debugging and displaying PKIStatusInfo by a human readable format.
     * @return String representation of PKIStatusInfo.
     */
    public String toString() {
        StringBuffer buffer = new StringBuffer();

        buffer.append("\nPKIStatusInfo\n");

        // status_ must be set. An instance built with the no-argument constructor throws
        // NullPointerException here.
        buffer.append("PKIStatus: " + status_.toString() + "\n");

        // instanceof also works as a null test, so the optional parts are printed only when
        // present.
        if (status_string_ instanceof PKIFreeText) {
            buffer.append("PKIFreeText: " + status_string_.toString() + "\n");
        }

        if (fail_info_ instanceof PKIFailureInfo) {
            buffer.append("PKIFailureInfo: " + fail_info_.toString() + "\n");
        }

        buffer.append("ASN.1: \n");
        try {
            buffer.append(new ASN1(generateASN1Object()).toString());
        }
        catch (CodingException ex) {
            Reporter.printScreen(ex.toString(), true, true, Reporter.FULL_DEBUG);
        }

        return buffer.toString();
    }

    // ----------------ASN1Type interface functions --------------------------

    /**
     * Returns the ASN1Object that represents the PKIStatusInfo.
     * @return ASN1Object
     */
    public ASN1Object toASN1Object() {
        return generateASN1Object();
    }

    // ----------------public functions ---------------------------------------

    /**
     * Sets the given status.
     * New ASN1 coded form must be created.
     */
    public void setPKIStatus(PKIStatus status) throws IllegalArgumentException {
        // instanceof is false for null, so a null status is rejected here.
        if (status instanceof PKIStatus) {
            this.status_ = status;
        }
        else {
            throw new IllegalArgumentException("PKIStatus must be set");
        }
    }

    /**
     * Sets the freetext of this PKIStatusInfo.
     * New ASN1 coded form must be created.
     * @param status_string to set in PKIStatusInfo
     * @throws IllegalArgumentException If PKIFreeText is not a valid PKIFreeText object.
     */
    public void setPKIFreeText(PKIFreeText status_string) throws IllegalArgumentException {
        if (status_string instanceof PKIFreeText) {
            this.status_string_ = status_string;
        }
        else {
            throw new IllegalArgumentException("PKIFreeText must be set");
        }
    }

    /**
     * Sets the failinfo of this PKIStatusInfo.
     * New ASN1 coded form must be created.
     * @param fail_info failure info to set in PKIStatusInfo
     * @throws IllegalArgumentException If PKIFailureInfo is not a valid PKIFailureInfo object.
     */
    public void setPKIFailureInfo(PKIFailureInfo fail_info) throws IllegalArgumentException {
        if (fail_info instanceof PKIFailureInfo) {
            this.fail_info_ = fail_info;
        }
        else {
            throw new IllegalArgumentException("PKIFailureInfo must be set");
        }
    }
    
    // ----------------protected functions ----------------------------------

    /**
     * Initializes the class fields.
     */
    protected void resetClassState() {
        status_ = null;
        status_string_ = null;
        fail_info_ = null;
    }

    /**
     * Parses PKIStatusInfo data. The given ASN1Object is parsed and their
     * components are assigned to the internal fields.
     * This method ensures that a CodingException is thrown, if ASN1Object
     * is not a valid PKIStatusInfo.
     * @param asn1 ASN1Object containig the ASN.1 coded PKIStatusInfo to parse.
     * @throws CodingException if the given ASN1Object is not a valid PKIStatusInfo
     */
    protected void parsePKIStatusInfoData(ASN1Object asn1) throws CodingException {
        // check if given ASN1Object is a PKIStatusInfo
        if (!asn1.isA(ASN.SEQUENCE)) {
            throw new CodingException("No PKIStatusInfo!");
        }

        SEQUENCE sequence = (SEQUENCE) asn1;

        // check for right number of elements in PKIStatusInfo
        if (sequence.countComponents() < NUMBER_OF_MIN_COMPONENTS) {
            throw new CodingException("Too few elements.");
        }

        if (sequence.countComponents() > NUMBER_OF_MAX_COMPONENTS) {
            throw new CodingException("Too many elements.");
        }

        // status is read unconditionally from position 0. The minimum-count check above guarantees
        // that this component exists.
        int component_index = 0;

        // get the status field from PKIStatusInfo
        this.status_ = new PKIStatus(sequence.getComponentAt(PKI_STATUS_POS));

        // Test if the second component exists
        component_index += 1;
        // A SEQUENCE holding only the status is complete.
        if (component_index == sequence.countComponents()) {
            return;
        }

        // if the given PKIStatusInfo has a freetext
        if (sequence.getComponentAt(component_index).isA(ASN.SEQUENCE)) {
            // Optional components are recognised by their universal type: a SEQUENCE is taken as
            // statusString and a BIT STRING as failInfo.
            this.status_string_ = new PKIFreeText(sequence.getComponentAt(component_index));

            // increment component index for next test
            component_index += 1;

            // Test if the next component exists
            if (component_index == sequence.countComponents()) {
                return;
            }
        }

        // if the given PKIStatusInfo has a failure info
        if (sequence.getComponentAt(component_index).isA(ASN.BIT_STRING)) {
            // The nested constructor validates the failure code, so an unknown bit pattern rejects
            // the whole PKIStatusInfo.
            this.fail_info_ = new PKIFailureInfo(sequence.getComponentAt(component_index));
            // increment component index for next test
            component_index += 1;
        }

        // if unparsed components remain, the given PKIStatusInfo
        // is not well formed
        if (component_index != sequence.countComponents()) {
            // Reached for a component of another type or one out of order. For example, a BIT
            // STRING followed by a SEQUENCE leaves the SEQUENCE unparsed.
            throw new CodingException("No TimeStampReq!");
        }
        // end of parsing of the given ASN1Object
    }

    // ----------------public getter functions ------------------------------

    /**
     * Returns the PKIStatus object of this PKIStatusInfo.<br>
     */
    public PKIStatus getPKIStatus() {
        return this.status_;
    }

    /**
     * Returns the PKIFreeText object of this PKIStatusInfo.<br>
     */
    public PKIFreeText getPKIFreeText() {
        return this.status_string_;
    }

    /**
     * Returns the PKIFailureInfo object of this PKIStatusInfo.<br>
     */
    public PKIFailureInfo getPKIFailureInfo() {
        return this.fail_info_;
    }

    /**
     * Returns the PKIStatusInfo in DER.
     * @return byte[] containig the ASN.1 coded form of the PKIStatusInfo.
     */
    public byte[] getEncoded() {
        return DerCoder.encode(generateASN1Object());
    }

    /**
     * Generates the ASN1Object that represents this PKIStatusInfo.
     * @return the ASN1Object representing this PKIStatusInfo
     */
    protected SEQUENCE generateASN1Object() {
        SEQUENCE sequence = new SEQUENCE();
        // Follows the ASN.1 order. Optional fields are written only when set, so the result parses
        // back to the same fields.
        sequence.addComponent(this.status_.toASN1Object());

        if (status_string_ != null) {
            sequence.addComponent(this.status_string_.toASN1Object());
        }

        if (fail_info_ != null) {
        sequence.addComponent(this.fail_info_.toASN1Object());
        }

        return sequence;
    }

    // --------------Implementation of ASN1Type---------------------------------

    /**
     * Parses the PKIStatusInfo from the given ASN1Object, and initializes this object
     * with the values of the parsed PKIStatusInfo.
     * This method ensures that an CodingException is thrown, if ASN1Object
     * is not a valid PKIStatusInfo.
     * @param asn1 the ASN1Object to initialize this PKIStatusInfo.
     * @throws iaik.asn1.CodingException If PKIStatusInfo data are invalid.
     */
    public void decode(ASN1Object asn1) throws CodingException {
        try {
            // Resets first so optional fields absent from the input do not keep values from an
            // earlier decode.
            resetClassState();
            parsePKIStatusInfoData(asn1);
        }
        catch(CodingException ex) {
            // Fields already parsed before the failure are discarded.
            resetClassState();
            throw ex;
        }
    }

    // --------------constructors------------------------------------------------

    /**
     * Constructs this PKIStatusInfo object from the given PKIStatus.
     * @param status The PKIStatus to set in this PKIStatusInfo.
     * @throws IllegalArgumentException If given PKIStatus is not a valid PKIStatus.
     */
    public PKIStatusInfo(PKIStatus status) throws IllegalArgumentException {
        // instanceof is false for null, so every instance built here has a status, which toString
        // and encoding need.
        if (status instanceof PKIStatus) {
            this.status_ = status;
        }
        else {
            throw new IllegalArgumentException("PKIStatus must be set");
        }
    }

    /**
     * Constructs this object from the given ASN1Object. The given object must
     * be an ASN.1 coded PKIStatusInfo.
     * @param asn1 ASN1Object containig the ASN.1 coded PKIStatusInfo to parse.
     * @throws CodingException if the given ASN1Object is not a valid PKIStatusInfo
     */
    public PKIStatusInfo(ASN1Object asn1) throws CodingException {
        try {
            // No reset before parsing. Optional fields absent from the input stay null because a
            // new object starts with nulls.
            parsePKIStatusInfoData(asn1);
        }
        catch(CodingException ex) {
            // initialize object fields to undefined values
            resetClassState();
            throw ex;
        }
    }

    /**
     * Constructs this object fom no argument.
     */
    protected PKIStatusInfo() {
    }
}
