package app.search.title;

/** The list a spoken sentence names. */
public enum MeanCategory {
    CATEGORY_FAV,
    CATEGORY_HISTORY,
    CATEGORY_OTH
}
