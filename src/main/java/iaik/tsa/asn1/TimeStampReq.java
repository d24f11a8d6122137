package iaik.tsa.asn1;

import iaik.asn1.ASN;
import iaik.asn1.ASN1Object;
import iaik.asn1.ASN1Type;
import iaik.asn1.BOOLEAN;
import iaik.asn1.CodingException;
import iaik.asn1.DerCoder;
import iaik.asn1.INTEGER;
import iaik.asn1.ObjectID;
import iaik.asn1.SEQUENCE;

import java.math.BigInteger;

/**
 * TimeStampReq asks for a time stamp of a hashed message.
 * <p>
 * TimeStampReq ::= SEQUENCE {
 *          version           INTEGER,
 *          messageImprint    MessageImprint,
 *          reqPolicy         OBJECT IDENTIFIER  OPTIONAL,
 *          nonce             INTEGER            OPTIONAL,
 *          certReq           BOOLEAN            DEFAULT FALSE }
 * </p>
 * Extensions are not accepted.
 */
public class TimeStampReq implements ASN1Type {

    protected int version_;
    protected MessageImprint message_imprint_;
    /**
     * Optional components: null means absent.
     */
    protected ObjectID req_policy_;
    protected BigInteger nonce_;
    /**
     * DER leaves certReq out when it is FALSE.
     */
    protected boolean cert_req_;

    protected static final int VERSION_POS = 0;
    protected static final int MESSAGE_IMPRINT_POS = 1;

    /**
     * Two mandatory components, then reqPolicy, nonce and certReq.
     */
    protected static final int NUMBER_OF_MAX_COMPONENTS = 5;
    protected static final int NUMBER_OF_MIN_COMPONENTS = 2;

    // ----------------ASN1Type interface functions --------------------------

    /**
     * Returns the ASN1Object that represents the TimeStampReq.
     * @return ASN1Object
     */
    public ASN1Object toASN1Object() {
        return generateASN1Object();
    }

    // ----------------public setter functions -------------------------------

    /**
     * Sets the policy under which the time stamp is requested.
     * @param req_policy the policy
     * @throws IllegalArgumentException if no policy is given
     */
    public void setReqPolicy(ObjectID req_policy) throws IllegalArgumentException {
        if (req_policy instanceof ObjectID) {
            this.req_policy_ = req_policy;
        }
        else {
            throw new IllegalArgumentException("ReqPolicy must be set");
        }
    }

    /**
     * Sets the nonce that the time stamp has to repeat.
     * @param nonce the nonce
     * @throws IllegalArgumentException if no nonce is given
     */
    public void setNonce(BigInteger nonce) throws IllegalArgumentException {
        if (nonce == null) {
            throw new IllegalArgumentException("Nonce must be set");
        }
        this.nonce_ = nonce;
    }

    /**
     * Sets whether the TSA's certificate is requested.
     * @param cert_req true to request it
     */
    public void setCertReq(boolean cert_req) {
        this.cert_req_ = cert_req;
    }

    // ----------------protected functions ----------------------------------

    /**
     * Initializes the class fields.
     */
    protected void resetClassState() {
        version_ = 0;
        message_imprint_ = null;
        req_policy_ = null;
        nonce_ = null;
        cert_req_ = false;
    }

