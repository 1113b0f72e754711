/*
 * Tests for byte-level encoders and decoders: two HTTP/3 control frames, a bit-tree decoder
 * checked against the XZ library's range encoder, and several small messages and records that must
 * parse back what they write. The hex helper turns spaced hex text into bytes so the expected
 * layouts can be written in readable groups.
 */
package MideNia;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.tukaani.xz.rangecoder.RangeEncoderToStream;

public class FramesAndRecordsTest {

	static byte[] hex(String s) {
		// Spaces are dropped first; an odd number of digits loses the last one, since the length
		// is halved by integer division.
		s = s.replace(" ", "");
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++)
			b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		return b;
	}

	@Test
	public void http3Frames() {
		GoawayFrame goaway = new GoawayFrame();
		goaway.setStreamId(151288809941952652L);
		// The encoded width follows the value: this large id takes eight bytes, 494878333 takes
		// four and 37 takes one.
		assertArrayEquals(hex("07 08 c2197c5eff14e88c"), goaway.toBytes());
		goaway = new GoawayFrame();
		// Decoding fills the id and the payload length that toString prints.
		goaway.fromBytes(hex("07 02 7bbd"));
		assertEquals("[Http3.Goaway] Length(2), PushId/StreamId(15293)", goaway.toString());

		MaxPushIdFrame maxPushId = new MaxPushIdFrame();
		maxPushId.setPushId(494878333);
		assertArrayEquals(hex("0d 04 9d7f3e7d"), maxPushId.toBytes());
		maxPushId.setPushId(37);
		assertArrayEquals(hex("0d 01 25"), maxPushId.toBytes());
		maxPushId = new MaxPushIdFrame();
		// 37 written in a two-byte form still reads as 37, so decoding accepts a wider form than
		// needed.
		maxPushId.fromBytes(hex("0d 02 4025"));
		assertEquals("[Http3.MaxPushId] Length(2), PushId(37)", maxPushId.toString());
	}

	@Test
	public void idsOutsideTheVariableLengthRangeAreRefused() {
		// A frame whose id was never set is refused, as is 2^62, the first value too large for the
		// eight-byte variable-length form.
		assertThrows(IllegalArgumentException.class, () -> new GoawayFrame().toBytes());
		MaxPushIdFrame maxPushId = new MaxPushIdFrame();
		maxPushId.setPushId(1L << 62);
		assertThrows(IllegalArgumentException.class, () -> maxPushId.toBytes());
	}

	@Test
	public void bitTreesDecodeWhatLzmaEncodes() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// The library's encoder writes the symbols so that the local decoder is checked against
		// another implementation.
		RangeEncoderToStream encoder = new RangeEncoderToStream(bytes);
		// Eight probabilities serve a 3-bit tree for symbols 0 to 7; the decoder later reads a
		// tree at offset 10 of a 20-entry array, which matches the encoder's tree at offset 0
		// because all probabilities start equal.
		short[] tree = new short[8], reverse = new short[8], shared = new short[16];
		RangeEncoderToStream.initProbs(tree);
		RangeEncoderToStream.initProbs(reverse);
		RangeEncoderToStream.initProbs(shared);
		int[] symbols = { 6, 0, 7, 3, 5 };
		for (int s : symbols)
			encoder.encodeBitTree(tree, s);
		encoder.encodeReverseBitTree(reverse, 6);
		encoder.encodeReverseBitTree(reverse, 1);
		encoder.encodeReverseBitTree(shared, 5);
		// finish flushes the range coder so the decoder can read up to the last symbol.
		encoder.finish();

		RangeDecoder rangeDecoder = new RangeDecoder(new ByteArrayInputStream(bytes.toByteArray()));
		BitTreeDecoder decoder = new BitTreeDecoder(3);
		decoder.reset();
		for (int s : symbols)
			assertEquals(s, decoder.decode(rangeDecoder));
		// reset restores the starting probabilities, matching the fresh reverse array the encoder
		// used for these symbols.
		decoder.reset();
		assertEquals(6, decoder.decodeReverse(rangeDecoder));
		assertEquals(1, decoder.decodeReverse(rangeDecoder));
		short[] probs = new short[20];
		RangeDecoder.initBitModels(probs);
		assertEquals(5, BitTreeDecoder.decodeReverseAt(probs, 10, rangeDecoder, 3));
	}

	@Test
	public void messagesParseBackWhatTheyWrite() {
		ProtocolMessage version = new ProtocolMessage();
		version.setProtocolVersion(3);
		// Each message is serialized, checked against an exact byte layout, then parsed into a
		// fresh object to compare its fields.
		byte[] bytes = version.serialize();
		assertArrayEquals(hex("0006 08 00 00000003"), bytes);
		version = new ProtocolMessage();
		version.parse(bytes);
		assertEquals(3, version.getProtocolVersion());

		FlaggedBytes flagged = new FlaggedBytes();
		flagged.setData(hex("cafe"));
		// setFlag takes no argument, so the flag can only be turned on here.
		flagged.setFlag();
		bytes = flagged.encode();
		assertArrayEquals(hex("0004 06 01 cafe"), bytes);
		flagged = new FlaggedBytes();
		flagged.decode(bytes);
		assertArrayEquals(hex("cafe"), flagged.getData());
		assertTrue(flagged.hasFlag());
		// Decoding an empty, unflagged encoding into the object that held data and the flag clears
		// both, so decode keeps no earlier state.
		flagged.decode(new FlaggedBytes().encode());
		assertFalse(flagged.hasFlag());
		assertEquals(0, flagged.getData().length);

		// The key and the value 42 survive a round trip through parse into an object built with
		// nulls.
		bytes = new DataWrapper("key", 42).serialize();
		assertEquals(4, bytes[2]);
		DataWrapper wrapper = new DataWrapper(null, null);
		wrapper.parse(bytes);
		assertEquals("key", wrapper.getKey());
		assertEquals(42, wrapper.getData());
	}

	@Test
	public void extraDataRecords() {
		byte[] plain = hex("0007 05 00 0102 414243");
		ExtraDataRecord record = new ExtraDataRecord(null);
		// Without the extra field the record yields one item and re-encodes to the same bytes.
		record.fromBytes(plain);
		assertFalse(record.hasExtraField());
		assertArrayEquals(hex("414243"), (byte[]) record.getItems().get(0));
		assertArrayEquals(plain, record.toBytes());

		byte[] extra = hex("000a 05 08 02 0001 414243 0000");
		record = new ExtraDataRecord(null);
		// With the extra field the record still holds one item, and toBytes reproduces the input
		// exactly, trailing bytes included.
		record.fromBytes(extra);
		assertTrue(record.hasExtraField());
		assertEquals(1, record.getItems().size());
		assertArrayEquals(hex("414243"), (byte[]) record.getItems().get(0));
		assertArrayEquals(extra, record.toBytes());
	}
}
