/*
 * Holds app-wide static settings and offers helpers to build, send and log server requests. Fields
 * such as CHANNEL, isText, Rlayout and LOG_MSG are plain mutable statics that callers assign, and
 * the helpers read them at call time, so they must be set before the first request. getCommonData
 * builds a request envelope with a filled head. sendData picks a transport from isText and the
 * request's isGet flag. sendDataAndFile uploads one file as multipart form data and parses the
 * JSON reply, and printException sends failures to the Android log under LOG_MSG.
 */
package com.bravinex.android.libs.util;

import android.app.Activity;
import android.util.Log;

import com.bravinex.commondata.AbstractCommonData;
import com.bravinex.exception.InstanceDataException;
import com.bravinex.factory.DataConvertFactory;
import com.bravinex.util.HttpPostUtil;
import com.bravinex.util.SSLConnection;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 系统基础自定义工具类
 */
public class SystemUtil {
	public static int SCREEN_WIDTH;//当前屏幕宽
    public static int SCREEN_HEIGHT;//当前屏幕高
    
	public static Class Rid = null;//用于用字符串获取资源文件
	/**
	 * getLayoutIdByName reads its constants by reflection, and while this is null that method
	 * returns 0 for every name.
	 */
	public static Class Rlayout = null;//用于用字符串获取资源文件
	public static Class Rdrawable = null;//用于用字符串获取资源文件
	public static Class Rraw = null;//用于用字符串获取资源文件
	public static Class Notify_Activity = null;//短信、电话提示用定向Activity
	public static int Notify_Icon = -1;//短信、电话提示信息时使用的ICON图片id
	
	public static String LOG_MSG = "cyss_log";//log打印标识
	public static String SERVICE_URL = "http://203.0.113.10/analyze/_sys/test.do";//要获取数据的URL地址
	
	public static String CHANNEL = "";
	
	public static String WS_ID = "";//向服务器请求远程连接时所持有的ID
	public static String WS_URL = "";//远程连接服务器的URL。如:ws://xxx.xxx.xxx.xxx/myapp或ws://xxx.xxx.xxx.xxx:8080/myapp
	public static String WS_MODULE = "";//当前模块
	public static String WS_TYPE = "";//当前连接类型
	
	public static String STORAGE_NAME = "default";//用户本地存储的持久化存储至缓存中的key
	public static Set<String> STORAGE_MODULE = new HashSet<String>();//本地缓存
	
	public static String DATABASE_NAME = "jufan.db";//用户本地存储的数据库名称
	public static int DATABASE_VERSINO = 1;//用户本地存储的数据库版本
	public static String[] CREATE_TABLES_SQL = null;//创建表的SQL脚本数组，主要用于控制版本升级
	public static Map<String, String> SQL_MAP = new HashMap<String, String>();//key为sql的id，value为sql语句，便于日常使用
	public static Set<String> WEBSOCKET_ACTIVITY = new HashSet<String>();//所有注册了WebSocket的Activity（用全类名）
	
	public static Activity TOP_ACTIVITY = null;//用户交互最上层的Activity
	
	public static String successCode = "";//服务器返回用于判断服务是否执行成功的字段
	public static String successKey = "";//服务器返回用于判断服务是否执行成功的字段
	public static boolean isShowDialog =  false;//是否显示框架自定的登入提示
	public static boolean isData =  false;
	public static String dataKey =  "data";//返回数据所在字段的key
	
	/**
	 * Read by sendData on each call: true sends every request through SSLConnection.sendHttpPost
	 * and ignores the request's isGet flag.
	 */
	public static boolean isText =  false;//数据传输类型
	/**
	 * 通过名称获取R（Resources） layout中常量ID
	 */
	public static int getLayoutIdByName(String resName) {
		int resId = 0;
		if (Rlayout != null) {
			try {				
		        // getDeclaredField finds the field by its exact name, and get(null) reads it as a
		        // static field. The boxed value goes through toString and parseInt, so for resName
		        // "activity_about" the result is the int held in Rlayout's static field
		        // activity_about. Any failure leaves resId at 0.
		        resId = Integer.parseInt(Rlayout.getDeclaredField(resName).get(null).toString());//获取到类中获取到的常量值
		    }catch (SecurityException e) {
		        e.printStackTrace();
		    }catch (NoSuchFieldException e) {
		        e.printStackTrace();
		    }catch (IllegalArgumentException e) {
		        e.printStackTrace();
		    }catch (IllegalAccessException e) {
		        e.printStackTrace();
		    }catch (Exception e) {
		    	e.printStackTrace();
		    }
		}
		
		return resId;
	}
	
