/*
 * Maps each character of a string to a lowercase initial letter. ASCII characters pass through
 * unchanged. Other characters are encoded as GB2312 and looked up by code range, and any character
 * outside the table's range or not encodable stays as it is.
 */
package com.rentaza.mclient.common;

/**
 * 汉字拼音首字母：按GB2312一级汉字(按拼音排序)的区间取首字母，其它字符原样保留
 */
public class GBAlpha {

	/**
	 * Parallel with STARTS: LETTERS[i] applies to codes from STARTS[i] up to the next start, so
	 * both arrays must keep the same length and order.
	 */
	private static final char[] LETTERS = { 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'j', 'k', 'l', 'm', 'n', 'o',
			'p', 'q', 'r', 's', 't', 'w', 'x', 'y', 'z' };
	// 各字母第一个汉字(啊芭擦搭蛾发噶哈击喀垃妈拿哦啪期然撒塌挖昔压匝)的GB2312编码
	private static final int[] STARTS = { 0xB0A1, 0xB0C5, 0xB2C1, 0xB4EE, 0xB6EA, 0xB7A2, 0xB8C1, 0xB9FE, 0xBBF7,
			0xBFA6, 0xC0AC, 0xC2E8, 0xC4C3, 0xC5B6, 0xC5BE, 0xC6DA, 0xC8BB, 0xC8F6, 0xCBFA, 0xCDDA, 0xCEF4, 0xD1B9,
			0xD4D1 };
	private static final int END = 0xD7FA;

	public String StringAlpha(String text) {
		if (text == null) {
			// A null text gives an empty string.
			return "";
		}
		StringBuilder alpha = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			alpha.append(charAlpha(text.charAt(i)));
		}
		return alpha.toString();
	}

	private char charAlpha(char c) {
		if (c < 0x80) {
			return c;
		}
		try {
			byte[] bytes = String.valueOf(c).getBytes("GB2312");
			if (bytes.length < 2) {
				return c;
			}
			// Builds a 16-bit code from the two GB2312 bytes, high byte first.
			int code = ((bytes[0] & 0xFF) << 8) | (bytes[1] & 0xFF);
			if (code < STARTS[0] || code >= END) {
				return c;
			}
			// Searching from the last start downward returns the first range the code reaches. For
			// example, a code equal to STARTS[1] gives LETTERS[1], 'b'.
			for (int i = STARTS.length - 1; i >= 0; i--) {
				if (code >= STARTS[i]) {
					return LETTERS[i];
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return c;
	}
}
