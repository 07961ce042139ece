package com.soltebex.util;

/**
 * Price of the app a native ad advertises.
 */
public enum MNGPriceType {
    MNGPriceTypeUnknown,
    MNGPriceTypeFree,
    MNGPriceTypePayable
}
