/*
 * Passes the seed and length on to Assets.mp3, always with false as its third argument.
 */
package com.talmeria.server;

/** Test data: a short MP3 tune made by the local server's own audio generator. */
public final class TestAudio {
    private TestAudio() {}

    public static byte[] mp3(String seed, int seconds) {
        return Assets.mp3(seed, seconds, false);
    }
}
