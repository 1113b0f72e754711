package MideNia;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * The LZMA range decoder: decodes bits against 11-bit adaptive probabilities.
 */
public class RangeDecoder {

	private final InputStream in;
	/**
	 * All ones as an int; every range comparison below is therefore unsigned.
	 */
	private int range = 0xFFFFFFFF;
	private int code;

	/** Reads the five start bytes of the range-coded stream; the first one is 0. */
	public RangeDecoder(InputStream in) throws IOException {
		this.in = in;
		for (int i = 0; i < 5; i++)
			code = (code << 8) | next();
	}

	/** Sets every probability to one half. */
	public static void initBitModels(short[] probs) {
		Arrays.fill(probs, (short) 1024);
	}

	/**
	 * Splits the range at (range >>> 11) * p. Code below the bound gives bit 0, and p moves 1/32
	 * of the way toward 2048: 1024 becomes 1056. Bit 1 moves p down: 1024 becomes 992.
	 */
	public int decodeBit(short[] probs, int index) throws IOException {
		int p = probs[index];
		int bound = (range >>> 11) * p;
		int bit;
		if (Integer.compareUnsigned(code, bound) < 0) {
			range = bound;
			probs[index] = (short) (p + ((2048 - p) >>> 5));
			bit = 0;
		} else {
			range -= bound;
			code -= bound;
			probs[index] = (short) (p - (p >>> 5));
			bit = 1;
		}
		// Once the range falls below 2^24, one more input byte is shifted in so the precision
		// holds.
		if (Integer.compareUnsigned(range, 1 << 24) < 0) {
			code = (code << 8) | next();
			range <<= 8;
		}
		return bit;
	}

	private int next() throws IOException {
		int b = in.read();
		if (b < 0)
			throw new EOFException();
		return b;
	}
}
