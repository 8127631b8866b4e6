/*
 * Scans the file once in ReadFile, building parallel tables of frame offsets, lengths and gains.
 * WriteFile later copies a range of those frames into a new file, led by a generated Xing frame.
 * The scan moves on one byte at a time past anything that isn't a frame header matching the
 * stream. The first frame is accepted only when the next one shares its sync, version, layer and
 * sample rate bits. ReadFile must run before any getter; WaveformView then draws from
 * getNumFrames, getFrameGains and the rate getters.
 */
package com.talmeria.libary;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * MPEG-1, 2 and 2.5 Layer III (MP3), CBR or VBR. The frames are found from their headers; a
 * frame's loudness is the largest global gain of its granules that carry sound, read from the
 * frame's side information. A leading ID3v2 tag and a Xing/Info/VBRI frame are skipped.
 */
class CheapMP3 extends CheapSoundFile {

	/** kbit/s by bitrate index, MPEG-1 Layer III */
	private static final int[] BITRATES_V1 = { 0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160,
			192, 224, 256, 320 };
	/** kbit/s by bitrate index, MPEG-2 and 2.5 Layer III */
	private static final int[] BITRATES_V2 = { 0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112,
			128, 144, 160 };
	/**
	 * Indexed by the header's 2-bit rate index; MPEG-2 halves these rates and MPEG-2.5 quarters
	 * them.
	 */
	private static final int[] SAMPLE_RATES_V1 = { 44100, 48000, 32000 };
	/** the longest Layer III frame: MPEG-1 at 320 kbit/s and 32 kHz, with padding */
	private static final int MAX_FRAME_BYTES = 1441;
	/** sync, version, layer and sample rate: what every frame of one stream shares */
	private static final int STREAM_MASK = 0xFFFE0C00;
	/**
	 * The header's 2-bit version field: 3 is MPEG-1, 2 is MPEG-2, 0 is MPEG-2.5 and 1 is reserved.
	 */
	private static final int VERSION_1 = 3;

	private int mNumFrames;
	/**
	 * Parallel tables indexed by frame number; only the first mNumFrames entries are filled, and
	 * addFrame grows all three together.
	 */
	private int[] mFrameOffsets = new int[1024];
	private int[] mFrameLens = new int[1024];
	private int[] mFrameGains = new int[1024];
	/**
	 * Byte offset just past the last frame read; getSeekableFrameOffset returns it for frames at
	 * or past the end.
	 */
	private int mEndOffset;
	/**
	 * Header of the first accepted frame. 0 means none has been chosen yet, since a real header
	 * always has its sync bits set.
	 */
	private int mStreamHeader;
	private int mSampleRate;
	private int mSamplesPerFrame;

