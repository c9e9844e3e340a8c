/*
 * Stores string values under string keys in the config database, encrypted with
 * AES/CBC/PKCS5Padding. One random 256-bit AES key is created on first use and kept Base64-encoded
 * in the private SharedPreferences file "C". Each entry's ciphertext goes in table I, and the IV
 * made for it goes in table C under the same key. putString2 encrypts, which also saves the IV,
 * and then upserts the ciphertext. getString2 reads the ciphertext and decrypts it with the saved
 * IV, and remove deletes both rows together.
 */
package info.peldetro.kfc9.superakiraman.browserchooser.b;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;

import info.peldetro.kfc9.superakiraman.browserchooser.a.ConfigDatabaseHelper;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class SecureStorage {

  /**
   * Returns null when the key is absent or its value fails to decrypt. A missing IV still throws
   * NullPointerException inside decrypt.
   */
  public static String getString2(Context context, String key) {

    String buf_str = null;
    byte[] src = null;
    SQLiteDatabase db =
            ConfigDatabaseHelper.getInstance(context).getReadableDatabase();
    Cursor c = null;

    try {
      c = db.query("I", new String[] { "KEY", "DATA"},
              "KEY = ?", new String[] { key }, null, null, null);
      if (c.moveToFirst()) {

        // DATA is declared TEXT but is written as a byte array, and SQLite keeps a bound blob as a
        // blob, so getBlob returns the stored bytes.
        src = c.getBlob(1);
      } else {
        src = null;
      }

    } catch (SQLException e) {
    } finally {
      if (c != null) {
        c.close();
      }
    }

    if (src != null) {
      src = decrypt(context, key, src);
      try {
        buf_str = src == null ? null : new String(src, "UTF-8");
      } catch (UnsupportedEncodingException e) {
      }
    }

    return buf_str;
  }

  public static boolean putString2(Context context, String key, String value) {
    boolean result = false;

    byte[] buf_byte = null;
    try {
      // A null value throws NullPointerException here. UTF-8 is always supported, so the catch is
      // not expected to run.
      buf_byte = value.getBytes("UTF-8");
    } catch (UnsupportedEncodingException e) {
    }
    // Encryption saves a fresh IV for this key in table C, in its own transaction, before the
    // ciphertext is written. A cryptographic failure returns null, which is turned into a
    // NullPointerException.
    byte[] v = encrypt(context, key, buf_byte);
    if (v == null)
      throw new NullPointerException();
    SQLiteDatabase db =
            ConfigDatabaseHelper.getInstance(context).getWritableDatabase();

    try {
      db.beginTransaction();

      long ret;

      ContentValues values = new ContentValues();
      values.put("KEY", key);
      values.put("DATA", v);

      // A clash on the unique KEY makes insert return -1 instead of throwing, and the existing
      // row's DATA is then overwritten. A SQLException from update is not caught, so it propagates
      // once the transaction has ended.
      ret = db.insert("I", null, values);
      if (ret < 0) {
        values = new ContentValues();
        values.put("DATA", v);

        ret = db.update("I", values, "KEY = ?",
                            new String[] { key });
      }

      if (0 < ret ) {
        db.setTransactionSuccessful();
        result = true;
      }
    } finally {
      db.endTransaction();
    }

    return result;
  }

  private static byte[] encrypt(Context context, String key, byte[] v) {
    byte[] result = null;
    try {
      Cipher encryptor = Cipher.getInstance("AES/CBC/PKCS5Padding");
      SecretKeySpec skey = getKey(context);

      // Initialising without an IV makes the cipher generate a random one, which getIV returns
      // afterwards, so every write gets a new IV.
      encryptor.init(Cipher.ENCRYPT_MODE, skey);

      result = encryptor.doFinal(v);

      // the generated IV is kept per key so the value can be decrypted later
      storeIv(context, key, encryptor.getIV());

    } catch (NoSuchAlgorithmException e) {
      return null;
    } catch (NoSuchPaddingException e) {
      return null;
    } catch (InvalidKeyException e) {
      return null;
    } catch (IllegalBlockSizeException e) {
      return null;
    } catch (BadPaddingException e) {
      return null;
    }

    return result;
  }

  private static SecretKeySpec getKey(Context context) {
    String strKey = context.getSharedPreferences("C", Context.MODE_PRIVATE).getString("C", null);
    if (strKey == null) {
      strKey = createKey(context);
    }
    // createKey stores 32 random bytes, so this gives a 32-byte key and AES runs with a 256-bit
    // key.
    byte[] key = Base64.decode(strKey, Base64.NO_WRAP);
    return new SecretKeySpec(key, "AES");
  }

  private static String createKey(Context context) {
    SharedPreferences sp = context.getSharedPreferences("C", Context.MODE_PRIVATE);
    byte[] key = new byte[32];
        SecureRandom random = new SecureRandom();
        random.nextBytes(key);
    String buf_key = Base64.encodeToString(key, Base64.NO_WRAP);
    SharedPreferences.Editor editor = sp.edit();
    editor.putString("C", buf_key);
    // commit writes synchronously, so the key is stored before any value encrypted with it is
    // saved.
    editor.commit();
    return buf_key;
  }

  public static void remove(Context context, String key) {
    SQLiteDatabase db =
            ConfigDatabaseHelper.getInstance(context).getReadableDatabase();
    try {
      db.beginTransaction();

      String[] whereArgs = new String[1];
      whereArgs[0] = key;
      // The ciphertext row and its IV row are deleted in one transaction. An unknown key deletes
      // nothing and still commits.
      db.delete("I", "KEY = ?", whereArgs);
      db.delete("C", "KEY = ?", whereArgs);

      db.setTransactionSuccessful();

    } catch (SQLException e) {
    } finally {
      db.endTransaction();
    }

    return;
  }

  private static byte[] decrypt(Context context, String key, byte[] src) {
    byte[] result = null;
    Cipher decryptor;
    try {
      decryptor = Cipher.getInstance("AES/CBC/PKCS5Padding");
      SecretKeySpec skey = getKey(context);
      IvParameterSpec iv = new IvParameterSpec(loadIv(context, key));
      decryptor.init(Cipher.DECRYPT_MODE, skey, iv);

      result = decryptor.doFinal(src);
    } catch (NoSuchAlgorithmException e) {
    } catch (NoSuchPaddingException e) {
    } catch (IllegalBlockSizeException e) {
    } catch (BadPaddingException e) {
    } catch (InvalidKeyException e) {
    } catch (InvalidAlgorithmParameterException e) {
    }

    // Any of the caught cryptographic exceptions leaves the result null, which getString2 passes
    // on as a null string.
    return result;
  }

  private static boolean storeIv(Context context, String key, byte[] v) {
    boolean result = false;

    SQLiteDatabase db =
            ConfigDatabaseHelper.getInstance(context).getWritableDatabase();

    try {
      db.beginTransaction();

      long ret;

      ContentValues values = new ContentValues();
      values.put("KEY", key);
      values.put("DATA", v);

      // Same insert-then-update pattern as putString2, so writing a value again replaces the IV
      // saved by the earlier write.
      ret = db.insert("C", null, values);
      if (ret < 0) {
        values = new ContentValues();
        values.put("DATA", v);

        ret = db.update("C", values, "KEY = ?",
                            new String[] { key });
      }

      if (0 < ret ) {
        db.setTransactionSuccessful();
        result = true;
      }
    } finally {
      db.endTransaction();
    }

    return result;
  }

  private static byte[] loadIv(Context context, String key) {
    byte[] result = null;

    SQLiteDatabase db =
            ConfigDatabaseHelper.getInstance(context).getReadableDatabase();
    Cursor c = null;

    try {
      c = db.query("C", new String[] { "KEY", "DATA"},
              "KEY = ?", new String[] { key }, null, null, null);
      if (c.moveToFirst()) {
        result = c.getBlob(1);
      } else {
        result = null;
      }

    } catch (SQLException e) {
    } finally {
      if (c != null) {
        c.close();
      }
    }

    return result;
  }

}
