/*
 * Keeps a per-seller SQLite file behind one shared instance and reads and writes four tables:
 * conversation, message, seller_info and guide. Most public methods open the database through
 * openDatabase, run one query or change, convert rows with the private cursorTo* and *ToValues
 * mappers, and catch any exception, logging it and returning a default such as null, 0, false or a
 * possibly partial list. Conversation and message reads LEFT JOIN seller_info, so a stored seller
 * name and avatar take the place of a row's own title and icon. The file name comes from the
 * seller id in preferences at construction time, so a changed id only takes effect after
 * resetInstance followed by a new getInstance call.
 */
package com.elvelin.framework.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.elvelin.framework.guide.entity.GuideEntity;
import com.elvelin.framework.message.entity.ConversationEntity;
import com.elvelin.framework.message.entity.MessageEntity;
import com.elvelin.framework.util.LogUtil;
import com.elvelin.framework.util.PackageUtil;
import com.elvelin.framework.util.PreferenceHelper;
import com.elvelin.push.http.entity.SellerInfoEntity;
import com.u3c4u.b2bapp.MaisidiApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据存取工具
 *
 */
public class AppDatabase {

    /**
     * Tag for LogUtil messages, taken from the runtime class, so a subclass logs under its own
     * name.
     */
    private final String logTag = this.getClass().getSimpleName();

    /**
     * Set once in the constructor and never replaced, so every method of this instance works on
     * the same file.
     */
    private ChatDatabaseHelper dbHelper;

    /**
     * volatile so a thread reading the field outside the lock sees a fully built object.
     */
    private static volatile AppDatabase instance;

    /**
     * Builds the instance on the first call; later calls return the same object until
     * resetInstance clears the field.
     */
    public static synchronized AppDatabase getInstance() {
        if (instance == null) {
            synchronized (AppDatabase.class) {
                instance = instance == null ? new AppDatabase() : instance;
            }
        }
        return instance;
    }

    /**
     * Same result as getInstance, which it delegates to, so only one AppDatabase is built.
     */
    public static AppDatabase getInstanceLazy() {
        return getInstance();
    }

    /**
     * Clears the shared field so the next getInstance builds a new object, which reads the seller
     * id again and so may open a different file.
     */
    public void resetInstance() {
        instance = null;
    }

    /**
     * 默认构造函数
     */
    public AppDatabase() {
        // With no stored id the default 0 gives the file name 0.db; an id of 1234 gives 1234.db.
        int sellerId = PreferenceHelper.getInstance().getPreferences().getInt("seller_id", 0);
        // The app version code is passed as the schema version, so a higher code makes the helper
        // run its upgrade callback on the next open.
        dbHelper = new ChatDatabaseHelper(MaisidiApplication.getInstance().getApplicationContext(), sellerId + ".db", null, PackageUtil.getVersionCode());
    }

    /**
     * 打开数据库
     *
     * @return SQLiteDatabase
     */
    private SQLiteDatabase openDatabase() {
        SQLiteDatabase db = null;
        if (dbHelper != null) {
            // Opens or creates the file, running the helper's create or upgrade callback first
            // when the stored version differs.
            db = dbHelper.getWritableDatabase();

            if (db != null && !db.isOpen()) {
                dbHelper.onOpen(db);
            }
        }

        // Null only when dbHelper is null; callers then fail on the first use of db and end up in
        // their own catch blocks.
        return db;
    }

    /**
     * 统计未读消息数（conversation）
     *
     * @return int
     */
    public int sumUnread() {
        int sum = 0;
        try {
            SQLiteDatabase db = openDatabase();

            StringBuffer sql = new StringBuffer();
            // Adds unread across every conversation row; rows with 2, 0 and 5 unread give 7.
            sql.append("SELECT SUM(unread) FROM ").append("conversation").append(" ");

            Cursor cursor = db.rawQuery(sql.toString(), null);
            if (cursor != null) {
                // An aggregate query returns one row even on an empty table, so moveToFirst has a
                // row to land on.
                cursor.moveToFirst();
                sum = cursor.getInt(0);
                cursor.close();
            }
        } catch (Exception e) {
            LogUtil.error(logTag, "sumConversations>>" + e.toString());
            e.printStackTrace();
        }

        return sum;
    }

