/*
 * Each request type returns a fixed path that is resolved against the HTTP base URL.
 */
package com.valbevel.base.http;

/**
 * A request to the server: its path under the base URL; its fields are the parameters.
 */
public interface IRequestApi {
    String getApi();
}
