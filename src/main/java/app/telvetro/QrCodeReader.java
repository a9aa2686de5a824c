package app.telvetro;

import b1.BarcodeFormat;
import b1.BinaryBitmap;
import b1.ChecksumException;
import b1.DecodeHintType;
import b1.FormatException;
import b1.NotFoundException;
import b1.Reader;
import b1.Result;
import b1.ResultMetadataType;
import b1.ResultPoint;

import f1.BitMatrix;
import f1.DecoderResult;
import f1.DetectorResult;

import java.util.List;
import java.util.Map;

import w1.Decoder;
import w1.QRCodeDecoderMetaData;
import x1.Detector;

public class QrCodeReader implements Reader {
  private static final ResultPoint[] NO_POINTS = new ResultPoint[0];

  private final Decoder decoder = new Decoder();

  // Samples a pure, unrotated code that fills the image: one bit per module
  private static BitMatrix sampleGrid(BitMatrix image) throws NotFoundException {
    // The grid is taken from the two corner arrays, read as x at index 0 and y at index 1; if
    // either is null, there is no code to sample.
    int[] topLeft = image.i();
    int[] bottomRight = image.e();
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
          if (right >= image.j()) {
            throw NotFoundException.a();
          }
        }

        // Module counts come from the pixel span, which includes both end pixels. For example,
        // columns 0..104 (105 pixels) at 5.0 pixels per module give 21.
        int columns = Math.round((float)(right - left + 1) / moduleSize);
        int rows = Math.round((float)(size + 1) / moduleSize);
        if (columns > 0 && rows > 0) {
          // A QR symbol has as many rows as columns, so unequal counts mean the bounds or the
          // module size are off.
          if (rows != columns) {
            throw NotFoundException.a();
          } else {
            // Sample at module centres, pulled back if the last one falls past the edge
            int halfModule = (int)(moduleSize / 2.0F);
            top += halfModule;
            left += halfModule;
            // The last sample lands at left + (columns-1)*moduleSize. If that passes the right
            // edge by at most half a module, the grid is shifted back; otherwise it is rejected.
            int overshootX = (int)((float)(columns - 1) * moduleSize) + left - right;
            if (overshootX > 0) {
              if (overshootX > halfModule) {
                throw NotFoundException.a();
              }

              left -= overshootX;
            }

            int overshootY = (int)((float)(rows - 1) * moduleSize) + top - bottom;
            if (overshootY > 0) {
              if (overshootY > halfModule) {
                throw NotFoundException.a();
              }

              top -= overshootY;
            }

            BitMatrix bits = new BitMatrix(columns, rows);

            for(int row = 0; row < rows; ++row) {
              int sampleY = (int)((float)row * moduleSize) + top;

              for(int column = 0; column < columns; ++column) {
                if (image.d((int)((float)column * moduleSize) + left, sampleY)) {
                  bits.l(column, row);
                }
              }
            }

            return bits;
          }
        } else {
          throw NotFoundException.a();
        }
      } else {
        throw NotFoundException.a();
      }
    } else {
      throw NotFoundException.a();
    }
  }

  // Walks diagonally from the top-left corner across the finder pattern (7 modules wide)
  private static float calculateModuleSize(int[] topLeft, BitMatrix image) throws NotFoundException {
    int height = image.g();
    int width = image.j();
    int x = topLeft[0];
    boolean inBlack = true;
    int transitions;
    int y = topLeft[1];

    // Walks one pixel down and right per step, flipping the expected colour at each change. The
    // fifth change ends the walk.
    for(transitions = 0; x < width && y < height; ++y) {
      if (inBlack != image.d(x, y)) {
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

    // Reaching the right or bottom edge before the fifth change means no module size can be
    // measured. Otherwise the diagonal run is divided by 7: 35 pixels gives 5.0.
    if (x != width && y != height) {
      return (float)(x - topLeft[0]) / 7.0F;
    } else {
      throw NotFoundException.a();
    }
  }

  @Override
  public final Result decode(BinaryBitmap image, Map<DecodeHintType, ?> hints) throws NotFoundException, FormatException, ChecksumException {
    DecoderResult decoderResult;
    ResultPoint[] points;
    // Only the presence of the PURE_BARCODE key matters, not its value. This path skips detection
    // and reports no result points.
    if (hints != null && hints.containsKey(DecodeHintType.PURE_BARCODE)) {
      BitMatrix bits = sampleGrid(image.a());
      decoderResult = this.decoder.decode(bits, hints);
      points = NO_POINTS;
    } else {
      DetectorResult detectorResult = (new Detector(image.a())).detect(hints);
      decoderResult = this.decoder.decode(detectorResult.a(), hints);
      points = detectorResult.b();
    }

    // Mirrored correction is applied to whatever points were found, including the empty array on
    // the pure path.
    if (decoderResult.d() instanceof QRCodeDecoderMetaData) {
      ((QRCodeDecoderMetaData) decoderResult.d()).applyMirroredCorrection(points);
    }

    Result result = new Result(decoderResult.h(), decoderResult.e(), points, BarcodeFormat.QR_CODE);
    List byteSegments = decoderResult.a();
    if (byteSegments != null) {
      result.putMetadata(ResultMetadataType.BYTE_SEGMENTS, byteSegments);
    }

    String errorCorrectionLevel = decoderResult.b();
    if (errorCorrectionLevel != null) {
      result.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL, errorCorrectionLevel);
    }

    // Structured-append sequence and parity are attached only when the decoder result reports
    // them.
    if (decoderResult.i()) {
      result.putMetadata(ResultMetadataType.STRUCTURED_APPEND_SEQUENCE, decoderResult.g());
      result.putMetadata(ResultMetadataType.STRUCTURED_APPEND_PARITY, decoderResult.f());
    }

    return result;
  }

  @Override
  public void reset() {
  }
}
