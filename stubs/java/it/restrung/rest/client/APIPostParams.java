/*
 * Replacement of the it.restrung REST client library, written from the app's callers alone.
 */
package it.restrung.rest.client;

/**
 * How RestClient uploads a file.
 */
public interface APIPostParams {

    /**
     * Every caller uploads multipart/form-data, which is all RestClient sends; it does not ask.
     */
    boolean isMultipart();

    /**
     * Content type of the file.
     */
    String getContentType();

    /**
     * Called on the main thread while the file is written: total bytes and percent done.
     */
    void onProgress(long total, int progress);
}
