/*
 * Checks SoundPlayer by watching the default mixer's open source lines: Clip lines are the loaded
 * clip copies, other data lines play background songs, frame positions show what has played and
 * master gain shows volume and fades. Playback runs on its own, so each check polls through await
 * until its condition holds, sampling gains between polls where a fade is measured.
 */
package torrera;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.Line;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs on the sound card of the machine, or on stubs/asound.conf, which pom.xml hands to the
 * tests; it observes what SoundPlayer did through the lines of the default mixer.
 */
class SoundPlayerTest {
    static final String SONG = "src/test/resources/song.wav";
    static final String OTHER_SONG = "src/test/resources/song2.wav";
    static final String CLICK = "src/test/resources/click.wav";
    /**
     * MISSING yields no line when loaded and nothing plays for it, which the tests rely on.
     */
    static final String MISSING = "src/test/resources/missing.wav";

    static List<DataLine> openLines(boolean clips) {
        List<DataLine> result = new ArrayList<DataLine>();
        for (Line line : AudioSystem.getMixer(null).getSourceLines()) {
            if (line.isOpen() && (line instanceof Clip) == clips) result.add((DataLine) line);
        }
        return result;
    }

    static float gain(DataLine line) {
        return ((FloatControl) line.getControl(FloatControl.Type.MASTER_GAIN)).getValue();
    }

