/*
 * Gives callers the server's base address and nothing else.
 */
package com.jalberix.wialon.data;

/**
 * The server's address without its path. A Java interface, so that Kotlin callers may read it both
 * as the property apiUrl and with getApiUrl().
 */
public interface UrlHelper {
    String getApiUrl();
}
