/*
 * Part of the RF610 reader stand-in (see Rf610Reader): the reader answers N with these data.
 */
package standin;

class Refusal extends RuntimeException {

	final byte[] data;

	Refusal(int code) {
		this(new byte[] { (byte) code });
	}

	Refusal(byte[] data) {
		super(null, null, false, false);
		this.data = data;
	}
}
