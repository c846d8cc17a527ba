/*
 * Serializable pair of a binding kind and a machine number, written to and read from the registry
 * file by Java serialization.
 */
package com.brinezo.iwb.utils;

import java.io.Serializable;

/**
 * Registration record kept in the registry file. The char type tells what the registration is
 * bound to ('A' the Mac serial, 'B' the hardware UUID, else the computer name) and the machine
 * number is the hashCode of that value.
 */
public class MacUUID implements Serializable {

	private static final long serialVersionUID = 4113529403675184213L;

	/**
	 * JettyFromMainTest writes 'A', 'B' and 'C', each with machine number 1, to check that a
	 * record not matching this machine is reported.
	 */
	private char charType;
	private int machineNo;

	public char getCharType() {
		return charType;
	}

	public void setCharType(char charType) {
		this.charType = charType;
	}

	public int getMachineNo() {
		return machineNo;
	}

	public void setMachineNo(int machineNo) {
		this.machineNo = machineNo;
	}
}
