/*
 * Part of the RF610 reader stand-in (see Rf610Reader): a Mifare UltraLight card, 16 pages of
 * 4 bytes with its 7-byte UID in pages 0 and 1. A read gives the 16 bytes from a page on; a
 * write takes 16 bytes to the 4 pages from a page on.
 */
package standin;

public class UltraLightCard extends Card {

	public final byte[] uid;
	public final byte[] memory = new byte[64];
	private boolean halted;

	public UltraLightCard(byte... uid) {
		this.uid = uid.clone();
		atqa = new byte[] { 0x00, 0x44 };
		sak = 0x00;
		System.arraycopy(uid, 0, memory, 0, 3);
		memory[3] = (byte) (0x88 ^ uid[0] ^ uid[1] ^ uid[2]);
		System.arraycopy(uid, 3, memory, 4, 4);
		memory[8] = (byte) (uid[3] ^ uid[4] ^ uid[5] ^ uid[6]);
	}

	@Override
	byte[] command(int pm, byte[] d) {
		if (pm == 0x30) {
			halted = false;
			return new byte[0];
		}
		if (halted) throw new Refusal(Rf610Reader.NO_CARD);
		if ((pm == 0x32 || pm == 0x33) && (d[0] & 0xFF) > 15) throw new Refusal(Rf610Reader.BAD_PARAMETER);
		switch (pm) {
		case 0x31:
			return uid.clone();
		case 0x32:
			byte[] page = new byte[16];
			for (int i = 0; i < 16; i++) page[i] = memory[(d[0] * 4 + i) % 64];
			return page;
		case 0x33:
			for (int i = 0; i < 16; i++) memory[(d[0] * 4 + i) % 64] = d[1 + i];
			return new byte[0];
		case 0x34:
			halted = true;
			return new byte[0];
		default:
			throw new Refusal(Rf610Reader.UNKNOWN_COMMAND);
		}
	}

	@Override
	void reset() {
		halted = false;
	}
}
