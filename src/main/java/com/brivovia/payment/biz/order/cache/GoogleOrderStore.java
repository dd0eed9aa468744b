/*
 * Stores per-order payment state in the SQLite table t_GoogleOrder, one row per tradeId, and moves
 * each row through flags set by separate calls: saveExtInfo inserts the row, saveGoogleOrderCreate
 * sets isOrderCreate, markServerSynced sets isServerSync, saveQueryResponse sets isQuery, and
 * markCpNotified sets isCPNotify. Text columns are written as NativeApi.m9encode output read as a
 * UTF-8 string and then URL-encoded, and the two query methods undo this with URL-decoding
 * followed by m9decode. The update methods match on tradeId, so they change nothing unless
 * saveExtInfo has already inserted that row. clearSyncedOrders later deletes the rows that have
 * been synced.
 */
package com.brivovia.payment.biz.order.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.brivovia.payment.biz.sync.handler.OrderStatusNotifier;
import com.brivovia.payment.biz.promo.model.GoogleOrderInfo;
import com.brivovia.payment.lib.db.DbProvider;
import com.brivovia.payment.lib.db.DbTable;
import com.brivovia.payment.sdk.NativeApi;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;

public class GoogleOrderStore {
	/** t_GoogleOrder 表（由 LocalDatabase 建表）；各标志默认 0，查询按 = 0 判断。 */
	public static final DbTable TABLE = new DbTable("t_GoogleOrder", "create table if not exists t_GoogleOrder ("
			+ "googleOrderId INTEGER PRIMARY KEY AUTOINCREMENT, tradeId TEXT UNIQUE, extInfo TEXT, gw_order_id TEXT, gw_result TEXT, "
			+ "isOrderCreate INTEGER DEFAULT 0, isServerSync INTEGER DEFAULT 0, isQuery INTEGER DEFAULT 0, queryResp TEXT, "
			+ "isCPNotify INTEGER DEFAULT 0);");

