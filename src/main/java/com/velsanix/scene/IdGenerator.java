/*
 * Returns a random UUID with its dashes removed, 32 hexadecimal characters long.
 */
package com.velsanix.scene;

import java.util.UUID;

public class IdGenerator {

	public static String generateId() {
		return UUID.randomUUID().toString().replaceAll("-", "");
	}
}
