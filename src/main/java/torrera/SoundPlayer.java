package torrera;

import java.net.URL;
import java.util.Objects;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.SourceDataLine;

/**
 * Static class for loading and playing sound files.
 */
public class SoundPlayer {

    /**
     * Shared between callers, player threads and fade threads. bgPlaying is set when a player
     * thread runs and cleared when it exits. bgStarting covers the gap before that, so a second
     * call can't start a second player.
     */
    private static volatile boolean bgPlaying = false, bgStopping = false;
    private static volatile boolean bgStarting = false;
    /**
     * Set by backgroundStop. It lets backgroundPlay of the same song still queue a fade that
     * restarts it.
     */
    private static volatile boolean startedStoppingProcess = false;

    private static String bgSong = "";

    private static SourceDataLine bgLine = null;
    private static AudioInputStream bgInStream = null;

    private static bgPlay bgThread = null;

    /**
     * Stop request to the player thread, which clears it when it exits.
     */
    private static volatile boolean stopBg = false;

    /**
     * Streams bgInStream into bgLine and repeats the song until told to stop.
     */
    static class bgPlay extends Thread {
        private static boolean fadeIn = false;

        public bgPlay() { fadeIn = false; }
        public bgPlay(boolean fade) { fadeIn = fade; }

        private static final int EXTERNAL_BUFFER_SIZE = 128000;

        public void run()
        {
          FloatControl gainControl =
            (FloatControl) bgLine.getControl(FloatControl.Type.MASTER_GAIN);
          Float minGain = gainControl.getMinimum();
          // A fade-in starts 50 dB above the line's minimum gain.
          Float gainLevel = fadeIn ? minGain + 50f : gainControl.getValue();

          bgPlaying = true;
          bgStarting = false;

          try {
              byte[] abData = new byte[EXTERNAL_BUFFER_SIZE];
              // The reset at the end of each pass returns here, so the song repeats.
              bgInStream.mark(10000000);
              while (true) {
                  int nBytesRead = 0;

                  // Drops leftover buffered audio before each pass.
                  bgLine.flush();
                  bgLine.start();

                  /* The song loops until it is stopped or the thread is
                     interrupted. */
                  while (nBytesRead != -1)
                  {
                      // Raises gain 3 dB per buffer, clamped at 0 dB. If the minimum is -80 dB,
                      // the fade starts at -30 and takes ten buffers. It also ends when a fade-out
                      // begins.
                      if (fadeIn && gainLevel < 0f) {
                          if (gainLevel + 1f >= 0f || bgStopping) fadeIn = false;
                          gainLevel +=  3f;
                          gainControl.setValue(gainLevel < 0f ? gainLevel : 0f);
                      }
                      nBytesRead = bgInStream.read(abData, 0, abData.length);
                      // End of stream returns -1; nothing is written, and the inner loop then
                      // ends.
                      if (nBytesRead >= 0) {
                          bgLine.write(abData, 0, nBytesRead);
                      }
                      // Checked after every buffer, so stopping waits at most one buffer write.
                      if (stopBg || isInterrupted()) {
                          startedStoppingProcess = false;
                          bgPlaying = false; stopBg = false; return;
                      }
                  }
                  bgInStream.reset();
              }
          } catch (Exception e) {
              // A read error, or a reset past the mark's limit on a long song, ends the player;
              // it gives up the line, so no stop or fade waits for it.
              e.printStackTrace();
              bgLine.close();
              bgPlaying = false; stopBg = false;
          }
      }
    }

    /**
     * Fade-outs run one at a time in creation order. Each takes a ticket from nTurns and waits
     * until turn reaches it.
     */
    static class FadeOut extends Thread {
        private String nextSong = null;

        private int myTurn = 0;
        private static volatile int turn = 0;
        private static int nTurns = 0;

        public FadeOut() { this.nextSong = null; myTurn = nTurns++; }
        public FadeOut(String nextSong) {
            this.nextSong = nextSong;
            myTurn = nTurns++;
        }

        public void run()
        {
            // Polls every 2 s until no other fade is active and it is this thread's turn.
            try {
                while (bgStopping || myTurn > turn) sleep(2000);
                bgStopping = true;
                if (bgPlaying) {
                    // Taken now, as an earlier fade may have replaced the line.
                    FloatControl gainControl =
                        (FloatControl) bgLine.getControl(FloatControl.Type.MASTER_GAIN);
                    Float gainLevel = gainControl.getValue();
                    Float minGain = gainControl.getMinimum();
                    // Lowers gain 4 dB every 0.5 s down to 50 dB above minimum. From 0 dB with a
                    // -80 minimum, that is eight steps, about 4 s.
                    while (gainLevel > (minGain + 50f)) {
                        gainControl.setValue(gainLevel);
                        gainLevel -= 4f;
                        sleep(500);
                    }
                    stopBackground();
                }

                if (this.nextSong != null) {
                    // The old player thread must exit before bgInStream and bgLine are replaced,
                    // because it reads them.
                    while (bgPlaying) { sleep(2000); }
                    bgPlay nextPlayer = new bgPlay(true);
                    bgInStream = getBackgroundStream(this.nextSong);
                    bgLine = getBackgroundLine(bgInStream);

                    // This fade is over, so the new player's fade-in doesn't take it for one.
                    bgStopping = false;
                    nextPlayer.start();
                }
            } catch (Exception e) { e.printStackTrace(); }

            // Sits after the catch, so it runs even when the fade failed, and the next queued fade
            // gets its turn.
            bgStopping = false;
            turn++;
        }
    }

