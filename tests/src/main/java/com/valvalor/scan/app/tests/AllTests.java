/*
 * Groups the application's test classes into one JUnit suite, which runs them in the order they
 * are listed here.
 */
package com.valvalor.scan.app.tests;

import org.junit.runner.RunWith;
import org.junit.runners.Suite;
import org.junit.runners.Suite.SuiteClasses;

@RunWith(Suite.class)
@SuiteClasses({ StartTest.class, InfoTest.class, ExitTest.class, RibbonTest.class, ScannerTest.class, ScanTest.class, DocumentTest.class, SendTest.class, RegisterManagerTest.class, ImageMagickUtilsTest.class })
public class AllTests {
}
