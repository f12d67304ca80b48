/*
 * Part of the RF610 reader stand-in (see Rf610Reader): a Mifare Classic 1K (16 sectors of 4
 * blocks) or 4K card (sectors 32..39 of 16 blocks beside). Keys start as FF FF FF FF FF FF;
 * reads, writes and value operations need the block's sector authenticated.
 */
package standin;

import java.util.Arrays;

public class MifareCard extends Card {

	public final byte[] uid;
	public final int sectors;
	public final byte[][] blocks;
	private int authenticated = -1;
	private boolean halted;

	public MifareCard(boolean fourK, byte... uid) {
		this.uid = uid.clone();
		sectors = fourK ? 40 : 16;
		blocks = new byte[fourK ? 256 : 64][16];
		atqa = new byte[] { 0x00, (byte) (fourK ? 0x02 : 0x04) };
		sak = fourK ? 0x18 : 0x08;
		for (int s = 0; s < sectors; s++) {
			byte[] trailer = blocks[firstBlock(s) + blockCount(s) - 1];
			Arrays.fill(trailer, (byte) 0xFF);
			trailer[7] = 0x07;
			trailer[8] = (byte) 0x80;
			trailer[9] = 0x69;
		}
		System.arraycopy(this.uid, 0, blocks[0], 0, 4);
	}

	static int firstBlock(int sector) {
		return sector < 32 ? sector * 4 : 128 + (sector - 32) * 16;
	}

	static int blockCount(int sector) {
		return sector < 32 ? 4 : 16;
	}

	static int sectorOf(int block) {
		return block < 128 ? block / 4 : 32 + (block - 128) / 16;
	}

	/** The value a block holds in the value-block layout, or null where it holds none. */
	public Integer value(int block) {
		byte[] b = blocks[block];
		for (int i = 0; i < 4; i++) {
			if (b[i] != b[8 + i] || b[i] != (byte) ~b[4 + i]) return null;
		}
		if (b[12] != b[14] || b[13] != b[15] || b[12] != (byte) ~b[13]) return null;
		return (b[0] & 0xFF) | (b[1] & 0xFF) << 8 | (b[2] & 0xFF) << 16 | (b[3] & 0xFF) << 24;
	}

	@Override
	byte[] command(int pm, byte[] d) {
		if (pm == 0x30) {
			halted = false;
			return new byte[0];
		}
		if (halted) throw new Refusal(Rf610Reader.NO_CARD);
		switch (pm) {
		case 0x31:
			return uid.clone();
		case 0x32:
			int sector = d[0] & 0xFF;
			if (sector >= sectors || (d[1] != 0x30 && d[1] != 0x31)) throw new Refusal(Rf610Reader.BAD_PARAMETER);
			byte[] trailer = blocks[firstBlock(sector) + blockCount(sector) - 1];
			int at = d[1] == 0x30 ? 0 : 10;
			authenticated = -1;
			if (!Arrays.equals(trailer, at, at + 6, d, 2, 8)) throw new Refusal(67);
			authenticated = sector;
			return new byte[0];
		case 0x33:
			// This stub returns the whole block, so reading a sector trailer gives key A too,
			// while a real Mifare Classic card never reveals key A and reads it as zeros.
			return blocks[block(d, 69)].clone();
		case 0x34:
		case 0x35:
			// The access bits in the sector trailer are ignored here, so any block, the trailer
			// included, can be written once its sector is authenticated; a real card enforces
			// those access conditions.
			System.arraycopy(d, 1, blocks[block(d, 70)], 0, 16);
			return new byte[0];
		case 0x36:
		case 0x37:
			int failed = pm == 0x36 ? 73 : 74;
			int block = block(d, failed);
			Integer value = value(block);
			if (value == null) throw new Refusal(failed);
			int amount = (d[1] & 0xFF) | (d[2] & 0xFF) << 8 | (d[3] & 0xFF) << 16 | (d[4] & 0xFF) << 24;
			int result = pm == 0x36 ? value + amount : value - amount;
			byte[] b = blocks[block];
			for (int i = 0; i < 4; i++) {
				b[i] = b[8 + i] = (byte) (result >> (8 * i));
				b[4 + i] = (byte) ~b[i];
			}
			return new byte[0];
		case 0x38:
			halted = true;
			authenticated = -1;
			return new byte[0];
		default:
			throw new Refusal(Rf610Reader.UNKNOWN_COMMAND);
		}
	}

	private int block(byte[] d, int failed) {
		int block = d[0] & 0xFF;
		if (block >= blocks.length) throw new Refusal(Rf610Reader.BAD_PARAMETER);
		if (sectorOf(block) != authenticated) throw new Refusal(failed);
		return block;
	}

	@Override
	void reset() {
		authenticated = -1;
		halted = false;
	}
}
