package app.qrcode;

import d3.g_2;
import d3.v_2;
import d3.w_2;

import qrcode.c_2;
import qrcode.f_2;

import java.util.Map;

/**
 * Renders a QR code into a bit matrix, scaled by a whole-number factor and centred in the
 * requested size.
 */
public final class QrCodeWriter implements v_2 {

    @Override
    public k3.b_2 a(String contents,
                                          d3.a_2 format,
                                          int width,
                                          int height,
                                          Map<g_2, ?> hints)
            throws w_2 {

        if (contents.isEmpty()) {
            throw new IllegalArgumentException("Found empty contents");
        }

        if (format != d3.a_2.QR_CODE) {
            throw new IllegalArgumentException("Can only encode QR_CODE, but got " + format);
        }

        // Zero is accepted, and the output then grows to the code's natural size plus quiet zone.
        if (width < 0 || height < 0) {
            throw new IllegalArgumentException("Requested dimensions are too small: " + width + 'x' + height);
        }

        // Without hints, level L and a 4-module quiet zone apply. Hint values are read via
        // toString, so an unknown level name or a non-numeric margin throws.
        d4.f_2 errorCorrectionLevel = d4.f_2.L;
        int quietZone = 4;
        if (hints != null) {
            if (hints.containsKey(g_2.ERROR_CORRECTION)) {
                errorCorrectionLevel = d4.f_2.valueOf(hints.get(g_2.ERROR_CORRECTION).toString());
            }
            if (hints.containsKey(g_2.MARGIN)) {
                quietZone = Integer.parseInt(hints.get(g_2.MARGIN).toString());
            }
        }

        f_2 code = c_2.n(contents, errorCorrectionLevel, hints);
        return renderResult(code, width, height, quietZone);
    }

    private static k3.b_2 renderResult(f_2 code, int width, int height, int quietZone) {
        f4.b_2 input = code.a();
        if (input == null) {
            throw new IllegalStateException();
        }
        int inputWidth = input.e();
        int inputHeight = input.d();
        // The quiet zone is added on both sides, so 25 modules with margin 4 gives 33.
        int qrWidth = inputWidth + (quietZone << 1);
        int qrHeight = inputHeight + (quietZone << 1);
        int outputWidth = Math.max(width, qrWidth);
        int outputHeight = Math.max(height, qrHeight);

        // Integer division keeps modules as whole pixels, and the remainder goes into padding.
        int multiple = Math.min(outputWidth / qrWidth, outputHeight / qrHeight);
        // Padding includes both the quiet zone and the extra white pixels to accommodate the requested
        // dimensions. For example, if input is 25x25 the QR will be 33x33 including the quiet zone.
        // If the requested size is 200x160, the multiple will be 4, for a QR of 132x132. These will
        // handle all the padding from 100x100 (the actual QR) up to 200x160.
        int leftPadding = (outputWidth - (inputWidth * multiple)) / 2;
        int topPadding = (outputHeight - (inputHeight * multiple)) / 2;

        k3.b_2 output = new k3.b_2(outputWidth, outputHeight);

        for (int inputY = 0, outputY = topPadding; inputY < inputHeight; inputY++, outputY += multiple) {
            // Write the contents of this row of the barcode
            for (int inputX = 0, outputX = leftPadding; inputX < inputWidth; inputX++, outputX += multiple) {
                if (input.b(inputX, inputY) == 1) {
                    output.o(outputX, outputY, multiple, multiple);
                }
            }
        }
        return output;
    }

}
