package com.teldebex.e7plife;

import android.annotation.SuppressLint;

/**
 * Suppresses the lint hint to use SparseArray instead of Integer-keyed HashMaps.
 */
@SuppressLint("UseSparseArrays")
public class UranusEnum {
}
