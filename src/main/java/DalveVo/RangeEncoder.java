/*
 * Range coder writing into a fixed byte buffer: encodeBit codes one bit with an adaptive 11-bit
 * probability held in a caller's short array, the tree methods code multi-bit symbols through such
 * arrays, and encodeDirectBits codes bits at probability one half. shiftLow moves settled top
 * bytes of Low into the buffer; finish flushes the rest and writeTo copies it to a stream. The
 * static price helpers estimate costs without encoding.
 */
package DalveVo;

import java.io.IOException;
import java.io.OutputStream;

public final class RangeEncoder extends EncoderBase {
  // Bit prices, indexed by probability >>> 4.
  static private final int[] probPrices = new int[128];
  private long Low;
  private int Range; //UInt32
  private int _cacheSize;
  private byte _cache;

  final private byte[] buffer;
  private int _bufferPos;

  static
  {
    // Prices are in sixteenths of a bit, computed at each bucket's midpoint: for i = 8 the four
    // squarings give bitCount 33 and price 161 - 33 = 128, that is 8 bits for probability 8/2048.
    for (int i = 8; i < 2048; i += 16)
    {
      int w = i;
      int bitCount = 0;
      for (int j = 0; j < 4; j++)
      {
        w *= w;
        bitCount <<= 1;
        while ((w & ~0xFFFF) != 0)
        {
          w >>>= 1;
          bitCount++;
        }
      }
      probPrices[i >> 4] = 161 - bitCount;
    }
  }

  public RangeEncoder(int bufferSize) {
    buffer = new byte[bufferSize];
    reset();
  }

  public void reset() {
    Low = 0;
    // -1 is 0xFFFFFFFF, the full unsigned range; _cacheSize 1 holds a pending zero byte.
    Range = -1;
    _cache = 0;
    _cacheSize = 1;
    _bufferPos = 0;
  }

  public int getProcessedSize() {
      return _bufferPos + _cacheSize + 5 - 1;
  }

  public int finish() {
    for (int i = 0; i < 5; i++)
      shiftLow();

    return _bufferPos;
  }

  public void writeTo(final OutputStream aStream) throws IOException {
    aStream.write(buffer, 0, _bufferPos);
  }

  private void shiftLow() {
    int LowHi = (int) (Low >>> 32);
    // A carry in bit 32 or a top byte below 0xFF settles the cached byte and the pending 0xFF
    // bytes, each plus the carry; otherwise the byte stays pending and _cacheSize grows.
    if (LowHi != 0 || Low < 0xFF000000L) {
      int temp = _cache;
      do {
          buffer[_bufferPos++] = (byte) (temp + LowHi);
          temp = 0xFF;
      }
      while (--_cacheSize != 0);
      _cache = (byte) (Low >>> 24);
    }
    _cacheSize++;
    Low = (Low & 0x00FFFFFF) << 8;
  }


  public void encodeBit(final short[] probs, final int index, final int symbol) {
    short prob = probs[index];
    // prob is the chance of a 0 out of 2048; after coding it moves one thirty-second of the way
    // toward the coded bit.
    int newBound = (Range >>> 11) * prob;
    if (symbol == 0) {
      Range = newBound;
      probs[index] = (short) (prob + ((2048 - prob) >>> 5));
    } else {
      Low += newBound & 0x0FFFFFFFFL;
      Range -= newBound;
      probs[index] = (short) (prob - (prob >>> 5));
    }
    // Once the top byte of Range is zero it is shifted up and a byte of Low is emitted.
    if ((Range & ~0xFFFFFF) == 0) {
      Range <<= 8;
      shiftLow();
    }
  }

  public static int toPriceIndex(int index) {
    return index >>> 4;
  }

  public static int getPrice(int prob, int symbol) {
    assert(symbol == 0 || symbol == 1);
    // For symbol 1 the XOR with 0x7FF turns prob into 2047 - prob, the chance of a 1.
    return probPrices[(prob ^ ((-symbol) & 0x7FF)) >>> 4];
  }

  /**
   * probs.length must be a power of two; bits go out from the top, starting at node 1. Example
   * with 8 entries and symbol 5: nodes 1, 3 and 6 code 1, 0, 1.
   */
  public void encodeBitTree(final short[] probs, final int symbol) {
    int m = 1;
    int i = probs.length;
    do
    {
      i >>>= 1;
      int sym = (symbol) & i;
      encodeBit(probs, m, sym);
      m <<= 1;
      if (sym != 0)
        m |= 1;
    } while (i != 1);
  }

  public static int getBitTreePrice(final short[] probs, int symbol) {
    int price = 0;
    // Walks the same nodes bottom-up: 5 | 8 = 13 prices nodes 6, 3 and 1.
    symbol |= probs.length;
    do {
        int bit = symbol & 1;
        symbol >>>= 1;
        price += getPrice(probs[symbol], bit);
    } while (symbol != 1);
    return price;
  }

  public void encodeReverseBitTree(final short[] Models, int symbol) {
    int m = 1;
    // Codes the low bit first; the length bit set here ends the loop.
    for (symbol |= Models.length; ; ) {
      int sym = (symbol) & 1;
      symbol >>>= 1;
      encodeBit(Models, m, sym);
      m = m << 1 | sym;
      if (symbol == 1)
        break;
    }
  }

  public static int getReverseBitTreePrice(final short[] Models, int symbol) {
    int price = 0;
    int m = 1;
    for (symbol |= Models.length; ; ) {
      int sym = symbol & 1;
      symbol >>>= 1;
      price += getPrice(Models[m], sym);
      m = (m << 1) | sym;
      if (symbol == 1)
        break;
    }
    return price;
  }

  public void encodeDirectBits(int value, int numTotalBits) {
    int i = numTotalBits;
    do {
      // Each bit halves Range and adds it to Low when the bit is 1, coding the bit at probability
      // one half.
      Range >>>= 1;
      int bit = (value >>> (--i)) & 1;
      Low += Range & (-bit);
      if ((Range & ~0xFFFFFF) == 0) {
        Range <<= 8;
        shiftLow();
      }
    } while (i != 0);
  }
}
