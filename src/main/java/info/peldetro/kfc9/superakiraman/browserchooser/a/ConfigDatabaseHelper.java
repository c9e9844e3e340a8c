package info.peldetro.kfc9.superakiraman.browserchooser.a;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class ConfigDatabaseHelper extends SQLiteOpenHelper {

  private static ConfigDatabaseHelper instance = null;

  private ConfigDatabaseHelper(Context context, String name,
      SQLiteDatabase.CursorFactory factory, int version) {
    super(context, name, factory, version);
  }

  public static ConfigDatabaseHelper getInstance(Context context) {
    // Unlocked fast path: only calls made while instance is still null enter the synchronized
    // createInstance, which checks again so that just one helper is built.
    if (instance == null) {
      return createInstance(context);
    }
    return instance;
  }

  private static synchronized ConfigDatabaseHelper createInstance(
      Context context) {
    if (instance == null) {
      instance = new ConfigDatabaseHelper(context, "Configration",
          null, 1);
    }
    return instance;
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    String sql = "CREATE TABLE IF NOT EXISTS I(KEY TEXT NOT NULL UNIQUE PRIMARY KEY, DATA TEXT NOT NULL)";
    db.execSQL(sql);
    sql = "CREATE TABLE IF NOT EXISTS C(KEY TEXT NOT NULL UNIQUE PRIMARY KEY, DATA TEXT NOT NULL)";
    db.execSQL(sql);
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
  }

}
