package com.valvalor.scan.app.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.valvalor.scan.app.properties.register.RegisterManager;

import org.junit.Test;

public class RegisterManagerTest {

	@Test
	public void keyIsRefusedAndTrialStays() {
		assertFalse(RegisterManager.validate("Someone", "0123456789ABCDEF"));
		assertEquals("", RegisterManager.getData7());
		assertEquals("", RegisterManager.getData4());
	}

	@Test
	public void emptyFieldsClear() {
		assertTrue(RegisterManager.validate("", ""));
		assertEquals("", RegisterManager.getData7());
	}
}
