package com.ixlero.sdk.slidebar.http;

/**
 * The slidebar's name for the SDK's client class; both parts share one client.
 */
public class AsyncHttpClient extends com.ixlero.sdk.http.AsyncHttpClient {
}