	/***
	 * 写入订单的扩展信息记录.
	 */
	public static void saveExtInfo(String orderId,String extInfo){
		try {
		if (!TextUtils.isEmpty(extInfo)) {
			// If m9encode returns null, the original plain extInfo is stored without URL-encoding.
			byte[] bdata= NativeApi.m9encode(extInfo.getBytes("UTF-8"));
			if (bdata != null) {
				String enc_data= new String(bdata, "UTF-8");
				extInfo= URLEncoder.encode(enc_data, "UTF-8");
				// The cap applies to the URL-encoded form, so the stored column never holds more
				// than 500 characters.
				if (extInfo.length() > 500) {
					extInfo= extInfo.substring(0, 500);
				}
			}
		}
		// With "or ignore", a second call for the same tradeId leaves the first row and its
		// extInfo unchanged.
		String sql="insert or ignore into t_GoogleOrder (tradeId,extInfo) values (?,?);";
		SQLiteDatabase db= DbProvider.getInstance().getDatabase(0);
		db.execSQL(sql, new Object[]{orderId, extInfo});
		}catch (Throwable t) {
			t.printStackTrace();
		}
	}
	/***
	 * 保存Google下单结果并通知.
	 */
	public static void saveGoogleOrderCreate(Context ctx,String orderId,String gwOrderId,String rs){
		try{
		// Empty or null values skip encoding and are written exactly as given, which the query
		// methods also skip when decoding.
		if(!TextUtils.isEmpty(gwOrderId)){
			byte [] encData= NativeApi.m9encode(gwOrderId.getBytes("UTF-8"));
			String strEncData= new String(encData, "UTF-8");
			
			gwOrderId= URLEncoder.encode(strEncData, "UTF-8");
			
		}
		if(!TextUtils.isEmpty(rs)){
			byte [] encData= NativeApi.m9encode(rs.getBytes("UTF-8"));
			String strEncData= new String(encData, "UTF-8");
			
			rs= URLEncoder.encode(strEncData, "UTF-8");
			
		}
		// Setting isOrderCreate to 1 makes the row appear in queryPendingOrders until
		// markServerSynced runs.
		String sql="update t_GoogleOrder set gw_order_id = ?,gw_result = ?,isOrderCreate = 1 where tradeId = ?;";
		SQLiteDatabase db= DbProvider.getInstance().getDatabase(0);
		db.execSQL(sql, new Object[]{gwOrderId, rs, orderId});
		// This runs only if the encoding and the update above did not throw.
		OrderStatusNotifier.onOrderCreated();
		}catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Setting isQuery to 1 together with the encoded response makes the row appear in
	 * queryUnnotifiedOrders until markCpNotified runs.
	 */
	public static void saveQueryResponse(Context ctx,String orderId,String response){
		try{
			if(!TextUtils.isEmpty(response)){
				byte [] encData= NativeApi.m9encode(response.getBytes("UTF-8"));
				String strEncData= new String(encData, "UTF-8");

				response= URLEncoder.encode(strEncData,"UTF-8");

			}

			String sql="update t_GoogleOrder set isQuery = 1, queryResp = ? where tradeId = ?;";
			SQLiteDatabase db= DbProvider.getInstance().getDatabase(0);
			db.execSQL(sql, new Object[]{response, orderId});

		}catch (Throwable t){
			t.printStackTrace();
		}
	}
	/**
	 * 标识CP已被通知.
	 */
	public static void markCpNotified(Context ctx,String orderId){
		// This method and markServerSynced have no try/catch, so database errors reach the caller.
		String sql="update t_GoogleOrder set isCPNotify = 1 where tradeId = ?;";
		SQLiteDatabase db= DbProvider.getInstance().getDatabase(0);
		db.execSQL(sql, new Object[]{orderId});
	}
	/***
	 * 标识订单已经同步给同步服务器完毕.
	 */
	public static void markServerSynced(Context ctx,String orderId){
		// Once isServerSync is 1, the row leaves queryPendingOrders and becomes eligible for
		// deletion by clearSyncedOrders.
		String sql="update t_GoogleOrder set isServerSync = 1 where tradeId = ?;";
		SQLiteDatabase db= DbProvider.getInstance().getDatabase(0);
		db.execSQL(sql, new Object[]{orderId});
	}
	/***
	 * 查询处于孤立状态的Google订单信息(即已经从Google那里下单成功，但是没有同步给同步服务器的订单).
	 */
	public static ArrayList<GoogleOrderInfo> queryPendingOrders(Context ctx){
		ArrayList<GoogleOrderInfo> list=new ArrayList<GoogleOrderInfo>();
		SQLiteDatabase db= DbProvider.getInstance().getDatabase(0);
		String sql="select googleOrderId,tradeId,gw_order_id,gw_result,extInfo from t_GoogleOrder where isOrderCreate = 1 and isServerSync = 0";
		Cursor c=db.rawQuery(sql, null);
		// The purchase data and its signature are kept outside the table, in preferences under the
		// key prefix plus tradeId; for tradeId "A1" the keys are "purchaseA1" and "purchase_sign
		// A1" without the space, and a missing key gives "".
		SharedPreferences sp= ctx.getSharedPreferences("google_pay", 0);
		while(c.moveToNext()){
			GoogleOrderInfo order=new GoogleOrderInfo();
			order.googleOrderId=c.getInt(c.getColumnIndex("googleOrderId"));
			order.tradeId=c.getString(c.getColumnIndex("tradeId"));

			//把Google返回的订单信息和签名信息放入供同步
			order.purchase = sp.getString("purchase"+order.tradeId, "");
			order.purchaseSign = sp.getString("purchase_sign"+order.tradeId, "");
			// All three decodes share one try, so a failure on one column stops the later columns
			// from being read from the cursor, but the order is still added to the list.
			try{
				order.gwOrderId=c.getString(c.getColumnIndex("gw_order_id"));
				if (!TextUtils.isEmpty(order.gwOrderId)) {
					// Reverses the write path: URL-decode first, take the UTF-8 bytes, then apply
					// m9decode.
					byte[] bdata= URLDecoder.decode(order.gwOrderId, "UTF-8").getBytes("UTF-8");
					bdata= NativeApi.m9decode(bdata);
					order.gwOrderId= new String(bdata, "UTF-8");
				}
				order.gwResult=c.getString(c.getColumnIndex("gw_result"));
				if (!TextUtils.isEmpty(order.gwResult)) {
					byte[] bdata= URLDecoder.decode(order.gwResult, "UTF-8").getBytes("UTF-8");
					bdata= NativeApi.m9decode(bdata);
					order.gwResult= new String(bdata, "UTF-8");
				}
				order.extInfo=c.getString(c.getColumnIndex("extInfo"));
				if (!TextUtils.isEmpty(order.extInfo)) {
					byte[] bdata= URLDecoder.decode(order.extInfo, "UTF-8").getBytes("UTF-8");
					bdata= NativeApi.m9decode(bdata);
					order.extInfo= new String(bdata, "UTF-8");
				}
			}catch (Throwable t) {
				t.printStackTrace();
			}
			list.add(order);
		}
		// The cursor is closed only after the whole result set has been read.
		c.close();
		return list;
	}
	/***
	 * 查询尚未通知CP的订单信息.
	 */
	public static ArrayList<GoogleOrderInfo> queryUnnotifiedOrders(Context ctx){
		ArrayList<GoogleOrderInfo> list=new ArrayList<GoogleOrderInfo>();
		SQLiteDatabase db= DbProvider.getInstance().getDatabase(0);
		// Selects rows whose query response is saved but whose CP has not yet been notified,
		// whatever their isServerSync value.
		String sql="select googleOrderId,tradeId,gw_order_id,gw_result,extInfo,queryResp from t_GoogleOrder where isQuery = 1 and isCPNotify = 0";
		
		Cursor c=db.rawQuery(sql, null);
		while(c.moveToNext())
		{
			GoogleOrderInfo order=new GoogleOrderInfo();
			order.googleOrderId=c.getInt(c.getColumnIndex("googleOrderId"));
			order.tradeId=c.getString(c.getColumnIndex("tradeId"));
			try {
				order.gwOrderId=c.getString(c.getColumnIndex("gw_order_id"));
				
				if (!TextUtils.isEmpty(order.gwOrderId)) {
					byte[] bdata= URLDecoder.decode(order.gwOrderId, "UTF-8").getBytes("UTF-8");
					bdata= NativeApi.m9decode(bdata);
					order.gwOrderId= new String(bdata, "UTF-8");
				}
				order.gwResult=c.getString(c.getColumnIndex("gw_result"));
				if (!TextUtils.isEmpty(order.gwResult)) {
					byte[] bdata= URLDecoder.decode(order.gwResult, "UTF-8").getBytes("UTF-8");
					bdata= NativeApi.m9decode(bdata);
					order.gwResult= new String(bdata, "UTF-8");
				}
				order.extInfo=c.getString(c.getColumnIndex("extInfo"));
				if (!TextUtils.isEmpty(order.extInfo)) {
					byte[] bdata= URLDecoder.decode(order.extInfo, "UTF-8").getBytes("UTF-8");
					bdata= NativeApi.m9decode(bdata);
					order.extInfo= new String(bdata, "UTF-8");
				}
				// queryResp is decoded last, inside the same try as the other columns, so an
				// earlier decode failure leaves it unread.
				order.queryResp = c.getString(c.getColumnIndex("queryResp"));
				if(!TextUtils.isEmpty(order.queryResp)){
					byte[] bdata = URLDecoder.decode(order.queryResp,"UTF-8").getBytes("UTF-8");
					bdata = NativeApi.m9decode(bdata);
					order.queryResp = new String(bdata,"UTF-8");
				}
			}catch (Throwable t) {
				t.printStackTrace();
			}
			list.add(order);
		}
		c.close();
		return list;
	}
	/***
	 * 清除已经同步到同步服务器的订单信息.
	 */
	public static void clearSyncedOrders(){
		// Deletes on isServerSync alone, so synced rows are removed even if isQuery or isCPNotify
		// are still 0.
		String sql="delete from t_GoogleOrder where isServerSync = 1;";
		SQLiteDatabase db= DbProvider.getInstance().getDatabase(0);
		db.execSQL(sql);
	}
}