    /**
     * Parses TimeStampReq data. The given ASN1Object is parsed and their
     * components are assigned to the internal fields.
     * This method ensures that a CodingException is thrown, if ASN1Object
     * is not a valid TimeStampReq.
     * @param asn1 ASN1Object containig the ASN.1 coded TimeStampReq to parse.
     * @throws CodingException if the given ASN1Object is not a valid TimeStampReq
     */
    protected void parseTimeStampReqData(ASN1Object asn1) throws CodingException {
        // check if the given ASN1Object is a TimeStampReq
        if (!asn1.isA(ASN.SEQUENCE)) {
            throw new CodingException("No TimeStampReq!");
        }

        SEQUENCE sequence = (SEQUENCE) asn1;

        if (sequence.countComponents() < NUMBER_OF_MIN_COMPONENTS) {
            throw new CodingException("Too few elements.");
        }

        if (sequence.countComponents() > NUMBER_OF_MAX_COMPONENTS) {
            throw new CodingException("Too many elements.");
        }

        if (!sequence.getComponentAt(VERSION_POS).isA(ASN.INTEGER)) {
            throw new CodingException("TimeStampReq.version is not an INTEGER");
        }
        this.version_ = ((BigInteger) sequence.getComponentAt(VERSION_POS).getValue()).intValue();
        this.message_imprint_ = new MessageImprint(sequence.getComponentAt(MESSAGE_IMPRINT_POS));

        int component_index = MESSAGE_IMPRINT_POS + 1;

        // if the given TimeStampReq has a policy
        if (component_index < sequence.countComponents() &&
            sequence.getComponentAt(component_index).isA(ASN.ObjectID)) {
            this.req_policy_ = (ObjectID) sequence.getComponentAt(component_index);
            component_index += 1;
        }

        // if the given TimeStampReq has a nonce
        if (component_index < sequence.countComponents() &&
            sequence.getComponentAt(component_index).isA(ASN.INTEGER)) {
            this.nonce_ = (BigInteger) sequence.getComponentAt(component_index).getValue();
            component_index += 1;
        }

        // if the given TimeStampReq has certReq
        if (component_index < sequence.countComponents() &&
            sequence.getComponentAt(component_index).isA(ASN.BOOLEAN)) {
            this.cert_req_ = ((Boolean) sequence.getComponentAt(component_index).getValue()).booleanValue();
            component_index += 1;
        }

        // extensions, or components out of order, are not accepted
        if (component_index != sequence.countComponents()) {
            throw new CodingException("No TimeStampReq!");
        }
    }

    // ----------------public getter functions ------------------------------

    /**
     * Returns the MessageImprint of the data to time-stamp.
     */
    public MessageImprint getMessageImprint() {
        return this.message_imprint_;
    }

    /**
     * Returns the requested policy, or null if absent.
     */
    public ObjectID getReqPolicy() {
        return this.req_policy_;
    }

    /**
     * Returns the nonce, or null if absent.
     */
    public BigInteger getNonce() {
        return this.nonce_;
    }

    /**
     * Returns the TimeStampReq in DER.
     * @return byte[] containig the ASN.1 coded form of the TimeStampReq.
     */
    public byte[] getEncoded() {
        return DerCoder.encode(generateASN1Object());
    }

    /**
     * Generates the ASN1Object that represents this TimeStampReq.
     * @return the ASN1Object representing this TimeStampReq
     */
    protected SEQUENCE generateASN1Object() {
        SEQUENCE sequence = new SEQUENCE();
        sequence.addComponent(new INTEGER(this.version_));
        sequence.addComponent(this.message_imprint_.toASN1Object());

        if (req_policy_ != null) {
            sequence.addComponent(this.req_policy_);
        }

        if (nonce_ != null) {
            sequence.addComponent(new INTEGER(this.nonce_));
        }

        if (cert_req_) {
            sequence.addComponent(new BOOLEAN(true));
        }

        return sequence;
    }

    // --------------Implementation of ASN1Type---------------------------------

    /**
     * Parses the TimeStampReq from the given ASN1Object, and initializes this object
     * with the values of the parsed TimeStampReq.
     * @param asn1 the ASN1Object to initialize this TimeStampReq.
     * @throws iaik.asn1.CodingException If TimeStampReq data are invalid.
     */
    public void decode(ASN1Object asn1) throws CodingException {
        try {
            resetClassState();
            parseTimeStampReqData(asn1);
        }
        catch(CodingException ex) {
            resetClassState();
            throw ex;
        }
    }

    // -------------constructors----------------------------------------------

    /**
     * Constructs this TimeStampReq from its mandatory components.
     * @param version the protocol version
     * @param message_imprint the MessageImprint of the data to time-stamp
     * @throws IllegalArgumentException if no MessageImprint is given
     */
    public TimeStampReq(int version, MessageImprint message_imprint) throws IllegalArgumentException {
        if (!(message_imprint instanceof MessageImprint)) {
            throw new IllegalArgumentException("MessageImprint must be set");
        }
        this.version_ = version;
        this.message_imprint_ = message_imprint;
    }

    /**
     * Constructs this object from the given ASN1Object. The given object must
     * be an ASN.1 coded TimeStampReq.
     * @param asn1 ASN1Object containig the ASN.1 coded TimeStampReq to parse.
     * @throws CodingException if the given ASN1Object is not a valid TimeStampReq
     */
    public TimeStampReq(ASN1Object asn1) throws CodingException {
        decode(asn1);
    }
}
