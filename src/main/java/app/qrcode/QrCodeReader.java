package app.qrcode;

import d3.c_2;
import d3.h_2;
import d3.m_2;
import d3.p_2;
import d3.r_2;
import d3.s_2;
import d3.t_2;

import d4.e_2;
import d4.i_2;

import java.util.List;
import java.util.Map;

import k3.g_2;

/**
 * Reads QR codes, either by full detection or, when the PURE_BARCODE hint is present, by sampling
 * an unrotated code directly from its black bounds.
 */
public class QrCodeReader implements p_2 {

    private static final t_2[] EMPTY_POINTS = new t_2[0];

    private final e_2 decoder = new e_2();

    /**
     * Locates and decodes a QR code in an image.
     */
    @Override
    public r_2 b(c_2 image) throws h_2, m_2 {
        return a(image, null);
    }

    @Override
    public final r_2 a(c_2 image, Map<d3.e_2, ?> hints)
            throws h_2, m_2 {
        k3.e_2 decoderResult;
        t_2[] points;
        // The pure path reports no result points, so the points are an empty array rather than
        // null.
        if (hints != null && hints.containsKey(d3.e_2.PURE_BARCODE)) {
            k3.b_2 bits = extractPureBarcode(image.a());
            decoderResult = decoder.c(bits, hints);
            points = EMPTY_POINTS;
        } else {
            g_2 detectorResult = new e4.c_2(image.a()).e(hints);
            decoderResult = decoder.c(detectorResult.a(), hints);
            points = detectorResult.b();
        }

        // Only an i_2 payload receives the points, and on the pure path it receives the empty
        // array.
        if (decoderResult.d() instanceof i_2) {
            ((i_2) decoderResult.d()).a(points);
        }

        r_2 result = new r_2(decoderResult.h(), decoderResult.e(),
                points, d3.a_2.QR_CODE);

        List<byte[]> byteSegments = decoderResult.a();
        if (byteSegments != null) {
            result.h(s_2.BYTE_SEGMENTS, byteSegments);
        }

        String ecLevel = decoderResult.b();
        if (ecLevel != null) {
            result.h(s_2.ERROR_CORRECTION_LEVEL, ecLevel);
        }

        if (decoderResult.i()) {
            result.h(s_2.STRUCTURED_APPEND_SEQUENCE, decoderResult.g());
            result.h(s_2.STRUCTURED_APPEND_PARITY, decoderResult.f());
        }
        return result;
    }

    /**
     * No state is kept between scans, so there is nothing to clear.
     */
    @Override
    public void reset() {
        // do nothing
    }

    /**
     * This method detects a code in a "pure" image -- that is, pure monochrome image
     * which contains only an unrotated, unskewed, image of a code, with some white border
     * around it.
     */
    private static k3.b_2 extractPureBarcode(k3.b_2 image) throws m_2 {
        int[] leftTopBlack = image.k();
        int[] rightBottomBlack = image.g();
        if (leftTopBlack == null || rightBottomBlack == null) {
            throw m_2.a();
        }

        float moduleSize = calculateModuleSize(leftTopBlack, image);

        int top = leftTopBlack[1];
        int bottom = rightBottomBlack[1];
        int left = leftTopBlack[0];
        int right = rightBottomBlack[0];
        // A single black pixel or an inverted box gives no area to sample.
        if (left >= right || top >= bottom) {
            throw m_2.a();
        }
        if (bottom - top != right - left) {
            // Assume it's a square, so use height as the width
            right = left + (bottom - top);
            if (right >= image.l()) {
                // Abort if that would fall outside the image
                throw m_2.a();
            }
        }

        // The bounds are inclusive, hence the +1. For example, a 105-pixel span at a module size
        // of 5.0 gives 21 modules.
        int matrixWidth = Math.round((right - left + 1) / moduleSize);
        int matrixHeight = Math.round((bottom - top + 1) / moduleSize);
        if (matrixWidth <= 0 || matrixHeight <= 0) {
            throw m_2.a();
        }
        if (matrixHeight != matrixWidth) {
            throw m_2.a(); // QR codes are square
        }

        // Push in the "border" by half the module width so that we start
        // sampling in the middle of the module.
        int nudge = (int) (moduleSize / 2.0f);
        top += nudge;
        left += nudge;

        // But careful that this does not sample off the edge
        int nudgedTooFarRight = left + (int) ((matrixWidth - 1) * moduleSize) - right;
        // This is how far the last sampled column would land past right. It may be pulled back by
        // at most the nudge, so sampling stays inside the module.
        if (nudgedTooFarRight > 0) {
            if (nudgedTooFarRight > nudge) {
                // Neither way fits; abort
                throw m_2.a();
            }
            left -= nudgedTooFarRight;
        }
        // See logic above
        int nudgedTooFarDown = top + (int) ((matrixHeight - 1) * moduleSize) - bottom;
        if (nudgedTooFarDown > 0) {
            if (nudgedTooFarDown > nudge) {
                // Neither way fits; abort
                throw m_2.a();
            }
            top -= nudgedTooFarDown;
        }

        // Now just read off the bits
        k3.b_2 bits = new k3.b_2(matrixWidth, matrixHeight);
        // Each module is read at the nudged origin plus whole module steps, truncated to pixels.
        for (int y = 0; y < matrixHeight; y++) {
            int iOffset = top + (int) (y * moduleSize);
            for (int x = 0; x < matrixWidth; x++) {
                if (image.f(left + (int) (x * moduleSize), iOffset)) {
                    bits.n(x, y);
                }
            }
        }
        return bits;
    }

    /**
     * Estimates pixels per module from the top-left finder pattern, so the first black pixel must
     * be that pattern's corner.
     */
    private static float calculateModuleSize(int[] leftTopBlack, k3.b_2 image) throws m_2 {
        // Walk diagonally from the top-left black module until the fifth colour change;
        // that run spans seven modules.
        int height = image.i();
        int width = image.l();
        int x = leftTopBlack[0];
        int y = leftTopBlack[1];
        boolean inBlack = true;
        int transitions = 0;
        while (x < width && y < height) {
            if (inBlack != image.f(x, y)) {
                if (++transitions == 5) {
                    break;
                }
                inBlack = !inBlack;
            }
            x++;
            y++;
        }
        // Reaching the image edge before the fifth change means no finder pattern was crossed.
        if (x == width || y == height) {
            throw m_2.a();
        }
        // The finder pattern's 1:1:3:1:1 runs span 7 modules. For example, a 35-pixel walk gives
        // 5.0.
        return (x - leftTopBlack[0]) / 7.0f;
    }
}