    /** Polls every 50 ms; gives up after 30 s. */
    static void await(BooleanSupplier done, Runnable eachPoll) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < end, "timed out");
            eachPoll.run();
            Thread.sleep(50);
        }
    }

    /**
     * A line counts once its frame position has moved past zero.
     */
    static int started(List<DataLine> lines) {
        int n = 0;
        for (DataLine line : lines) if (line.getFramePosition() > 0) n += 1;
        return n;
    }

    @Test
    void clipsPlayRoundRobinAtTheGivenVolume() throws InterruptedException {
        SoundPlayer.initSoundPlayer(new String[] { MISSING, CLICK }, new int[] { 1, 2 });
        List<DataLine> copies = openLines(true);
        // MISSING, asked for once, opens no copy; CLICK, asked for twice, opens two.
        assertEquals(2, copies.size());

        SoundPlayer.clipPlay("unknown.wav");
        SoundPlayer.clipPlay(MISSING);
        SoundPlayer.clipPlay(MISSING, -20f);
        Thread.sleep(200);
        // An unregistered name and the clip that failed to load start no copy, with or without a
        // volume.
        assertEquals(0, started(copies));

        SoundPlayer.clipPlay(CLICK);
        await(() -> started(copies) > 0, () -> { });
        assertEquals(1, started(copies));
        DataLine first = copies.get(0).getFramePosition() > 0 ? copies.get(0) : copies.get(1);
        DataLine second = first == copies.get(0) ? copies.get(1) : copies.get(0);

        SoundPlayer.clipPlay(CLICK, -20f);
        await(() -> started(copies) == 2, () -> { });
        assertEquals(-20f, gain(second), 0.01f);
        // The second play takes the other copy, at -20 dB, while the first copy's gain stays at 0.
        assertEquals(0f, gain(first), 0.01f);
    }

    @Test
    void backgroundMusicFadesToTheNextSongAndStops() throws InterruptedException {
        SoundPlayer.backgroundPlay(SONG);
        await(() -> openLines(false).size() == 1 && openLines(false).get(0).isRunning(), () -> { });
        DataLine first = openLines(false).get(0);
        // 8000 Hz identifies song.wav; song2.wav plays at 11025 Hz.
        assertEquals(8000f, first.getFormat().getSampleRate());

        List<Float> gains = new ArrayList<Float>();
        SoundPlayer.backgroundPlay(OTHER_SONG);
        await(() -> openLines(false).stream().anyMatch(line -> line != first && line.isRunning()),
                () -> record(gains, first));
        assertFalse(first.isOpen());
        // Changing songs fades the old line in 4 dB steps from 0 to -28, and the old line is
        // closed by the time the new one runs.
        assertEquals(List.of(0f, -4f, -8f, -12f, -16f, -20f, -24f, -28f), gains);
        DataLine second = openLines(false).get(0);
        assertEquals(11025f, second.getFormat().getSampleRate());
        // The new song fades in 3 dB per buffer read, two reads a pass of the 0.6 s song; a stop
        // before that is done would fade out from where it got to.
        await(() -> second.getLongFramePosition() > 6 * 6615 && gain(second) == 0f, () -> { });

        gains.clear();
        SoundPlayer.backgroundStop();
        await(() -> openLines(false).isEmpty(), () -> record(gains, second));
        assertFalse(second.isOpen());
        // Stopping fades the last song to -28 dB, as a change of song does, then closes its line.
        assertEquals(-28f, gains.get(gains.size() - 1));
    }

    @Test
    void aClipLoopsAgainWhileOrAfterItsFirstLoop() {
        SoundPlayer.ClipInfo clip = new SoundPlayer.ClipInfo(0, CLICK, 2);
        SoundPlayer.SoundsourceCallback half = new SoundPlayer.SoundsourceCallback() {
            public float getCurrentVolume() { return 0.5f; }
            public boolean isFinished() { return false; }
        };
        clip.playLoop(half);
        clip.playLoop(half);
        clip.stopLoop();
        clip.playLoop(half);
        // Three playLoop calls leave nloops at 3; the stop between them does not reset it.
        assertEquals(3, clip.nloops);
        clip.stopLoop();
        // The copies opened here are closed so later tests do not count them in openLines.
        for (Clip copy : clip.copies) copy.close();
    }

    @Test
    void songsThatFailToOpenOrToRepeatLeaveTheNextSongToStartAtOnce(@TempDir Path dir)
            throws IOException, InterruptedException {
        // Past the 10 MB the player marks to repeat a song, so the reset at its end fails.
        int size = 11000000;
        File longSong = dir.resolve("long.wav").toFile();
        // 11,000,000 bytes of 16-bit mono is 5,500,000 frames, about 687 seconds at 8000 Hz.
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(new byte[size]),
                new AudioFormat(8000f, 16, 1, true, false), size / 2),
                AudioFileFormat.Type.WAVE, longSong);

        SoundPlayer.backgroundPlay(MISSING);
        SoundPlayer.backgroundPlay(longSong.getPath());
        // Opened by the call itself, not later by a fade.
        assertEquals(1, openLines(false).size());
        // The long song's line then closes by itself once its repeat fails.
        await(() -> openLines(false).isEmpty(), () -> { });

        SoundPlayer.backgroundPlay(SONG);
        // With nothing playing, the next song also opens during the call.
        assertEquals(1, openLines(false).size());
        await(() -> openLines(false).get(0).isRunning(), () -> { });
        SoundPlayer.backgroundStop();
        await(() -> openLines(false).isEmpty(), () -> { });
    }

    @Test
    void aSecondQueuedChangeFadesTheSongThatTheFirstStarted() throws InterruptedException {
        SoundPlayer.backgroundPlay(SONG);
        await(() -> openLines(false).size() == 1 && openLines(false).get(0).isRunning(), () -> { });
        SoundPlayer.backgroundPlay(OTHER_SONG);
        SoundPlayer.backgroundPlay(SONG);
        await(() -> openLines(false).size() == 1
                && openLines(false).get(0).getFormat().getSampleRate() == 11025f, () -> { });
        DataLine other = openLines(false).get(0);
        List<Float> gains = new ArrayList<Float>();
        await(() -> !other.isOpen() && openLines(false).size() == 1, () -> record(gains, other));
        assertEquals(-28f, gains.get(gains.size() - 1));

        await(() -> openLines(false).get(0).isRunning(), () -> { });
        SoundPlayer.backgroundStop();
        await(() -> openLines(false).isEmpty(), () -> { });
    }

    /** Records each new gain of an open line, rounded to whole decibels. */
    static void record(List<Float> gains, DataLine line) {
        if (!line.isOpen()) return;
        // Rounding to whole decibels and adding only changed values turns a fade into its list of
        // steps.
        float g = Math.round(gain(line));
        if (gains.isEmpty() || gains.get(gains.size() - 1) != g) gains.add(g);
    }
}
