/*
 * Decodes a QR code from a binarised image as a ZXing Reader. With the PURE_BARCODE hint,
 * sampleGrid reads the modules straight from the code's bounding box and uses calculateModuleSize
 * to size them. Without it, ZXing's Detector finds the finder patterns and returns a sampled grid
 * with corner points. Either grid goes to the shared Decoder, and decode wraps the text, raw
 * bytes, points and any metadata in a Result.
 */
package app.telvetro;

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

import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.DecoderResult;
import com.google.zxing.common.DetectorResult;

import java.util.List;
import java.util.Map;

import com.google.zxing.qrcode.decoder.Decoder;
import com.google.zxing.qrcode.decoder.QRCodeDecoderMetaData;
import com.google.zxing.qrcode.detector.Detector;

public class QrCodeReader implements Reader {
  /**
   * Shared empty point array for the pure-barcode path, which has no located corners.
   */
  private static final ResultPoint[] NO_POINTS = new ResultPoint[0];

  /**
   * Reused across calls; the reader keeps no other state.
   */
  private final Decoder decoder = new Decoder();

  // Samples a pure, unrotated code that fills the image: one bit per module
  private static BitMatrix sampleGrid(BitMatrix image) throws NotFoundException {
    int[] topLeft = image.getTopLeftOnBit();
    int[] bottomRight = image.getBottomRightOnBit();
    if (topLeft != null && bottomRight != null) {
      float moduleSize = calculateModuleSize(topLeft, image);
      int top = topLeft[1];
      int bottom = bottomRight[1];
      int left = topLeft[0];
      int right = bottomRight[0];
      if (left < right && top < bottom) {
        int size = bottom - top;
        if (size != right - left) {
          // Not square: take the height and widen to match it
          right = left + size;
          if (right >= image.getWidth()) {
            throw NotFoundException.getNotFoundInstance();
          }
        }

        // Example: a code spanning x from 10 to 219 with 10-pixel modules gives round(210 / 10) =
        // 21 columns. Rows are counted the same way and must match.
        int columns = Math.round((float)(right - left + 1) / moduleSize);
        int rows = Math.round((float)(size + 1) / moduleSize);
        if (columns > 0 && rows > 0) {
          if (rows != columns) {
            throw NotFoundException.getNotFoundInstance();
          } else {
            // Sample at module centres, pulled back if the last one falls past the edge
            int halfModule = (int)(moduleSize / 2.0F);
            top += halfModule;
            left += halfModule;
            // In the example, halfModule is 5 and left becomes 15, so the last centre falls at 15
            // + 200 = 215. That is 4 pixels inside right, so no shift is needed. A shift larger
            // than half a module means the grid does not fit, and the search fails.
            int overshootX = (int)((float)(columns - 1) * moduleSize) + left - right;
            if (overshootX > 0) {
              if (overshootX > halfModule) {
                throw NotFoundException.getNotFoundInstance();
              }

              left -= overshootX;
            }

            int overshootY = (int)((float)(rows - 1) * moduleSize) + top - bottom;
            if (overshootY > 0) {
              if (overshootY > halfModule) {
                throw NotFoundException.getNotFoundInstance();
              }

              top -= overshootY;
            }

            BitMatrix bits = new BitMatrix(columns, rows);

            for(int row = 0; row < rows; ++row) {
              // Each image pixel that is set at a module centre marks that module dark in the
              // result.
              int sampleY = (int)((float)row * moduleSize) + top;

              for(int column = 0; column < columns; ++column) {
                if (image.get((int)((float)column * moduleSize) + left, sampleY)) {
                  bits.set(column, row);
                }
              }
            }

            return bits;
          }
        } else {
          throw NotFoundException.getNotFoundInstance();
        }
      } else {
        throw NotFoundException.getNotFoundInstance();
      }
    } else {
      throw NotFoundException.getNotFoundInstance();
    }
  }

  // Walks diagonally from the top-left corner across the finder pattern (7 modules wide)
  private static float calculateModuleSize(int[] topLeft, BitMatrix image) throws NotFoundException {
    int height = image.getHeight();
    int width = image.getWidth();
    int x = topLeft[0];
    boolean inBlack = true;
    int transitions;
    int y = topLeft[1];

    // Each step moves one pixel right and one pixel down, so the horizontal distance equals the
    // diagonal step count. Starting in black, the fifth colour change is the white just past the
    // pattern's outer ring, after black 1, white 1, black 3, white 1 and black 1 modules. Example:
    // with 10-pixel modules that change comes 70 pixels right, which gives a size of 10.
    for(transitions = 0; x < width && y < height; ++y) {
      if (inBlack != image.get(x, y)) {
        ++transitions;
        if (transitions == 5) {
          break;
        }

        boolean flipped;
        if (inBlack) {
          flipped = false;
        } else {
          flipped = true;
        }

        inBlack = flipped;
      }

      ++x;
    }

    // Reaching the right or bottom edge before five changes means no pattern was crossed.
    if (x != width && y != height) {
      return (float)(x - topLeft[0]) / 7.0F;
    } else {
      throw NotFoundException.getNotFoundInstance();
    }
  }

  @Override
  public Result decode(BinaryBitmap image) throws NotFoundException, ChecksumException, FormatException {
    // With no hints, decoding takes the detector path.
    return decode(image, null);
  }

  @Override
  public final Result decode(BinaryBitmap image, Map<DecodeHintType, ?> hints) throws NotFoundException, FormatException, ChecksumException {
    DecoderResult decoderResult;
    ResultPoint[] points;
    // Only the presence of this key matters; its value is never read.
    if (hints != null && hints.containsKey(DecodeHintType.PURE_BARCODE)) {
      BitMatrix bits = sampleGrid(image.getBlackMatrix());
      decoderResult = this.decoder.decode(bits, hints);
      points = NO_POINTS;
    } else {
      DetectorResult detectorResult = (new Detector(image.getBlackMatrix())).detect(hints);
      decoderResult = this.decoder.decode(detectorResult.getBits(), hints);
      points = detectorResult.getPoints();
    }

    // For a code decoded as mirrored, the metadata adjusts the result points. On the pure path the
    // point array is empty.
    if (decoderResult.getOther() instanceof QRCodeDecoderMetaData) {
      ((QRCodeDecoderMetaData) decoderResult.getOther()).applyMirroredCorrection(points);
    }

    Result result = new Result(decoderResult.getText(), decoderResult.getRawBytes(), points, BarcodeFormat.QR_CODE);
    List byteSegments = decoderResult.getByteSegments();
    if (byteSegments != null) {
      result.putMetadata(ResultMetadataType.BYTE_SEGMENTS, byteSegments);
    }

    String errorCorrectionLevel = decoderResult.getECLevel();
    if (errorCorrectionLevel != null) {
      result.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL, errorCorrectionLevel);
    }

    // Sequence number and parity are stored only when the code is part of a structured-append set.
    if (decoderResult.hasStructuredAppend()) {
      result.putMetadata(ResultMetadataType.STRUCTURED_APPEND_SEQUENCE, decoderResult.getStructuredAppendSequenceNumber());
      result.putMetadata(ResultMetadataType.STRUCTURED_APPEND_PARITY, decoderResult.getStructuredAppendParity());
    }

    return result;
  }

  @Override
  public void reset() {
  }
}
