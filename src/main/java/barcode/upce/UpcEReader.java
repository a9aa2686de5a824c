package barcode.upce;

import barcode.BarcodeFormat;
import barcode.ChecksumException;
import barcode.NotFoundException;
import common.BitArray;

/**
 * <p>Decodes UPC-E barcodes.</p>
 *
 */
public final class UpcEReader extends UpcEanReader {

    /**
     * The pattern that marks the middle region, and end of a UPC-E pattern.
     * There is no "second half" to a UPC-E barcode.
     */
    private static final int[] MIDDLE_END_PATTERN = {1, 1, 1, 1, 1, 1};

    // For an UPC-E barcode, the final digit is represented by the parities used
    // to encode the middle six digits, according to the table below.
    //
    //                Parity of next 6 digits
    //    Digit   0     1     2     3     4     5
    //       0    Even   Even Even Odd  Odd   Odd
    //       1    Even   Even Odd  Even Odd   Odd
    //       2    Even   Even Odd  Odd  Even  Odd
    //       3    Even   Even Odd  Odd  Odd   Even
    //       4    Even   Odd  Even Even Odd   Odd
    //       5    Even   Odd  Odd  Even Even  Odd
    //       6    Even   Odd  Odd  Odd  Even  Even
    //       7    Even   Odd  Even Odd  Even  Odd
    //       8    Even   Odd  Even Odd  Odd   Even
    //       9    Even   Odd  Odd  Even Odd   Even
    //
    // The encoding is represented by the following array, which is a bit pattern
    // using Odd = 0 and Even = 1. For example, 5 is represented by:
    //
    //              Even Odd Odd Even Even Odd
    // in binary:
    //                1    0   0   1    1   0   == 0x26
    //
    static final int[] NUMSYS_ZERO_CHECK_DIGIT_PATTERNS = {
            0x38, 0x34, 0x32, 0x31, 0x2C, 0x26, 0x23, 0x2A, 0x29, 0x25
    };

    /**
     * See {@link #L_AND_G_PATTERNS}; these values similarly represent patterns of
     * even-odd parity encodings of digits that imply both the number system (0 or 1)
     * used, and the check digit.
     */
    private static final int[][] NUMSYS_AND_CHECK_DIGIT_PATTERNS = {
            {0x38, 0x34, 0x32, 0x31, 0x2C, 0x26, 0x23, 0x2A, 0x29, 0x25},
            {0x07, 0x0B, 0x0D, 0x0E, 0x13, 0x19, 0x1C, 0x15, 0x16, 0x1A}
    };

    private final int[] decodeMiddleCounters;

    public UpcEReader() {
        // One counter array is reused by every decode, so a single reader must not decode two rows
        // at the same time.
        decodeMiddleCounters = new int[4];
    }

    @Override
    protected int decodeMiddle(BitArray row, int[] startRange, StringBuilder result) throws NotFoundException {
        int[] counters = decodeMiddleCounters;
        counters[0] = 0;
        counters[1] = 0;
        counters[2] = 0;
        counters[3] = 0;
        int end = row.getSize();
        int rowOffset = startRange[1];

        int lgPatternFound = 0;

        // Reads up to six digits. If the row ends early, fewer digits are read, and the parity
        // lookup below then usually fails.
        for (int x = 0; x < 6 && rowOffset < end; x++) {
            int bestMatch = decodeDigit(row, counters, rowOffset, L_AND_G_PATTERNS);
            // Matches at index 10 and above come from the second pattern set, so % 10 gives the
            // digit either way.
            result.append((char) ('0' + bestMatch % 10));
            // Moves past the whole digit: the sum of its four element widths.
            for (int counter : counters) {
                rowOffset += counter;
            }
            if (bestMatch >= 10) {
                // The first digit sets the top bit, so the bits follow the table's left-to-right
                // order. For example, Even Odd Odd Even Even Odd gives 0x26, which is number
                // system 0 with check digit 5.
                lgPatternFound |= 1 << (5 - x);
            }
        }

        // Grows the six digits to eight by putting the number system in front and the check digit
        // at the end.
        determineNumSysAndCheckDigit(result, lgPatternFound);

        return rowOffset;
    }

	@Override
    protected int[] decodeEnd(BitArray row, int endStart) throws NotFoundException {
        return findGuardPattern(row, endStart, true, MIDDLE_END_PATTERN);
    }

    @Override
    protected boolean checkChecksum(String s) throws ChecksumException {
        return super.checkChecksum(convertUPCEtoUPCA(s));
    }

    /**
     * Tries number system 0 before 1. If no pattern matches, it throws and the result keeps only
     * the six digits.
     */
    private static void determineNumSysAndCheckDigit(StringBuilder resultString, int lgPatternFound) throws NotFoundException {
        for (int numSys = 0; numSys <= 1; numSys++) {
            for (int d = 0; d < 10; d++) {
                if (lgPatternFound == NUMSYS_AND_CHECK_DIGIT_PATTERNS[numSys][d]) {
                    resultString.insert(0, (char) ('0' + numSys));
                    resultString.append((char) ('0' + d));
                    return;
                }
            }
        }
        throw NotFoundException.getNotFoundInstance();
    }

    @Override
    BarcodeFormat getBarcodeFormat() {
        return BarcodeFormat.UPC_E;
    }

    /**
     * Expands a UPC-E value back into its full, equivalent UPC-A code value.
     *
     * @param upce UPC-E code as string of digits
     * @return equivalent UPC-A code as string of digits
     */
    public static String convertUPCEtoUPCA(String upce) {
        // Expects eight characters: number system, six digits, check digit. A shorter string
        // throws StringIndexOutOfBoundsException.
        char[] upceChars = new char[6];
        upce.getChars(1, 7, upceChars, 0);
        StringBuilder result = new StringBuilder(12);
        result.append(upce.charAt(0));
        char lastChar = upceChars[5];
        // The last of the six digits picks the expansion. For example, "01234505" ends in 5 and
        // becomes "0" + "12345" + "0000" + "5" + "5" = "012345000055".
        switch (lastChar) {
            case '0':
            case '1':
            case '2':
                result.append(upceChars, 0, 2);
                result.append(lastChar);
                result.append("0000");
                result.append(upceChars, 2, 3);
                break;
            case '3':
                result.append(upceChars, 0, 3);
                result.append("00000");
                result.append(upceChars, 3, 2);
                break;
            case '4':
                result.append(upceChars, 0, 4);
                result.append("00000");
                result.append(upceChars[4]);
                break;
            default:
                result.append(upceChars, 0, 5);
                result.append("0000");
                result.append(lastChar);
                break;
        }
        return result.append(upce.charAt(7)).toString();
    }

}
