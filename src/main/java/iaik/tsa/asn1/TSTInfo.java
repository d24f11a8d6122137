package iaik.tsa.asn1;

import iaik.asn1.ASN;
import iaik.asn1.ASN1;
import iaik.asn1.ASN1Object;
import iaik.asn1.CodingException;
import iaik.asn1.GeneralizedTime;
import iaik.asn1.INTEGER;
import iaik.asn1.ObjectID;
import iaik.asn1.SEQUENCE;
import iaik.cms.Content;
import iaik.tsa.utils.Reporter;

import java.math.BigInteger;

/**
 * TSTInfo is the content of a TimeStampToken.
 * <p>
 * TSTInfo ::= SEQUENCE {
 *          version           INTEGER,
 *          policy            OBJECT IDENTIFIER,
 *          messageImprint    MessageImprint,
 *          serialNumber      INTEGER,
 *          genTime           GeneralizedTime,
 *          accuracy          Accuracy          OPTIONAL,
 *          nonce             INTEGER           OPTIONAL }
 * </p>
 * These are the fields that this TSA fills; other components are not accepted.
 */
public class TSTInfo implements Content {

    /**
     * Content type of a TSTInfo: id-smime-ct-TSTInfo.
     */
    public static final ObjectID id_smime_ct_TSTInfo = new ObjectID("1.2.840.113549.1.9.16.1.4");

    protected int version_;
    protected ObjectID policy_;
    protected MessageImprint message_imprint_;
    protected BigInteger serial_number_;
    /**
     * The genTime as written, e.g. "20261217085312Z".
     */
    protected String gen_time_;
    /**
     * Optional components: null means absent.
     */
    protected Accuracy accuracy_;
    protected BigInteger nonce_;

    /**
     * Fixed positions of the mandatory components.
     */
    protected static final int VERSION_POS = 0;
    protected static final int POLICY_POS = 1;
    protected static final int MESSAGE_IMPRINT_POS = 2;
    protected static final int SERIAL_NUMBER_POS = 3;
    protected static final int GEN_TIME_POS = 4;

    /**
     * Five mandatory components, then accuracy and nonce.
     */
    protected static final int NUMBER_OF_MAX_COMPONENTS = 7;
    protected static final int NUMBER_OF_MIN_COMPONENTS = 5;

