package iaik.tsa;

import iaik.asn1.CodingException;
import iaik.asn1.DerCoder;
import iaik.asn1.ObjectID;
import iaik.tsa.asn1.MessageImprint;
import iaik.tsa.asn1.PKIStatus;
import iaik.tsa.asn1.PKIStatusInfo;
import iaik.tsa.asn1.TSTInfo;
import iaik.tsa.asn1.TimeStampReq;
import iaik.tsa.asn1.TimeStampResp;
import iaik.tsa.connections.tcpip.TsaTcpIpClient;
import iaik.tsa.connections.tcpip.TsaTcpIpFormatException;
import iaik.tsa.utils.TsaProperties;

import java.io.IOException;
import java.io.PrintStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * Time-stamps a file from the command line: sends a TimeStampReq for the file's hash to a Time Stamp
 * server over TCP/IP and checks the TimeStampResp.
 *
 */
public class TsaClient
{
	/**
	 * Time-stamps a file; exits with 0 only if the stamp was granted and matches the request.
	 *
	 * @param	args
	 *			The properties file, the server's host, its port, the file to stamp.
	 */
	public static void main(String[] args)
	{
		System.exit(stamp(args, System.out));
	}

	/**
	 * Time-stamps a file and prints the outcome.
	 *
	 * @param	args
	 *			The properties file, the server's host, its port, the file to stamp.
	 * @param	out
	 *			Where the outcome is printed.
	 * @return	0 if the stamp was granted and its MessageImprint and nonce are the ones sent, else non-zero
	 */
	public static int stamp(String[] args, PrintStream out)
	{
		if (args.length != 4) {
			out.println("Usage: iaik.tsa.TsaClient <properties file> <host> <port> <file>");
			return 2;
		}
		TsaProperties.loadProperties(args[0]);

		byte [] request_bytes;
		MessageImprint message_imprint;
		BigInteger nonce = new BigInteger(TsaProperties.NONCE_LENGTH, new SecureRandom());
		try {
			byte [] data = Files.readAllBytes(Paths.get(args[3]));
			message_imprint = new MessageImprint(TsaProperties.DEFAULT_ALGORITHM,
					TsaProperties.DEFAULT_ALGORITHM.getMessageDigestInstance().digest(data));
			TimeStampReq request = new TimeStampReq(TsaProperties.PROTOCOL_VERSION, message_imprint);
			if (TsaProperties.REQ_POLICY) {
				request.setReqPolicy(new ObjectID(TsaProperties.REQ_POLICY_ID));
			}
			request.setNonce(nonce);
			request.setCertReq(TsaProperties.CERT_REQUEST);
			request_bytes = request.getEncoded();
		}
		catch (IOException | NoSuchAlgorithmException ex) {
			out.println("Cannot hash " + args[3] + ": " + ex);
			return 1;
		}

		TimeStampResp response;
		try {
			byte [] response_bytes = new TsaTcpIpClient(args[1], Integer.parseInt(args[2])).sendAndReceiveData(request_bytes);
			response = new TimeStampResp(DerCoder.decode(response_bytes));
		}
		catch (TsaTcpIpFormatException ex) {
			out.println("Error message from the server: " + ex.getMessage());
			return 1;
		}
		catch (IOException ex) {
			out.println("Connection to " + args[1] + ":" + args[2] + " failed: " + ex);
			return 1;
		}
		catch (CodingException ex) {
			out.println("The answer is no TimeStampResp: " + ex.getMessage());
			return 1;
		}

		PKIStatusInfo status_info = response.getPKIStatusInfo();
		out.println(status_info.getPKIStatus().toString().trim());
		if (TsaProperties.DETAILED_DISPLAY) {
			out.println(response.toString());
		}
		boolean granted = status_info.getPKIStatus().getStatus() <= PKIStatus.GRANTED_WITH_MODS
				&& response.getTimeStampToken() != null;
		if (!granted) {
			if (status_info.getPKIFailureInfo() != null) {
				out.println(status_info.getPKIFailureInfo().toString().trim().replace("\n", " - "));
			}
			return 1;
		}

		TSTInfo tst_info = response.getTimeStampToken().getTSTInfo();
		boolean imprint_matches = message_imprint.equals(tst_info.getMessageImprint());
		boolean nonce_matches = nonce.equals(tst_info.getNonce());
		out.println("GenTime: " + tst_info.getGenTime());
		out.println("MessageImprint matches: " + imprint_matches);
		out.println("Nonce matches: " + nonce_matches);
		return (imprint_matches && nonce_matches) ? 0 : 1;
	}
}
