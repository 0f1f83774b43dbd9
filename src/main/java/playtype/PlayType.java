package playtype;

/** Sources of a title; a title's source key is "<TYPE>_<id>". */
public enum PlayType {
    LIVE
}
