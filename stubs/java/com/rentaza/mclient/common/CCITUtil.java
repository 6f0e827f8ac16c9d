package com.rentaza.mclient.common;

/**
 * Stand-in for the certificate device (a hardware security module the phone talks to). No such
 * device exists here: Initialize answers false, so the app turns its digital-certificate setting
 * off as its own code says, and Login refuses every PIN.
 */
public class CCITUtil {

	public static boolean Initialize(String packageName) {
		return false;
	}

	public static boolean Login(String userPIN) {
		return false;
	}

	public static void Finalize() {
	}
}