	/**
	 * 获取通用的数据
	 */
	public static AbstractCommonData getCommonData(String serviceCode) {
		AbstractCommonData acd = DataConvertFactory.getInstance();//创建空数据
		AbstractCommonData head = acd.getDataValue("head");//获取数据头信息
		head.putStringValue("target_channel", "P");//数据目标通道
		head.putDateValue("send_time", new Date());//数据发送时间
		head.putStringValue("service_code", serviceCode);//自定义服务代码
		head.putStringValue("source_channel", SystemUtil.CHANNEL);//数据来源通道
		
		return acd;
	}
	
	/**
	 * 发送Http请求（Post，或isGet为true时用Get）
	 */
	public static AbstractCommonData sendData(AbstractCommonData acd) throws Exception {
		try {
			AbstractCommonData backAcd = null;
			// Transport choice: isText wins over everything. Otherwise an absent or false isGet
			// means POST via sendHttpPost1, and only an explicit true uses MyHttpClient.GetDate.
			// For example, isText false with no isGet entry goes to sendHttpPost1.
			if(isText){
				backAcd = SSLConnection.sendHttpPost(acd.getStringValue("url"), acd);
			}else{
				if(acd.getBooleanValue("isGet") == null || !acd.getBooleanValue("isGet")){
					backAcd = SSLConnection.sendHttpPost1(acd.getStringValue("url"),acd);
				}else{
					backAcd = MyHttpClient.GetDate(acd.getStringValue("url"));
				}
			}
			return backAcd;
		} catch (Exception e) {
			// The trace is printed here, but the exception is rethrown unchanged, so callers still
			// have to handle the failure.
			e.printStackTrace();
			
			throw e;
		}
	}
	
	/**
	 * Posts the file stored under "file" to acd's url as a multipart form part named userAvatar
	 * and parses the reply as JSON. Every I/O or parse failure inside the try is reported through
	 * printException and yields null instead of throwing.
	 */
	public static AbstractCommonData sendDataAndFile(AbstractCommonData acd) {

		// These pieces build the multipart delimiters: the body opens with "--*****\r\n" and the
		// file part ends with "--*****--\r\n".
		String end = "\r\n";
		String twoHyphens = "--";
		String boundary = "*****";
		
		// This is read before the try, so a value that is not a File throws ClassCastException to
		// the caller. A missing entry gives null, and the body then holds only the opening
		// delimiter.
		File file = (File) acd.getObjectValue("file");
		
		HttpURLConnection con = null;
		DataOutputStream ds = null;
		BufferedReader stream = null;
		AbstractCommonData backAcd = null;
		
		try {
			URL url = new URL(acd.getStringValue("url"));
			
			Log.d("123123", SERVICE_URL);
			con = (HttpURLConnection) url.openConnection();
			
			con.setUseCaches(false);//不启用缓存
            con.setDoOutput(true);
            con.setRequestMethod("POST"); //设置请求方式
            con.setReadTimeout(60000); //设置读取超时为1分钟
            con.setRequestProperty("Connection","Keep-Alive");
            con.setRequestProperty("Cache-Control","no-cache");
            con.setRequestProperty("Content-Type", "multipart/form-data;" + 
            		"boundary=" + boundary);
            
			ds = new DataOutputStream(con.getOutputStream());
			ds.writeBytes(twoHyphens + boundary + end);
			
			if(file != null) {
				ds.writeBytes("Content-Disposition: form-data; " +
                        "name=\"userAvatar\"; filename=\""  + file.getName() +"\"" + end);
				ds.writeBytes(end);
				FileInputStream fis = new FileInputStream(file);
				
                int bytesRead;
                byte[] buffer = new byte[1024];
                try {
                	while ((bytesRead = fis.read(buffer)) != -1) {
                		ds.write(buffer, 0, bytesRead);
                	}
                } finally {
                	fis.close();
                }
				
				ds.writeBytes(end);
		        ds.writeBytes(twoHyphens + boundary + twoHyphens + end);
			}
			
	        // The body is flushed and closed before getInputStream, which sends the request and
	        // reads the reply. A failure here is only reported, and the finally block below closes
	        // the stream again.
	        try {
	        	ds.flush();
		        ds.close();
	        } catch (Exception e) {
				SystemUtil.printException(e, "w");
			}
	        
			stream = new BufferedReader(new InputStreamReader(
					con.getInputStream()));
			
			StringBuilder result = new StringBuilder();
			String line;
			while ((line = stream.readLine()) != null) {
				result.append(line + "\n");
			}
			try {
				stream.close();
			} catch (IOException e) {
				SystemUtil.printException(e, "w");
			}
			
			Log.d(LOG_MSG, "<<<<" + result.toString());
			try {
				// A reply the factory cannot parse raises InstanceDataException, which is reported
				// and leaves backAcd null.
				backAcd = DataConvertFactory.getInstanceByJson(result.toString());
				
				Log.d(LOG_MSG, "<<<<" + backAcd);
			} catch (InstanceDataException e) {
				SystemUtil.printException(e, "w");
			}
		} catch (MalformedURLException e) {
    		SystemUtil.printException(e, "w");
		} catch (IOException e) {
			SystemUtil.printException(e, "w");
		} finally {
			if(stream != null) {
	    		try {
					stream.close();
				} catch (IOException e) {
					SystemUtil.printException(e, "w");
				}
	    	}
			if(ds != null) {
	    		try {
					ds.close();
				} catch (IOException e) {
					SystemUtil.printException(e, "w");
				}
	    	}
			if(con != null) {
				con.disconnect();
			}
		}
		
		return backAcd;
	}
	
