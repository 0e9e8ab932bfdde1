/*
 * Tests IdentityUtil's check of Chinese names, its validation of 18-character ID numbers and the
 * age it reads from them. bornOn builds numbers for dates relative to LocalDate.now(), so the age
 * cases keep the same meaning on any run day.
 */
package com.weldatra.sdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

/**
 * The real-name rules: Chinese names, the ID number's check digit and birth date, and the age it gives.
 */
public class IdentityUtilTest {

    /** An ID number (check character not checked by the age rule) born on the given day. */
    private static String bornOn(LocalDate day) {
        // BASIC_ISO_DATE writes the birth date as eight yyyyMMdd digits, placed after the
        // six-digit prefix and followed by four fixed characters: 18 in all.
        return "110105" + day.format(DateTimeFormatter.BASIC_ISO_DATE) + "0010";
    }

    @Test
    public void namesAreChineseCharactersAndTheSeparatorDot() {
        assertTrue(IdentityUtil.checkNameChinese("张三"));
        assertTrue(IdentityUtil.checkNameChinese("买买提·艾力"));
        assertFalse(IdentityUtil.checkNameChinese("Tom"));
        assertFalse(IdentityUtil.checkNameChinese("张3"));
        assertFalse(IdentityUtil.checkNameChinese("张 三"));
        assertFalse(IdentityUtil.checkNameChinese(""));
    }

    @Test
    public void idNumbersNeedTheirCheckCharacterAndARealPastBirthDate() {
        assertTrue(IdentityUtil.isRegexIdCard("11010519491231002X"));
        assertTrue(IdentityUtil.isRegexIdCard("11010519491231002x"));
        assertFalse("wrong check character", IdentityUtil.isRegexIdCard("110105194912310021"));
        assertFalse("17 digits", IdentityUtil.isRegexIdCard("11010519491231002"));
        // Fails on the leading 0 alone, since the rest matches the accepted number above.
        assertFalse("leading zero", IdentityUtil.isRegexIdCard("01010519491231002X"));
        // Each of these carries the check character its first 17 digits give.
        assertTrue(IdentityUtil.isRegexIdCard("110105194902280015"));
        // The check character matches, so only the impossible date can cause the rejection.
        assertFalse("30 February", IdentityUtil.isRegexIdCard("110105194902300012"));
        assertFalse("in the future", IdentityUtil.isRegexIdCard("110105209912310029"));
        assertFalse("before 1900", IdentityUtil.isRegexIdCard("110105189901010017"));
    }

    @Test
    public void ageCountsFullYearsToTheBirthday() {
        LocalDate today = LocalDate.now();
        assertEquals(18, IdentityUtil.getAgeByPsptNo(bornOn(today.minusYears(18))));
        // With the birthday one day away, only 17 full years have passed; the month case below
        // works the same way.
        assertEquals(17, IdentityUtil.getAgeByPsptNo(bornOn(today.minusYears(18).plusDays(1))));
        assertEquals(17, IdentityUtil.getAgeByPsptNo(bornOn(today.minusYears(18).plusMonths(1))));
        assertEquals(0, IdentityUtil.getAgeByPsptNo(bornOn(today)));
        // Month 13 is not a real date, and the next number has 14 characters; each gives -1.
        assertEquals(-1, IdentityUtil.getAgeByPsptNo("11010519491331002X"));
        assertEquals(-1, IdentityUtil.getAgeByPsptNo("11010519491231"));
    }
}
