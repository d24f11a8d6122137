/*
 * Round-trips the TSA response structures through DER and checks that their parsers refuse values
 * they do not allow. Responses are built from PKIStatusInfo, TimeStampToken and TSTInfo, encoded
 * with getEncoded, decoded with DerCoder and parsed again, so every field read back, and in the
 * granted case the re-encoded bytes, must match what was set. The negative cases build SEQUENCEs
 * by hand with sequence and pass them through throughDer first, so the parsers see objects in the
 * form DerCoder produces.
 */
package iaik.tsa.asn1;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import iaik.asn1.ASN1Object;
import iaik.asn1.BIT_STRING;
import iaik.asn1.CON_SPEC;
import iaik.asn1.CodingException;
import iaik.asn1.DerCoder;
import iaik.asn1.INTEGER;
import iaik.asn1.OCTET_STRING;
import iaik.asn1.ObjectID;
import iaik.asn1.SEQUENCE;
import iaik.asn1.structures.AlgorithmID;

import java.math.BigInteger;

import org.junit.Test;

public class TimeStampRespTest {

    /** Writes the value to DER and reads it back, as server and client do. */
    private static ASN1Object throughDer(ASN1Object value) throws CodingException {
        return DerCoder.decode(DerCoder.encode(value));
    }

    /**
     * Adds components in argument order, letting tests build SEQUENCEs that no setter would
     * produce.
     */
    private static SEQUENCE sequence(ASN1Object... components) {
        SEQUENCE sequence = new SEQUENCE();
        for (ASN1Object component : components) {
            sequence.addComponent(component);
        }
        return sequence;
    }

    @Test
    public void grantedResponseWithTokenReadsBackTheSameFields() throws Exception {
        MessageImprint imprint = new MessageImprint(AlgorithmID.sha1, new byte[20]);
        Accuracy accuracy = new Accuracy();
        accuracy.setSeconds(10);
        accuracy.setMillis(500);
        accuracy.setMicros(100);
        TSTInfo info = new TSTInfo(1, new ObjectID("1.2.3.4"), imprint, BigInteger.valueOf(42), "20261217085312Z");
        info.setAccuracy(accuracy);
        // A 30-digit nonce, too large for a long, checks that the INTEGER keeps its full size
        // through encoding and parsing.
        info.setNonce(new BigInteger("123456789012345678901234567890"));
        TimeStampResp response = new TimeStampResp(new PKIStatusInfo(new PKIStatus(PKIStatus.GRANTED)));
        response.setTimeStampToken(new TimeStampToken(info));

        byte[] der = response.getEncoded();
        TimeStampResp read = new TimeStampResp(DerCoder.decode(der));

        assertEquals(PKIStatus.GRANTED, read.getPKIStatusInfo().getPKIStatus().getStatus());
        TSTInfo readInfo = read.getTimeStampToken().getTSTInfo();
        assertEquals(new ObjectID("1.2.3.4"), readInfo.getPolicy());
        assertEquals(imprint, readInfo.getMessageImprint());
        assertEquals(BigInteger.valueOf(42), readInfo.getSerialNumber());
        assertEquals("20261217085312Z", readInfo.getGenTime());
        assertEquals(new BigInteger("123456789012345678901234567890"), readInfo.getNonce());
        assertEquals(10, readInfo.getAccuracy().getSeconds());
        assertEquals(500, readInfo.getAccuracy().getMillis());
        assertEquals(100, readInfo.getAccuracy().getMicros());
        // Encoding the parsed response must give the same bytes again, so no field is lost or
        // reordered on the way through.
        assertArrayEquals(der, read.getEncoded());
    }

    @Test
    public void rejectionReadsBackFailureInfoAndFreeText() throws Exception {
        PKIStatusInfo status = new PKIStatusInfo(new PKIStatus(PKIStatus.REJECTION));
        // Both free texts must come back in the same order.
        status.setPKIFreeText(new PKIFreeText(new String[] {"wrong format", "try again"}));
        status.setPKIFailureInfo(new PKIFailureInfo(PKIFailureInfo.BAD_DATA_FORMAT));

        TimeStampResp read = new TimeStampResp(DerCoder.decode(new TimeStampResp(status).getEncoded()));

        PKIStatusInfo readStatus = read.getPKIStatusInfo();
        assertEquals(PKIStatus.REJECTION, readStatus.getPKIStatus().getStatus());
        assertArrayEquals(new String[] {"wrong format", "try again"}, readStatus.getPKIFreeText().getTexts());
        assertEquals(PKIFailureInfo.BAD_DATA_FORMAT, readStatus.getPKIFailureInfo().getFailureInfo());
        // A rejection carries no token, and the parser leaves it null.
        assertNull(read.getTimeStampToken());
    }

    @Test
    public void accuracyReadsAbsentComponentsAsNotDefined() throws Exception {
        // A SEQUENCE holding a single INTEGER is read as seconds only; the absent millis and
        // micros come back as Accuracy.NOT_DEFINED.
        Accuracy accuracy = new Accuracy(throughDer(sequence(new INTEGER(5))));

        assertEquals(5, accuracy.getSeconds());
        assertEquals(Accuracy.NOT_DEFINED, accuracy.getMillis());
        assertEquals(Accuracy.NOT_DEFINED, accuracy.getMicros());

        Accuracy secondsOnly = new Accuracy();
        secondsOnly.setSeconds(10);
        // An Accuracy with only seconds set must also encode without millis, so reading it back
        // gives NOT_DEFINED for them.
        Accuracy read = new Accuracy(DerCoder.decode(secondsOnly.getEncoded()));
        assertEquals(10, read.getSeconds());
        assertEquals(Accuracy.NOT_DEFINED, read.getMillis());
    }

    @Test
    public void parsersRejectWhatTheStructuresForbid() throws Exception {
        // Millis of 1000 in an implicitly tagged [0] component must make the Accuracy parser
        // throw.
        ASN1Object millis1000 = throughDer(sequence(new INTEGER(1), new CON_SPEC(0, new INTEGER(1000), true)));
        assertThrows(CodingException.class, () -> new Accuracy(millis1000));

        ASN1Object bit1 = throughDer(new BIT_STRING("01"));
        assertThrows(CodingException.class, () -> new PKIFailureInfo(bit1));

        // A MessageImprint with an extra octet string after the digest must be refused.
        ASN1Object threeComponents = throughDer(sequence(AlgorithmID.sha1.toASN1Object(),
            new OCTET_STRING(new byte[20]), new OCTET_STRING(new byte[20])));
        assertThrows(CodingException.class, () -> new MessageImprint(threeComponents));

        // A PKIStatusInfo whose status INTEGER is 6 must be refused.
        ASN1Object status6 = throughDer(sequence(new INTEGER(6)));
        assertThrows(CodingException.class, () -> new PKIStatusInfo(status6));
    }
}
