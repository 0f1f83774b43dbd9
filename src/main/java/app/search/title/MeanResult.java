package app.search.title;

/** What a spoken sentence asks for. */
public enum MeanResult {
    MEAN_OPEN,
    MEAN_JUMP_OTH_APP,
    MEAN_PLAY_CTRL,
    MEAN_SHOW,
    MEAN_SYS_CTRL,
    MEAN_NUM_SWITCH
}
