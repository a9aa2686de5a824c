/*
 * Finds a PDF417 symbol in a binary image with ZXing's Detector and decodes it with
 * PDF417ScanningDecoder, passing four of the detected points plus width bounds derived from them.
 * Each decoded symbol becomes a Result carrying its error-correction level and, when present,
 * PDF417 extra metadata. The public decode methods ask the detector for a single symbol and return
 * the first Result, throwing NotFoundException when there is none.
 */
package pdf417;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.google.zxing.common.DecoderResult;
import com.google.zxing.pdf417.PDF417ResultMetadata;
import com.google.zxing.pdf417.decoder.PDF417ScanningDecoder;
import com.google.zxing.pdf417.detector.Detector;
import com.google.zxing.pdf417.detector.PDF417DetectorResult;

/**
 * This implementation can detect and decode PDF417 codes in an image.
 */
public final class Pdf417Reader implements Reader {

    /**
     * Locates and decodes a PDF417 code in an image.
     *
     * @return the first decoded PDF417 result
     * @throws NotFoundException if a PDF417 cannot be found
     */
    @Override
    public Result decode(BinaryBitmap image) throws NotFoundException, ChecksumException, FormatException {
        return decode(image, null);
    }

    @Override
    public Result decode(BinaryBitmap image, Map<DecodeHintType, ?> hints)
            throws NotFoundException, ChecksumException, FormatException {
        Result[] result = decodeInternal(image, hints, false);
        // An empty array or a null first entry is reported as NotFoundException rather than
        // returned.
        if (result == null || result.length == 0 || result[0] == null) {
            throw NotFoundException.getNotFoundInstance();
        }
        return result[0];
    }

    @Override
    public void reset() {
        // nothing needs to be reset
    }

    private static Result[] decodeInternal(BinaryBitmap image,
                                           Map<DecodeHintType, ?> hints,
                                           boolean multiple)
            throws NotFoundException, ChecksumException, FormatException {
        List<Result> results = new ArrayList<>();
        // Exceptions from detection or from decoding any point set propagate, so one failing set
        // ends the whole call with no partial results.
        PDF417DetectorResult detectorResult = Detector.detect(image, hints, multiple);
        for (ResultPoint[] points : detectorResult.getPoints()) {
            final DecoderResult decoderResult = PDF417ScanningDecoder.decode(detectorResult.getBits(),
                    points[4],
                    points[5],
                    points[6],
                    points[7],
                    getMinWidth(points),
                    getMaxWidth(points));
            Result result = new Result(decoderResult.getText(), decoderResult.getRawBytes(),
                    points, BarcodeFormat.PDF_417);
            result.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL, decoderResult.getECLevel());
            // getOther() is cast to PDF417ResultMetadata; when it is null the extra metadata key
            // is not set.
            PDF417ResultMetadata pdf417ResultMetadata = (PDF417ResultMetadata) decoderResult.getOther();
            if (pdf417ResultMetadata != null) {
                result.putMetadata(ResultMetadataType.PDF417_EXTRA_METADATA, pdf417ResultMetadata);
            }
            results.add(result);
        }
        return results.toArray(new Result[results.size()]);
    }

    /**
     * Largest of four point-pair widths, two of them scaled by 17/18 with integer math (multiply
     * first, so 36 becomes 612 / 18 = 34); a missing point contributes 0 and cannot raise the
     * maximum.
     */
    private static int getMaxWidth(ResultPoint[] p) {
        return Math.max(Math.max(getWidth(p[0], p[4]), getWidth(p[6], p[2]) * 17 / 18),
                Math.max(getWidth(p[1], p[5]), getWidth(p[7], p[3]) * 17 / 18));
    }

    /**
     * Smallest of the same four widths; for the unscaled pairs (0,4) and (1,5) a missing point
     * gives Integer.MAX_VALUE and so cannot become the minimum.
     */
    private static int getMinWidth(ResultPoint[] p) {
        return Math.min(Math.min(getWidthOrMax(p[0], p[4]), getWidthOrMax(p[6], p[2]) * 17 / 18),
                Math.min(getWidthOrMax(p[1], p[5]), getWidthOrMax(p[7], p[3]) * 17 / 18));
    }

    /**
     * Absolute difference of the getX() values, truncated to int. It returns 0 when either point is
     * missing.
     */
    private static int getWidth(ResultPoint a, ResultPoint b) {
        if (a == null || b == null) {
            return 0;
        }
        return (int) Math.abs(a.getX() - b.getX());
    }

    /**
     * Same width as getWidth, but a missing point yields Integer.MAX_VALUE instead of 0.
     */
    private static int getWidthOrMax(ResultPoint a, ResultPoint b) {
        if (a == null || b == null) {
            return Integer.MAX_VALUE;
        }
        return (int) Math.abs(a.getX() - b.getX());
    }
}
