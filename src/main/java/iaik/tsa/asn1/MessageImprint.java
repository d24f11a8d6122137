package iaik.tsa.asn1;

import iaik.asn1.ASN;
import iaik.asn1.ASN1;
import iaik.asn1.ASN1Object;
import iaik.asn1.ASN1Type;
import iaik.asn1.CodingException;
import iaik.asn1.ConstructedType;
import iaik.asn1.DerCoder;
import iaik.asn1.OCTET_STRING;
import iaik.asn1.SEQUENCE;
import iaik.asn1.structures.AlgorithmID;
import iaik.tsa.utils.Reporter;

import java.util.Arrays;
import java.util.HexFormat;

/**
 * MessageImprint contains a hash value.
 * <p>
 * MessageImprint ::= SEQUENCE {
 *          hashAlgorithm           AlgorithmId,
 *          hashedMessage           OCTET STRING }
 * </p>
 */
public class MessageImprint implements ASN1Type {

    /**
     * The hashed message.
     */
    protected byte[] hashed_message_;

    /**
     * The algorithm identifier of the hash algorithm.
     */
    protected AlgorithmID hash_algorithm_;

    /**
     * Fixed positions: both components are mandatory, so the algorithm is always first and the
     * hash second.
     */
    protected static final int HASH_MESSAGE_POS = 1;
    protected static final int HASH_ALGORITHM_POS = 0;

    /**
     * A MessageImprint must have exactly two components; any other count is rejected.
     */
    protected static final int NUMBER_OF_COMPONENTS = 2;

