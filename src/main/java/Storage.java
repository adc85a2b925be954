import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/** Checks at start-up that the game's record store can be opened. */
final class Storage {

    Storage() throws RecordStoreException {
        // The true flag creates the store if it is missing. Any failure leaves the constructor as
        // a RecordStoreException.
        RecordStore.openRecordStore("temp", true).closeRecordStore();
    }
}
