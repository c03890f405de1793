package torrera;

/**
 * Exception for grief during loading or playing a clip.
 */
public class SoundException extends Exception {
    /**
     * Carries no message or cause; only the type tells callers what failed.
     */
    public SoundException() {
        super();
    }
}
