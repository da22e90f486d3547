/*
 * Caches bitmaps by image id in three tiers: an access-ordered in-memory map of strong references,
 * a map of soft references that receives entries pushed out of it, and an optional SQLite table of
 * PNG blobs. Lookups try strong, then soft, then the database. A database hit is returned without
 * being copied back into memory. Writes always go to the strong map and, on request, also to the
 * database. The database can mark rows persistent, and non-persistent rows are bulk-deleted once
 * the newest row is more than a day old.
 */
package com.torvatec.android.library.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.lang.ref.SoftReference;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ImageCache {
    
    private static final boolean    DEBUG_ENABLED                   = false;
    
    private static final String     LOG_TAG                    = ImageCache.class.getSimpleName();
    
    // Table name
    public static final String      TABLE_IMAGES                    = "images";
    /**
     * Column names of the images table, also used as ContentValues keys and in query selectors.
     */
    public static final String      KEY_IMAGE_URL                   = "image_url";
    public static final String      KEY_IMAGE_PERSISTANCE           = "image_persistance";
    public static final String      KEY_DATE                        = "date";
    public static final String      KEY_IMAGE_BLOB                  = "image_blob";
    public static final String      KEY_IMAGE_ID                    = "image_id";
    private static final int        DEFAULT_HARD_CACHE_CAPACITY     = 100;
    private static final int        DEFAULT_DELAY_BEFORE_PURGE      = 10 * 1000; // in milliseconds
    
   
    private static final int               DATABASE_VERSION              = 6;
    
    /**
     * 86,400,000 ms; compared with the newest row's date in addImage to decide when to purge
     * non-persistent rows.
     */
    private static final long DEFAULT_DELAY_OF_DELETION             = 1000 * 60 * 60 * 24; // in milliseconds (one day)
    private static final String            DATABASE_NAME                 = "diotaimagecache.db";
    
    private final Context                          mContext;
    /**
     * Two uniqueness rules apply: image_id is unique and image_url is the primary key, so either a
     * repeated id or a repeated URL makes insertOrThrow fail. Rows not marked persistent get
     * persistence 0 by default.
     */
    private static final String            TABLE_IMAGES_CREATE           = "create table "
                                                                                 + TABLE_IMAGES
                                                                                 + " ("
                                                                                 + KEY_IMAGE_ID
                                                                                 + " text not null unique default 0, "
                                                                                 + KEY_IMAGE_URL
                                                                                 + " text primary key, "
                                                                                 + KEY_IMAGE_PERSISTANCE
                                                                                 + " integer not null default 0, "
                                                                                 + KEY_DATE
                                                                                 + " long not null,"
                                                                                 + KEY_IMAGE_BLOB
                                                                                 + " blob not null )";
    /**
     * Strong-reference tier, bounded to mCapacity entries by MyLinkedHashMap; every access goes
     * through a synchronized block on this map.
     */
    private final HashMap<String, Bitmap>          sHardBitmapCache;
    private final int                              mCapacity;
    private final int                              mPurgeDelay;
    /**
     * Static, so every ImageCache spills into the same map, and each constructor replaces it with
     * a new, empty one.
     */
    private static ConcurrentHashMap<String, SoftReference<Bitmap>> sSoftBitmapCache;
    
    public ImageCache(Context context) {
        mCapacity = DEFAULT_HARD_CACHE_CAPACITY;
        mPurgeDelay = DEFAULT_DELAY_BEFORE_PURGE;
        // Initial size is half the capacity with load factor 0.75; the true flag orders entries by
        // access, so the eldest entry is the least recently used.
        sHardBitmapCache = new MyLinkedHashMap<String, Bitmap>(mCapacity / 2,
                0.75f, true);
        sSoftBitmapCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>(mCapacity / 2);
        mContext = context;
    }
    
    public ImageCache(Context context, int capacity, int purgeDelay) {
        mCapacity = capacity;
        mPurgeDelay = purgeDelay;
        sHardBitmapCache = new MyLinkedHashMap<String, Bitmap>(mCapacity / 2,
                0.75f, true);
        sSoftBitmapCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>(mCapacity / 2);
        mContext = context;
    }
    
    /**
     * Non-static so removeEldestEntry can read the owning cache's mCapacity.
     */
    private class MyLinkedHashMap<K, V> extends LinkedHashMap<K, V> {
        
        public MyLinkedHashMap(int initialCapacity, float loadFactor,
                boolean accessOrder) {
            super(initialCapacity, loadFactor, accessOrder);
        }
        
        @Override
        protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
            // LinkedHashMap calls this after each put. With the default capacity of 100, the 101st
            // entry makes the size 101, so the least recently used bitmap moves to the soft map
            // and is removed here.
            if (size() > mCapacity) {
                sSoftBitmapCache.put((String) eldest.getKey(),
                        new SoftReference<Bitmap>((Bitmap) eldest.getValue()));
                return true;
            } else
                return false;
        }
    }
    public void addBitmapToCache(String imageId, String url, Bitmap bitmap, boolean useSqliteCache) {
        addBitmapToCache(imageId,url,bitmap,useSqliteCache,false);
    }

    public void addBitmapToCache(String imageId, String url, Bitmap bitmap, boolean useSqliteCache,
            boolean persistant) {
        // A null bitmap is ignored completely, including the database write.
        if (bitmap != null) {
            // The database write stays inside this lock, so it is serialized with other adds and
            // with hard-cache lookups.
            synchronized (sHardBitmapCache) {
                sHardBitmapCache.put(imageId, bitmap);
                if (useSqliteCache) {
                    DataBaseImageCache db = new DataBaseImageCache(mContext)
                            .open();
                    // open returns null when the database cannot be opened; the image then stays
                    // only in memory.
                    if (db != null) {
                        try {
                            db.addImage(imageId, url, bitmap, persistant);
                        } finally {
                            db.close();
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Uses a non-persistent lookup, so a database hit does not change the row's persistence flag.
     */
    public Bitmap getBitmapFromCache(String imageId, boolean useSqliteCache) {
        return getBitmapFromCache(imageId, useSqliteCache, false);
    }

    /**
     * A true persistant flag marks a row found in the database as persistent, which keeps it
     * through the daily purge. Null is returned when every tier misses, when useSqliteCache is
     * false after a memory miss, or when decoding fails.
     */
    public Bitmap getBitmapFromCache(String imageId, boolean useSqliteCache, boolean persistant) {
        SoftReference<Bitmap> bitmapReference = null;
        // First try the hard reference cache
        synchronized (sHardBitmapCache) {
            Bitmap bitmap = null;
            try {
                bitmap = sHardBitmapCache.get(imageId);
            } catch (NullPointerException e) {
                Log.e(LOG_TAG, "Error to get image in hard cache");
            }
            if (bitmap != null) {
                // Removing and re-putting puts the entry at the most recently used end of the
                // access order.
                sHardBitmapCache.remove(imageId);
                sHardBitmapCache.put(imageId, bitmap);
                return bitmap;
            }
        }
        // Then try the soft reference cache
        if (sSoftBitmapCache != null && imageId != null) {
            bitmapReference = sSoftBitmapCache.get(imageId);
        }

        if (bitmapReference != null) {
            final Bitmap bitmap = bitmapReference.get();
            if (bitmap != null) {
                // Bitmap found in soft cache
                return bitmap;
            } else {
                // Soft reference has been Garbage Collected
                sSoftBitmapCache
                        .remove(imageId);
            }
        }
        
        // Active database if the image is not in a cache
        Bitmap bitmap = null;
        if (useSqliteCache) {
            // A fresh helper is opened and closed for every database lookup, so no connection is
            // held between calls.
            DataBaseImageCache db = new DataBaseImageCache(mContext).open();
            if (db != null) {
                try {
                    bitmap = db.getImage(imageId, persistant);
                } finally {
                    db.close();
                }
            }
        }
        return bitmap;
    }
    
    /**
     * Clears only the two memory tiers; rows in the database remain.
     */
    public void clearCache() {
        synchronized (sHardBitmapCache) {
            sHardBitmapCache.clear();
        }
        sSoftBitmapCache.clear();
    }
    
    /**
     * Short-lived wrapper around one writable database connection: callers open it, make one call
     * and close it in a finally block.
     */
    private static class DataBaseImageCache {
        
        private final Context                    mContext;
        private SQLiteDatabase                   mDb;
        private imageCacheDatabaseHelper mDbHelper;
        
        private static class imageCacheDatabaseHelper extends
                SQLiteOpenHelper {
            
            public imageCacheDatabaseHelper(Context context) {
                super(context, DATABASE_NAME, null, DATABASE_VERSION);
            }
            
            @Override
            public void onCreate(SQLiteDatabase dataBase) {
                try {
                    dataBase.execSQL(TABLE_IMAGES_CREATE);
                } catch (SQLException e) {
                    Log.e(LOG_TAG, "Image cache table already exists");
                }
            }
            
            @Override
            public void onUpgrade(SQLiteDatabase dataBase, int oldVersion,
                    int newVersion) {
                // Any version change drops the table, so every cached row, persistent ones
                // included, is discarded.
                dataBase.execSQL("DROP TABLE IF EXISTS " + TABLE_IMAGES);
                onCreate(dataBase);
            }
        }
        
        /**
         * Returns itself for chaining, or null on disk or SQLite errors, which callers must check
         * before use.
         */
        public DataBaseImageCache open() throws SQLException {
            mDbHelper = new imageCacheDatabaseHelper(mContext);
            try {
                mDb = mDbHelper.getWritableDatabase();
                return this;
            } catch (SQLiteDiskIOException e) {
                Log.e(LOG_TAG, "not enought memory");
                return null;
            } catch (SQLiteException e) {
                Log.e(LOG_TAG, "SQLiteException");
                return null;
                
            }
        }
        
        public void close() {
            mDbHelper.close();
        }
        
        public DataBaseImageCache(Context ctx) {
            this.mContext = ctx;
        }
        
        /**
         * Reads the blob of the row matching imageId. With isPermanent true, it also sets
         * persistence 1 on a row that still has 0, so later purges keep it.
         */
        public Bitmap getImage(String imageId, boolean isPermanent) {
            final String selector = KEY_IMAGE_ID + "=?";
            final String[] selectorArgs = new String[] { String.valueOf(imageId) };
            Cursor cursor = mDb.query(TABLE_IMAGES, new String[] {
                    KEY_IMAGE_URL, KEY_IMAGE_BLOB, KEY_IMAGE_PERSISTANCE },
                    selector, selectorArgs, null, null, null);
            cursor.moveToFirst();
            int indexColumnBlob;
            byte blob[] = null;
            // On an empty cursor the blob stays null and the method returns null without decoding.
            if (cursor.getCount() > 0) {
                indexColumnBlob = cursor.getColumnIndex(KEY_IMAGE_BLOB);
                blob = cursor.getBlob(indexColumnBlob);
                if (isPermanent) {
                    int column = cursor
                            .getColumnIndexOrThrow(KEY_IMAGE_PERSISTANCE);
                    if (column != -1) {
                        if (cursor.getInt(column) == 0) {
                            ContentValues args = new ContentValues();
                            args.put(KEY_IMAGE_PERSISTANCE, 1); // put permanent
                            mDb.update(TABLE_IMAGES, args, selector, selectorArgs);
                        }
                    }
                }
            }
            Bitmap image = null;
            if (blob != null) {
                try {
                    // Running out of memory while decoding gives a null result instead of an
                    // error.
                    image = BitmapFactory.decodeByteArray(blob, 0, blob.length);
                } catch (OutOfMemoryError e) {
                }
            }
            cursor.close();
            return image;
        }
        
        /**
         * Returns the date of the newest row, -1 when the table is empty, and 0 if the query
         * returns no cursor.
         */
        private long getLastTimeOfInsert() {
            // get lastest bitmap insert
            long newestBitmap = 0;
            
            Cursor cursor = mDb.query(TABLE_IMAGES, null, null, null, null,
                    null, KEY_DATE + " DESC");
            
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    newestBitmap = cursor.getLong(cursor
                            .getColumnIndex(KEY_DATE));
                    cursor.close();
                } else {
                    newestBitmap = -1;
                    cursor.close();
                }
            }
            return newestBitmap;
        }
        
        public boolean addImage(String imageId, String previewUrl,
                Bitmap bitmap, boolean permanent) {
            // The -1 start value means no purge happens if reading the newest date fails.
            long time = -1;
            long currentTime = new Date().getTime();
            
            try {
                time = getLastTimeOfInsert();
            } catch (SQLiteDiskIOException e) {
                Log.e(LOG_TAG, "not enought memory");
                deleteAllNoPersistantImages();
            }
            
            if (time == -1) {
                // do nothing
            } else if (currentTime - time > DEFAULT_DELAY_OF_DELETION) {
                deleteAllNoPersistantImages();
            }
            
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value of 80 has no effect on the stored bytes.
            bitmap.compress(Bitmap.CompressFormat.PNG, 80, baos);
            
            // Create row's content
            ContentValues initialValues = new ContentValues();
            initialValues.put(KEY_IMAGE_URL, previewUrl);
            initialValues.put(KEY_DATE, currentTime);
            initialValues.put(KEY_IMAGE_BLOB, baos.toByteArray());
            // Non-permanent rows rely on the column default of 0.
            if (permanent) initialValues.put(KEY_IMAGE_PERSISTANCE, 1);
            initialValues.put(KEY_IMAGE_ID, imageId);
            long imageInserted = -1;
            try {
                imageInserted = mDb.insertOrThrow(TABLE_IMAGES, null,
                        initialValues);
            } catch (SQLiteConstraintException e) {
                // On a duplicate id or URL, only a permanent add overwrites the existing row; a
                // non-permanent duplicate is silently dropped.
                if (permanent) {
                    mDb.update(TABLE_IMAGES, initialValues, KEY_IMAGE_ID
                            + " = ?", new String[] { String.valueOf(imageId) });
                }
            } catch (SQLiteException e) {
                Log.e(LOG_TAG, "Database is locked, image don't put in cache");
            }
            // True only for a fresh insert; the update path and failed inserts return false.
            return imageInserted > 0;
        }
        
        /**
         * Deletes every row with persistence 0 and reports whether any were removed.
         */
        private boolean deleteAllNoPersistantImages() {
            int imageDelete = mDb.delete(TABLE_IMAGES, KEY_IMAGE_PERSISTANCE
                    + " = 0", null);
            return imageDelete > 0;
        }
        
    }
    
}
