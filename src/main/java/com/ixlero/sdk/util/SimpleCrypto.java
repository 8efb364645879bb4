package com.ixlero.sdk.util;

import com.ixlero.sdk.slidebar.util.MD5;

/**
 * The signatures of requests: the slidebar's MD5, in lower-case hex.
 */
public class SimpleCrypto extends MD5 {
}
