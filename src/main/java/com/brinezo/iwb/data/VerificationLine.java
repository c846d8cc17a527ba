/*
 * Serializable entry with no fields; the history list keeps every saved instance, even the same
 * one twice.
 */
package com.brinezo.iwb.data;

import java.io.Serializable;

/**
 * One line of the verification history of the installation information.
 */
public class VerificationLine implements Serializable {

	private static final long serialVersionUID = 2920754137760316589L;
}
