package com.cysario.fly.order.model;

import java.io.Serializable;

/**
 * The data of an answer that carries none.
 */
public class EmptyDTO implements Serializable {

    private static final long serialVersionUID = 1L;
}
