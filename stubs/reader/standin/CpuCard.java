/*
 * Part of the RF610 reader stand-in (see Rf610Reader): a contactless CPU card (type A or B) or
 * a SAM, answering as an ISO 7816 card would. Its files and records are the card's data, set
 * by whoever builds the card: SELECT by name, READ RECORD from the selected file, GET
 * PROCESSING OPTIONS, GET DATA (the ATC), GENERATE AC and GET RESPONSE; anything else 6D00.
 * With t0 set, a command that sends data and gets data back is answered 61xx first, as a T=0
 * card does, and its data follow on GET RESPONSE.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class CpuCard extends Card {

	public final byte[] atr;
	public final boolean typeB;
	/** The card type a SAM slot reports. */
	public byte samType = 0x30;
	public boolean t0;
	private final Map<String, byte[]> files = new HashMap<>();
	private final Map<String, byte[]> records = new HashMap<>();
	/** AIP and AFL, the answer to GET PROCESSING OPTIONS. */
	public byte[] processingOptions;
	/** Issuer application data of GENERATE AC. */
	public byte[] iad = new byte[0];
	public int atc;
	/** The data of the last GENERATE AC and the cryptogram computed from them. */
	public byte[] lastAcData, lastAc;
	boolean powered;
	private String selected;
	private byte[] pending;

	public CpuCard(boolean typeB, byte... atr) {
		this.typeB = typeB;
		this.atr = atr.clone();
		if (!typeB) {
			atqa = new byte[] { 0x00, 0x04 };
			sak = 0x20;
		}
	}

	/** A file that SELECT by name finds, with its file control information. */
	public void addFile(byte[] dfName, byte[] fci) {
		files.put(hex(dfName), fci);
	}

	/** A record that READ RECORD finds once the file is selected. */
	public void addRecord(byte[] dfName, int sfi, int record, byte[] data) {
		records.put(hex(dfName) + "/" + sfi + "/" + record, data);
	}

	@Override
	byte[] command(int pm, byte[] d) {
		if (pm == (typeB ? 0x36 : 0x30)) {
			powered = true;
			pending = null;
			selected = null;
			return atr.clone();
		}
		if (pm == 0x35) {
			powered = false;
			return new byte[0];
		}
		if (pm != 0x33) throw new Refusal(Rf610Reader.UNKNOWN_COMMAND);
		if (!powered) throw new Refusal(Rf610Reader.NO_CARD);
		return concat(new byte[1], transmit(apdu(d)));
	}

	/** The APDU of a command's data: a leading byte (SCH or SN), its length in two bytes, the APDU. */
	static byte[] apdu(byte[] d) {
		return Arrays.copyOfRange(d, 3, 3 + ((d[1] & 0xFF) << 8 | (d[2] & 0xFF)));
	}

	/** One APDU in, the card's answer (data, SW1 SW2) out. */
	byte[] transmit(byte[] apdu) {
		int cla = apdu[0] & 0xFF, ins = apdu[1] & 0xFF, p1 = apdu[2] & 0xFF, p2 = apdu[3] & 0xFF;
		byte[] data = apdu.length > 5 ? Arrays.copyOfRange(apdu, 5, 5 + (apdu[4] & 0xFF)) : new byte[0];
		byte[] answer;
		if (cla == 0x00 && ins == 0xA4 && p1 == 0x04) {
			answer = files.get(hex(data));
			if (answer == null) return sw(0x6A82);
			selected = hex(data);
		} else if (cla == 0x00 && ins == 0xB2) {
			answer = records.get(selected + "/" + (p2 >> 3) + "/" + p1);
			if (answer == null) return sw(0x6A83);
		} else if (cla == 0x80 && ins == 0xA8 && processingOptions != null) {
			answer = tlv(0x80, processingOptions);
		} else if (cla == 0x80 && ins == 0xCA) {
			if (p1 != 0x9F || p2 != 0x36) return sw(0x6A88);
			answer = new byte[] { (byte) 0x9F, 0x36, 0x02, (byte) (atc >> 8), (byte) atc };
		} else if (cla == 0x80 && ins == 0xAE) {
			atc++;
			lastAcData = data;
			lastAc = Arrays.copyOf(sha256(data), 8);
			ByteArrayOutputStream value = new ByteArrayOutputStream();
			value.write(p1 & 0xC0);
			value.write(atc >> 8);
			value.write(atc);
			value.writeBytes(lastAc);
			value.writeBytes(iad);
			answer = tlv(0x80, value.toByteArray());
		} else if (cla == 0x00 && ins == 0xC0) {
			if (pending == null) return sw(0x6985);
			answer = pending;
			pending = null;
			return concat(answer, sw(0x9000));
		} else {
			return sw(0x6D00);
		}
		if (t0 && data.length > 0) {
			pending = answer;
			return new byte[] { 0x61, (byte) answer.length };
		}
		return concat(answer, sw(0x9000));
	}

	@Override
	void reset() {
		powered = false;
	}

	static byte[] tlv(int tag, byte[] value) {
		return concat(new byte[] { (byte) tag, (byte) value.length }, value);
	}

	static byte[] sw(int sw) {
		return new byte[] { (byte) (sw >> 8), (byte) sw };
	}

	static byte[] concat(byte[] a, byte[] b) {
		byte[] c = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, c, a.length, b.length);
		return c;
	}

	static String hex(byte[] b) {
		StringBuilder s = new StringBuilder();
		for (byte x : b) s.append(String.format("%02X", x));
		return s.toString();
	}

	private static byte[] sha256(byte[] data) {
		try {
			return MessageDigest.getInstance("SHA-256").digest(data);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
