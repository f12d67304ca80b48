package TeltaTix;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import standin.CpuCard;

/** The cards the tests present to the reader stand-in. */
final class Cards {

	static final byte[] KEY = h("FFFFFFFFFFFF");
	static final byte[] PSE = "1PAY.SYS.DDF01".getBytes(StandardCharsets.US_ASCII);
	static final byte[] AID = h("A000000333010101");
	/**
	 * Two AIP bytes, then one AFL entry. CpuCard reads SFI from READ RECORD's P2 >> 3, so 08 names
	 * SFI 1, and records 1 through 1 are read, which is the record addRecord(AID, 1, 1) supplies.
	 */
	static final byte[] AIP_AFL = h("7C00 08010100");
	static final byte[] IAD = h("07010103A00000010A0100000000001234ABCD");
	static final String CDOL1 = "9F0206 9F0306 9F1A02 9505 5F2A02 9A03 9C01 9F3704";

	/**
	 * Spaces are dropped, then each pair of digits becomes one byte. An odd count loses its last
	 * digit: 39 track 2 digits give 19 bytes.
	 */
	static byte[] h(String hex) {
		hex = hex.replace(" ", "");
		byte[] b = new byte[hex.length() / 2];
		for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		return b;
	}

	static byte[] cat(byte[]... parts) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] p : parts) out.writeBytes(p);
		return out.toByteArray();
	}

	/**
	 * The length is the value's size cast to a single byte, with no long form, so a 300-byte value
	 * would be written with length 44.
	 */
	static byte[] tlv(String tag, byte[]... value) {
		byte[] v = cat(value);
		return cat(h(tag), new byte[] { (byte) v.length }, v);
	}

	/** A type A bank card: PSE, one application and its record with track 2 and CDOL1. */
	static CpuCard bankCard(String track2) {
		CpuCard card = new CpuCard(false, h("3B8E800180318066B1840C016E01830090008C"));
		card.addFile(PSE, tlv("6F", tlv("84", PSE), tlv("A5", tlv("88", h("01")), tlv("5F2D", h("7A68")))));
		card.addRecord(PSE, 1, 1, tlv("70", tlv("61", tlv("4F", AID), tlv("50", h("5042")), tlv("87", h("01")))));
		card.addFile(AID, tlv("6F", tlv("84", AID), tlv("A5", tlv("50", h("5042")),
				tlv("9F38", h("9F6604 9F0206 9F0306 9F1A02 9505 5F2A02 9A03 9C01 9F3704")))));
		// Tag 57 holds the track 2 bytes and tag 8C the CDOL1 list. That list asks for 6 + 6 + 2 +
		// 5 + 2 + 3 + 1 + 4 = 29 bytes of GENERATE AC data.
		card.addRecord(AID, 1, 1, tlv("70", tlv("57", h(track2)), tlv("8C", h(CDOL1))));
		card.processingOptions = AIP_AFL;
		card.iad = IAD;
		// GENERATE AC adds one to this counter before answering, so the first cryptogram reports
		// ATC 0x11.
		card.atc = 0x10;
		return card;
	}

	/** A SAM or CPU card with one application, whose FCI is fciLength bytes long. */
	static CpuCard cpuCard(boolean typeB, byte[] atr, byte[] aid, int fciLength) {
		CpuCard card = new CpuCard(typeB, atr);
		// The sizes add up to fciLength: 2 for 6F, 2 + aid.length for 84, and 2 + fciLength -
		// aid.length - 6 for A5 with its zero filler. For an 8-byte AID and 20, the filler is 6
		// bytes; below aid.length + 6 the array size goes negative.
		card.addFile(aid, tlv("6F", tlv("84", aid), tlv("A5", new byte[fciLength - aid.length - 6])));
		return card;
	}

	/**
	 * P1 04 with an Lc byte, so the 8-byte AID gives the 13 bytes the tests pass, and the 14-byte
	 * PSE name gives 19.
	 */
	static byte[] select(byte[] aid) {
		return cat(h("00A40400"), new byte[] { (byte) aid.length }, aid);
	}

	private Cards() {
	}
}
