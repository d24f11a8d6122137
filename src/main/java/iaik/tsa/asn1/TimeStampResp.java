package iaik.tsa.asn1;

import iaik.asn1.ASN;
import iaik.asn1.ASN1;
import iaik.asn1.ASN1Object;
import iaik.asn1.ASN1Type;
import iaik.asn1.CodingException;
import iaik.asn1.ConstructedType;
import iaik.asn1.DerCoder;
import iaik.asn1.SEQUENCE;
import iaik.cms.CMSException;
import iaik.tsa.utils.Reporter;

/**
 * ASN.1 Data Stuctur for a Time Stamp Response
 *
 *
 */
public class TimeStampResp implements ASN1Type
{

	protected PKIStatusInfo status_;
	protected TimeStampToken time_stamp_token_;

	protected static final int PKI_STATUS_INFO_POS = 0;

	protected static final int NUMBER_OF_MAX_COMPONENTS = 2;
	protected static final int NUMBER_OF_MIN_COMPONENTS = 1;

	/**
	 * Get the state of object in a human readable form.
	 *
	 *
	 * @return a string containing the object state
	 */
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("\nTimeStampResp\n");
		buffer.append("PKIStatusInfo: "+status_.toString()+"\n");
		if(time_stamp_token_ instanceof TimeStampToken) {
			buffer.append("TimeStampToken: "+time_stamp_token_.toString()+"\n");
		}
		buffer.append("ASN.1: \n");
		try{
			ASN1 asn1 = new ASN1(this.generateASN1Object());
			buffer.append(asn1.toString());
		} catch(CodingException cdex) {
			Reporter.printScreen(cdex.toString(),true,true, Reporter.FULL_DEBUG);
		}
		return buffer.toString();
	}

	/**
	* Method to make this object ASN1Object-able (interface ASN1Type)
	*
	* @return generated ASN1 object representing the object
	*/
	public ASN1Object toASN1Object()
	{
		return generateASN1Object();
	}

	/**
	 * Sets the Time Stamp Token
	 *
	 * @param time_stamp_token
	 * @throws IllegalArgumentException
	 */
	public void setTimeStampToken(TimeStampToken time_stamp_token) throws IllegalArgumentException {
		if(time_stamp_token instanceof TimeStampToken) {
			time_stamp_token_ = time_stamp_token;
		}
		else {
			throw new IllegalArgumentException("TimeStampToken must be set");
		}
	}

	/**
	 * Sets the PKI Status Info
	 *
	 * @param pki_status_info PKIStatusInfo as needed for the response structure
	 * @throws IllegalArgumentException
	 */
	public void setPKIStatusInfo(PKIStatusInfo pki_status_info) throws IllegalArgumentException {

		if(pki_status_info instanceof PKIStatusInfo) {
			status_ = pki_status_info;
		}
		else {
			throw new IllegalArgumentException("PKIStatusInfo must be set");
		}
	}

	protected void resetClassState()
	{
		status_ = null;
		time_stamp_token_ = null;
	}

	/**
	* Parser for Sequence.
	*/
	protected void parseTimeStampRespData(ASN1Object data)
		throws CodingException
	{
		if (!data.isA(ASN.SEQUENCE)) {
			throw new CodingException("No TimeStampResp!");
		}

		ConstructedType seq = (SEQUENCE) data;

		if (seq.countComponents() < NUMBER_OF_MIN_COMPONENTS) {
			throw new CodingException("Too few elements.");
		}

		if (seq.countComponents() > NUMBER_OF_MAX_COMPONENTS) {
			throw new CodingException("Too many elements.");
		}

		status_ = new PKIStatusInfo(seq.getComponentAt(PKI_STATUS_INFO_POS));
		int pos = 1;
		if(pos == seq.countComponents()) {
			return;
		}

		ASN1Object obj =  seq.getComponentAt(pos);
		if(obj.isA(ASN.SEQUENCE)) {
			try{
				time_stamp_token_ = new TimeStampToken(obj);
				pos++;
			}
			catch(CMSException ciex) {
				throw new CodingException(ciex.getMessage());
			}
		}


		if(pos!=seq.countComponents()) {
			throw new CodingException("No TimeStampResp!");
		}

	}

	public TimeStampToken getTimeStampToken()
	{
		return time_stamp_token_;
	}

	public PKIStatusInfo getPKIStatusInfo()
	{
		return status_;
	}


	/**
	 * Get the DER encoded representation of this object
	 *
	 * @return the DER encoded representation of this object
	 *
	 * @exception CMSException if en-/decoding does not work
	 */
	public byte[] getEncoded() throws CMSException {
		return DerCoder.encode(generateASN1Object());
	}

	/**
	* Generate Sequence.
	*/
	protected SEQUENCE generateASN1Object()
	{
		SEQUENCE seq = new SEQUENCE();
		//add pki status info
		seq.addComponent(status_.toASN1Object());

		//add time stamp token if available
		if(time_stamp_token_!=null) {
			try{
				seq.addComponent(time_stamp_token_.toASN1Object());
			}
			catch(CMSException cmsex) {
				cmsex.printStackTrace();
			}
		}
		return seq;
	}


	/**
	 * Decode this object from the ASN.1 object passed as argument.
	 *
	 * @param object the ASN.1 object to decode
	 *
	 * @exception CodingException if this object cannot be decoded from the
	 * 			object passed as agument
	 */
	public void decode(ASN1Object object) throws CodingException {
		try {
			resetClassState();
			parseTimeStampRespData(object);
		}
		catch(CodingException cex) {
			resetClassState();
			System.out.println(cex.toString());
			throw cex;
		}
	}

	/**
	 * Constructor to create an empty and uninitialized object of this class.
	 *
	 */
	protected TimeStampResp()
	{

	}

	/**
	 * Constructor setting based on a PKIStatusInfo.
	 *
	 * @param pki_status_info the status of the response
	 * @throws IllegalArgumentException if no PKIStatusInfo is given
	 */
	public TimeStampResp(PKIStatusInfo pki_status_info) throws IllegalArgumentException 
	{

		if(pki_status_info instanceof PKIStatusInfo) {
			status_ = pki_status_info;
		}
		else {
			throw new IllegalArgumentException("PKIStatusInfo must be set");
		}
	}

	/**
	 * Constructor setting the underlying ASN.1 representation of this object.
	 *
	 * @param data the ASN.1 object to construct the object from
	 */
	public TimeStampResp(ASN1Object data)
		throws CodingException
	{
		try{
			resetClassState();
			parseTimeStampRespData(data);
		}
		catch(CodingException cex) {
			resetClassState();
			throw cex;
		}
	}


}
