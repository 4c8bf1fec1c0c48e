package com.tapjoy;

/**
 * Stand-in for Tapjoy's request error; no request fails here.
 */
public class TJError {
}
