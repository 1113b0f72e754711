/*
 * Decodes numBits-wide symbols from a range decoder through a binary tree of bit models held in
 * probs, where index m starts at 1 and becomes 2m+bit at each step.
 */
package MideNia;

import java.io.IOException;

public class BitTreeDecoder
{
  short[] probs;
  int numBits;

  public BitTreeDecoder(int numBits)
  {
    this.numBits = numBits;
    this.probs = new short[1 << numBits];
  }

  public void reset() {
    RangeDecoder.initBitModels(this.probs);
  }

  public int  decode(RangeDecoder rangeDecoder) throws IOException {
    int m = 1;
    for (int bitIndex = this.numBits; bitIndex != 0; --bitIndex)
      m = (m << 1) + rangeDecoder.decodeBit(this.probs, m);
    // m ends in [2^numBits, 2^(numBits+1)), so dropping its top bit leaves the symbol; e.g. 3 bits
    // 1,0,1 give m=13 and result 5.
    return m - (1 << this.numBits);
  }

  public int decodeReverse(RangeDecoder rangeDecoder)
    throws IOException
  {
    int m = 1; int symbol = 0;
    for (int bitIndex = 0; bitIndex < this.numBits; ++bitIndex) {
      int bit = rangeDecoder.decodeBit(this.probs, m);
      m = (m << 1) + bit;
      // The reverse form places the first decoded bit lowest in the symbol.
      symbol |= (bit << bitIndex);
    }
    return symbol;
  }

  public static int decodeReverseAt(short[] probs, int startIndex, RangeDecoder rangeDecoder, int numBits)
    throws IOException
  {
    int m = 1; int symbol = 0;
    for (int bitIndex = 0; bitIndex < numBits; ++bitIndex) {
      int bit = rangeDecoder.decodeBit(probs, startIndex + m);
      m = (m << 1) + bit;
      symbol |= (bit << bitIndex);
    }
    return symbol;
  }
}
