/*
 * Serializable marker type with no fields; serialVersionUID fixes its stream identity.
 */
package com.brinezo.iwb.data;

import java.io.Serializable;

/**
 * Product node of the installation information.
 */
public class ProductNode implements Serializable {

	private static final long serialVersionUID = -1780542311632069412L;
}
