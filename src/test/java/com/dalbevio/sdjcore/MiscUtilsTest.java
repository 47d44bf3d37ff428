/*
 * Checks two helpers. The first is MiscUtils' download-completeness test, which compares a file's
 * size with the length written in a ".lenght" side file next to it. The second is Config's parsing
 * of key=value settings text.
 */
package com.dalbevio.sdjcore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MiscUtilsTest {

    @Test
    public void downloadCompletenessFollowsLengthSideFile() throws Exception {
        File dir = Files.createTempDirectory("dl").toFile();
        File media = new File(dir, "film.wmv");
        Files.write(media.toPath(), new byte[10]);
        // With no side file, the expected size is -1 and the file never counts as fully
        // downloaded.
        assertEquals(-1, MiscUtils.getMaxFileSize(media.getPath()));
        assertFalse(MiscUtils.isFileFullyDownloaded(media));

        // The side file's name is the media path plus ".lenght". With "20" recorded, the 10-byte
        // file is incomplete; after rewriting it to 20 bytes it is complete.
        MiscUtils.storeStringInFile(new File(media.getPath() + ".lenght"), "20");
        assertEquals(20, MiscUtils.getMaxFileSize(media.getPath()));
        assertFalse(MiscUtils.isFileFullyDownloaded(media));
        Files.write(media.toPath(), new byte[20]);
        assertTrue(MiscUtils.isFileFullyDownloaded(media));
    }

    @Test
    public void settingsParsing() {
        MiscUtils.initSharedParameterPref(RuntimeEnvironment.getApplication());
        Config config = new Config();
        // The input covers a comment, a blank line, a value that itself contains ":", "/", "?" and
        // "=", an empty value, a line without a separator, and a comma list with stray spaces.
        String text = "# comment\n\nSERVER_URL = host:1/x?a=b\nEMPTY=\nno separator\nLIST=a, b ,c\n";
        assertTrue(config.loadSetting(new ByteArrayInputStream(text.getBytes()), false, true));
        assertEquals("host:1/x?a=b", config.getString("SERVER_URL"));
        // An empty value reads back as null, not as an empty string.
        assertNull(config.getString("EMPTY"));
        // List items are split on commas and trimmed: "a, b ,c" gives a, b and c.
        assertArrayEquals(new String[] {"a", "b", "c"}, config.getStringArray("LIST"));
        // Loading again with the flags swapped does not replace the SERVER_URL already held.
        config.loadSetting(new ByteArrayInputStream("SERVER_URL=other\n".getBytes()), true, false);
        assertEquals("host:1/x?a=b", config.getString("SERVER_URL"));
    }
}
