package com.tapjoy;

/**
 * Stand-in for Tapjoy's purchase or reward request from a placement; none is made here.
 */
public interface TJActionRequest {
}