    /**
     * 查找所有Conversation（conversation）
     *
     * @return List<ConversationEntity>
     */
    public List<ConversationEntity> findConversations() {
        // Stays null if the query throws; an empty table gives an empty list instead.
        List<ConversationEntity> items = null;
        try {
            SQLiteDatabase db = openDatabase();

            StringBuffer sql = new StringBuffer();
            // LEFT JOIN keeps conversations with no seller_info row; matched rows bring name and
            // avatar columns that cursorToConversation prefers over title and icon. Rows come
            // sorted by type ascending.
            sql.append("SELECT c.*,si.* FROM ").append("conversation").append(" c LEFT JOIN ").append("seller_info").append(" si ON c.chatId=si.seller_id ORDER BY c.type ASC ");

            Cursor cursor = db.rawQuery(sql.toString(), null);
            if (cursor == null) {
                items = null;
            } else {
                items = new ArrayList<ConversationEntity>();
                ConversationEntity item;
                // On an empty cursor isAfterLast is already true, so the loop body never runs.
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    item = cursorToConversation(cursor);
                    items.add(item);

                    cursor.moveToNext();
                }
                cursor.close();
            }
        } catch (Exception e) {
            LogUtil.error(logTag, "findConversations>>" + e.toString());
            e.printStackTrace();
        }
        return items;
    }

    /**
     * Returns the first conversation whose argName column equals argValue, or null. It takes an
     * open handle so saveChatConversation can reuse its own. argName is written into the SQL text
     * and only argValue is bound. Without the seller_info join the name and avatar columns are
     * absent, so the entity keeps its own title and icon.
     */
    public ConversationEntity findConversation(SQLiteDatabase db, String argName, String argValue) {
        ConversationEntity item = null;
        try {
            String table = "conversation";
            String[] columns = null;
            String where = argName + "=? ";
            String[] whereArgs = new String[]{argValue};
            String groupBy = null;
            String having = null;
            String orderBy = null;

            Cursor cursor = db.query(table, columns, where, whereArgs, groupBy, having, orderBy);
            if (cursor == null) {
                item = null;
            } else {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    item = cursorToConversation(cursor);
                } else {
                    item = null;
                }
                cursor.close();
            }
        } catch (Exception e) {
            LogUtil.error(logTag, "findConversationByArg>>" + e.toString());
            e.printStackTrace();
        }

        return item;
    }

    /**
     * 插入Conversation（conversation）
     *
     * @param msg ConversationEntity
     */
    public void saveConversation(ConversationEntity msg) {
        try {
            SQLiteDatabase db = openDatabase();

            // Inserts the entity as given, with no lookup of an existing row for the same chatId.
            db.beginTransaction();
            String table = "conversation";
            db.insert(table, null, conversationToValues(msg));

            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Exception e) {
            LogUtil.error(logTag, "saveInitConversation>>" + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * 插入在线消息Conversation（conversation）
     *
     * @param msg ConversationEntity
     */
    public boolean saveChatConversation(ConversationEntity msg, boolean isRead) {
        // Replaces the conversation for msg.chatId with msg and returns true; false only when an
        // exception is thrown.
        try {
            SQLiteDatabase db = openDatabase();

            // Read on the same handle before the transaction starts, so the old unread count is
            // known before the row is deleted.
            ConversationEntity oldItem = findConversation(db, "chatId", msg.chatId);
            db.beginTransaction();

            if (oldItem != null) {
                // With isRead true the count carries over plus one: an old row with 3 unread makes
                // msg.unread 4 whatever it held; with false msg.unread is written as passed.
                if (isRead) {
                    msg.unread = oldItem.unread + 1;
                }
                String table = "conversation";
                String whereClause = "chatId=? ";
                // Deleting every row with this chatId and then inserting msg, inside one
                // transaction, leaves msg as the row for that chat.
                db.delete(table, whereClause, new String[]{msg.chatId});
            } else {
                // A new chat starts at 1 unread when isRead is true, otherwise keeps msg.unread.
                msg.unread = isRead ? 1 : msg.unread;
            }
            db.insert("conversation", null, conversationToValues(msg));

            db.setTransactionSuccessful();
            db.endTransaction();

        } catch (Exception e) {
            LogUtil.error(logTag, "saveChatConversation>>" + e.toString());
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * 更新Conversation（conversation）
     */
    public void updateConversationUnread(int unread, String argName, String argValue) {
        try {
            SQLiteDatabase db = openDatabase();

            String table = "conversation";
            ContentValues values = new ContentValues();
            values.put("unread", unread);
            // argName goes into the SQL text and argValue is bound; every matching row gets the
            // same count, for example 0 with chatId and an id sets that chat to zero.
            String whereClause = argName + "=? ";
            String[] whereArgs = new String[]{argValue};
            db.update(table, values, whereClause, whereArgs);

        } catch (Exception e) {
            LogUtil.error(logTag, "updateConversation>>" + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * 更新Message（message）
     */
    public void updateMessageStatus(String receiver, String sender, long timeMillis, String gid, int status) {
        try {
            SQLiteDatabase db = openDatabase();

            String table = "message";
            ContentValues values = new ContentValues();
            values.put("gid", gid);
            values.put("status", status);
            // A message is identified by receiver, sender and timeMillis together; all rows
            // matching the three get the new gid and status.
            String whereClause = "receiver" + "=? AND " + "sender" + "=? AND " + "timeMillis" + "=?";
            // timeMillis is bound as its decimal text, so 1500 is passed as the string 1500.
            String[] whereArgs = new String[]{receiver, sender, String.valueOf(timeMillis)};
            db.update(table, values, whereClause, whereArgs);

        } catch (Exception e) {
            LogUtil.error(logTag, "updateMessageStatus>>" + e.toString());
            e.printStackTrace();
        }
    }

    public void resetMessageStatus() {
        try {
            SQLiteDatabase db = openDatabase();

            String table = "message";
            ContentValues values = new ContentValues();
            values.put("status", -1);
            // Only type 0 messages with status 1 change, to status -1; every other row is left as
            // it is.
            String whereClause = "type" + "=0 AND " + "status" + "=? ";
            String[] whereArgs = new String[]{String.valueOf(1)};
            db.update(table, values, whereClause, whereArgs);

        } catch (Exception e) {
            LogUtil.error(logTag, "resetMessageStatus>>" + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Returns up to 20 messages where sellerId is receiver or sender, oldest first. type 0 limits
     * by the range from startMillis to endMillis when endMillis is greater; type 2 returns
     * messages older than endMillis when endMillis is above 0, for paging back.
     */
    public List<MessageEntity> findChatMessages(String sellerId, long startMillis, long endMillis, int type) {
        // Returned even when the query throws, so the caller gets an empty or partly filled list,
        // never null.
        List<MessageEntity> list = new ArrayList<MessageEntity>();

        try {
            SQLiteDatabase db = openDatabase();

            // The first value binds m.type to the text 0 in both branches; the next two match
            // sellerId against receiver and against sender.
            String[] selectionArgs = {"0", sellerId, sellerId};

            StringBuffer sql = new StringBuffer();

            sql.append("select m.*,si.* from message m left join seller_info si on m.sender=si.seller_id");

            if (type == 0) {
                // Both bounds are inclusive numbers written into the SQL: start 100 and end 200
                // give m.timeMillis>=100 AND m.timeMillis<=200. When end is not above start the
                // bound is dropped. DESC LIMIT 0,20 keeps the 20 newest in the window.
                sql.append(" WHERE ")
                        .append(endMillis > startMillis ? "m.timeMillis>=" + startMillis + " AND m.timeMillis<=" + endMillis + " AND " : "")
                        .append("m.").append("type").append("=? AND (").append("m.").append("receiver").append("=? OR ").append("m.").append("sender").append("=?) ORDER BY m.").append("timeMillis").append(" DESC LIMIT 0,20 ");

            } else if (type == 2) {
                // A strict upper bound, so the message at endMillis itself is not repeated; with
                // endMillis 0 the bound is dropped and the newest 20 are returned.
                sql.append(" WHERE ")
                        .append(endMillis > 0 ? "m.timeMillis<" + endMillis + " AND " : "")
                        .append("m.").append("type").append("=? AND (").append("m.").append("receiver").append("=? OR ").append("m.").append("sender").append("=?) ORDER BY m.").append("timeMillis").append(" DESC LIMIT 0,20 ");

            }

            Cursor cursor = db.rawQuery(sql.toString(), selectionArgs);
            if (cursor != null) {
                MessageEntity item;
                // Walking the DESC cursor from last to first reverses it: rows at 300, 200, 100
                // are added as 100, 200, 300. An empty cursor is before first at once and adds
                // nothing.
                cursor.moveToLast();
                while (!cursor.isBeforeFirst()) {
                    item = cursorToMessage(cursor);
                    list.add(item);

                    cursor.moveToPrevious();
                }
                cursor.close();
            }
        } catch (Exception e) {
            LogUtil.error(logTag, "findChatMessages>>" + e.toString());
            e.printStackTrace();
        }

        return list;
    }

    /**
     * 查找Messages（message）
     *
     * @param type 消息类型
     * @return List<MessageEntity>
     */
    public List<MessageEntity> findMessagesByType(int type) {
        // Stays null if the query throws; no match gives an empty list.
        List<MessageEntity> items = null;
        try {
            SQLiteDatabase db = openDatabase();

            String table = "message";
            String[] columns = null;
            String where = "type" + "=? ";
            String[] selectionArgs = {String.valueOf(type)};
            String groupBy = null;
            String having = null;
            String orderBy = "_id ASC ";

            Cursor cursor = db.query(table, columns, where, selectionArgs, groupBy, having, orderBy);
            if (cursor == null) {
                items = null;
            } else {
                items = new ArrayList<MessageEntity>();
                MessageEntity item;
                // The query sorts by _id ascending and the backward walk reverses it, so the list
                // starts with the highest _id.
                cursor.moveToLast();
                while (!cursor.isBeforeFirst()) {
                    item = cursorToMessage(cursor);
                    items.add(item);

                    cursor.moveToPrevious();
                }
                cursor.close();
            }
        } catch (Exception e) {
            LogUtil.error(logTag, "findMessages>>" + e.toString());
            e.printStackTrace();
        }
        return items;
    }

    /**
     * 插入Message（message）
     *
     * @param msg     MessageEntity
     * @param msgType 消息类型
     */
    public void saveMessage(MessageEntity msg, int msgType) {
        try {
            SQLiteDatabase db = openDatabase();

            // The type column takes msgType; msg.type is not written.
            db.insert("message", null, messageToValues(msg, msgType));
        } catch (Exception e) {
            LogUtil.error(logTag, "saveMessage>>" + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * 插入消息发送者信息列表（seller_info）
     *
     * @param list List<SellerInfoEntity>
     */
    public void saveSellerInfos(List<SellerInfoEntity> list) {
        // A null or empty list returns before the database is opened.
        if (list == null || list.size() == 0) {
            return;
        }
        try {
            SQLiteDatabase db = openDatabase();

            // One transaction covers the whole list. Each seller's old row is deleted before its
            // insert, so a seller_id ends with the latest entry, and if the list holds a seller
            // twice the later entry wins.
            db.beginTransaction();

            String whereClause = "seller_id" + "=? ";

            SellerInfoEntity item;
            for (int i = 0; i < list.size(); i++) {
                item = list.get(i);
                db.delete("seller_info", whereClause, new String[]{String.valueOf(item.sellerid)});
                db.insert("seller_info", null, sellerInfoToValues(item));
            }

            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Exception e) {
            LogUtil.error(logTag, "saveSellerInfos>>" + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * 根据标识查找消息发送者信息（seller_info）
     *
     * @param sellerId 消息发送者标识
     * @return SellerInfoEntity
     */
    public SellerInfoEntity findSellerInfoById(String sellerId) {
        SellerInfoEntity item = null;
        try {
            SQLiteDatabase db = openDatabase();

            String table = "seller_info";
            String[] columns = null;
            String where = "seller_id" + "=? ";
            String[] selectionArgs = {sellerId};
            String groupBy = null;
            String having = null;
            String orderBy = null;

            // Returns the first row for sellerId, or null when none matches or the row cannot be
            // read.
            Cursor cursor = db.query(table, columns, where, selectionArgs, groupBy, having, orderBy);
            if (cursor == null) {
                item = null;
            } else {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    item = cursorToSellerInfo(cursor);
                } else {
                    item = null;
                }
                cursor.close();
            }
        } catch (Exception e) {
            LogUtil.error(logTag, "findSellerInfoById>>" + e.toString());
            e.printStackTrace();
        }
        return item;
    }

    /**
     * Returns 0 when no row matches or the query throws.
     */
    public int findGuideState(int step, int subStep) {
        int state = 0;
        try {
            SQLiteDatabase db = openDatabase();

            String table = "guide";
            String[] columns = null;
            String where = "step" + "=? AND " + "subStep" + "=? ";
            String[] selectionArgs = {String.valueOf(step), String.valueOf(subStep)};
            String groupBy = null;
            String having = null;
            String orderBy = null;

            Cursor cursor = db.query(table, columns, where, selectionArgs, groupBy, having, orderBy);
            if (cursor != null) {
                // When several rows share step and subStep, only the first row's state is
                // returned.
                if (cursor.moveToFirst()) {
                    GuideEntity guide = cursorToGuide(cursor);
                    state = guide.state;
                }
                cursor.close();
            } else {
                state = 0;
            }
        } catch (Exception e) {
            LogUtil.error(logTag, "findGuideByStep>>" + e.toString());
            e.printStackTrace();
        }
        return state;
    }

    /**
     * Returns false only when an exception is thrown; true also when no row matched step and
     * subStep.
     */
    public boolean updateGuideByStep(int step, int subStep, int state) {
        boolean b = true;
        try {
            SQLiteDatabase db = openDatabase();

            String table = "guide";
            String whereClause = "step" + "=? AND " + "subStep" + "=? ";
            String[] whereArgs = new String[]{String.valueOf(step), String.valueOf(subStep)};

            ContentValues values = new ContentValues();

            values.put("state", state);
            db.update(table, values, whereClause, whereArgs);

            // A state of -1 also moves every row still in state 0 to state 2, after the first
            // update. Rows (1,1,0), (1,2,0) and (2,1,1) with step 1, subStep 1 end as (1,1,-1),
            // (1,2,2) and (2,1,1).
            if (state == -1) {
                ContentValues values2 = new ContentValues();
                values2.put("state", 2);
                db.update(table, values2, "state" + "=? ", new String[]{String.valueOf(0)});
            }
        } catch (Exception e) {
            LogUtil.error(logTag, "updateGuideByStep>>" + e.toString());
            e.printStackTrace();
            b = false;
        }

        return b;
    }

    /**
     * Moves every row in oldState to newState; true unless an exception is thrown, including when
     * nothing matched.
     */
    public boolean updateGuideByState(int oldState, int newState) {
        boolean b = true;
        try {
            SQLiteDatabase db = openDatabase();

            String table = "guide";
            String whereClause = "state" + "=? ";
            String[] whereArgs = new String[]{String.valueOf(oldState)};

            ContentValues values = new ContentValues();

            values.put("state", newState);
            db.update(table, values, whereClause, whereArgs);
        } catch (Exception e) {
            LogUtil.error(logTag, "updateGuideByState>>" + e.toString());
            e.printStackTrace();
            b = false;
        }

        return b;
    }

    /**
     * True when at least one guide row is in the given state; false when none is or the query
     * throws.
     */
    public boolean hasBreakGuide(int state) {
        boolean b = false;
        try {
            SQLiteDatabase db = openDatabase();

            String table = "guide";
            String[] columns = null;
            String where = "state" + "=? ";
            String[] selectionArgs = {String.valueOf(state)};
            String groupBy = null;
            String having = null;
            String orderBy = null;

            Cursor cursor = db.query(table, columns, where, selectionArgs, groupBy, having, orderBy);
            if (cursor != null) {
                b = cursor.getCount() > 0 ? true : false;
                cursor.close();
            } else {
                b = false;
            }
        } catch (Exception e) {
            LogUtil.error(logTag, "findBreakGuide>>" + e.toString());
            e.printStackTrace();
        }
        return b;
    }

    /**
     * Reads all guide rows with no ordering requested and reverses the cursor order while walking
     * it; never returns null.
     */
    public List<GuideEntity> findGuides() {
        List<GuideEntity> list = new ArrayList<GuideEntity>();
        try {
            SQLiteDatabase db = openDatabase();

            String table = "guide";
            String[] columns = null;
            String where = null;
            String[] selectionArgs = null;
            String groupBy = null;
            String having = null;
            String orderBy = null;

            Cursor cursor = db.query(table, columns, where, selectionArgs, groupBy, having, orderBy);
            if (cursor != null) {
                GuideEntity guide = null;

                cursor.moveToLast();
                while (!cursor.isBeforeFirst()) {
                    guide = cursorToGuide(cursor);
                    list.add(guide);

                    cursor.moveToPrevious();
                }

                cursor.close();
            }
        } catch (Exception e) {
            LogUtil.error(logTag, "findGuides>>" + e.toString());
            e.printStackTrace();
        }
        return list;
    }

    /**
     * A null or empty list returns before the database is opened.
     */
    public void saveGuides(List<GuideEntity> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        try {
            SQLiteDatabase db = openDatabase();

            // Each entry is a separate insert with no duplicate check; an exception stops the loop
            // and rows already inserted stay.
            for (int i = 0; i < list.size(); i++) {
                db.insert("guide", null, guideToValues(list.get(i)));
            }
        } catch (Exception e) {
            LogUtil.error(logTag, "saveGuides>>" + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Reads columns by name, so it serves both the joined query and the plain conversation lookup.
     */
    private ConversationEntity cursorToConversation(Cursor cursor) {
        ConversationEntity item = new ConversationEntity();
        item.type = cursor.getInt(cursor.getColumnIndex("type"));
        String name = null;
        // getColumnIndex gives -1 for a missing column, as in a query without the join; name then
        // stays null, and a null or empty joined name also falls back to title.
        if (cursor.getColumnIndex("name") > 0) {
            name = cursor.getString(cursor.getColumnIndex("name"));
        }
        item.title = TextUtils.isEmpty(name) ? cursor.getString(cursor.getColumnIndex("title")) : name;
        item.desc = cursor.getString(cursor.getColumnIndex("desc"));

        String avatar = null;
        if (cursor.getColumnIndex("avatar") > 0) {
            avatar = cursor.getString(cursor.getColumnIndex("avatar"));
        }
        // Same fallback for the picture: a non-empty joined avatar replaces the stored icon.
        item.icon = TextUtils.isEmpty(avatar) ? cursor.getString(cursor.getColumnIndex("icon")) : avatar;

        item.timestamp = cursor.getString(cursor.getColumnIndex("timestamp"));
        item.unread = cursor.getInt(cursor.getColumnIndex("unread"));
        item.timeMillis = cursor.getLong(cursor.getColumnIndex("timeMillis"));
        item.chatId = cursor.getString(cursor.getColumnIndex("chatId"));

        return item;
    }

    /**
     * Writes only the conversation's own columns; the joined seller name and avatar are never
     * stored here.
     */
    private ContentValues conversationToValues(ConversationEntity item) {
        ContentValues values = new ContentValues();

        values.put("type", item.type);
        values.put("title", item.title);
        values.put("desc", item.desc);
        values.put("icon", item.icon);
        values.put("timestamp", item.timestamp);
        values.put("unread", item.unread);
        values.put("timeMillis", item.timeMillis);
        values.put("chatId", item.chatId);

        return values;
    }

    /**
     * Same override as for conversations: a non-empty joined name replaces title and a non-empty
     * joined avatar replaces imgurl.
     */
    private MessageEntity cursorToMessage(Cursor cursor) {
        MessageEntity item = new MessageEntity();
        item.id = cursor.getString(cursor.getColumnIndex("id"));
        item.type = cursor.getInt(cursor.getColumnIndex("type"));
        String name = null;
        if (cursor.getColumnIndex("name") > 0) {
            name = cursor.getString(cursor.getColumnIndex("name"));
        }
        item.title = TextUtils.isEmpty(name) ? cursor.getString(cursor.getColumnIndex("title")) : name;
        item.content = cursor.getString(cursor.getColumnIndex("content"));

        String avatar = null;
        if (cursor.getColumnIndex("avatar") > 0) {
            avatar = cursor.getString(cursor.getColumnIndex("avatar"));
        }
        item.imgurl = TextUtils.isEmpty(avatar) ? cursor.getString(cursor.getColumnIndex("imgurl")) : avatar;

        item.link = cursor.getString(cursor.getColumnIndex("link"));
        item.action = cursor.getString(cursor.getColumnIndex("action"));
        item.state = cursor.getString(cursor.getColumnIndex("state"));
        item.timestamp = cursor.getString(cursor.getColumnIndex("timestamp"));
        item.flag = cursor.getInt(cursor.getColumnIndex("flag"));
        item.entity = cursor.getString(cursor.getColumnIndex("entity"));
        item.receiver = cursor.getString(cursor.getColumnIndex("receiver"));
        item.sender = cursor.getString(cursor.getColumnIndex("sender"));
        item.format = cursor.getInt(cursor.getColumnIndex("format"));
        item.timeMillis = cursor.getLong(cursor.getColumnIndex("timeMillis"));
        item.gid = cursor.getString(cursor.getColumnIndex("gid"));
        item.status = cursor.getInt(cursor.getColumnIndex("status"));

        return item;
    }

    /**
     * type is taken from msgType rather than from the entity.
     */
    private ContentValues messageToValues(MessageEntity item, int msgType) {
        ContentValues values = new ContentValues();

        values.put("id", item.id);
        values.put("type", msgType);
        values.put("title", item.title);
        values.put("content", item.content);
        values.put("imgurl", item.imgurl);
        values.put("link", item.link);
        values.put("action", item.action);
        values.put("state", item.state);
        values.put("timestamp", item.timestamp);
        values.put("flag", item.flag);
        values.put("entity", item.entity);
        values.put("receiver", item.receiver);
        values.put("sender", item.sender);
        values.put("format", item.format);
        values.put("timeMillis", item.timeMillis);
        values.put("gid", item.gid);
        values.put("status", item.status);

        return values;
    }

    private SellerInfoEntity cursorToSellerInfo(Cursor cursor) {
        SellerInfoEntity item = new SellerInfoEntity();
        // seller_id is read as text and parsed; a value that is not a number throws, and
        // findSellerInfoById then returns null.
        item.sellerid = Integer.parseInt(cursor.getString(cursor.getColumnIndex("seller_id")));
        item.nick_name = cursor.getString(cursor.getColumnIndex("name"));
        item.zlogo_url = cursor.getString(cursor.getColumnIndex("avatar"));
        return item;
    }

    /**
     * Writes the three columns that cursorToSellerInfo and both joins read: seller_id, name and
     * avatar.
     */
    public ContentValues sellerInfoToValues(SellerInfoEntity item) {
        ContentValues values = new ContentValues();
        values.put("seller_id", item.sellerid);
        values.put("name", item.nick_name);
        values.put("avatar", item.zlogo_url);
        return values;
    }

    private GuideEntity cursorToGuide(Cursor cursor) {
        GuideEntity item = new GuideEntity();

        item.step = cursor.getInt(cursor.getColumnIndex("step"));
        item.subStep = cursor.getInt(cursor.getColumnIndex("subStep"));
        item.state = cursor.getInt(cursor.getColumnIndex("state"));

        return item;
    }

    private ContentValues guideToValues(GuideEntity item) {
        ContentValues values = new ContentValues();

        values.put("step", item.step);
        values.put("subStep", item.subStep);
        values.put("state", item.state);

        return values;
    }
}