    /**
     * Starts playing a specified background song. If the call is made while
     * another song is playing in the background, then  the old song will be
     * faded out and the new one faded in.
     *
     * @param bSong         The name of the song to be played.
     */
    public static void backgroundPlay(String bSong)
    {
        // With nothing playing or starting, the song starts at once without a fade.
        if (!bgPlaying && !bgStarting) {
            try {
                bgStarting = true;
                bgSong = bSong;
                bgPlay soundplayer = new bgPlay();
                bgInStream = getBackgroundStream(bgSong);
                bgLine = getBackgroundLine(bgInStream);
                // A song that can't be opened doesn't start, and leaves nothing starting.
                if (bgLine != null) soundplayer.start(); else bgStarting = false;
            } catch (Exception e) { e.printStackTrace(); }
        } else {
            // A request for the song already playing is ignored, unless a stop is under way.
            if (!Objects.equals(bgSong, bSong) || startedStoppingProcess) {
                new FadeOut(bSong).start();
                // Set now, so repeated calls with the same name queue only one fade.
                bgSong = bSong;
            }
        }
    }

    /**
     * Starts stopping the currently playing background song.
     * Just fades it out.
     */
    public static void backgroundStop()
    {
        // Does nothing while a player is still starting but not yet playing.
        if (bgPlaying) {
            startedStoppingProcess = true;
            new FadeOut().start();
        }
    }

    private static void stopBackground()
    {
        if (bgPlaying) {
            try {
                // Blocks this thread, polling every second, until the player thread sees stopBg
                // and exits.
                stopBg = true;
                while(bgPlaying) Thread.sleep(1000);  // wait for the player thread to notice
                bgInStream.close();
                bgLine.stop(); bgLine.close(); bgLine.drain();
            } catch (Exception e) { e.printStackTrace(); }
        }
    }
    /**
     * Converts to 16-bit signed little-endian PCM with the source rate and channels. Frames are 2
     * bytes per channel, so stereo gives 4. If conversion fails, the unconverted stream is
     * returned; if opening fails, null.
     */
    private static AudioInputStream getBackgroundStream(String bSong)
    {
        AudioInputStream mInStream = null;
        try {
            // converts to signed PCM with 16 bits
            mInStream = AudioSystem.getAudioInputStream(
                FileUtil.getFileUrl(bSong));
            AudioFormat basicFormat = mInStream.getFormat();
            AudioFormat mFormat = new AudioFormat(
                AudioFormat.Encoding.PCM_SIGNED,
                basicFormat.getSampleRate(), 16,
                basicFormat.getChannels(),
                2*basicFormat.getChannels(),
                basicFormat.getSampleRate(), false);
            mInStream = AudioSystem.getAudioInputStream(mFormat, mInStream);
        } catch (Exception e) { e.printStackTrace(); }
        return mInStream;
    }
    /**
     * Opens a line in the stream's format; returns null on any failure, including a null stream.
     */
    private static SourceDataLine getBackgroundLine(AudioInputStream mInStream)
    {
        SourceDataLine mBg = null;

        try {
            AudioFormat mFormat = mInStream.getFormat();
            DataLine.Info info = new DataLine.Info(SourceDataLine.class,
                                                   mFormat);
            mBg = (SourceDataLine) AudioSystem.getLine(info);
            mBg.open(mFormat);
        } catch (Exception e) { e.printStackTrace(); }

        return mBg;
    }

    /**
     * Preloads nsources copies of one sound and plays them round-robin, so plays can overlap.
     * While a loop runs, copy #0 is reserved for it.
     */
    static class ClipInfo extends Thread
    {
        private static final int MAX_LOOPS = 10; // max number of sounds that loops different sources

        private boolean runChecks = false;

        int myid, nextplay, nloops;
        Clip[] copies;
        FloatControl[] gainCtrls;
        SoundsourceCallback[] loops;

        public ClipInfo(int id, String url, int nsources)
        {
            myid = id;
            nextplay = nloops = 0;
            loops = new SoundsourceCallback[MAX_LOOPS];
            copies = new Clip[nsources];
            gainCtrls = new FloatControl[nsources];

            for (int i = 0; i <nsources; ++i) {
                copies[i] = loadClip(url);
                // A file that didn't load leaves its copies null, and they play nothing.
                if (copies[i] != null) gainCtrls[i] = (FloatControl) copies[i].getControl(
                                                FloatControl.Type.MASTER_GAIN);
            }
        }

