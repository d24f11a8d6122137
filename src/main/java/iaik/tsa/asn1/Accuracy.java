package iaik.tsa.asn1;

import iaik.asn1.ASN;
import iaik.asn1.ASN1;
import iaik.asn1.ASN1Object;
import iaik.asn1.ASN1Type;
import iaik.asn1.CON_SPEC;
import iaik.asn1.CodingException;
import iaik.asn1.ConstructedType;
import iaik.asn1.DerCoder;
import iaik.asn1.INTEGER;
import iaik.asn1.SEQUENCE;
import iaik.tsa.utils.Reporter;

import java.math.BigInteger;

/**
 * Accuracy represents the time deviation around time source.<br>
 * <p>
 * Accuracy ::= SEQUENCE {
 *      seconds        INTEGER                 OPTIONAL,
 *      millis [0]     INTEGER  (1..999)       OPTIONAL,
 *      micros [1]     INTEGER  (1..999)       OPTIONAL }
 * </p>
 */
public class Accuracy implements ASN1Type {

    /**
     * The components of the present object.
     */
    protected int seconds_, millis_, micros_;

    /**
     * Both optional fields are encoded with implicit tags, so the context tag replaces the INTEGER
     * tag. The parser puts the INTEGER type back with forceImplicitlyTagged.
     */
    protected static final boolean MICROS_IMPLICITLY_TAGGED = true;
    protected static final boolean MILLIS_IMPLICITLY_TAGGED = true;

    /**
     * Context tag numbers that tell millis [0] apart from micros [1]. Both carry the same INTEGER
     * type, so the parser can distinguish them only by this tag.
     */
    protected static final int MICROS_TAG = 1;
    protected static final int MILLIS_TAG = 0;

    /**
     * Inclusive bounds enforced by the checkRange methods. Zero is allowed for seconds but not for
     * millis or micros.
     */
    protected static final int MAX_MICROS = 999;
    protected static final int MIN_MICROS = 1;
    protected static final int MAX_MILLIS = 999;
    protected static final int MIN_MILLIS = 1;
    protected static final int MIN_SECONDS = 0;

    /**
     * Every Accuracy component is optional, so an empty SEQUENCE is accepted and at most three
     * components may appear.
     */
    protected static final int NUMBER_OF_MAX_COMPONENTS = 3;
    protected static final int NUMBER_OF_MIN_COMPONENTS = 0;

    /**
     * Default value for not set millis or micros
     */
    public static final int NOT_DEFINED = -1;

