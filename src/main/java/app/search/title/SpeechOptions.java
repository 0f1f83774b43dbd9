package app.search.title;

/** The apps a spoken sentence can address. */
public enum SpeechOptions {
    LIVE,
    VOD,
    CR_LIVE,
    CR_VOD,
    PLAYBACK,
    MARKET
}
