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
    public void commaListsRoundTripAndQuoteForSql() {
        assertEquals("1,2,3", MiscUtils.intArraytoCommaString(new int[] {1, 2, 3}));
        assertArrayEquals(new int[] {1, 2, 3}, MiscUtils.commaStringToIntArray("1, 2,3"));
        assertNull(MiscUtils.intArraytoCommaString(null));
        assertNull(MiscUtils.commaStringToIntArray(""));
        assertEquals("'movie','o''neil'", MiscUtils.stringArraytoCommaString(new String[] {"movie", "o'neil"}));
    }

    @Test
    public void md5HexDecodesBackThroughEngineHelper() {
        assertEquals("5d41402abc4b2a76b9719d911017c592", MiscUtils.getMd5Hash("hello"));
        byte[] bytes = {0, 15, -1, 127};
        assertArrayEquals(bytes, com.dalbevio.engine.utils.MiscUtils.hexStringToByteArray(MiscUtils.convertToHex(bytes)));
    }

    @Test
    public void downloadCompletenessFollowsLengthSideFile() throws Exception {
        File dir = Files.createTempDirectory("dl").toFile();
        File media = new File(dir, "film.wmv");
        Files.write(media.toPath(), new byte[10]);
        assertEquals(-1, MiscUtils.getMaxFileSize(media.getPath()));
        assertFalse(MiscUtils.isFileFullyDownloaded(media));

        MiscUtils.storeStringInFile(new File(media.getPath() + ".lenght"), "20");
        assertEquals(20, MiscUtils.getMaxFileSize(media.getPath()));
        assertFalse(MiscUtils.isFileFullyDownloaded(media));
        Files.write(media.toPath(), new byte[20]);
        assertTrue(MiscUtils.isFileFullyDownloaded(media));

        MiscUtils.removeFilesFromDirectory(dir, null);
        assertEquals(0, dir.listFiles().length);
        assertNull(MiscUtils.readStringFromFile(media));
    }

    @Test
    public void validationRules() {
        assertTrue(MiscUtils.isValidCreditCard("4111111111111111"));
        assertFalse(MiscUtils.isValidCreditCard("4111111111111112"));
        assertFalse(MiscUtils.isValidCreditCard("4111-1111"));
        assertTrue(MiscUtils.isEmailValid("ann@example.com"));
        assertFalse(MiscUtils.isEmailValid("ann@example"));
        assertTrue(MiscUtils.isValidName("Anne-Marie O'Neil"));
        assertFalse(MiscUtils.isValidName("R2D2"));
    }

    @Test
    public void debugFlagMasksMessagesUntilSet() {
        MiscUtils.initSharedParameterPref(RuntimeEnvironment.getApplication());
        MiscUtils.removeSharedParameter(Config.KEY_APP_DEBUG_FLAG);
        assertFalse("secret".equals(MiscUtils.debugFlagMsgFilter("secret")));
        MiscUtils.setAppDebugFlag(true);
        assertEquals("secret", MiscUtils.debugFlagMsgFilter("secret"));
        MiscUtils.removeSharedParameter(Config.KEY_APP_DEBUG_FLAG);
    }

    @Test
    public void settingsParsing() {
        MiscUtils.initSharedParameterPref(RuntimeEnvironment.getApplication());
        Config config = new Config();
        String text = "# comment\n\nSERVER_URL = host:1/x?a=b\nEMPTY=\nno separator\nLIST=a, b ,c\n";
        assertTrue(config.loadSetting(new ByteArrayInputStream(text.getBytes()), false, true));
        assertEquals("host:1/x?a=b", config.getString("SERVER_URL"));
        assertNull(config.getString("EMPTY"));
        assertArrayEquals(new String[] {"a", "b", "c"}, config.getStringArray("LIST"));
        config.loadSetting(new ByteArrayInputStream("SERVER_URL=other\n".getBytes()), true, false);
        assertEquals("host:1/x?a=b", config.getString("SERVER_URL"));
    }
}