    /**
     * For debugging and displaying Accuracy by a human readable format.
     * @return String representation of Accuracy.
     */
    public String toString() {
        // Fields print their raw values, which is -1 after resetClassState. If encoding fails, the
        // error is reported and the ASN.1 part is left out instead of throwing.
        StringBuffer buffer = new StringBuffer();

        buffer.append("\nAcuraccy\n");

        buffer.append("Seconds: " + String.valueOf(seconds_) + "\n");
        buffer.append("Millis: " + String.valueOf(millis_) + "\n");
        buffer.append("Micros: " + String.valueOf(micros_) + "\n");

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
     * Returns the ASN1Object that represents the Accuracy.
     * @return ASN1Object
     */
    public ASN1Object toASN1Object() {
        // Built fresh on every call from the current field values, so a setter takes effect
        // without rebuilding any stored encoding.
        return generateASN1Object();
    }

    // ----------------public setter/getter functions -----------------------

    /**
     * Sets the given seconds of this Accuracy.
     * New ASN1 coded form must be created.
     * @param seconds the integer representing the time deviation in seconds
     * @throws IllegalArgumentException if the given seconds are out of bounds
     */        
    public void setSeconds(int seconds) throws IllegalArgumentException {
        // Validation runs before assignment, so a rejected value leaves the previous seconds in
        // place.
        checkRangeOfSeconds(seconds);

        this.seconds_ = seconds;
    }

    /**
     * Sets the given millis of this Accuracy.
     * New ASN1 coded form must be created.
     * @param millis the integer representing the time deviation in millis
     * @throws IllegalArgumentException if the given millis are out of bounds
     */                        
    public void setMillis(int millis) throws IllegalArgumentException {
        checkRangeOfMillis(millis);

        this.millis_ = millis;
    }

    /**
     * Sets the given micros of this Accuracy.
     * New ASN1 coded form must be created.
     * @param micros the integer representing the time deviation in micros
     * @throws IllegalArgumentException if the given micros are out of bounds
     */
    public void setMicros(int micros) throws IllegalArgumentException {
        checkRangeOfMicros(micros);

        this.micros_ = micros;
    }

    // ----------------protected functions ----------------------------------

    /**
     * Initializes the class fields.
     */
    protected void resetClassState() {
        // After a reset the getters report every field as unset.
        seconds_ = NOT_DEFINED;
        millis_ = NOT_DEFINED;
        micros_ = NOT_DEFINED;
    }

    /**
     * Parses Accuracy data. The given ASN1Object is parsed and their
     * components are assigned to the internal fields.
     * This method ensures that a CodingException is thrown, if ASN1Object
     * is not a valid Accuracy.
     * @param asn1 ASN1Object containig the ASN.1 coded Accuracy to parse.
     * @throws CodingException if the given ASN1Object is not a valid Accuracy
     */
    protected void parseAccuracyData(ASN1Object asn1) throws CodingException {
        // Components are matched strictly in declaration order: seconds as an untagged INTEGER,
        // then [0] millis, then [1] micros. Each optional step is skipped when the current
        // component does not have its expected type, and anything left over is rejected. Fields
        // are assigned as they are parsed, so a failure part way through leaves earlier fields set
        // until the caller resets them.
        int seconds, millis, micros;

        // check if given ASN1Object is a Accuracy
        if (!asn1.isA(ASN.SEQUENCE)) {
            throw new CodingException("No Accuracy!");
        }

        SEQUENCE sequence = (SEQUENCE) asn1;

        // check for right number of elements in Accuracy
        if (sequence.countComponents() < NUMBER_OF_MIN_COMPONENTS) {
            throw new CodingException("Too few elements.");
        }

        if (sequence.countComponents() > NUMBER_OF_MAX_COMPONENTS) {
            throw new CodingException("Too many elements.");
        }

        int component_index = 0;

        // Test if any component exists
        if (component_index == sequence.countComponents()) {
            return;
        }

        // Seconds
        // if the given Accuracy has seconds
        if (sequence.getComponentAt(component_index).isA(ASN.INTEGER)) {
            /////////////////////
            // get the seconds
            ////////////////////
            // intValueExact rejects a value beyond the int range instead of keeping its low 32 bits.
            try {
                seconds = ((BigInteger) ((INTEGER) sequence.getComponentAt(component_index)).getValue()).intValueExact();
                checkRangeOfSeconds(seconds);
            }
            catch(IllegalArgumentException | ArithmeticException ex) {
                // Rewrapped so callers of decode and the constructor only have to handle
                // CodingException.
                throw new CodingException("Wrong seconds format");
            }

            this.seconds_ = seconds;
            ////////////////////
            // end of seconds
            ///////////////////

            // increment component index for next test
            component_index += 1;

            // Test if the next component exists
            if (component_index == sequence.countComponents()) {
                return;
            }
        }

        // Millis
        // if the given Accuracy has millis
        if (sequence.getComponentAt(component_index).isA(ASN.CON_SPEC)) {
            // the component is implicitly tagged
            CON_SPEC implicit_tag_spec = ((CON_SPEC) sequence.getComponentAt(component_index));

            // if component is an implicit tagged field
            if (implicit_tag_spec.isImplicitlyTagged()) {
                // Reinterprets the implicitly tagged content as an INTEGER so that the cast to
                // INTEGER below can succeed.
                implicit_tag_spec.forceImplicitlyTagged(ASN.INTEGER);
            }

            // if the tagged field is millis; otherwise it is checked as micros below
            if (implicit_tag_spec.getAsnType().getTag() == MILLIS_TAG) {
                ////////////////////
                // get the millis
                ////////////////////
                // Only reached for tag [0]. A [1] component falls through to the micros step with
                // component_index unchanged.
                try {
                    millis = ((BigInteger) ((INTEGER) implicit_tag_spec.getValue()).getValue()).intValueExact();
                    checkRangeOfMillis(millis);
                }
                catch(IllegalArgumentException | ArithmeticException ex) {
                    throw new CodingException("Wrong millis format");
                }

                // Stored only after the range check, so an out-of-range millis never reaches the
                // field.
                this.millis_ = millis;
                ////////////////////////////
                // end of get the millis
                ////////////////////////////

                // increment component index for next test
                component_index += 1;

                // Test if the next component exists
                if (component_index == sequence.countComponents()) {
                    return;
                }
            }
        }

        // Micros
        // if the given Accuracy has micros
        if (sequence.getComponentAt(component_index).isA(ASN.CON_SPEC)) {
            // the component is implicitly tagged
            CON_SPEC implicit_tag_spec = ((CON_SPEC) sequence.getComponentAt(component_index));

            // if component is an implicit tagged field
            if (implicit_tag_spec.isImplicitlyTagged()) {
                // Same restoration of the INTEGER type as for millis, needed before the cast
                // below.
                implicit_tag_spec.forceImplicitlyTagged(ASN.INTEGER);
            }

            // if component is not the micros tag, the given Accuracy
            // is not well formed
            if (implicit_tag_spec.getAsnType().getTag() != MICROS_TAG) {
                // Any tagged component here other than [1] is rejected. This includes a second [0]
                // that follows an already parsed millis.
                throw new CodingException("Wrong millis tag " + String.valueOf(implicit_tag_spec.getAsnType().getTag()));
            }

            ////////////////////
            // get the micros
            ////////////////////
            try {
                micros = ((BigInteger) ((INTEGER) implicit_tag_spec.getValue()).getValue()).intValueExact();
                checkRangeOfMicros(micros);
            }
            catch(IllegalArgumentException | ArithmeticException ex) {
                throw new CodingException("Wrong micros format");
            }

            this.micros_ = micros;
            ////////////////////////////
            // end of get the micros
            ////////////////////////////

            // increment component index for next test
            component_index += 1;
        }

        // if unparsed components remain, the given Accuracy
        // is not well formed
        if (component_index != sequence.countComponents()) {
            // Reached when a component matches none of the expected types at its position, for
            // example micros before seconds or a fourth element.
            throw new CodingException("No Accuracy!");
        }
        // end of parsing the given ASN1Object
    }

    // ----------------public getter functions ------------------------------

    /**
     * Returns the seconds field of this Accuracy
     * @return Seconds, if they are set, NOT_DEFINED otherwise
     */
    public int getSeconds() {
        return this.seconds_;
    }

    /**
     * Returns the millis field of this Accuracy
     * @return Millis, if they are set, NOT_DEFINED otherwise
     */
    public int getMillis() {
        return this.millis_;
    }

    /**
     * Returns the micros field of this Accuracy
     * @return Micros, if they are set, NOT_DEFINED otherwise
     */
    public int getMicros() {
        return this.micros_;
    }

    /**
     * Returns the Accuracy in DER.
     * @return byte[] containig the ASN.1 coded form of the Accuracy.
     */
    public byte[] getEncoded() {
        // The DER bytes of the SEQUENCE built by generateASN1Object.
        return DerCoder.encode(generateASN1Object());
    }

    /**
     * Generates the ASN1Object that represents this Accuracy.
     * @return the ASN1Object representing this Accuracy
     */
    protected SEQUENCE generateASN1Object() {
        // Seconds, [0] millis and [1] micros are written in that order, each only if it is set
        // (not NOT_DEFINED), as all three are optional.
        SEQUENCE sequence = new SEQUENCE();
        if (seconds_ != NOT_DEFINED) {
            sequence.addComponent(new INTEGER(seconds_));
        }
        if (millis_ != NOT_DEFINED) {
            sequence.addComponent(new CON_SPEC(MILLIS_TAG, new INTEGER(millis_), MILLIS_IMPLICITLY_TAGGED));
        }
        if (micros_ != NOT_DEFINED) {
            sequence.addComponent(new CON_SPEC(MICROS_TAG, new INTEGER(micros_), MICROS_IMPLICITLY_TAGGED));
        }

        return sequence;
    }

    // --------------Implementation of ASN1Type---------------------------------

    /**
     * Parses the Accuracy from the given ASN1Object, and initializes this object
     * with the values of the parsed Accuracy.
     * This method ensures that a CodingException is thrown, if ASN1Object
     * is not a valid Accuracy.
     * @param asn1 the ASN1Object to initialize this Accuracy.
     * @throws iaik.asn1.CodingException If Accuracy data are invalid.
     */
    public void decode(ASN1Object asn1) throws CodingException {
        try {
            // Resets first so that components absent from the input read as NOT_DEFINED instead of
            // keeping values from an earlier decode.
            resetClassState();
            parseAccuracyData(asn1);
        }
        catch(CodingException ex) {
            // Resets again on failure so that no partially parsed fields survive.
            resetClassState();

            throw ex;
        }
    }

    // ---------traditional java functions----------------------------------

    /**
     * checks, if seconds are in range
     */
    protected void checkRangeOfSeconds(int seconds) throws IllegalArgumentException {
        // There is only a lower bound, so any non-negative int is accepted.
        if (seconds < MIN_SECONDS) {
            throw new IllegalArgumentException("Seconds >= " + String.valueOf(MIN_SECONDS));
        }
    }

    /**
     * checks, if millis are in range
     */
    protected void checkRangeOfMillis(int millis) throws IllegalArgumentException {
        if ((millis < MIN_MILLIS) || (millis > MAX_MILLIS)) {
            throw new IllegalArgumentException("Millis " + String.valueOf(MIN_MILLIS) + ".." +
                                               String.valueOf(MAX_MILLIS));
        }
    }

    /**
     * checks, if micros are in range
     */
    protected void checkRangeOfMicros(int micros) throws IllegalArgumentException {
        if ((micros < MIN_MICROS) || (micros > MAX_MICROS)) {
            throw new IllegalArgumentException("Micros " + String.valueOf(MIN_MICROS) +
                                               ".." + String.valueOf(MAX_MICROS));
        }
    }

    // -------------constructors----------------------------------------------

    /**
     * Constructs this object from the given ASN1Object. The given object must
     * be an ASN.1 coded Accuracy.
     * @param asn1 ASN1Object containig the ASN.1 coded Accuracy to parse.
     * @throws CodingException if the given ASN1Object is not a valid Accuracy
     */
    public Accuracy(ASN1Object asn1) throws CodingException {
        try {
            // Resets first, as decode does, so components absent from the input read as
            // NOT_DEFINED.
            resetClassState();
            parseAccuracyData(asn1);
        }
        catch(CodingException ex) {
            // initialize object fields to undefined values
            resetClassState();

            throw ex;
        }
    }

    /**
     * Constructs this object fom no argument; every field is NOT_DEFINED until it is set.
     */
    public Accuracy() {
        resetClassState();
    }
}
