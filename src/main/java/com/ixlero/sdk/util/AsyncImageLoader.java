package com.ixlero.sdk.util;

/**
 * The channel SDK's image loader, the slidebar's.
 */
public class AsyncImageLoader extends com.ixlero.sdk.slidebar.http.AsyncImageLoader {
}
