/*
 * Keeps string key/value preferences in a Hashtable and persists them as a single record in the
 * "Prefs" record store. The one shared instance is built on the first getInstance call, which
 * loads record 1 into the table and creates an empty record when the store has none. Typed putters
 * store values as text and mark the table dirty, and getInt parses text back, using a fallback on
 * failure. save writes the whole table back to record 1 only when it is dirty or forced, so
 * changes are lost unless callers invoke it.
 */
package cylalio.mobile;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class PrefStore {
    private static PrefStore instance;
    private Hashtable values;
    /**
     * Cleared by load and set by each accepted put; save writes only when this is set or its force
     * flag is true.
     */
    private boolean dirty;

    private PrefStore(MIDlet midlet) throws IOException, RecordStoreException {
        values = new Hashtable();
        load();
    }

    /**
     * Synchronized so that concurrent first calls build only one store; later calls return the
     * existing instance whatever midlet is passed.
     */
    public static synchronized PrefStore getInstance(MIDlet midlet) throws IOException, RecordStoreException {
        if (instance == null) {
            instance = new PrefStore(midlet);
        }

        return instance;
    }

    /**
     * Example: a stored "42" gives 42, while a missing key or a value such as "abc" gives
     * fallback.
     */
    public final int getInt(String key, int fallback) {
        String value;
        if ((value = getString(key)) != null) {
            try {
                return Integer.parseInt(value);
            } catch (NumberFormatException ignored) {
            }
        }

        return fallback;
    }

    private synchronized String getString(String key) {
        return (String) values.get(key);
    }

    private synchronized void load() throws IOException, RecordStoreException {
        RecordStore store = null;
        DataInputStream in = null;
        byte[] record = null;
        dirty = false;
        values.clear();

        try {
            store = RecordStore.openRecordStore("Prefs", true);
            // A new store gets an empty placeholder, which becomes record 1, so save can overwrite
            // it with setRecord instead of adding records.
            if (store.getNumRecords() == 0) {
                store.addRecord(null, 0, 0);
            } else if ((record = store.getRecord(1)) != null) {
                in = new DataInputStream(new ByteArrayInputStream(record));
                // Record layout is a four-byte pair count followed by that many modified-UTF key
                // and value strings in turn.
                int pairs = in.readInt();

                while (pairs-- > 0) {
                    String key = in.readUTF();
                    String value = in.readUTF();
                    values.put(key, value);
                }
            }
        } finally {
            // Close failures are swallowed so they cannot replace an exception raised while
            // reading.
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }

            if (store != null) {
                try {
                    store.closeRecordStore();
                } catch (Exception ignored) {
                }
            }
        }
    }

    public final synchronized void save(boolean force) throws IOException, RecordStoreException {
        if (dirty || force) {
            RecordStore store = null;
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(buffer);

            try {
                out.writeInt(values.size());
                Enumeration keys = values.keys();

                while (keys.hasMoreElements()) {
                    String key = (String) keys.nextElement();
                    String value = values.get(key).toString();
                    out.writeUTF(key);
                    out.writeUTF(value);
                }

                byte[] record = buffer.toByteArray();
                // Opened without create, so save depends on load having already made the store and
                // its record 1; otherwise RecordStoreException propagates.
                store = RecordStore.openRecordStore("Prefs", false);
                store.setRecord(1, record, 0, record.length);
            } finally {
                try {
                    out.close();
                } catch (Exception ignored) {
                }

                if (store != null) {
                    try {
                        store.closeRecordStore();
                    } catch (Exception ignored) {
                    }
                }
            }
        }
    }

    public final void putBoolean(String key, boolean value) {
        put(key, value ? "true" : "false");
    }

    public final void putInt(String key, int value) {
        put(key, Integer.toString(value));
    }

    private synchronized boolean put(String key, String value) {
        // Returns false only when both key and value are null; a null key alone still reaches
        // Hashtable.put, which rejects null with NullPointerException.
        if (key == null && value == null) {
            return false;
        }

        values.put(key, value);
        dirty = true;
        return true;
    }
}
