/*
 * Serializable holder of public float and int fields with no methods, so callers read and write
 * each field directly.
 */
package com.cysario.fly.order.ordercontent.model;

import java.io.Serializable;

public class GFImageDTO implements Serializable {
    public float X;

    public float Y;

    public int Count;

    public int DelayCount;

    public int MaxCount;

    public int COM;

    public int Sec;

    public float OldX;

    public float OldY;

    public float ImageAlpha;

    public float TxtAlpha;
}
