/*
 * Replacement of the it.restrung REST client library, written from the app's callers alone.
 */
package it.restrung.rest.client;

import it.restrung.rest.exceptions.InvalidCredentialsException;

/**
 * Told, on the main thread, when a call made with credentials is answered with HTTP 401.
 */
public interface APICredentialsDelegate {

    void onInvalidCredentials(InvalidCredentialsException e);
}
