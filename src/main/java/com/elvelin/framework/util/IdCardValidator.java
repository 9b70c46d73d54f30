/*
 * Checks a citizen ID number by its shape and, for 18-character numbers, by a weighted check
 * character.
 */
package com.elvelin.framework.util;

/**
 * 居民身份证号校验：15 位数字，或 18 位（末位校验码 0-9/X）。
 */
public class IdCardValidator {
	private static final int[] WEIGHTS = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	private static final String CHECK_CODES = "10X98765432";

	public boolean isValid(String idCard) {
		// 15-digit numbers pass on shape alone; no checksum applies to them.
		if (idCard.matches("\\d{15}")) {
			return true;
		}
		if (!idCard.matches("\\d{17}[0-9Xx]")) {
			return false;
		}
		// The weighted sum of the first 17 digits selects CHECK_CODES by sum % 11; a sum of 24
		// gives 24 % 11 = 2, so the last character must be X or x.
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (idCard.charAt(i) - '0') * WEIGHTS[i];
		}
		return Character.toUpperCase(idCard.charAt(17)) == CHECK_CODES.charAt(sum % 11);
	}
}
