package semantic;

/** What a spoken title names: a film or channel, or a series. */
public enum MediaType {
    MEDIA_MOVIE_CHAL,
    MEDIA_SERIES
}