    /**
     * For debugging and displaying TSTInfo by a human readable format.
     * @return String representation of TSTInfo.
     */
    public String toString() {
        StringBuffer buffer = new StringBuffer();

        buffer.append("\nTSTInfo\n");
        buffer.append("Version: " + String.valueOf(version_) + "\n");
        buffer.append("Policy: " + policy_.toString() + "\n");
        buffer.append("MessageImprint: " + message_imprint_.toString() + "\n");
        buffer.append("SerialNumber: " + serial_number_.toString() + "\n");
        buffer.append("GenTime: " + gen_time_ + "\n");
        if (accuracy_ != null) {
            buffer.append("Accuracy: " + accuracy_.toString() + "\n");
        }
        if (nonce_ != null) {
            buffer.append("Nonce: " + nonce_.toString() + "\n");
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

    // ----------------Content interface functions ---------------------------

    /**
     * Returns the content type of TSTInfo.
     * @return id_smime_ct_TSTInfo
     */
    public ObjectID getContentType() {
        return id_smime_ct_TSTInfo;
    }

    /**
     * Returns the ASN1Object that represents the TSTInfo.
     * @return ASN1Object
     */
    public ASN1Object toASN1Object() {
        return generateASN1Object();
    }

    // ----------------public setter functions -------------------------------

    /**
     * Sets the accuracy of genTime.
     * @param accuracy the accuracy
     * @throws IllegalArgumentException if no Accuracy is given
     */
    public void setAccuracy(Accuracy accuracy) throws IllegalArgumentException {
        if (accuracy instanceof Accuracy) {
            this.accuracy_ = accuracy;
        }
        else {
            throw new IllegalArgumentException("Accuracy must be set");
        }
    }

    /**
     * Sets the nonce of the request.
     * @param nonce the nonce
     * @throws IllegalArgumentException if no nonce is given
     */
    public void setNonce(BigInteger nonce) throws IllegalArgumentException {
        if (nonce == null) {
            throw new IllegalArgumentException("Nonce must be set");
        }
        this.nonce_ = nonce;
    }

    // ----------------protected functions ----------------------------------

    /**
     * Initializes the class fields.
     */
    protected void resetClassState() {
        version_ = 0;
        policy_ = null;
        message_imprint_ = null;
        serial_number_ = null;
        gen_time_ = null;
        accuracy_ = null;
        nonce_ = null;
    }

    /**
     * Parses TSTInfo data. The given ASN1Object is parsed and their
     * components are assigned to the internal fields.
     * This method ensures that a CodingException is thrown, if ASN1Object
     * is not a valid TSTInfo.
     * @param asn1 ASN1Object containig the ASN.1 coded TSTInfo to parse.
     * @throws CodingException if the given ASN1Object is not a valid TSTInfo
     */
    protected void parseTSTInfoData(ASN1Object asn1) throws CodingException {
        // check if the given ASN1Object is a TSTInfo
        if (!asn1.isA(ASN.SEQUENCE)) {
            throw new CodingException("No TSTInfo!");
        }

        SEQUENCE sequence = (SEQUENCE) asn1;

        if (sequence.countComponents() < NUMBER_OF_MIN_COMPONENTS) {
            throw new CodingException("Too few elements.");
        }

        if (sequence.countComponents() > NUMBER_OF_MAX_COMPONENTS) {
            throw new CodingException("Too many elements.");
        }

        if (!sequence.getComponentAt(VERSION_POS).isA(ASN.INTEGER) ||
            !sequence.getComponentAt(POLICY_POS).isA(ASN.ObjectID) ||
            !sequence.getComponentAt(SERIAL_NUMBER_POS).isA(ASN.INTEGER) ||
            !sequence.getComponentAt(GEN_TIME_POS).isA(ASN.GeneralizedTime)) {
            throw new CodingException("Wrong type of a TSTInfo component");
        }
        this.version_ = ((BigInteger) sequence.getComponentAt(VERSION_POS).getValue()).intValue();
        this.policy_ = (ObjectID) sequence.getComponentAt(POLICY_POS);
        this.message_imprint_ = new MessageImprint(sequence.getComponentAt(MESSAGE_IMPRINT_POS));
        this.serial_number_ = (BigInteger) sequence.getComponentAt(SERIAL_NUMBER_POS).getValue();
        this.gen_time_ = (String) sequence.getComponentAt(GEN_TIME_POS).getValue();

        int component_index = GEN_TIME_POS + 1;

        // if the given TSTInfo has an accuracy
        if (component_index < sequence.countComponents() &&
            sequence.getComponentAt(component_index).isA(ASN.SEQUENCE)) {
            this.accuracy_ = new Accuracy(sequence.getComponentAt(component_index));
            component_index += 1;
        }

        // if the given TSTInfo has a nonce
        if (component_index < sequence.countComponents() &&
            sequence.getComponentAt(component_index).isA(ASN.INTEGER)) {
            this.nonce_ = (BigInteger) sequence.getComponentAt(component_index).getValue();
            component_index += 1;
        }

        // ordering, tsa and extensions are not accepted
        if (component_index != sequence.countComponents()) {
            throw new CodingException("No TSTInfo!");
        }
    }

    // ----------------public getter functions ------------------------------

    /**
     * Returns the policy under which the time stamp was issued.
     */
    public ObjectID getPolicy() {
        return this.policy_;
    }

    /**
     * Returns the MessageImprint of the time-stamped data.
     */
    public MessageImprint getMessageImprint() {
        return this.message_imprint_;
    }

    /**
     * Returns the serial number of the time stamp.
     */
    public BigInteger getSerialNumber() {
        return this.serial_number_;
    }

    /**
     * Returns the genTime as written, e.g. "20261217085312Z".
     */
    public String getGenTime() {
        return this.gen_time_;
    }

    /**
     * Returns the Accuracy, or null if absent.
     */
    public Accuracy getAccuracy() {
        return this.accuracy_;
    }

    /**
     * Returns the nonce, or null if absent.
     */
    public BigInteger getNonce() {
        return this.nonce_;
    }

    /**
     * Generates the ASN1Object that represents this TSTInfo.
     * @return the ASN1Object representing this TSTInfo
     */
    protected SEQUENCE generateASN1Object() {
        SEQUENCE sequence = new SEQUENCE();
        sequence.addComponent(new INTEGER(this.version_));
        sequence.addComponent(this.policy_);
        sequence.addComponent(this.message_imprint_.toASN1Object());
        sequence.addComponent(new INTEGER(this.serial_number_));
        sequence.addComponent(new GeneralizedTime(this.gen_time_));

        if (accuracy_ != null) {
            sequence.addComponent(this.accuracy_.toASN1Object());
        }

        if (nonce_ != null) {
            sequence.addComponent(new INTEGER(this.nonce_));
        }

        return sequence;
    }

    // --------------Implementation of Content---------------------------------

    /**
     * Parses the TSTInfo from the given ASN1Object, and initializes this object
     * with the values of the parsed TSTInfo.
     * @param asn1 the ASN1Object to initialize this TSTInfo.
     * @throws iaik.asn1.CodingException If TSTInfo data are invalid.
     */
    public void decode(ASN1Object asn1) throws CodingException {
        try {
            resetClassState();
            parseTSTInfoData(asn1);
        }
        catch(CodingException ex) {
            resetClassState();
            throw ex;
        }
    }

    // -------------constructors----------------------------------------------

    /**
     * Constructs this TSTInfo from its mandatory components.
     * @param version the protocol version
     * @param policy the TSA policy
     * @param message_imprint the MessageImprint of the request
     * @param serial_number the serial number of the time stamp
     * @param gen_time the time, e.g. "20261217085312Z"
     * @throws IllegalArgumentException if a component is null or gen_time is no GeneralizedTime
     */
    public TSTInfo(int version, ObjectID policy, MessageImprint message_imprint, BigInteger serial_number,
                   String gen_time) throws IllegalArgumentException {
        if (policy == null || message_imprint == null || serial_number == null || gen_time == null) {
            throw new IllegalArgumentException("policy, messageImprint, serialNumber and genTime must be set");
        }
        new GeneralizedTime(gen_time);
        this.version_ = version;
        this.policy_ = policy;
        this.message_imprint_ = message_imprint;
        this.serial_number_ = serial_number;
        this.gen_time_ = gen_time;
    }

    /**
     * Constructs an empty object, as ContentInfo does before decode.
     */
    public TSTInfo() {
    }
}
