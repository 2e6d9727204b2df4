/*
 * Parses, rounds and converts numbers held as strings, doubles, chars and bytes. The parsing
 * helpers swallow bad input and return 0 (or -1 for str2IntEx) instead of throwing. The
 * decimalProcess family rounds through a BigDecimal built from the number's text, and its int and
 * String variants cast the rounded double to int.
 */
package com.seldarel.nabel.utils;

import android.text.TextUtils;

import java.math.BigDecimal;

public class NumberUtils {

    /**
     * 0 and -1 come back unchanged. Other values go through new BigDecimal(double), which keeps
     * the exact binary value, so 2.675 at scale 2 gives 2.67 because the stored double lies just
     * below 2.675.
     */
    public static double formatDecimalToSix(double num, int scale) {
        if (num == 0) {
            return num;
        } else if (num == -1) {
            return -1;
        } else {
            BigDecimal decimal = new BigDecimal(num);
            decimal = decimal.setScale(scale, BigDecimal.ROUND_HALF_UP);
            return decimal.doubleValue();
        }
    }

    /**
     * Any failure, including null input, yields 0.0.
     */
    public static double getDouble(String str) {
        double d = 0.0;
        try {
            d = Double.parseDouble(str);
        } catch (Exception e) {
            d = 0.0;
        }
        return d;
    }

    public static int getInt(String str) {
        // The cast truncates toward zero: "3.9" gives 3 and "-3.9" gives -3.
        return (int) getDouble(str);
    }

    public static int decimalProcess(String data) {
        return (int) decimalProcess(data, 0);
    }

    public static int decimalProcess(double data) {
        return (int) decimalProcess(data, 0);
    }

    public static String decimalProcessStr(double data) {
        return String.valueOf((int) decimalProcess(data, 0));
    }

    public static String decimalProcessStr(double data, int bit) {
        // The int cast drops the digits that bit kept: 2.31 with bit 1 rounds up to 2.4 and
        // returns "2".
        return String.valueOf((int) decimalProcess(data, bit));
    }

    public static double decimalProcess(double data, int bit) {
        // data + "" uses Double.toString, so 0.1 becomes "0.1" rather than its exact binary value;
        // very large or small values come out as text like "1.0E10", which BigDecimal also parses.
        String sData = data + "";
        return decimalProcess(sData, bit);
    }

    public static double decimalProcess(String data, int bit) {
        // ROUND_UP moves away from zero whenever a digit is dropped: 2.1 at bit 0 gives 3.0 and
        // -2.1 gives -3.0. Text that isn't a number throws NumberFormatException.
        BigDecimal bigData = new BigDecimal(String.valueOf(data));
        double d = bigData.setScale(bit, BigDecimal.ROUND_UP).doubleValue();
        return d;
    }

    public static int decimalProcessHalfUP(double data) {
        return (int) decimalProcessHalfUP(data, 0);
    }

    public static double decimalProcessHalfUP(double data, int bit) {
        String sData = data + "";
        return decimalProcessHalfUP(sData, bit);
    }

    public static double decimalProcessHalfUP(String data, int bit) {
        // Returns 0.0 for empty or null text before BigDecimal could throw.
        if (TextUtils.isEmpty(data)) {
            return 0.0;
        }
        BigDecimal bigData = new BigDecimal(String.valueOf(data));
        // HALF_UP rounds ties away from zero: 2.5 gives 3.0 and -2.5 gives -3.0.
        double d = bigData.setScale(bit, BigDecimal.ROUND_HALF_UP).doubleValue();
        return d;
    }


    public static int str2Int(String str) {
        int temp = 0;
        if (!TextUtils.isEmpty(str)) {
            try {
                // Only whole numbers parse; "3.5" or a value outside int range falls back to 0.
                temp = Integer.parseInt(str);
            } catch (NumberFormatException e) {
                temp = 0;
            }
        }

        return temp;
    }

    public static double str2Double(String str) {
        double temp = 0.0;
        if (!TextUtils.isEmpty(str)) {
            try {
                temp = Double.parseDouble(str);
            } catch (NumberFormatException e) {
                temp = 0.0;
            }
        }

        return temp;
    }

    public static int str2IntEx(String str) {
        int temp = 0;
        if (!TextUtils.isEmpty(str)) {
            try {
                temp = Integer.parseInt(str);
            } catch (NumberFormatException e) {
                // Unlike str2Int, empty or unparseable text gives -1, so a caller can't tell it
                // apart from a real "-1".
                temp = -1;
            }
        } else {
            temp = -1;
        }

        return temp;
    }

    public static void letterToNum(String letters) {
        byte bs[] = letters.getBytes();
        for (int i = 0; i < bs.length; i++) {
            // Subtracts 96, so 'a' prints 1 and "abc" prints 123 with no separators; the output
            // goes to standard out, not to the caller.
            System.out.print(bs[i] - 96);
        }
    }

    public static void numToLetter(String num) {
        byte bs[] = num.getBytes();
        for (int i = 0; i < bs.length; i++) {
            // Adds 48, which reverses letterToNum for single digits: '1' (49) prints 'a', and
            // "123" prints abc.
            System.out.print((char) (bs[i] + 48));
        }
    }

    public static int SumStrAscii(String sSource) {
        int iSum = 0;
        byte[] szMsgBuf = sSource.getBytes();
        for (int i = 0; i < szMsgBuf.length; i++) {
            // Bytes are signed, so non-ASCII bytes in the default charset lower the sum; "AB"
            // gives 65 + 66 = 131.
            iSum += szMsgBuf[i];
        }

        return iSum;
    }

    public static float str2Float(String str) {
        float f = 0.0F;
        if (!TextUtils.isEmpty(str)) {
            try {
                f = Float.parseFloat(str);
            } catch (NumberFormatException e) {
                f = 0.0F;
            }
        }

        return f;
    }

    /**
     * 字节转字符
     *
     * @param b
     * @return
     */
    public static char byteAsciiToChar(int b) {
        return (char) b;
    }

    /**
     * 字符转字节
     *
     * @param
     * @return
     */
    public static byte charToByteAscii(char s) {
        // Keeps only the low 8 bits, so chars above 127 become negative bytes.
        return (byte) s;
    }

    /**
     * 字符转字节
     *
     * @param
     * @return
     */
    public static byte charToByteAscii2(char s) {
        return (byte) s;
    }

    /**
     * 获取安全索引
     *
     * @param selected
     * @param maxIndex
     * @return
     */
    public static int getSafeSelected(int selected, int maxIndex) {
        int result;
        // Turns a 1-based selection into a 0-based index: selected 3 with maxIndex 5 gives 2,
        // while 0, negatives and anything above maxIndex give 0.
        if (selected > 0 && selected <= maxIndex) {
            result = selected - 1;
        } else {
            result = 0;
        }
        return result;
    }

}
