package com.pelderix.ads;

public class UnicodeUnescaper {

	private final static char[] hexDigits;

	public static String unescape(final char[] seq, int offset, final int count) {
		// Escapes only shrink text, so count chars is an upper bound; outLength marks the used
		// prefix.
		final char[] out = new char[count];
		int limit = offset + count;
		int outLength = 0;
		while (offset < limit) {
			char ch = seq[offset++];
			int c;

			switch (ch) {
				case '\\':
					// An escape cut short by the end of the range is malformed, like a bad digit.
					if (offset == limit) {
						throw new IllegalArgumentException("Malformed escape at the end.");
					}
					ch = seq[offset++];
					switch (ch) {
						case 'u':
							c = 0;
							if (limit - offset < 4) {
								throw new IllegalArgumentException("Malformed \\uxxxx encoding.");
							}
							// get next 4 chars
							for (int j = 0; j < 4; ++j) {
								ch = seq[offset++];
								switch (ch) {
									case '0':
									case '1':
									case '2':
									case '3':
									case '4':
									case '5':
									case '6':
									case '7':
									case '8':
									case '9':
										// Shift-and-add builds the code unit: "00e9" gives 0, 0,
										// 14, then 14*16+9 = 233.
										c = (c << 4) + (ch - '0');
										break;
									case 'a':
									case 'b':
									case 'c':
									case 'd':
									case 'e':
									case 'f':
										c = (c << 4) + 10 + (ch - 'a');
										break;
									case 'A':
									case 'B':
									case 'C':
									case 'D':
									case 'E':
									case 'F':
										c = (c << 4) + 10 + (ch - 'A');
										break;
									default:
										throw new IllegalArgumentException("Malformed \\uxxxx encoding.");
								}
							}
							out[outLength++] = (char) c;
							// Skips the shared append below, since the decoded char is already
							// written.
							continue;
						// other escaped characters map to control characters or stand for themselves
						case 't':
							ch = '\t';
							break;
						case 'r':
							ch = '\r';
							break;
						case 'n':
							ch = '\n';
							break;
						case 'f':
							ch = '\f';
							break;
					}
					break;
			}
			// Plain chars and mapped escapes land here; an escaped quote or backslash is kept as
			// itself.
			out[outLength++] = ch;
		}

		return new String(out, 0, outLength);
	}

	static {
		hexDigits = new char[16];
		hexDigits[0] = '0';
		hexDigits[1] = '1';
		hexDigits[2] = '2';
		hexDigits[3] = '3';
		hexDigits[4] = '4';
		hexDigits[5] = '5';
		hexDigits[6] = '6';
		hexDigits[7] = '7';
		hexDigits[8] = '8';
		hexDigits[9] = '9';
		hexDigits[10] = 'A';
		hexDigits[11] = 'B';
		hexDigits[12] = 'C';
		hexDigits[13] = 'D';
		hexDigits[14] = 'E';
		hexDigits[15] = 'F';
	}
}
