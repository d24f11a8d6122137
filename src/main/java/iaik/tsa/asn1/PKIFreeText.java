package iaik.tsa.asn1;

import iaik.asn1.ASN;
import iaik.asn1.ASN1;
import iaik.asn1.ASN1Object;
import iaik.asn1.ASN1Type;
import iaik.asn1.CodingException;
import iaik.asn1.SEQUENCE;
import iaik.asn1.UTF8String;
import iaik.tsa.utils.Reporter;

/**
 * PKIFreeText holds texts for a human reader.
 * <p>
 * PKIFreeText ::= SEQUENCE SIZE (1..MAX) OF UTF8String
 * </p>
 */
public class PKIFreeText implements ASN1Type {

    /**
     * The texts, at least one.
     */
    protected String[] texts_;

    /**
     * The SEQUENCE holds at least one text.
     */
    protected static final int NUMBER_OF_MIN_COMPONENTS = 1;

    /**
     * For debugging and displaying PKIFreeText by a human readable format.
     * @return String representation of PKIFreeText.
     */
    public String toString() {
        StringBuffer buffer = new StringBuffer();

        buffer.append("\nPKIFreeText\n");
        for (int i = 0; i < texts_.length; i++) {
            buffer.append(texts_[i] + "\n");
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
     * Returns the ASN1Object that represents the PKIFreeText.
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
        texts_ = null;
    }

    /**
     * Parses PKIFreeText data.
     * This method ensures that a CodingException is thrown, if ASN1Object
     * is not a valid PKIFreeText.
     * @param asn1 ASN1Object containig the ASN.1 coded PKIFreeText to parse.
     * @throws CodingException if the given ASN1Object is not a valid PKIFreeText
     */
    protected void parsePKIFreeTextData(ASN1Object asn1) throws CodingException {
        // check if the given ASN1Object is a PKIFreeText
        if (!asn1.isA(ASN.SEQUENCE)) {
            throw new CodingException("No PKIFreeText!");
        }

        SEQUENCE sequence = (SEQUENCE) asn1;

        if (sequence.countComponents() < NUMBER_OF_MIN_COMPONENTS) {
            throw new CodingException("Too few elements.");
        }

        String[] texts = new String[sequence.countComponents()];
        for (int i = 0; i < texts.length; i++) {
            if (!sequence.getComponentAt(i).isA(ASN.UTF8String)) {
                throw new CodingException("PKIFreeText element is not a UTF8String");
            }
            texts[i] = (String) sequence.getComponentAt(i).getValue();
        }
        this.texts_ = texts;
    }

    // ----------------public getter functions ------------------------------

    /**
     * Returns the texts of this PKIFreeText.
     * @return the texts
     */
    public String[] getTexts() {
        return this.texts_;
    }

    /**
     * Generates the ASN1Object that represents this PKIFreeText.
     * @return the ASN1Object representing this PKIFreeText
     */
    protected SEQUENCE generateASN1Object() {
        SEQUENCE sequence = new SEQUENCE();
        for (int i = 0; i < texts_.length; i++) {
            sequence.addComponent(new UTF8String(texts_[i]));
        }
        return sequence;
    }

    // --------------Implementation of ASN1Type---------------------------------

    /**
     * Parses the PKIFreeText from the given ASN1Object, and initializes this object
     * with the values of the parsed PKIFreeText.
     * @param asn1 the ASN1Object to initialize this PKIFreeText.
     * @throws iaik.asn1.CodingException If PKIFreeText data are invalid.
     */
    public void decode(ASN1Object asn1) throws CodingException {
        try {
            resetClassState();
            parsePKIFreeTextData(asn1);
        }
        catch(CodingException ex) {
            resetClassState();
            throw ex;
        }
    }

    // -------------constructors----------------------------------------------

    /**
     * Constructs this PKIFreeText from the given texts.
     * @param texts at least one text
     * @throws IllegalArgumentException if no text or a null text is given
     */
    public PKIFreeText(String[] texts) throws IllegalArgumentException {
        if (texts == null || texts.length < NUMBER_OF_MIN_COMPONENTS) {
            throw new IllegalArgumentException("At least one text must be set");
        }
        for (int i = 0; i < texts.length; i++) {
            if (texts[i] == null) {
                throw new IllegalArgumentException("Texts must be set");
            }
        }
        this.texts_ = texts;
    }

    /**
     * Constructs this object from the given ASN1Object. The given object must
     * be an ASN.1 coded PKIFreeText.
     * @param asn1 ASN1Object containig the ASN.1 coded PKIFreeText to parse.
     * @throws CodingException if the given ASN1Object is not a valid PKIFreeText
     */
    public PKIFreeText(ASN1Object asn1) throws CodingException {
        decode(asn1);
    }
}
