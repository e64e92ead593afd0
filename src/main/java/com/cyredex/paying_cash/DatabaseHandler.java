/*
 * Keeps the app's local SQLite data: a contacts table, a messages table filled from VendorBean
 * objects, and frequests and notifications tables. SQLiteOpenHelper builds contacts and messages
 * through onCreate the first time the database is opened. resetDatabase drops and rebuilds
 * contacts, frequests and notifications, and addNode creates messages if it is missing before it
 * inserts. Read methods run SELECT * and read columns by position, so their indexes depend on the
 * column order in the CREATE statements. Each query method fetches the database from the helper
 * itself; some close it when done and others leave it open.
 */
package com.cyredex.paying_cash;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHandler extends SQLiteOpenHelper {

    public static final String mypreference = "mypref";
    // All Static variables
    // Database Version
    private static final int DATABASE_VERSION = 1;

    // Database Name
    private static final String DATABASE_NAME = "MilnaaDB";

    // Contacts table name
    private static final String TABLE_CONTACTS = "contacts";

    private static final String TABLE_FREQUEST = "frequests";
    private static final String TABLE_NOTIFICATION = "notifications";
    private static final String TABLE_NODE_USER = "node_user";
    private static final String TABLE_MESSAGES = "messages";
    private static final String KEY_NAME = "name";
    private static final String KEY_PH_NO = "phone_number";
    public static long lastIdFreq;
    public static long lastIdNotify;
    // Contacts Table Columns names
    private static final String KEY_ID = "ID";
    Context context, initialContext;

    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file is first created, and creates only contacts and
        // messages. The frequests and notifications tables come from resetDatabase, so queries on
        // them need that method to have run first. IF NOT EXISTS lets onUpgrade call this again
        // without failing on a table it did not drop.
        String CREATE_CONTACTS_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_CONTACTS + "(" + KEY_ID + " INTEGER PRIMARY KEY,"
                + "UserId" + " VARCHAR,"
                + "AuthorName" + " VARCHAR,"
                + "AvatarPath" + " VARCHAR,"
                + "CreationDate" + " VARCHAR,"
                + "ImagePath" + " VARCHAR,"
                + "LikeStaus" + " VARCHAR,"
                + "Title" + " VARCHAR"
                + ");";

        db.execSQL(CREATE_CONTACTS_TABLE);
        String CREATE_MESSAGES_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_MESSAGES + "(" + KEY_ID + " INTEGER PRIMARY KEY,"
                + "note_id" + " VARCHAR,"
                + "title" + " VARCHAR,"
                + "message" + " VARCHAR,"
                + "image_url" + " VARCHAR,"
                + "expire_date" + " VARCHAR,"
                + "posted_date" + " VARCHAR,"
                + "guid" + " VARCHAR,"
                + "buy_url" + " VARCHAR,"
                + "couponcode" + " VARCHAR,"
                + "discount" + " VARCHAR,"
                + "type" + " VARCHAR,"
                + "timestamp" + " VARCHAR,"
                + "SeenStatus" + " VARCHAR,"
                + "IsAccepted" + " VARCHAR"
                + ");";

        db.execSQL(CREATE_MESSAGES_TABLE);

        context = initialContext;
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CONTACTS);
        // Create tables again
        onCreate(db);
    }

    /**
     * Drops and rebuilds contacts, frequests and notifications, losing all of their rows. The
     * messages table is left as it is.
     */
    public void resetDatabase() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CONTACTS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_FREQUEST);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NOTIFICATION);

        String CREATE_CONTACTS_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_CONTACTS + "(" + KEY_ID + " INTEGER PRIMARY KEY,"
                + "UserId" + " VARCHAR,"
                + "AuthorName" + " VARCHAR,"
                + "AvatarPath" + " VARCHAR,"
                + "CreationDate" + " VARCHAR,"
                + "ImagePath" + " VARCHAR,"
                + "LikeStaus" + " VARCHAR,"
                + "Title" + " VARCHAR"
                + ");";

        db.execSQL(CREATE_CONTACTS_TABLE);
        String CREATE_FREQUEST_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_FREQUEST + "(" + KEY_ID + " INTEGER PRIMARY KEY,"
                + "UserId" + " VARCHAR,"
                + "UserFullName" + " VARCHAR,"
                + "ProfilePicture" + " VARCHAR,"
                + "UserName" + " VARCHAR,"
                + "Country" + " VARCHAR,"
                + "Gender" + " VARCHAR,"
                + "SeenStatus" + " VARCHAR,"
                + "IsAccepted" + " VARCHAR"
                + ");";

        db.execSQL(CREATE_FREQUEST_TABLE);
        String CREATE_NOTIFICATION_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NOTIFICATION + "(" + KEY_ID + " INTEGER PRIMARY KEY,"
                + "UserId" + " VARCHAR,"
                + "UserFullName" + " VARCHAR,"
                + "ProfilePicture" + " VARCHAR,"
                + "UserName" + " VARCHAR,"
                + "Country" + " VARCHAR,"
                + "Gender" + " VARCHAR,"
                + "SeenStatus" + " VARCHAR,"
                + "IsAccepted" + " VARCHAR"
                + ");";

        db.execSQL(CREATE_NOTIFICATION_TABLE);
        db.close();
    }

    /**
     * Inserts one VendorBean as a messages row and returns the new row ID as text, or "-1" when
     * SQLiteDatabase.insert fails.
     */
    public String addNode(VendorBean notification) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        // Because of IF NOT EXISTS, this is a no-op when onCreate already built the table, and it
        // recreates the table after it has been dropped.
        String CREATE_MESSAGES_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_MESSAGES + "(" + KEY_ID + " INTEGER PRIMARY KEY,"
                + "note_id" + " VARCHAR,"
                + "title" + " VARCHAR,"
                + "message" + " VARCHAR,"
                + "image_url" + " VARCHAR,"
                + "expire_date" + " VARCHAR,"
                + "posted_date" + " VARCHAR,"
                + "guid" + " VARCHAR,"
                + "buy_url" + " VARCHAR,"
                + "couponcode" + " VARCHAR,"
                + "discount" + " VARCHAR,"
                + "type" + " VARCHAR,"
                + "timestamp" + " VARCHAR,"
                + "SeenStatus" + " VARCHAR,"
                + "IsAccepted" + " VARCHAR"
                + ");";

        db.execSQL(CREATE_MESSAGES_TABLE);

        // Each getter goes to a column by fixed pairing (rank to note_id, country to title, and so
        // on). getAllNotifications reads the same pairing back by column index.
        values.put("note_id", notification.getRank());
        values.put("title", notification.getCountry());
        values.put("message", notification.getPopulation());
        values.put("image_url", notification.getStats());
        values.put("expire_date", notification.getFlag());
        values.put("posted_date", notification.getUidno());
        values.put("guid", notification.getImage());
        values.put("buy_url", notification.getLikes());
        values.put("couponcode", notification.getLikscount());
        values.put("discount", notification.getFollowstatus());
        values.put("type", notification.getEnttitle());
        values.put("timestamp", notification.getComments());
        values.put("SeenStatus", notification.getLikstatus());
        // IsAccepted is always stored empty here.
        values.put("IsAccepted", "");

        long last_id = db.insert(TABLE_MESSAGES, null, values);
        db.close();
        return String.valueOf(last_id);
    }

    /**
     * Returns every message, newest first, because ID grows with each insert.
     */
    public ArrayList<VendorBean> getAllNotifications() {
        ArrayList<VendorBean> notifications = new ArrayList<VendorBean>();
        String selectQuery = "SELECT  * FROM messages ORDER BY ID DESC";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                VendorBean notification = new VendorBean();

                // Indexes follow the messages CREATE order: 0 is ID, 1 is note_id, and so on up to
                // 13 for SeenStatus. For example, index 4 (image_url) fills stats and index 5
                // (expire_date) fills flag, matching addNode's pairing.
                notification.setRank(cursor.getString(1));
                notification.setCountry(cursor.getString(2));
                notification.setPopulation(cursor.getString(3));
                notification.setFlag(cursor.getString(5));
                notification.setStats(cursor.getString(4));
                notification.setUidno(cursor.getString(6));
                notification.setImage(cursor.getString(7));
                notification.setLikes(cursor.getString(8));
                notification.setLikscount(cursor.getString(9));
                notification.setFollowstatus(cursor.getString(10));
                notification.setComments(cursor.getString(12));
                notification.setEnttitle(cursor.getString(11));
                // The stored SeenStatus (column 13) is not read; each returned bean gets "N" for
                // likstatus.
                notification.setLikstatus("N");
                notifications.add(notification);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return notifications;
    }

    /**
     * Messages whose note_id is the link, oldest first. String.valueOf turns a null link into the
     * text "null", which is then matched literally.
     */
    public ArrayList<VendorBean> getAllMessages(String link) {
        ArrayList<VendorBean> messages = new ArrayList<VendorBean>();
        String selectQuery = "SELECT  * FROM messages WHERE note_id = ? ORDER BY ID ASC";

        SQLiteDatabase db = this.getWritableDatabase();
        // The link is bound as a parameter, so it is matched as a plain value and not spliced into
        // the SQL text.
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(link)});

        if (cursor.moveToFirst()) {
            do {
                VendorBean message = new VendorBean();
                // This mapping is different from the one in getAllNotifications. Column 0 (ID)
                // fills both rank and country, note_id fills population, and title through guid
                // (columns 2 to 7) fill flag, stats, uidno, image, likes and comments in turn.
                message.setRank(cursor.getString(0));
                message.setCountry(cursor.getString(0));
                message.setPopulation(cursor.getString(1));
                message.setFlag(cursor.getString(2));
                message.setStats(cursor.getString(3));
                message.setUidno(cursor.getString(4));
                message.setImage(cursor.getString(5));
                message.setLikes(cursor.getString(6));
                message.setComments(cursor.getString(7));
                messages.add(message);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return messages;
    }

    /**
     * Walks every frequests row in ascending ID order and keeps the last ID it sees, which is the
     * highest. With rows 1, 2 and 5 it returns "5"; with no rows it returns "". The table exists
     * only after resetDatabase has run.
     */
    public String getLastFreqId() {
        String selectQuery = "SELECT  * FROM frequests ORDER BY ID ASC";
        String lastId = "";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                lastId = cursor.getString(0);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return lastId;
    }

    /**
     * Uses the same scan as getLastFreqId, run on the notifications table.
     */
    public String getLastNotifyId() {
        String selectQuery = "SELECT  * FROM notifications ORDER BY ID ASC";
        String lastId = "";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                lastId = cursor.getString(0);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return lastId;
    }

    // Getting All Contacts
    public List<Contact> getAllContacts() {
        List<Contact> contactList = new ArrayList<Contact>();
        // Select All Query
        String selectQuery = "SELECT  * FROM contacts ORDER BY ID DESC";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                Contact contact = new Contact();
                // ID is an INTEGER PRIMARY KEY and so is never null here, which lets parseInt read
                // it.
                contact.setID(Integer.parseInt(cursor.getString(0)));
                contact.setUserId(cursor.getString(1));
                contact.setAuthorName(cursor.getString(2));
                contact.setAvatarPath(cursor.getString(3));
                contact.setCreationDate(cursor.getString(4));
                contact.setImagePath(cursor.getString(5));
                contact.setLikeStaus(cursor.getString(6));
                contact.setTitle(cursor.getString(7));
                // Adding contact to list
                contactList.add(contact);
            } while (cursor.moveToNext());
        }
        cursor.close();

        // return contact list
        return contactList;
    }

    /**
     * Counts messages whose SeenStatus is exactly 'N'. addNode stores the bean's likstatus in that
     * column, so only beans inserted with "N" are counted.
     */
    public int getUnseenCount() {
        String unseenQuery = "SELECT  * FROM messages WHERE SeenStatus = 'N'";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(unseenQuery, null);
        int unseen_count = cursor.getCount();

        cursor.close();
        return unseen_count;
    }

    public void updateSeenStatus() {

        SQLiteDatabase db = this.getWritableDatabase();

        // Flips every unseen message at once. updateSeenSingle flips one message by its note_id.
        String strSQL = "UPDATE messages SET SeenStatus = 'Y' WHERE SeenStatus = 'N'";
        db.execSQL(strSQL);
        db.close();
    }

    /**
     * Marks as seen every message row that shares this note_id, which can be more than one row.
     */
    public void updateSeenSingle(String noteId) {

        SQLiteDatabase db = this.getWritableDatabase();

        String strSQL = "UPDATE messages SET SeenStatus = 'Y' WHERE note_id = ?";
        db.execSQL(strSQL, new Object[]{String.valueOf(noteId)});
        db.close();
    }

    /**
     * Returns true when a contact with this ID exists, the same result as ifExists. Unlike
     * ifExists, it also closes the database afterwards.
     */
    public boolean ifNoExists(String id) {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = null;
        String contactQuery = "SELECT * FROM contacts WHERE ID = ?";
        cursor = db.rawQuery(contactQuery, new String[]{String.valueOf(id)});
        boolean b = cursor.getCount() > 0;
        cursor.close();


        db.close();

        return b;
    }

    public boolean ifExists(String id) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Selects only the ID column, because just the row count matters.
        Cursor cursor = db.query("contacts", new String[]{"ID"}, "ID=?", new String[]{id}, null, null, null, null);
        boolean b = cursor.getCount() > 0;
        cursor.close();
        return b;

    }

    // Updating single contact
    public int updateContact(Contact contact) {
        // Finds the target row by the contact's ID through a bound parameter. No columns are put
        // into values.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();

        // updating row
        return db.update(TABLE_CONTACTS, values, KEY_ID + " = ?",
                new String[]{String.valueOf(contact.getID())});

    }

    // Deleting single contact
    public void deleteContact(Contact contact) {
        // Deletes the row whose ID matches the contact. An ID with no matching row deletes
        // nothing.
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_CONTACTS, KEY_ID + " = ?",
                new String[]{String.valueOf(contact.getID())});
        db.close();
    }


    // Getting contacts Count
    public int getContactsCount() {
        String countQuery = "SELECT  * FROM " + TABLE_CONTACTS;
        // Counts rows through the cursor's getCount, so every contact row is queried just to count
        // them.
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int count = cursor.getCount();
        cursor.close();

        // return count
        return count;
    }

}
