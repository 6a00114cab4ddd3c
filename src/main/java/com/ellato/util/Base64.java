/*
 * Converts between bytes and the standard Base64 text alphabet with '=' padding, using one static
 * lookup table in each direction that is built once when the class loads. encode turns each 3
 * input bytes into 4 characters and pads the last group. decode reverses this for input whose
 * length is a multiple of 4. The private constructor keeps the class static-only.
 */
package com.ellato.util;

public final class Base64 {

	/**
	 * Maps a 6-bit value from 0 to 63 to its ASCII character.
	 */
	private static final byte[] ENCODE_TABLE;
	/**
	 * Indexed by the ASCII code of an input character. Characters outside the alphabet, including
	 * '=', stay 0, which decode depends on when it folds padding into the last group.
	 */
	private static final byte[] DECODE_TABLE;

	static {

		// fill DECODE_TABLE
		DECODE_TABLE = new byte[128];
		// The hand-written entries are overwritten by the loop at the end of this block, which
		// derives every mapping from ENCODE_TABLE.
		DECODE_TABLE['+'] = 62;
		DECODE_TABLE['/'] = 63;
		DECODE_TABLE['0'] = 52;
		DECODE_TABLE['1'] = 53;
		DECODE_TABLE['2'] = 54;
		DECODE_TABLE['3'] = 55;
		DECODE_TABLE['4'] = 56;
		DECODE_TABLE['5'] = 57;
		DECODE_TABLE['6'] = 58;
		DECODE_TABLE['7'] = 59;
		DECODE_TABLE['8'] = 60;
		DECODE_TABLE['9'] = 61;
		DECODE_TABLE['B'] = 1;
		DECODE_TABLE['C'] = 2;
		DECODE_TABLE['D'] = 3;
		DECODE_TABLE['E'] = 4;
		DECODE_TABLE['F'] = 5;
		DECODE_TABLE['G'] = 6;
		DECODE_TABLE['H'] = 7;
		DECODE_TABLE['I'] = 8;
		DECODE_TABLE['J'] = 9;
		DECODE_TABLE['K'] = 10;
		DECODE_TABLE['L'] = 11;
		DECODE_TABLE['M'] = 12;
		DECODE_TABLE['N'] = 13;
		DECODE_TABLE['O'] = 14;
		DECODE_TABLE['P'] = 15;
		DECODE_TABLE['Q'] = 16;
		DECODE_TABLE['R'] = 17;
		DECODE_TABLE['S'] = 18;
		DECODE_TABLE['T'] = 19;
		DECODE_TABLE['U'] = 20;
		DECODE_TABLE['V'] = 21;
		DECODE_TABLE['W'] = 22;
		DECODE_TABLE['X'] = 23;
		DECODE_TABLE['Y'] = 24;
		DECODE_TABLE['Z'] = 25;
		DECODE_TABLE['a'] = 26;
		DECODE_TABLE['b'] = 27;
		DECODE_TABLE['c'] = 28;
		DECODE_TABLE['d'] = 29;
		DECODE_TABLE['e'] = 30;
		DECODE_TABLE['f'] = 31;
		DECODE_TABLE['g'] = 32;
		DECODE_TABLE['h'] = 33;
		DECODE_TABLE['i'] = 34;
		DECODE_TABLE['j'] = 35;
		DECODE_TABLE['k'] = 36;
		DECODE_TABLE['l'] = 37;
		DECODE_TABLE['m'] = 38;
		DECODE_TABLE['n'] = 39;
		DECODE_TABLE['o'] = 40;
		DECODE_TABLE['p'] = 41;
		DECODE_TABLE['q'] = 42;
		DECODE_TABLE['r'] = 43;
		DECODE_TABLE['s'] = 44;
		DECODE_TABLE['t'] = 45;
		DECODE_TABLE['u'] = 46;
		DECODE_TABLE['v'] = 47;
		DECODE_TABLE['w'] = 48;
		DECODE_TABLE['x'] = 49;
		DECODE_TABLE['y'] = 50;
		DECODE_TABLE['z'] = 51;

		// fill ENCODE_TABLE
		ENCODE_TABLE = new byte[]{'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H',
				'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T',
				'U', 'V', 'W', 'X', 'Y', 'Z', 'a', 'b', 'c', 'd', 'e', 'f',
				'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r',
				's', 't', 'u', 'v', 'w', 'x', 'y', 'z', '0', '1', '2', '3',
				'4', '5', '6', '7', '8', '9', '+', '/'};

		// These loops write the same 64 characters in the same order as the array literal above,
		// so the table's content stays the same.
		int idx = 0;
		for (char c = 'A'; c <= 'Z'; c++)
			ENCODE_TABLE[idx++] = (byte) c;

		for (char c = 'a'; c <= 'z'; c++)
			ENCODE_TABLE[idx++] = (byte) c;

		for (char c = '0'; c <= '9'; c++)
			ENCODE_TABLE[idx++] = (byte) c;

		ENCODE_TABLE[idx++] = '+';
		ENCODE_TABLE[idx++] = '/';

		// Inverts the encode table so that, for example, 'T' at index 19 maps back to 19.
		for (int i = 0; i < 64; i++) {
			DECODE_TABLE[ENCODE_TABLE[i]] = (byte) i;
		}
	}

