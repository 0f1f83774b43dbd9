/*
 * Spoken commands for playback, picture size and up/down navigation.
 */
package semantic;

/** Spoken play controls. */
public enum PlayCtrl {
    PLAY,
    EXIT,
    SCALE_SMALL,
    SCALE_BIG,
    PAUSE,
    STOP,
    REWIND,
    FORWARD,
    DOWN,
    UP
}