	@Override
	protected void ReadFile(File inputFile) throws IOException {
		mInputFile = inputFile;
		long fileSize = inputFile.length();
		InputStream in = new BufferedInputStream(new FileInputStream(inputFile), 65536);
		try {
			// pos tracks the file offset of the next unread byte, including any skipped tag, so it
			// can be stored as a frame's offset.
			long pos = skipId3v2(in);
			byte[] frame = new byte[MAX_FRAME_BYTES];
			byte[] next = new byte[4];
			while (true) {
				// The mark covers a whole frame plus the next header, so reset() can step back
				// after reading either one.
				in.mark(MAX_FRAME_BYTES + 4);
				if (read(in, frame, 0, 4) < 4) {
					break;
				}
				int header = readInt(frame, 0);
				int len = frameLength(header);
				// Once the stream is fixed, a valid-looking header with another version, layer or
				// rate is treated as noise.
				if (len < 0
						|| (mStreamHeader != 0 && (header & STREAM_MASK) != (mStreamHeader & STREAM_MASK))) {
					// not a frame start: look for the next sync one byte further on
					in.reset();
					in.read();
					pos++;
					continue;
				}
				// A truncated final frame ends the scan and is not added.
				if (read(in, frame, 4, len - 4) < len - 4) {
					break;
				}
				if (mStreamHeader == 0) {
					// the first frame fixes the stream only if another frame of it follows
					int n = read(in, next, 0, 4);
					int nextHeader = readInt(next, 0);
					in.reset();
					// n < 4 means the file ends right after this frame, so a lone frame is still
					// accepted.
					if (n == 4 && (frameLength(nextHeader) < 0
							|| (nextHeader & STREAM_MASK) != (header & STREAM_MASK))) {
						in.read();
						pos++;
						continue;
					}
					// The frame is read again after reset so the stream ends up positioned after
					// it.
					read(in, frame, 0, len);
					mStreamHeader = header;
					int version = (header >> 19) & 3;
					// Example: MPEG-2 with rate index 1 gives 48000 >> 1 = 24000 Hz.
					mSampleRate = SAMPLE_RATES_V1[(header >> 10) & 3]
							>> (version == VERSION_1 ? 0 : version == 2 ? 1 : 2);
					mSamplesPerFrame = version == VERSION_1 ? 1152 : 576;
					// A Xing, Info or VBRI frame fixes the stream but is never added, so it is
					// neither drawn nor copied by WriteFile.
					if (isVbrHeaderFrame(frame, header)) {
						pos += len;
						continue;
					}
				}
				addFrame((int) pos, len, frameGain(frame, header));
				pos += len;
				mEndOffset = (int) pos;
				// Progress is reported every 64 frames. A false answer stops the scan but keeps
				// the frames read so far.
				if (mNumFrames % 64 == 0 && !reportProgress((double) pos / fileSize)) {
					break;
				}
			}
		} finally {
			in.close();
		}
		if (mNumFrames == 0) {
			throw new IOException("No MP3 frames in " + inputFile);
		}
	}

	/**
	 * Frame length in bytes from a 4-byte header, or -1 if it isn't a Layer III frame header.
	 */
	private static int frameLength(int header) {
		// All 11 sync bits must be set.
		if ((header & 0xFFE00000) != 0xFFE00000) {
			return -1;
		}
		int version = (header >> 19) & 3;
		int layer = (header >> 17) & 3;
		int bitrateIndex = (header >> 12) & 15;
		int rateIndex = (header >> 10) & 3;
		// Rejects the reserved version, any layer but Layer III (coded as 1), free-format and
		// invalid bitrates, and the reserved rate.
		if (version == 1 || layer != 1 || bitrateIndex == 0 || bitrateIndex == 15
				|| rateIndex == 3) {
			return -1;
		}
		int sampleRate = SAMPLE_RATES_V1[rateIndex]
				>> (version == VERSION_1 ? 0 : version == 2 ? 1 : 2);
		int padding = (header >> 9) & 1;
		if (version == VERSION_1) {
			// Example: MPEG-1 at 128 kbit/s and 44100 Hz gives 144000 × 128 / 44100 = 417 bytes,
			// or 418 with padding.
			return 144000 * BITRATES_V1[bitrateIndex] / sampleRate + padding;
		}
		// Example: 64 kbit/s at 22050 Hz gives 72000 × 64 / 22050 = 208 bytes.
		return 72000 * BITRATES_V2[bitrateIndex] / sampleRate + padding;
	}

	private static int sideInfoLength(int header) {
		// Channel mode 3 is single channel; the side information size depends on this and on the
		// version.
		boolean mono = ((header >> 6) & 3) == 3;
		if (((header >> 19) & 3) == VERSION_1) {
			return mono ? 17 : 32;
		}
		return mono ? 9 : 17;
	}

	private static int crcLength(int header) {
		// The protection bit is 0 when a 16-bit CRC follows the header.
		return ((header >> 16) & 1) == 0 ? 2 : 0;
	}

	private static boolean isVbrHeaderFrame(byte[] frame, int header) {
		int at = 4 + crcLength(header) + sideInfoLength(header);
		// Xing and Info follow the side information; VBRI sits at the fixed byte 36.
		return isTag(frame, at, "Xing") || isTag(frame, at, "Info") || isTag(frame, 36, "VBRI");
	}

