/*
 * Saves an int and a boolean and checks that the "Prefs" record holds them as the strings "7" and
 * "true". It also checks that getInt falls back to its default both for a missing key and for
 * "true", which is no number.
 */
import static org.junit.Assert.*;

import java.util.Hashtable;

import org.junit.Test;

import cylalio.mobile.PrefStore;

public class PrefStoreTest {

    @Test
    public void savesValuesInTheRecordStoreAndReadsNumbersBack() throws Exception {
        HeadlessHost.start();
        PrefStore prefs = PrefStore.getInstance(HeadlessHost.midlet);
        prefs.putInt("level", 7);
        prefs.putBoolean("sound", true);
        prefs.save(false);
        Hashtable saved = HeadlessHost.savedPrefs();
        assertEquals("7", saved.get("level"));
        assertEquals("true", saved.get("sound"));

        assertEquals(7, prefs.getInt("level", 0));
        assertEquals(5, prefs.getInt("missing", 5));
        assertEquals(9, prefs.getInt("sound", 9));
    }
}
