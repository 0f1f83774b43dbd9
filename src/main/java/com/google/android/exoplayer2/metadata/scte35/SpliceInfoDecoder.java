/*
 * Reads one SCTE-35 splice info section from a metadata buffer and returns Metadata holding at
 * most one splice command. A bit reader walks the fixed header to get the 33-bit PTS adjustment
 * and the command's length and type. A byte reader over the same bytes then skips that header and
 * is handed to the parser for that type. The timestamp adjuster is kept across calls and passed to
 * the insert and time-signal parsers.
 */
package com.google.android.exoplayer2.metadata.scte35;

import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.MetadataDecoder;
import com.google.android.exoplayer2.metadata.MetadataInputBuffer;
import com.google.android.exoplayer2.util.ParsableBitArray;
import com.google.android.exoplayer2.util.ParsableByteArray;
import com.google.android.exoplayer2.util.TimestampAdjuster;

/**
 * Decodes splice info sections and produces splice commands.
 */
public final class SpliceInfoDecoder implements MetadataDecoder {

    private static final int TYPE_SPLICE_NULL = 0x00;
    private static final int TYPE_SPLICE_SCHEDULE = 0x04;
    private static final int TYPE_SPLICE_INSERT = 0x05;
    private static final int TYPE_TIME_SIGNAL = 0x06;
    private static final int TYPE_PRIVATE_COMMAND = 0xFF;

    private final ParsableBitArray bitReader;
    /**
     * Wraps the same bytes as bitReader and is the reader handed to the command parsers.
     */
    private final ParsableByteArray sectionData; // 缓冲区

    private TimestampAdjuster timestampAdjuster;

    public SpliceInfoDecoder() {
        sectionData = new ParsableByteArray();
        bitReader = new ParsableBitArray();
    }

    @SuppressWarnings("ByteBufferBackingArray")
    @Override
    public Metadata decode(MetadataInputBuffer inputBuffer) {
        // Recreate the timestamp adjuster whenever the input buffer's offset no longer matches it.

        final int inputLength = inputBuffer.data.limit();
        final byte[] sectionData = inputBuffer.data.array();

        if (timestampAdjuster == null || inputBuffer.subsampleOffsetUs != timestampAdjuster.getTimestampOffsetUs()) {
            timestampAdjuster = new TimestampAdjuster(inputBuffer.timeUs);
            // On this first adjustment the adjuster sets its offset to timeUs minus the value
            // passed, which is subsampleOffsetUs, so the check above passes for later buffers with
            // the same offset. For example, timeUs 5000 and subsampleOffsetUs 1000 pass 4000 and
            // give an offset of 1000.
            timestampAdjuster.adjustSampleTimestamp(inputBuffer.timeUs - inputBuffer.subsampleOffsetUs);

        }
        this.sectionData.reset(sectionData, inputLength);
        bitReader.reset(sectionData, inputLength);
        // Skipping: table_id(8), section_syntax_indicator(1), private_indicator(1), reserved(2),
        //           section_length(12), protocol_version(8), encrypted_packet(1), encryption_algorithm(6)
        bitReader.skipBits(39);
        // pts_adjustment(33).
        long ptsAdjustment = ((long) bitReader.readBits(1) << 32) | (bitReader.readBits(32) & 0xFFFFFFFFL);
        // Skipping: cw_index(8), tier(12).
        bitReader.skipBits(20);
        int spliceCommandLength = bitReader.readBits(12);
        int spliceCommandType = bitReader.readBits(8);
        SpliceCommand command = null;
        // The header fields read above total 39 + 33 + 20 + 12 + 8 = 112 bits, so skipping 14
        // bytes puts this reader where the bit reader stopped, at the command body.
        this.sectionData.skipBytes(14);
        switch (spliceCommandType) {
            case TYPE_SPLICE_NULL:
                command = new SpliceNullCommand();
                break;
            case TYPE_SPLICE_SCHEDULE:
                command = SpliceScheduleCommand.parseFromSection(this.sectionData);
                break;
            case TYPE_SPLICE_INSERT:
                command = SpliceInsertCommand.parseFromSection(this.sectionData, ptsAdjustment, timestampAdjuster);
                break;
            case TYPE_TIME_SIGNAL:
                command = TimeSignalCommand.parseFromSection(this.sectionData, ptsAdjustment, timestampAdjuster);
                break;
            case TYPE_PRIVATE_COMMAND:
                // Only the private command parser is given the command length read from the
                // header.
                command = PrivateCommand.parseFromSection(this.sectionData, spliceCommandLength, ptsAdjustment);
                break;
            default: // Do nothing.
                break;
        }

        // An unknown command type, or a parser returning null, yields an empty Metadata rather
        // than null.
        return command == null ? new Metadata() : new Metadata(command);
    }

}
