import javax.microedition.rms.RecordStore;

/**
 * Keeps the local score string in the phone's record store, as the first record of one store.
 */
final class ScoreStore
{

  private static final String STORE_NAME = "EscapeToEngland";

  /**
   * Returns the saved string, or null while nothing is saved.
   */
  static String load()
  {

    try {

      RecordStore store = RecordStore.openRecordStore(STORE_NAME, false);
      String data = new String(store.getRecord(1), "UTF-8");
      store.closeRecordStore();
      return data;

    }
    catch (Exception e) {

      return null;

    }

  }

  static void save(String data)
  {

    try {

      RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
      byte[] bytes = data.getBytes("UTF-8");
      if (store.getNumRecords() == 0)
      {
        store.addRecord(bytes, 0, bytes.length);
      }
      else
      {
        store.setRecord(1, bytes, 0, bytes.length);
      }
      store.closeRecordStore();

    }
    catch (Exception e) {

      System.out.println("Unable to save scores " + e);

    }

  }

}
