/*
 * Makes the bytes the server returns for generated files and reads the length of uploaded audio,
 * in static methods that keep no state. mp3 writes 16-bit little-endian mono samples at RATE,
 * seeding Random with the id's hash so one id always yields the same tune, then feeds the PCM to
 * the LAME encoder in chunks of its PCM buffer size and appends the final flush. apk and png
 * depend on their arguments alone. duration divides a WAV's data by its header's byte rate;
 * otherwise it skips any ID3 tag, walks frame by frame adding each recognised frame's play time,
 * and steps one byte past anything it cannot read.
 */
package com.talmeria.server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.sound.sampled.AudioFormat;

import de.sciss.jump3r.lowlevel.LameEncoder;

/**
 * Stand-in for the app's server, its files: the music it serves is a short tune made from the
 * item's id and encoded as MP3 (jump3r), its pictures are one solid shape each, its app packages
 * a zip made from the app's data, and the length of an uploaded crop is read from its frames.
 */
final class Assets {

	private static final int RATE = 22050;
	/** A pentatonic scale, in semitones. */
	private static final int[] SCALE = { 0, 2, 4, 7, 9 };
	private static final int[] MPEG1_KBPS = { 0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320 };
	private static final int[] MPEG2_KBPS = { 0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160 };
	private static final int[] AAC_RATES = { 96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000,
			11025, 8000, 7350 };

	private Assets() {
	}

	/** seconds of mono MP3: one note each half second, lower for an accompaniment. */
	static byte[] mp3(String id, int seconds, boolean accompaniment) {
		Random random = new Random(id.hashCode());
		int samples = RATE * Math.max(1, seconds);
		int noteLength = RATE / 2;
		byte[] pcm = new byte[samples * 2];
		double frequency = 0;
		for (int i = 0; i < samples; i++) {
			if (i % noteLength == 0) {
				int step = random.nextInt(SCALE.length * 2);
				frequency = (accompaniment ? 110 : 220)
						* Math.pow(2, (SCALE[step % SCALE.length] + 12 * (step / SCALE.length)) / 12.0);
			}
			double envelope = Math.exp(-3.0 * (i % noteLength) / noteLength);
			short s = (short) (9000 * envelope * Math.sin(2 * Math.PI * frequency * i / RATE));
			pcm[2 * i] = (byte) s;
			pcm[2 * i + 1] = (byte) (s >> 8);
		}
		LameEncoder encoder = new LameEncoder(new AudioFormat(RATE, 16, 1, true, false), 64,
				LameEncoder.CHANNEL_MODE_MONO, LameEncoder.QUALITY_LOWEST, false);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[encoder.getMP3BufferSize()];
		int chunk = encoder.getPCMBufferSize();
		for (int offset = 0; offset < pcm.length; offset += chunk) {
			int n = encoder.encodeBuffer(pcm, offset, Math.min(chunk, pcm.length - offset), buffer);
			out.write(buffer, 0, n);
		}
		out.write(buffer, 0, encoder.encodeFinish(buffer));
		encoder.close();
		return out.toByteArray();
	}

	/**
	 * An app package: a zip with a manifest naming the package, its version and label, and
	 * sizeKb kilobytes of data made from the package name (the package runs nowhere).
	 */
	static byte[] apk(String pkg, String versionName, String label, int sizeKb) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(out);
		zip.putNextEntry(entry("AndroidManifest.xml"));
		zip.write(("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"" + pkg
				+ "\" android:versionName=\"" + versionName + "\">\n  <application android:label=\"" + label
				+ "\" />\n</manifest>\n").getBytes(StandardCharsets.UTF_8));
		zip.closeEntry();
		byte[] data = new byte[sizeKb * 1024];
		new Random(pkg.hashCode()).nextBytes(data);
		zip.putNextEntry(entry("assets/data.bin"));
		zip.write(data);
		zip.closeEntry();
		zip.close();
		return out.toByteArray();
	}

	/** Dated like a build's entries, so that the same data makes the same package. */
	private static ZipEntry entry(String name) {
		ZipEntry entry = new ZipEntry(name);
		entry.setTime(315532800000L);
		return entry;
	}

	/** A PNG picture: a circle on a plain ground, both of a colour picked by the key. */
	static byte[] png(String key, int width, int height) throws IOException {
		Color ground = Color.getHSBColor((key.hashCode() & 0xff) / 256f, 0.45f, 0.9f);
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(ground);
		g.fillRect(0, 0, width, height);
		g.setColor(ground.darker());
		int d = Math.min(width, height) / 2;
		g.fillOval((width - d) / 2, (height - d) / 2, d, d);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	/** Whole seconds of a WAV, MP3 or AAC (ADTS) file; 0 for anything else. */
	static int duration(byte[] data) {
		if (data.length > 44 && data[0] == 'R' && data[1] == 'I' && data[2] == 'F' && data[3] == 'F') {
			int byteRate = (data[28] & 0xff) | (data[29] & 0xff) << 8 | (data[30] & 0xff) << 16 | (data[31] & 0xff) << 24;
			return byteRate > 0 ? (data.length - 44) / byteRate : 0;
		}
		int pos = 0;
		if (data.length > 10 && data[0] == 'I' && data[1] == 'D' && data[2] == '3') {
			pos = 10 + ((data[6] & 0x7f) << 21 | (data[7] & 0x7f) << 14 | (data[8] & 0x7f) << 7 | (data[9] & 0x7f));
		}
		double seconds = 0;
		while (pos + 7 <= data.length) {
			int header = (data[pos] & 0xff) << 24 | (data[pos + 1] & 0xff) << 16 | (data[pos + 2] & 0xff) << 8
					| (data[pos + 3] & 0xff);
			int length = 0;
			if ((header & 0xfff60000) == 0xfff00000) {
				// ADTS: 1024 samples a frame
				int rateIndex = (header >> 10) & 15;
				length = (data[pos + 3] & 3) << 11 | (data[pos + 4] & 0xff) << 3 | (data[pos + 5] & 0xff) >> 5;
				if (rateIndex < AAC_RATES.length && length > 7) {
					seconds += 1024.0 / AAC_RATES[rateIndex];
				} else {
					length = 0;
				}
			} else if ((header & 0xffe60000) == 0xffe20000) {
				// MPEG audio layer III
				int version = (header >> 19) & 3;
				int kbps = (version == 3 ? MPEG1_KBPS : MPEG2_KBPS)[Math.min((header >> 12) & 15, 14)];
				int rateIndex = (header >> 10) & 3;
				if (version != 1 && kbps > 0 && rateIndex < 3) {
					int rate = new int[] { 44100, 48000, 32000 }[rateIndex] >> (version == 3 ? 0 : version == 2 ? 1 : 2);
					int samples = version == 3 ? 1152 : 576;
					length = samples / 8 * kbps * 1000 / rate + ((header >> 9) & 1);
					seconds += (double) samples / rate;
				}
			}
			pos += length > 0 ? length : 1;
		}
		return (int) Math.round(seconds);
	}
}