	private Base64() {
	}

	/**
	 * Encodes input as a Base64 string; returns null for null input.
	 */
	public static final String encode(byte[] input) {
		if (input == null)
			return null;
		// Rounds up to whole 4-character groups. For example, 2 input bytes give 0 * 4 + 4 = 4
		// output characters.
		byte[] result = new byte[(input.length / 3) * 4 + (input.length % 3 == 0 ? 0 : 4)];
		int cnt1, cnt2, temp;
		cnt1 = cnt2 = temp = 0;
		for (int i = 0; i < input.length / 3; i++) {
			// Packs three unsigned bytes into 24 bits and then emits four 6-bit slices, high bits
			// first.
			temp = (input[cnt1++] & 0xFF) << 16 | (input[cnt1++] & 0xFF) << 8 | (input[cnt1++] & 0xFF);
			result[cnt2++] = ENCODE_TABLE[(temp >> 18) & 0x3F];
			result[cnt2++] = ENCODE_TABLE[(temp >> 12) & 0x3F];
			result[cnt2++] = ENCODE_TABLE[(temp >> 6) & 0x3F];
			result[cnt2++] = ENCODE_TABLE[(temp & 0x3F)];
		}
		// Gathers the 0 to 2 leftover bytes into temp, and the switch below shifts them up to 24
		// bits. For example, bytes 0x4D 0x61 become 0x4D6100 and yield 19, 22 and 4, which is
		// "TWE" followed by one '='.
		temp = 0;
		while (cnt1 < input.length) {
			temp <<= 8;
			temp |= (input[cnt1++] & 0xFF);
		}
		switch (input.length % 3) {
			case 1:
				temp <<= 8;
				temp <<= 8;
				result[cnt2++] = ENCODE_TABLE[(temp >> 18) & 0x3F];
				result[cnt2++] = ENCODE_TABLE[(temp >> 12) & 0x3F];
				result[cnt2++] = '=';
				result[cnt2++] = '=';
				break;
			case 2:
				temp <<= 8;
				result[cnt2++] = ENCODE_TABLE[(temp >> 18) & 0x3F];
				result[cnt2++] = ENCODE_TABLE[(temp >> 12) & 0x3F];
				result[cnt2++] = ENCODE_TABLE[(temp >> 6) & 0x3F];
				result[cnt2++] = '=';
				break;
		}
		return new String(result);
	}

	/**
	 * Decodes Base64 data; returns null for null input.
	 */
	public static final byte[] decode(byte input[]) {
		if (input == null)
			return null;
		if (input.length == 0)
			return new byte[0];
		// Rejects lengths that cannot be whole 4-character groups; the exception message ends with
		// the offending length.
		if (input.length % 4 != 0)
			throw new IllegalArgumentException("\ufffd\ufffd\ufffd\u0772\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u03aa\ufffd\ufffd" + input.length);

		byte[] result = null;
		int groupCount = input.length / 4;
		// Walks back from the end past '=' characters. The output size is the remaining count
		// minus one per group: "TWE=" gives 3 - 1 = 2 bytes, and 8 unpadded characters give 8 - 2
		// = 6.
		int lastData = input.length;

		// skip trailing '=' padding to size the result
		do {
			if (input[lastData - 1] != '=') {
				result = new byte[lastData - groupCount];

				int temp = 0;
				int cnt2 = 0;

				int i = 0;
				// Decodes every group except the last, which is handled below so that padding can
				// be dropped.
				while (i + 4 < input.length) {
					temp = DECODE_TABLE[input[i++]];
					temp = (temp << 6) + DECODE_TABLE[input[i++]];
					temp = (temp << 6) + DECODE_TABLE[input[i++]];
					temp = (temp << 6) + DECODE_TABLE[input[i++]];

					result[cnt2++] = (byte) ((temp >> 16) & 0xFF);
					result[cnt2++] = (byte) ((temp >> 8) & 0xFF);
					result[cnt2++] = (byte) (temp & 0xFF);
				}
				temp = 0;
				int j = 0;
				// Consumes the final group. Any '=' looks up as 0 here, so it contributes only
				// zero bits.
				while (i < input.length) {
					temp = (temp << 6) + DECODE_TABLE[input[i]];
					i++;
					j++;
				}

				for (; j < 4; j++) {
					temp <<= 6;
				}

				result[cnt2++] = (byte) ((temp >> 16) & 0xFF);
				// A '=' at either of the last two positions means the corresponding byte is
				// padding and is not written.
				if (input[i - 2] != '=') {
					result[cnt2++] = (byte) ((temp >> 8) & 0xFF);
				}
				if (input[i - 1] != '=') {
					result[cnt2++] = (byte) ((temp) & 0xFF);
				}
				return result;
			}
		} while (--lastData != 0);
		// Reached only when the input is nothing but '=' characters.
		return new byte[0];
	}

}