	private static boolean isTag(byte[] b, int at, String tag) {
		for (int i = 0; i < 4; i++) {
			if (b[at + i] != tag.charAt(i)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * The largest global_gain over the granules and channels of the frame whose Huffman data isn't
	 * empty; 0 for a silent frame.
	 */
	private static int frameGain(byte[] frame, int header) {
		boolean mpeg1 = ((header >> 19) & 3) == VERSION_1;
		int channels = ((header >> 6) & 3) == 3 ? 1 : 2;
		// Bit position just after the header and CRC, where the side information starts.
		int bit = (4 + crcLength(header)) * 8;
		int granules;
		if (mpeg1) {
			// main_data_begin, private bits, scfsi
			bit += 9 + (channels == 1 ? 5 : 3) + 4 * channels;
			granules = 2;
		} else {
			bit += 8 + (channels == 1 ? 1 : 2);
			granules = 1;
		}
		int gain = 0;
		for (int gr = 0; gr < granules; gr++) {
			for (int ch = 0; ch < channels; ch++) {
				int part23Length = bits(frame, bit, 12);
				// global_gain starts 21 bits into the granule, after part2_3_length (12 bits) and
				// big_values (9 bits).
				int globalGain = bits(frame, bit + 21, 8);
				if (part23Length > 0 && globalGain > gain) {
					gain = globalGain;
				}
				// part2_3_length 12, big_values 9, global_gain 8, scalefac_compress 4 or 9,
				// window switching 1 + 22, then 3 or 2 flag bits
				bit += mpeg1 ? 59 : 63;
			}
		}
		return gain;
	}

	private static int bits(byte[] b, int bit, int count) {
		int value = 0;
		for (int i = 0; i < count; i++, bit++) {
			// Bits are read most significant first, so bit 0 is the top bit of byte 0.
			value = (value << 1) | ((b[bit >> 3] >> (7 - (bit & 7))) & 1);
		}
		return value;
	}

	private void addFrame(int offset, int len, int gain) {
		// Full tables double in size, from 1024 to 2048 and so on, and all three grow together so
		// their indexes stay aligned.
		if (mNumFrames == mFrameOffsets.length) {
			int size = mNumFrames * 2;
			mFrameOffsets = copy(mFrameOffsets, size);
			mFrameLens = copy(mFrameLens, size);
			mFrameGains = copy(mFrameGains, size);
		}
		mFrameOffsets[mNumFrames] = offset;
		mFrameLens[mNumFrames] = len;
		mFrameGains[mNumFrames] = gain;
		mNumFrames++;
	}

	private static int[] copy(int[] a, int size) {
		int[] b = new int[size];
		// Extra slots are left as zero; a smaller size truncates the copy, which getFrameGains
		// relies on.
		System.arraycopy(a, 0, b, 0, Math.min(a.length, size));
		return b;
	}

	private static long skipId3v2(InputStream in) throws IOException {
		byte[] b = new byte[10];
		in.mark(10);
		// Without an ID3 tag the stream is reset, so those 10 bytes are scanned as frames.
		if (read(in, b, 0, 10) < 10 || b[0] != 'I' || b[1] != 'D' || b[2] != '3') {
			in.reset();
			return 0;
		}
		// The tag size is syncsafe, with seven bits per byte; bytes 00 00 02 01 give 2 × 128 + 1 =
		// 257.
		long size = ((b[6] & 0x7F) << 21) | ((b[7] & 0x7F) << 14) | ((b[8] & 0x7F) << 7)
				| (b[9] & 0x7F);
		if ((b[5] & 0x10) != 0) {
			size += 10; // footer
		}
		long skipped = 0;
		// Skips one byte at a time. A file that ends inside the tag stops early, and the returned
		// position counts only the bytes skipped.
		while (skipped < size && in.read() >= 0) {
			skipped++;
		}
		return 10 + skipped;
	}

	private static int read(InputStream in, byte[] b, int off, int len) throws IOException {
		int done = 0;
		// Loops because read may return fewer bytes than asked for; the result is less than len
		// only at the end of the stream.
		while (done < len) {
			int n = in.read(b, off + done, len - done);
			if (n < 0) {
				break;
			}
			done += n;
		}
		return done;
	}

	private static int readInt(byte[] b, int at) {
		return ((b[at] & 0xFF) << 24) | ((b[at + 1] & 0xFF) << 16) | ((b[at + 2] & 0xFF) << 8)
				| (b[at + 3] & 0xFF);
	}

	@Override
	public void WriteFile(File outputFile, int startFrame, int numFrames) throws IOException {
		// Clamps the range to the frames read. Example: startFrame 90 and numFrames 20 on 100
		// frames writes frames 90 to 99.
		int start = Math.max(0, Math.min(startFrame, mNumFrames));
		int end = Math.max(start, Math.min(startFrame + numFrames, mNumFrames));
		RandomAccessFile in = new RandomAccessFile(mInputFile, "r");
		OutputStream out = new FileOutputStream(outputFile);
		try {
			out.write(infoFrame(start, end));
			byte[] buffer = new byte[MAX_FRAME_BYTES];
			for (int i = start; i < end; i++) {
				in.seek(mFrameOffsets[i]);
				// Each frame is copied byte for byte from its recorded offset; no recorded length
				// exceeds MAX_FRAME_BYTES.
				in.readFully(buffer, 0, mFrameLens[i]);
				out.write(buffer, 0, mFrameLens[i]);
			}
		} finally {
			in.close();
			out.close();
		}
	}

	/**
	 * A silent first frame holding a Xing tag with the frame and byte counts, so that players take
	 * the written file's duration from its frame count, CBR or VBR.
	 */
	private byte[] infoFrame(int start, int end) {
		int bytes = 0;
		for (int i = start; i < end; i++) {
			bytes += mFrameLens[i];
		}
		// the stream's header without CRC or padding, at the lowest bitrate that holds the tag
		int header = (mStreamHeader | 0x00010000) & ~0x0000F200;
		// Header, side information, then the tag, flags, frame count and byte count at 4 bytes
		// each.
		int need = 4 + sideInfoLength(header) + 16;
		int len = 0;
		// Tries bitrate indexes from 1 upward and keeps the first long enough. Example: MPEG-1
		// stereo at 44100 Hz needs 52 bytes, and index 1 already gives 104.
		for (int index = 1; index < 15 && len < need; index++) {
			len = frameLength(header | (index << 12));
			if (len >= need) {
				header |= index << 12;
			}
		}
		// Zero-filled, so everything after the header besides the tag fields stays 0.
		byte[] frame = new byte[len];
		putInt(frame, 0, header);
		int at = 4 + sideInfoLength(header);
		for (int i = 0; i < 4; i++) {
			frame[at + i] = (byte) "Xing".charAt(i);
		}
		putInt(frame, at + 4, 3); // frame count and byte count present
		putInt(frame, at + 8, end - start);
		// The byte count includes this info frame itself.
		putInt(frame, at + 12, bytes + len);
		return frame;
	}

	private static void putInt(byte[] b, int at, int value) {
		b[at] = (byte) (value >> 24);
		b[at + 1] = (byte) (value >> 16);
		b[at + 2] = (byte) (value >> 8);
		b[at + 3] = (byte) value;
	}

	@Override
	public int getNumFrames() {
		return mNumFrames;
	}

	@Override
	public int[] getFrameGains() {
		// Returns a copy trimmed to mNumFrames, so callers neither change the stored gains nor see
		// unused slots.
		return copy(mFrameGains, mNumFrames);
	}

	@Override
	public int getSampleRate() {
		return mSampleRate;
	}

	@Override
	public int getSamplesPerFrame() {
		return mSamplesPerFrame;
	}

	@Override
	public int getSeekableFrameOffset(int frame) {
		if (frame < 0) {
			return -1;
		}
		if (frame >= mNumFrames) {
			return mEndOffset;
		}
		return mFrameOffsets[frame];
	}
}
