/*
 * Part of the RF610 reader stand-in (see Rf610Reader): a card that can be presented to the
 * reader's RF field or put in a SAM slot.
 */
package standin;

public abstract class Card {

	/** ISO 14443 type A answer to request and select acknowledge; null for a card of another kind. */
	public byte[] atqa;
	public int sak;

	/** Answers one reader command of this card's kind; throws Refusal for an N answer. */
	abstract byte[] command(int pm, byte[] data);

	/** What the reader's reset does to the card: the field is switched off and on. */
	void reset() {
	}
}