    /**
     * For debugging and displaying the class by a human readable format.
     * @return A String representation of the MessageImprint data.
     */
    public String toString() {
        // Requires hash_algorithm_ to be set. An instance built with the no-argument constructor
        // throws NullPointerException here.
        StringBuffer buffer = new StringBuffer();

        buffer.append("\nMessage Imprint\n");

        buffer.append("Hash Algorithm: " + hash_algorithm_.toString() + "\n");

        buffer.append("Hashed Message: " + HexFormat.of().formatHex(hashed_message_) + "\n");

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
     * Returns the ASN1Object that represents the MessageImprint.
     * @return ASN1Object
     */
    public ASN1Object toASN1Object() {
        return generateASN1Object();
    }

    // ----------------protected functions ----------------------------------

    /**
     * Initializes the class fields.
     */
    protected void resetClassState() {
        // Both fields become null. Encoding, toString and equals all dereference them, so a reset
        // instance must be decoded again before use.
        hash_algorithm_ = null;
        hashed_message_ = null;
    }

    /**
     * Parses MessageImprint data. The given ASN1Object is parsed and their
     * components are assigned to the internal fields.
     * This method ensures that a CodingException is thrown, if ASN1Object
     * is not a valid MessageImprint.
     * @param asn1 ASN1Object containig the ASN.1 coded MessageImprint to parse.
     * @throws CodingException if the given ASN1Object is not a valid MessageImprint
     */
    protected void parseMessageImprintData(ASN1Object asn1) throws CodingException {
        // check if the given ASN1Object is a MessageImprint
        if (!asn1.isA(ASN.SEQUENCE)) {
            throw new CodingException("Parsed MessageImprint is not a SEQUENCE");
        }

        SEQUENCE sequence = (SEQUENCE) asn1;

        // check for right number of elements in MessageImprint
        if (sequence.countComponents() != NUMBER_OF_COMPONENTS) {
            throw new CodingException(
                "Wrong number of elements in MessageImprint SEQUENCE. Found " +
                sequence.countComponents() + " elements.");
        }

        // parsing the given ASN1Object
        this.hash_algorithm_ = new AlgorithmID(sequence.getComponentAt(HASH_ALGORITHM_POS));

        // if component is an OCTET_STRING
        if (sequence.getComponentAt(HASH_MESSAGE_POS).isA(ASN.OCTET_STRING)) {
            // The algorithm was already assigned above. If the second component is rejected,
            // hash_algorithm_ stays set until the caller resets it. The OCTET STRING length is not
            // compared with the algorithm.
            this.hashed_message_ = (byte[]) (sequence.getComponentAt(HASH_MESSAGE_POS).getValue());
        }
        // if component is not the hashed message, the given MessageImprint
        // is not well formed
        else {
            throw new CodingException("MessageImprint.hashedMessage is not a OCTET_STRING");
        }
        // end of parsing the given ASN1Object
    }

    // ----------------public getter functions ------------------------------

    /**
     * Returns the hashed messgae of this MessageImprint.
     * @return the message imprint
     */
    public byte[] getHashedMessage() {
        return this.hashed_message_;
    }

    /**
     * Returns the AlgorithmID of this MessageImprint.
     * @return the algorithm identifier
     */
    public AlgorithmID getHashAlgorithm() {
        return this.hash_algorithm_;
    }

    /**
     * Returns the MessageImprint in DER.
     * @return byte[] containig the ASN.1 coded form of the MessageImprint.
     */
    public byte[] getEncoded() {
        return DerCoder.encode(generateASN1Object());
    }

    /**
     * Generates the ASN1Object that represents this MessageImprint.
     * @return the ASN1Object representing this MessageImprint
     */
    protected SEQUENCE generateASN1Object() {
        SEQUENCE sequence = new SEQUENCE();
        // Both fields must be non-null. The component order matches HASH_ALGORITHM_POS and
        // HASH_MESSAGE_POS, so the output parses back the same way.
        sequence.addComponent(this.hash_algorithm_.toASN1Object());
        sequence.addComponent(new OCTET_STRING(this.hashed_message_));

        return sequence;
    }

    // --------------Implementation of ASN1Type---------------------------------

    /**
     * Overrides the equals method of Object; compares the hash algorithm
     * and the hashed message.
     * @param other the object to compare with
     */
    public boolean equals(Object other) {
        // Equality means the same algorithm and the same hash bytes, not the same array instance.
        // Both sides must have non-null fields.
        if (other == null) {
            return false;
        }
        if (other == this) {
            return true;
        }
        if (!(other instanceof MessageImprint)) {
            return false;
        }
        MessageImprint that = (MessageImprint) other;

        if (!this.hash_algorithm_.equals(that.hash_algorithm_)) {
            return false;
        }
        // Comparing lengths first keeps the loop below from indexing past the shorter array.
        if(this.hashed_message_.length!=that.hashed_message_.length) {
            return false;
        }
        for(int i=0; i<this.hashed_message_.length; i++) {
            if(this.hashed_message_[i] != that.hashed_message_[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Overrides the hashCode method of Object, as equals does: equal imprints have equal hash
     * bytes.
     * @return a hash code of the hashed message
     */
    public int hashCode() {
        return Arrays.hashCode(hashed_message_);
    }

    /**
     * Parses the MessageImprint from the given ASN1Object, and initializes this object
     * with the values of the parsed MessageImprint.
     * This method ensures that a CodingException is thrown, if ASN1Object
     * is not a valid MessageImprint.
     * @param asn1 the ASN1Object to initialize this MessageImprint.
     * @throws iaik.asn1.CodingException If MessageImprint data are invalid.
     */
    public void decode(ASN1Object asn1) throws CodingException {
        try {
            // No reset before parsing. On success both mandatory fields are overwritten, so no
            // stale value remains.
            parseMessageImprintData(asn1);
        }
        catch(CodingException ex) {
            // initialize object fields to undefined values
            resetClassState();

            throw ex;
        }
    }

    // -------------constructors----------------------------------------------

    /**
     * Constructs this MessageImprint from the given hash algorithm and the
     * hashed message.
     * @param hash_algorithm MessageImprint contains information
     *        about the hash algorithm used to hash the message.
     * @param hashed_message the hashed message.
     * @throws IllegalArgumentException if one of the function parameters is
     *         null.
     */
    public MessageImprint(AlgorithmID hash_algorithm, byte[] hashed_message)
        throws IllegalArgumentException {
            // instanceof is false for null, so this also rejects a null algorithm.
            if(!(hash_algorithm instanceof AlgorithmID) || (hashed_message == null)) {
                throw new IllegalArgumentException("AlgorithmID and hashedMessage must be set");
            }

            this.hash_algorithm_ = hash_algorithm;
            // The array is stored by reference, so later changes the caller makes to it show up in
            // this object.
            this.hashed_message_ = hashed_message;
    }

    /**
     * Constructs this object from the given ASN1Object. The given object must
     * be an ASN.1 coded MessageImprint.
     * @param asn1 ASN1Object containig the ASN.1 coded MessageImprint to parse.
     * @throws CodingException if the given ASN1Object is not a valid MessageImprint
     */
    public MessageImprint(ASN1Object asn1) throws CodingException {
        try {
            // The shared parser gives the same validation and the same partial-assignment
            // behaviour as decode.
            parseMessageImprintData(asn1);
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
    protected MessageImprint() {
    }
}
