/*
 * Tests LF against a small English test file: plain and class-scoped lookups, defaults for missing
 * keys, and exceptions for missing keys without a default. useTestLocalization is public static,
 * so ApiFacadeTest installs the same file.
 */
package com.galleza.localization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.files.FileHandle;
import com.galleza.localization.exception.InvalidPathException;
import com.galleza.localization.impl.FileLocalization;

import java.io.File;

import org.junit.Before;
import org.junit.Test;

public class LFTest {

    static class Parent {
    }

    /**
     * Child has no keys of its own, so lookups through it exercise the superclass fallback.
     */
    static class Child extends Parent {
    }

    /**
     * Installs the small test localization file (src/test/resources/lf-test/en.json).
     */
    public static void useTestLocalization() throws Exception {
        File file = new File(LFTest.class.getResource("/lf-test/en.json").toURI());
        LocalizationFacade.defaultLocalizationFacade().setImpl(new FileLocalization(new FileHandle(file)));
    }

    @Before
    public void setUp() throws Exception {
        useTestLocalization();
    }

    @Test
    public void foundKeys() {
        assertEquals("Start", LF.tr("menu", "start"));
        // class-scoped keys are found under a superclass too
        assertEquals("Parent title", LF.tr(Child.class, "title"));
        // ApiFacadeTest expects this same header value as Accept-Language.
        assertEquals("en-test", LF.header());
    }

    @Test
    public void missingKeyWithDefaultGivesDefault() {
        assertEquals("fallback", LF.trd("fallback", "menu", "nope"));
        assertEquals("fallback", LF.trd(Child.class, "fallback", "nope"));
    }

    @Test
    public void missingKeyThrows() {
        // A missing key surfaces as a RuntimeException wrapping InvalidPathException, for both
        // plain and class-scoped paths.
        RuntimeException e = assertThrows(RuntimeException.class, () -> LF.tr("menu", "nope"));
        assertTrue(e.getCause() instanceof InvalidPathException);
        e = assertThrows(RuntimeException.class, () -> LF.tr(Child.class, "nope"));
        assertTrue(e.getCause() instanceof InvalidPathException);
    }
}