	/**
	 * 发送数据
	 */
	public static AbstractCommonData sendDataAndFileBytes(AbstractCommonData acd) throws Exception {
		// HttpPostUtil sends the request built from acd and returns the raw reply bytes. These are
		// decoded with the platform default charset and parsed as JSON, and any exception from
		// either step reaches the caller.
		HttpPostUtil hpu = new HttpPostUtil(acd.getStringValue("url"), acd);
		
		byte[] backJson = hpu.send();
		
		return DataConvertFactory.getInstanceByJson(new String(backJson));
	}
	
	/**
	 * 打印异常信息
	 */
	public static void printException(Exception ex, String type) {
		ex.printStackTrace();
		// Only the first letter of type matters, without regard to case: "d", "i" and "e" pick
		// Log.d, Log.i and Log.e. Anything else, such as the "w" used by sendDataAndFile, gets
		// only the stderr stack trace above.
		if(type.toLowerCase().startsWith("d")) {
			Log.d(SystemUtil.LOG_MSG, ex.getLocalizedMessage() == null ? "" : ex.getLocalizedMessage());
			Log.d(SystemUtil.LOG_MSG, ex.getMessage() == null ? "" : ex.getMessage());
			
			for (StackTraceElement ste : ex.getStackTrace()) {
				Log.d(SystemUtil.LOG_MSG, ste.toString() == null ? "" : ste.toString());
			}
		} else if(type.toLowerCase().startsWith("i")) {
			Log.i(SystemUtil.LOG_MSG, ex.getLocalizedMessage() == null ? "" : ex.getLocalizedMessage());
			Log.i(SystemUtil.LOG_MSG, ex.getMessage() == null ? "" : ex.getMessage());
			
			for (StackTraceElement ste : ex.getStackTrace()) {
				Log.i(SystemUtil.LOG_MSG, ste.toString() == null ? "" : ste.toString());
			}
		} else if(type.toLowerCase().startsWith("e")) {
			Log.e(SystemUtil.LOG_MSG, ex.getLocalizedMessage() == null ? "" : ex.getLocalizedMessage());
			Log.e(SystemUtil.LOG_MSG, ex.getMessage() == null ? "" : ex.getMessage());
			
			for (StackTraceElement ste : ex.getStackTrace()) {
				Log.e(SystemUtil.LOG_MSG, ste.toString() == null ? "" : ste.toString());
			}
		}
	}
	
	/**
	 * Returns the current time in milliseconds as a decimal string, so two calls within the same
	 * millisecond return the same value.
	 */
	public static String getUniqueId(){
		return new Date().getTime() + "";
	}
}
