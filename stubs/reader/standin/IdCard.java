/*
 * Part of the RF610 reader stand-in (see Rf610Reader): a 125 kHz ID card, which only gives
 * its 5-byte number.
 */
package standin;

public class IdCard extends Card {

	public final byte[] number;

	public IdCard(byte... number) {
		this.number = number.clone();
	}

	@Override
	byte[] command(int pm, byte[] data) {
		if (pm != 0x30) throw new Refusal(Rf610Reader.UNKNOWN_COMMAND);
		return number.clone();
	}
}
