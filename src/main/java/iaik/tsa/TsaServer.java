package iaik.tsa;

import iaik.asn1.CodingException;
import iaik.asn1.DerCoder;
import iaik.asn1.ObjectID;
import iaik.asn1.structures.AlgorithmID;
import iaik.cms.CMSException;
import iaik.tsa.asn1.Accuracy;
import iaik.tsa.asn1.PKIFailureInfo;
import iaik.tsa.asn1.PKIStatus;
import iaik.tsa.asn1.PKIStatusInfo;
import iaik.tsa.asn1.TSTInfo;
import iaik.tsa.asn1.TimeStampReq;
import iaik.tsa.asn1.TimeStampResp;
import iaik.tsa.asn1.TimeStampToken;
import iaik.tsa.connections.tcpip.TsaTcpIpServer;
import iaik.tsa.time.TimeManager;
import iaik.tsa.time.TsaTimeNotAvailableException;
import iaik.tsa.time.TsaTimeServerNotAvailableException;
import iaik.tsa.utils.Reporter;
import iaik.tsa.utils.TsaProperties;

import java.io.IOException;
import java.math.BigInteger;

/**
 * The Time Stamp Authority: answers every request with a DER encoded TimeStampResp whose genTime
 * comes from the TimeManager. main starts it on a TsaTcpIpServer.
 *
 */
public class TsaServer implements TsaHook
{
	/** Source of the trusted time. */
	protected TimeManager time_manager_;

	/** Serial number of the last token issued; counts up from the server's start time in milliseconds. */
	protected BigInteger serial_number_;

	/**
	 * Answers a request with a DER encoded TimeStampResp: granted with a TimeStampToken, or a rejection
	 * with the PKIFailureInfo that tells why.
	 *
	 * @param	request
	 *			DER encoded TimeStampReq (byte [])
	 * @param	zero_flag
	 *			True for a request, false for a poll.
	 * @return	DER encoded TimeStampResp (byte [])
	 * @throws	CMSException
	 *			Thrown if the response cannot be encoded.
	 */
	public Object execute(Object request, boolean zero_flag) throws CMSException
	{
		// this TSA answers every request at once, so there is nothing to poll
		if (!zero_flag) {
			return reject(PKIFailureInfo.BAD_REQUEST, "poll");
		}

		TimeStampReq time_stamp_req;
		try {
			time_stamp_req = new TimeStampReq(DerCoder.decode((byte []) request));
		}
		catch (CodingException ex) {
			return reject(PKIFailureInfo.BAD_DATA_FORMAT, ex.getMessage());
		}

		AlgorithmID hash_algorithm = time_stamp_req.getMessageImprint().getHashAlgorithm();
		if (!hash_algorithm.equals(AlgorithmID.sha1) && !hash_algorithm.equals(AlgorithmID.md5)) {
			return reject(PKIFailureInfo.BAD_ALG, hash_algorithm.toString());
		}

		ObjectID policy = new ObjectID(TsaProperties.REQ_POLICY_ID);
		if (time_stamp_req.getReqPolicy() != null && !time_stamp_req.getReqPolicy().equals(policy)) {
			return reject(PKIFailureInfo.UNACCEPTED_POLICY, time_stamp_req.getReqPolicy().toString());
		}

		String gen_time;
		try {
			gen_time = time_manager_.getGMTZuluTime().toString();
		}
		catch (TsaTimeNotAvailableException ex) {
			return reject(PKIFailureInfo.TIME_NOT_AVAILABLE, ex.getMessage());
		}

		TSTInfo tst_info = new TSTInfo(TsaProperties.PROTOCOL_VERSION, policy, time_stamp_req.getMessageImprint(),
				nextSerialNumber(), gen_time);
		Accuracy accuracy = new Accuracy();
		accuracy.setSeconds(TsaProperties.ACCURACY_SECONDS);
		accuracy.setMillis(TsaProperties.ACCURACY_MILLIS);
		accuracy.setMicros(TsaProperties.ACCURACY_MICROS);
		tst_info.setAccuracy(accuracy);
		if (time_stamp_req.getNonce() != null) {
			tst_info.setNonce(time_stamp_req.getNonce());
		}

		TimeStampResp response = new TimeStampResp(new PKIStatusInfo(new PKIStatus(PKIStatus.GRANTED)));
		response.setTimeStampToken(new TimeStampToken(tst_info));
		Reporter.printScreen("Time stamp granted: serial number " + tst_info.getSerialNumber() + ", genTime " + gen_time,
				Reporter.WRITE_TO_DISC, Reporter.WRITE_DATE, Reporter.NORMAL_DEBUG);
		return response.getEncoded();
	}

	/**
	 * @return	a serial number that no token of this server had before
	 */
	protected synchronized BigInteger nextSerialNumber()
	{
		serial_number_ = serial_number_.add(BigInteger.ONE);
		return serial_number_;
	}

	/**
	 * @param	failure_info
	 *			One of the PKIFailureInfo constants.
	 * @param	reason
	 *			Text for the action log.
	 * @return	DER encoded TimeStampResp with status rejection and the given failure info
	 */
	protected byte [] reject(String failure_info, String reason) throws CMSException
	{
		PKIStatusInfo status = new PKIStatusInfo(new PKIStatus(PKIStatus.REJECTION));
		PKIFailureInfo fail_info = new PKIFailureInfo(failure_info);
		status.setPKIFailureInfo(fail_info);
		Reporter.printScreen("Request rejected: " + fail_info.toString().trim().replace('\n', ' ') + " (" + reason + ")",
				Reporter.WRITE_TO_DISC, Reporter.WRITE_DATE, Reporter.NORMAL_DEBUG);
		return new TimeStampResp(status).getEncoded();
	}

	/**
	 * Constructor
	 *
	 * @param	time_manager
	 *			Source of the trusted time.
	 */
	public TsaServer(TimeManager time_manager)
	{
		time_manager_ = time_manager;
		serial_number_ = BigInteger.valueOf(System.currentTimeMillis());
	}

	/**
	 * Starts the Time Stamp server.
	 *
	 * @param	args
	 *			The properties file, and optionally the port (default 318).
	 */
	public static void main(String[] args)
	{
		if (args.length < 1) {
			System.err.println("Usage: iaik.tsa.TsaServer <properties file> [port]");
			System.exit(2);
		}
		TsaProperties.loadProperties(args[0]);
		try {
			TimeManager time_manager = new TimeManager(TsaProperties.TIME_SERVER_LIST);
			TsaTcpIpServer server = (args.length > 1) ? new TsaTcpIpServer(Integer.parseInt(args[1])) : new TsaTcpIpServer();
			server.setHook(new TsaServer(time_manager));
			server.startServer();
		}
		catch (TsaTimeServerNotAvailableException ex) {
			Reporter.printError("Time servers not available: " + ex.getMessage(), Reporter.NO_DEBUG);
			System.err.println("Time servers not available: " + ex.getMessage());
			System.exit(1);
		}
		catch (IOException ex) {
			Reporter.printError("Server socket not opened: " + ex.getMessage(), Reporter.NO_DEBUG);
			System.err.println("Server socket not opened: " + ex.getMessage());
			System.exit(1);
		}
	}
}
