// Stand-in for the multipicker library's ChosenImage (not served here): the picked image's Uri and file path.
package com.kbeanie.multipicker.api.entity;

public class ChosenImage {

    private final String queryUri;
    private final String originalPath;

    public ChosenImage(String queryUri, String originalPath) {
        this.queryUri = queryUri;
        this.originalPath = originalPath;
    }

    /** The Uri the picker returned, as a string. */
    public String getQueryUri() {
        return queryUri;
    }

    /** The file path behind the Uri, or null when the provider gives none. */
    public String getOriginalPath() {
        return originalPath;
    }
}