        /**
         * Every 2 s, maps the first loop's volume from 0..1 to -50..0 dB (0.5 gives -25 dB). Ends
         * when that loop finishes or stopLoop is called.
         */
        public void run()
        {
            while (runChecks) {
                try {
                    if (!loops[0].isFinished()) {
                        float db = 50f*loops[0].getCurrentVolume() - 50f;
                        gainCtrls[0].setValue(db);
                        sleep(2000);
                    } else break;
                } catch (Exception e) { e.printStackTrace(); }
            }
        }

        /**
         * With three copies, plays use 0,1,2,0… and with a loop running 1,2,1,2… With a loop and
         * only one copy, nothing plays.
         */
        public void play(Float db)
        {
            if (nloops > 0) {
                // if looping, at least save one copy for the next loop
                // (i.e. loops have copy #0, one-time plays start from #1)
                if (copies.length <= 1) return;
                if (nextplay == 0) ++nextplay;
            }
            if (copies[nextplay] == null) return;
            gainCtrls[nextplay].setValue(db);
            playClip(copies[nextplay++]);
            if (nextplay >= copies.length) nextplay = 0;
        }

        public void play()
        {
            if (nloops > 0) {
                // if looping, at least save one copy for the next loop
                // (i.e. loops have copy #0, one-time plays start from #1)
                if (copies.length <= 1) return;
                if (nextplay == 0) ++nextplay;
            }
            if (copies[nextplay] == null) return;
            playClip(copies[nextplay++]);
            if (nextplay >= copies.length) nextplay = 0;
        }


        /**
         * At most MAX_LOOPS callbacks are kept. Only the first starts copy #0 looping; later ones
         * are only recorded. The volume thread is started once.
         */
        public void playLoop(SoundsourceCallback callback)
        {
            if (nloops >= MAX_LOOPS || copies[0] == null) return;
            if (nloops == 0) copies[0].loop(Clip.LOOP_CONTINUOUSLY);
            loops[nloops++] = callback;
            runChecks = true;
            if (getState() == State.NEW) start();
        }

        /**
         * Only ends the volume thread after its current sleep; copy #0 keeps looping.
         */
        public void stopLoop() { runChecks = false; }
    }

    private static ClipInfo[] clips;
    private static String[] clipNames;

    /**
     * Initializes the SoundPlayer class, making it possible to play sound clips.
     *
     * @param filearray A String array with sound names that are loaded into the program.
     * @param copyCount An int array which specifies how many (maximum) instances of each sound
     *                  will be allowed to play simultaneously. If more are required, the
     *                  oldest one will be cut short.
     */
    public static void initSoundPlayer(String[] filearray, int[] copyCount)
    {
        // Must run before clipPlay. A file with no matching copyCount entry gets one copy.
        clips = new ClipInfo[filearray.length];
        clipNames = new String[filearray.length];
        for (int i = 0; i < filearray.length; ++i) {
            clipNames[i] = filearray[i];
            clips[i] = new ClipInfo(i, filearray[i],
                    copyCount.length > i ? copyCount[i] : 1 );
        }
    }

    /**
     * Returns null when the file isn't found or can't be opened as a clip.
     */
    private static Clip loadClip(String url)
    {
        Clip clip = null;
        URL urlcl = FileUtil.getFileUrl(url);

        if (urlcl == null) {
            System.out.println("Couldn't find sound file " + url);
            return null;
        }

        try {
            AudioInputStream mAIS = AudioSystem.getAudioInputStream(urlcl);
            AudioFormat mAIFormat = mAIS.getFormat();
            DataLine.Info info = new DataLine.Info(Clip.class, mAIFormat);
            clip = (Clip)AudioSystem.getLine(info);

            clip.open(mAIS);
            mAIS.close();
        } catch (Exception e) { e.printStackTrace(); }

        return clip;
    }

    /**
     * Starts playing a specified sound clip.
     *
     * @param sound         The name of the clip to be played.
     */
    public static void clipPlay(String sound)
    {
        // Uses the first clip with this name; an unknown name plays nothing.
        int i = 0;
        while (i < clipNames.length && !Objects.equals(clipNames[i], sound)) ++i;
        if (i < clipNames.length) clips[i].play();
    }

    /**
     * Starts playing a specified sound clip at the specified volume.
     *
     * @param sound		The name of the clip to be played.
     * @param db		The volume (in Decibel) at which the sound will be played.
     */
    public static void clipPlay(String sound, Float db)
    {
        // Uses the first clip with this name; an unknown name plays nothing.
        int i = 0;
        while (i < clipNames.length && !Objects.equals(clipNames[i], sound)) ++i;
        if (i < clipNames.length) clips[i].play(db);
    }

    private static void playClip(Clip clip)
    {
        // Stopping and rewinding restarts a copy that is still playing; this is how the oldest
        // instance gets cut short.
        clip.stop();
        clip.setMicrosecondPosition(0);
        clip.start();
    }

    interface SoundsourceCallback
    {
        // used for looping sounds to check their volume
        public float getCurrentVolume();
        public boolean isFinished();
    }
}
