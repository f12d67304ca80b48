/*
 * Stand-in for the RF610 card reader: the device is not rebuilt here. It takes the host's
 * bytes from whatever carries them (SerialLink over a socat pty, ShadowRf610Connection over
 * Robolectric's USB host), speaks the reader's framing and answers each command from the
 * cards presented to it: at most one in the RF field, and one in each SAM slot.
 *
 * Host to reader: STX LENH LENL CM PM data ETX BCC, answered with ACK; after the host's ENQ
 * the answer STX LENH LENL P|N CM PM data ETX BCC. On N the data are the reader's error code
 * (after the slot number for SAM commands).
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class Rf610Reader {

	static final int STX = 0x02, ETX = 0x03, ENQ = 0x05, ACK = 0x06, NAK = 0x15;
	static final int UNKNOWN_COMMAND = 0, BAD_PARAMETER = 1, SAM_RESET_FAILED = 48, SAM_COMMAND_FAILED = 49,
			NO_CARD = 64;

	public String firmware = "RF610-STANDIN-V1.0";
	/** The card in the RF field, or null. */
	public Card field;
	/** The cards in SAM slots 1 and 2. */
	public final CpuCard[] sam = new CpuCard[3];
	/** The line speed code last set (0x33..0x36), and the last beep asked for. */
	public int speed = 0x33, beep;

	private final ByteArrayOutputStream frame = new ByteArrayOutputStream();
	private byte[] answer;

	/** Takes bytes from the host and gives what the reader sends back, if anything. */
	public synchronized byte[] receive(byte[] data, int offset, int length) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = offset; i < offset + length; i++) {
			int b = data[i] & 0xFF;
			if (frame.size() == 0) {
				if (b == ENQ && answer != null) {
					out.writeBytes(answer);
					answer = null;
				} else if (b == STX) {
					frame.write(b);
				}
				continue;
			}
			frame.write(b);
			byte[] f = frame.toByteArray();
			if (f.length < 3 || f.length < ((f[1] & 0xFF) << 8 | (f[2] & 0xFF)) + 5) continue;
			frame.reset();
			if (f[f.length - 2] != ETX || xor(f, f.length - 1) != f[f.length - 1] || f.length < 7) {
				out.write(NAK);
				continue;
			}
			answer = execute(f[3] & 0xFF, f[4] & 0xFF, Arrays.copyOfRange(f, 5, f.length - 2));
			out.write(ACK);
		}
		return out.toByteArray();
	}

	private byte[] execute(int cm, int pm, byte[] d) {
		byte[] data;
		boolean ok = true;
		try {
			data = command(cm, pm, d);
		} catch (Refusal r) {
			data = r.data;
			ok = false;
		} catch (IndexOutOfBoundsException e) {
			data = new byte[] { BAD_PARAMETER };
			ok = false;
		}
		int len = 3 + data.length;
		byte[] f = new byte[len + 5];
		f[0] = STX;
		f[1] = (byte) (len >> 8);
		f[2] = (byte) len;
		f[3] = (byte) (ok ? 'P' : 'N');
		f[4] = (byte) cm;
		f[5] = (byte) pm;
		System.arraycopy(data, 0, f, 6, data.length);
		f[len + 3] = ETX;
		f[len + 4] = xor(f, len + 4);
		return f;
	}

	private byte[] command(int cm, int pm, byte[] d) {
		switch (cm) {
		case 0x30:
			if (pm != 0x30) break;
			if (field != null) field.reset();
			for (CpuCard card : sam) if (card != null) card.reset();
			return new byte[0];
		case 0x31:
			if (pm != 0x30) break;
			return firmware.getBytes(StandardCharsets.US_ASCII);
		case 0x46:
			if (pm < 0x33 || pm > 0x36) throw new Refusal(BAD_PARAMETER);
			speed = pm;
			return new byte[0];
		case 0x50:
			if (pm != 0x30 || d.length < 1) break;
			beep = d[0] & 0xFF;
			return new byte[0];
		case 0x3B:
		case 0x3C:
			if (!(field instanceof MifareCard) || ((MifareCard) field).sectors != (cm == 0x3B ? 16 : 40)) {
				throw new Refusal(NO_CARD);
			}
			return field.command(pm, d);
		case 0x3D:
			return inField(UltraLightCard.class).command(pm, d);
		case 0x47:
		case 0x49:
			CpuCard cpu = inField(CpuCard.class);
			if (cpu.typeB != (cm == 0x49)) throw new Refusal(NO_CARD);
			return cpu.command(pm, d);
		case 0x4A:
			if (pm != 0x30) break;
			if (field == null || field.atqa == null) throw new Refusal(NO_CARD);
			return new byte[] { field.atqa[0], field.atqa[1], (byte) field.sak };
		case 0x48:
			return inField(IdCard.class).command(pm, d);
		case 0x3A:
			return sam(pm, d);
		}
		throw new Refusal(UNKNOWN_COMMAND);
	}

	private byte[] sam(int pm, byte[] d) {
		byte sn = d[0];
		if (sn < 1 || sn >= sam.length) throw new Refusal(new byte[] { sn, BAD_PARAMETER });
		CpuCard card = sam[sn];
		if (card == null) throw new Refusal(new byte[] { sn, SAM_RESET_FAILED });
		switch (pm) {
		case 0x30:
			card.powered = true;
			byte[] on = new byte[3 + card.atr.length];
			on[0] = sn;
			on[1] = card.samType;
			on[2] = (byte) card.atr.length;
			System.arraycopy(card.atr, 0, on, 3, card.atr.length);
			return on;
		case 0x32:
			if (!card.powered) throw new Refusal(new byte[] { sn, SAM_COMMAND_FAILED });
			byte[] answer = card.transmit(CpuCard.apdu(d));
			return CpuCard.concat(new byte[] { sn, (byte) (answer.length >> 8), (byte) answer.length }, answer);
		case 0x35:
			card.powered = false;
			return new byte[] { sn };
		}
		throw new Refusal(new byte[] { sn, UNKNOWN_COMMAND });
	}

	private <T extends Card> T inField(Class<T> kind) {
		if (!kind.isInstance(field)) throw new Refusal(NO_CARD);
		return kind.cast(field);
	}

	private static byte xor(byte[] b, int length) {
		byte x = 0;
		for (int i = 0; i < length; i++) x ^= b[i];
		return x;
	}
}
