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
    public void aSignAfterAConjunctGoesBeforeItsGlyph() {
        // ള്ളേ, ള്ളെ, സ്സേ, റ്റോ: the sign rules must run before the bare conjunct.
        assertEquals("t\u00c5", FontConverter.convertFontEncoding("\u0d33\u0d4d\u0d33\u0d47"));
        assertEquals("s\u00c5", FontConverter.convertFontEncoding("\u0d33\u0d4d\u0d33\u0d46"));
        assertEquals("t\u00ca", FontConverter.convertFontEncoding("\u0d38\u0d4d\u0d38\u0d47"));
        assertEquals("t\u00e4m", FontConverter.convertFontEncoding("\u0d31\u0d4d\u0d31\u0d4b"));
        // പ്ലേ takes the ee sign alone, ത്രൊ the e sign.
        assertEquals("t\u00b9", FontConverter.convertFontEncoding("\u0d2a\u0d4d\u0d32\u0d47"));
        assertEquals("s{Xm", FontConverter.convertFontEncoding("\u0d24\u0d4d\u0d30\u0d4a"));
    }

    @Test
    public void normalizesAtomicChillusToConsonantViramaZwj() {
        // അവൻ: the atomic chillu n becomes na, virama, zero width joiner.
        assertEquals("\u0d05\u0d35\u0d28\u0d4d\u200d", FontConverter.normalizeChillu("\u0d05\u0d35\u0d7b"));
    }
}
