package com.ixlero.sdk.slidebar.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixlero.sdk.slidebar.module.SlidebarGamePushSingleM;
import com.ixlero.sdk.slidebar.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SlidebarDB {
	public static final String DB_NAME = "slidebarDB";
	public static final String MESSAGE = "message";
	public static final String FAILINFO = "failInfo";
	public static final int DB_VERSION = 3;
	static SlidebarDB mSlidebarDB = null;
	static Context context;
	// 消息记录的数据库字段
	private static final String[] message_s = new String[] { "_id", "GAME_ID", "MESSAGE_ID", "TITLE", "PUBLISH_TIME",
			"OPEN_TYPE", "ICON_URL", "CLICK_URL", "CONTENT", "STATUS", "GAME_FLAG", "FREQUENCY", "IS_READ",
			"LAST_UPDATE_TIME", "GAME_DOWNLOAD" };
	// fail返回的数据库字段
	private static final String[] failInfo_s = new String[] { "_id", "REQUEST_URL" };

	private static SQLiteDatabase db = null;
	private static final String OLD_DB_FILE = DB_NAME + "_2";
	private static final String DB_FILE = DB_NAME + "_" + DB_VERSION;

	/** 实例化 db **/
	public static SlidebarDB getInstance(Context mcontext) {
		if (mSlidebarDB == null) {
			context = mcontext;
			mSlidebarDB = new SlidebarDB(mcontext);
		}
		openDb();
		return mSlidebarDB;
	}

	public static void openDb() {
		try {
			if (db == null)
				db = creatAndInitDB();
		} catch (Exception ex) {
		}
	}

	public SlidebarDB(Context context) {
		openDb();
	}

	/** 释放db **/
	public void cleanup() {
		if (db != null) {
			db.close();
			db = null;
		}
	}

	/** 判断唯一id的信息是否存在 **/
	public boolean isMessageExist(String MESSAGE_ID, String GAME_ID) {
		if (StringUtil.isEmpty(MESSAGE_ID))
			return false;
		if (StringUtil.isEmpty(GAME_ID))
			return false;
		Cursor c = null;
		try {
			if (db == null)
				openDb();
			c = db.query(MESSAGE, new String[] { "MESSAGE_ID" }, "MESSAGE_ID = ? and GAME_ID = ?", new String[] {
					MESSAGE_ID, GAME_ID }, null, null, null, null);
			if (c.getCount() > 0 && c.moveToNext())
				return true;
			else
				return false;
		} catch (Exception e) {
			return false;
		} finally {
			if (c != null && !c.isClosed())
				c.close();
		}
	}

	/** 获取未读消息数量 **/
	public int getUnReadMessageNum(String GAME_ID) {
		if (StringUtil.isEmpty(GAME_ID))
			return 0;
		int messageNumber = 0;
		Cursor c = null;
		try {
			if (db == null)
				openDb();
			c = db.query(MESSAGE, new String[] { "count(*)" }, "IS_READ = 0 and GAME_ID in (?,0)",
					new String[] { GAME_ID }, null, null, null, null);
			if (c.getCount() > 0 && c.moveToNext())
				messageNumber = c.getInt(0);
		} catch (Exception e) {
		} finally {
			if (c != null && !c.isClosed())
				c.close();
		}
		return messageNumber;
	}

	/** 获取消息最后更新时间 **/
	public String getLastUpdateTime(String GAME_ID) {
		if (StringUtil.isEmpty(GAME_ID))
			return "";
		String LAST_UPDATE_TIME = "";
		Cursor c = null;
		try {
			if (db == null)
				openDb();
			c = db.query(MESSAGE, new String[] { "max(LAST_UPDATE_TIME)" }, "GAME_ID = ? or GAME_ID = ?", new String[] {
					GAME_ID, "0" }, null, null, null, null);
			if (c.getCount() > 0 && c.moveToNext())
				LAST_UPDATE_TIME = c.getString(0);
		} catch (Exception e) {
		} finally {
			if (c != null && !c.isClosed())
				c.close();
		}
		return LAST_UPDATE_TIME;
	}

	/** 执行查询语句 **/
	public Cursor rawQuery(String sql, String[] selectionArgs) throws NullPointerException {
		Cursor c = null;
		if (!StringUtil.isEmpty(sql)) {
			try {
				if (db == null)
					openDb();
				c = db.rawQuery(sql, selectionArgs);
			} catch (Exception ex) {
			}
		}
		return c;
	}

	/** 设置消息为已读 **/
	public void setMessageIsRead(String MESSAGE_ID, String GAME_ID) {
		try {
			if(isMessageExist( MESSAGE_ID, GAME_ID)){
				ContentValues cv = new ContentValues();
				cv.put("IS_READ", 1);// 1为已读
				db.update(MESSAGE, cv, "MESSAGE_ID =? and GAME_ID = ?", new String[] { MESSAGE_ID, GAME_ID });
			}
		
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/** 获取消息列表 **/
	public List<SlidebarGamePushSingleM> getMessageList(String game_id) throws NullPointerException {
		List<SlidebarGamePushSingleM> messageList;
		Cursor c = null;
		try {
			if (db == null)
				openDb();
			c = db.query(MESSAGE, message_s, "GAME_ID = ? or GAME_ID = ? order by PUBLISH_TIME desc", new String[] {
					game_id, "0" }, null, null, null, null);
			messageList = new ArrayList<SlidebarGamePushSingleM>();
			while (c.getCount() > 0 && c.moveToNext()) {
				SlidebarGamePushSingleM m = new SlidebarGamePushSingleM();
				m.setGAME_ID(c.getString(1));
				m.setMESSAGE_ID(c.getString(2));
				m.setTITLE(c.getString(3));
				m.setPUBLISH_TIME(c.getString(4));
				m.setOPEN_TYPE(c.getString(5));
				m.setICON_URL(c.getString(6));
				m.setCLICK_URL(c.getString(7));
				m.setCONTENT(c.getString(8));
				m.setSTATUS(c.getString(9));
				m.setGAME_FLAG(c.getString(10));
				m.setFREQUENCY(c.getString(11));
				m.setIsRead(c.getInt(12));
				m.setLast_updated(c.getString(13));
				m.setGAME_DOWNLOAD(c.getString(14));
				messageList.add(m);
			}
		} catch (Exception e) {
			e.printStackTrace();
			messageList = null;
		} finally {
			if (c != null && !c.isClosed())
				c.close();
		}
		return messageList;
	}

	/** 插入消息列表 **/
	public void insertMessageList(List<SlidebarGamePushSingleM> list) {
		if (list != null && list.size() != 0) {
			int n = list.size();
			for (int i = 0; i < n; i++) {
				insertMessage(list.get(i));
			}
		}
	}

	/** 插入一条消息 **/
	public void insertMessage(SlidebarGamePushSingleM m) {
		try {
			if(m!=null && !isMessageExist(m.getMESSAGE_ID(), m.getGAME_ID())){
				ContentValues cv = new ContentValues();
				cv.put("GAME_ID", m.getGAME_ID());
				cv.put("MESSAGE_ID", m.getMESSAGE_ID());
				cv.put("TITLE", m.getTITLE());
				cv.put("PUBLISH_TIME", m.getPUBLISH_TIME() + "");
				cv.put("OPEN_TYPE", m.getOPEN_TYPE() + "");
				cv.put("ICON_URL", m.getICON_URL() + "");
				cv.put("CLICK_URL", m.getCLICK_URL() + "");
				cv.put("CONTENT", m.getCONTENT() + "");
				cv.put("STATUS", m.getSTATUS() + "");
				cv.put("GAME_FLAG", m.getGAME_FLAG() + "");
				cv.put("FREQUENCY", m.getFREQUENCY() + "");
				cv.put("IS_READ", m.getIsRead() + "");
				cv.put("LAST_UPDATE_TIME", m.getLast_updated() + "");
				cv.put("GAME_DOWNLOAD", m.getGAME_DOWNLOAD() + "");
				db.insert(MESSAGE, "GAME_ID", cv);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/** 清空指定表 **/
	public void delete(String table) {
		db.delete(table, null, null);
	}

	/** 清空消息 **/
	public void deleteAll() {
		db.delete(MESSAGE, null, null);
	}

	/**
	 * 创建和初始化数据库
	 */
	private static SQLiteDatabase creatAndInitDB() {
		File filePath = context.getDatabasePath(DB_FILE).getParentFile();
		if (!filePath.exists()) {
			filePath.mkdirs();
		}
		File oldFilePath = context.getDatabasePath(OLD_DB_FILE);
		if (oldFilePath.exists()) {
			oldFilePath.delete();
		}
		SQLiteDatabase mSQLiteDatabase = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath(DB_FILE), null);
		// 创建数据库
		mSQLiteDatabase
				.execSQL("CREATE TABLE IF NOT EXISTS message(_id integer primary key autoincrement, GAME_ID integer, MESSAGE_ID integer, "
						+ "TITLE text, PUBLISH_TIME VARCHAR(255),OPEN_TYPE integer,ICON_URL text,CLICK_URL text,CONTENT text,STATUS integer,GAME_FLAG text,FREQUENCY INTEGER,IS_READ INTEGER,LAST_UPDATE_TIME VARCHAR(255),GAME_DOWNLOAD TEXT)");
		mSQLiteDatabase
				.execSQL("CREATE TABLE IF NOT EXISTS failInfo(_id integer primary key autoincrement, REQUEST_URL text)");
		return mSQLiteDatabase;
	}

	/** 错误请求数据 保存 **/
	public void insertFailInfo(String info) {
		try{
			ContentValues cv = new ContentValues();
			cv.put("REQUEST_URL", info);
			db.insert(FAILINFO, "REQUEST_URL", cv);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/** 取出错误请求数据 **/
	public List<String> getFailInfo() {
		List<String> infoList;
		Cursor c = null;
		try {
			if (db == null)
				openDb();
			c = db.query(FAILINFO, new String[] { "*" }, null, null, null, null, null);
			infoList = new ArrayList<String>();
			while (c.getCount() > 0 && c.moveToNext()) {
				infoList.add(c.getString(1));
			}
		} catch (Exception e) {
			e.printStackTrace();
			infoList=null;
		} finally {
			if (c != null && !c.isClosed())
				c.close();
		}
		return infoList;
	}

	/** 删除错误请求数据 **/
	public void delFailInfo(String info) {
		try {
			if (db == null)
				openDb();
			db.delete(FAILINFO, "REQUEST_URL = ?", new String[] { info });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
