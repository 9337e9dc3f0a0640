package com.gallenex.mvtt;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FontConverterTest {
    @Test
    public void convertsUnicodeMalayalamToTheLegacyFontMapping() {
        // കേരളം: the vowel sign goes before its consonant in the legacy font.
        assertEquals("tIcfw", FontConverter.convertFontEncoding("\u0d15\u0d47\u0d30\u0d33\u0d02"));
    }

    @Test
    public void normalizesAtomicChillusToConsonantViramaZwj() {
        // അവൻ: the atomic chillu n becomes na, virama, zero width joiner.
        assertEquals("\u0d05\u0d35\u0d28\u0d4d\u200d", FontConverter.normalizeChillu("\u0d05\u0d35\u0d7b"));
    }
}
