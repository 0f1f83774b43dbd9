/*
 * Asks a list of header parsers, in order, for an image's orientation or type, reading from a
 * stream, a ByteBuffer or a rewindable file descriptor. Each public method wraps its input in an
 * operation that runs one parser and then puts the input back where it started. Two shared loops
 * run that operation per parser and return the first answer other than -1 or UNKNOWN. Null streams
 * and buffers give -1 or UNKNOWN without consulting any parser.
 */
package com.bumptech.glide.load;

import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;

import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;

import com.bumptech.glide.util.ByteBufferUtil;

public final class ImageHeaderParserUtils {
    public static int getOrientation(
            List<ImageHeaderParser> parsers,
            final InputStream is,
            final ArrayPool byteArrayPool)
            throws IOException {
        if (is == null) {
            return -1;
        }
        final InputStream markableIs;
        // Each parser must re-read from the same position, so a stream without mark support is
        // wrapped in a pooled buffered stream that provides it.
        if (!is.markSupported()) {
            markableIs = new RecyclableBufferedInputStream(is, byteArrayPool);
        } else {
            markableIs = is;
        }
        // Allow up to 5 MiB to be read before the stream is reset for the next parser.
        markableIs.mark(5242880);
        return getOrientationInternal(
                parsers,
                new ParserIntOperation() {
                    @Override
                    public int parse(ImageHeaderParser parser) throws IOException {
                        try {
                            return parser.getOrientation(markableIs, byteArrayPool);
                        } finally {
                            // Runs even when the parser throws, returning the stream to the mark;
                            // by the InputStream contract, reset is only guaranteed if no more
                            // than the mark limit was read.
                            markableIs.reset();
                        }
                    }
                });
    }

    /**
     * Tries parsers in list order and returns the first result other than -1. With parsers
     * returning -1 and then 6, the answer is 6 and any later parsers are never called. An empty
     * list, or every parser returning -1, yields -1, and an IOException from a parser ends the
     * loop and propagates.
     */
    private static int getOrientationInternal(
            List<ImageHeaderParser> parsers, ParserIntOperation operation)
            throws IOException {
        for (int i = 0, size = parsers.size(); i < size; i++) {
            ImageHeaderParser parser = parsers.get(i);
            int orientation = operation.parse(parser);
            if (orientation != -1) {
                return orientation;
            }
        }
        return -1;
    }

    public static ImageHeaderParser.ImageType getType(
            List<ImageHeaderParser> parsers,
            final InputStream is,
            final ArrayPool byteArrayPool)
            throws IOException {
        if (is == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        final InputStream markableIs;
        if (!is.markSupported()) {
            markableIs = new RecyclableBufferedInputStream(is, byteArrayPool);
        } else {
            markableIs = is;
        }
        markableIs.mark(5242880);
        return getTypeInternal(
                parsers,
                new ParserTypeOperation() {
                    @Override
                    public ImageHeaderParser.ImageType parse(ImageHeaderParser parser) throws IOException {
                        try {
                            return parser.getType(markableIs);
                        } finally {
                            markableIs.reset();
                        }
                    }
                });
    }

    /**
     * A buffer needs no wrapping; it is rewound after each parser, including one that throws.
     */
    public static ImageHeaderParser.ImageType getType(
            List<ImageHeaderParser> parsers, final ByteBuffer buffer)
            throws IOException {
        if (buffer == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        return getTypeInternal(
                parsers,
                new ParserTypeOperation() {
                    @Override
                    public ImageHeaderParser.ImageType parse(ImageHeaderParser parser) throws IOException {
                        try {
                            return parser.getType(buffer);
                        } finally {
                            ByteBufferUtil.rewind(buffer);
                        }
                    }
                });
    }

    /**
     * Same first-match loop as getOrientationInternal, with UNKNOWN as the no-answer value; an
     * empty parser list yields UNKNOWN.
     */
    private static ImageHeaderParser.ImageType getTypeInternal(
            List<ImageHeaderParser> parsers, ParserTypeOperation operation)
            throws IOException {
        for (int i = 0, size = parsers.size(); i < size; i++) {
            ImageHeaderParser parser = parsers.get(i);
            ImageHeaderParser.ImageType type = operation.parse(parser);
            if (type != ImageHeaderParser.ImageType.UNKNOWN) {
                return type;
            }
        }
        return ImageHeaderParser.ImageType.UNKNOWN;
    }

    /**
     * Each parser gets its own pooled buffered stream over the descriptor, opened fresh per
     * attempt, so no mark limit applies here.
     */
    public static int getOrientation(
            List<ImageHeaderParser> parsers,
            final ParcelFileDescriptorRewinder rewinder,
            final ArrayPool byteArrayPool)
            throws IOException {
        return getOrientationInternal(
                parsers,
                new ParserIntOperation() {
                    @Override
                    public int parse(ImageHeaderParser parser) throws IOException {
                        RecyclableBufferedInputStream bufferedIs = null;
                        try {
                            // The rewinder is rewound before the stream is opened, so this parser
                            // starts at the beginning no matter how far the previous one read.
                            bufferedIs =
                                    new RecyclableBufferedInputStream(
                                            new FileInputStream(rewinder.rewindAndGet().getFileDescriptor()),
                                            byteArrayPool);
                            return parser.getOrientation(bufferedIs, byteArrayPool);
                        } finally {
                            // The pooled buffer is released and the descriptor rewound even if the
                            // parser throws; bufferedIs is still null when opening failed, so
                            // release is skipped then.
                            if (bufferedIs != null) {
                                bufferedIs.release();
                            }
                            rewinder.rewindAndGet();
                        }
                    }
                });
    }

    public static int getOrientation(
            List<ImageHeaderParser> parsers,
            final ByteBuffer byteBuffer,
            final ArrayPool byteArrayPool)
            throws IOException {
        // A null buffer means no parser is asked.
        if (byteBuffer == null) {
            return -1;
        }
        return getOrientationInternal(
                parsers,
                new ParserIntOperation() {
                    @Override
                    public int parse(ImageHeaderParser parser) throws IOException {
                        try {
                            return parser.getOrientation(byteBuffer, byteArrayPool);
                        } finally {
                            ByteBufferUtil.rewind(byteBuffer);
                        }
                    }
                });
    }

    public static ImageHeaderParser.ImageType getType(
            List<ImageHeaderParser> parsers,
            final ParcelFileDescriptorRewinder rewinder,
            final ArrayPool byteArrayPool)
            throws IOException {
        return getTypeInternal(
                parsers,
                new ParserTypeOperation() {
                    @Override
                    public ImageHeaderParser.ImageType parse(ImageHeaderParser parser) throws IOException {
                        RecyclableBufferedInputStream bufferedIs = null;
                        try {
                            bufferedIs =
                                    new RecyclableBufferedInputStream(
                                            new FileInputStream(rewinder.rewindAndGet().getFileDescriptor()),
                                            byteArrayPool);
                            return parser.getType(bufferedIs);
                        } finally {
                            if (bufferedIs != null) {
                                bufferedIs.release();
                            }
                            rewinder.rewindAndGet();
                        }
                    }
                });
    }

    /**
     * Lets the shared loops run one parser against any input kind; each implementation also
     * restores its input afterwards.
     */
    private interface ParserIntOperation {
        int parse(ImageHeaderParser parser) throws IOException;
    }

    private interface ParserTypeOperation {
        ImageHeaderParser.ImageType parse(ImageHeaderParser parser) throws IOException;
    }
}
