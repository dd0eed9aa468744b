/*
 * Runs the general SDK commands (exit, product list, service start and stop) from one call method
 * that branches on apiName. A static HandlerRegistry is shared by all of these commands:
 * StartService creates it on first use and starts it, and ExitSdk or StopService call onExit only
 * if it exists. Only GetProductList returns a Bundle, and only while GlobalVars.logEnabled is
 * true; every other path returns null.
 */
package com.brivovia.payment.commands;

import android.app.Activity;
import android.os.Bundle;

import com.brivovia.payment.biz.order.HandlerRegistry;
import com.brivovia.payment.biz.google.GoogleBillingManager;
import com.brivovia.payment.face.Commands;
import com.brivovia.payment.face.ICall;
import com.brivovia.payment.lib.global.GlobalVars;
import com.brivovia.payment.lib.logger.Logs;
import com.brivovia.payment.lib.service.ServiceHelper;
import com.brivovia.payment.sdk.Product;
import com.brivovia.payment.sdk.SDKCallbackListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 *Description 通用的命令集
 *
 */
public class CommonCommander implements ICall{
	
	/**
	 * Static, so one registry serves every instance; it stays null until the first StartService.
	 */
	static HandlerRegistry handlerRegistry = null;
	private static final String TAG = "CommonCommander";
	
	@Override
	public Bundle call(Commands apiName, Bundle params, Activity activity,
			SDKCallbackListener listener) {
		Bundle result = null;
		if(Commands.ExitSdk.equals(apiName)){
			// Clearing this flag makes PayCommander reject Pay and makes GetProductList return
			// null until it is set again.
			GlobalVars.logEnabled = false;
			if(handlerRegistry!=null)
			    handlerRegistry.onExit(GlobalVars.context);
			//退出SDK
			try{//关闭Google In-App Billing 服务
				// Billing is disposed only when it reports ready; a failure is logged with its
				// code and the exit carries on.
				if(GoogleBillingManager.INSTANCE.isReady()){//已经初始化
					GoogleBillingManager.INSTANCE.dispose();
				}
			}catch(Exception e){
				Logs.e(TAG, "Close Google In-App Billing Service occur error",
						6008);
			}
			
            Logs.a(TAG, "exit_sdk");
		}else if(Commands.GetProductList.equals(apiName)){
			//获取商品列表
			if (GlobalVars.logEnabled) {
				// putParcelableArrayList needs an ArrayList, so the global List is copied into a
				// new one before it is stored.
				result = new Bundle();
				List<Product> list = GlobalVars.productList;
				// "productlist" carries the products themselves.
				ArrayList products = new ArrayList();
				products.addAll(list);
				result.putParcelableArrayList("productlist", products);
			}
		}else if(Commands.StartService.equals(apiName)){
			//开启服务
			Logs.d(TAG, "Start Service");
			// The service state is set to false before the registry starts and the service is
			// launched.
			ServiceHelper.setServiceState(GlobalVars.context, false);
			if(handlerRegistry == null){
				handlerRegistry = new HandlerRegistry();
			}
			if(handlerRegistry!=null){
				handlerRegistry.onStart(GlobalVars.context);
			}
			
			ServiceHelper.startService(GlobalVars.context);
		}else if(Commands.StopService.equals(apiName)){
			//关闭服务
			Logs.d(TAG, "Stop Service");
			// Does nothing if StartService never ran, since the registry is then still null.
			if(handlerRegistry!=null)
			    handlerRegistry.onExit(GlobalVars.context);
		}
		
		return result;
	}

}
