/*
 * Handles uncaught exceptions through one shared instance. init stores the context and the default
 * handler installed at that moment; it must run before a crash is handled, because
 * uncaughtException reads both. On the first crash it stops the collector and snapshots device,
 * network, process, battery, event and exception data into a CrashRecord. Depending on the
 * configured send mode, it then posts the record from a background thread or saves it locally. The
 * crashing thread polls the volatile handlingDone flag until that work ends, then passes the
 * exception to the stored handler; any later entry kills the process.
 */
package com.testin.agent.javacrash;

import android.content.Context;

import com.testin.agent.base.AgentCore;
import com.testin.agent.common.Collector;
import com.testin.agent.common.ErrorLogger;
import com.testin.agent.common.ReportClient;
import com.testin.agent.db.CrashRecord;
import com.testin.agent.entry.DeviceInfo;
import com.testin.agent.entry.NetworkInfo;
import com.testin.agent.utils.ConfigUtils;
import com.testin.agent.utils.CrashUtils;
import com.testin.agent.utils.DeviceUtils;
import com.testin.agent.utils.NetworkUtils;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/** 未捕获异常的异常处理类 */
public final class CrashHandler implements Thread.UncaughtExceptionHandler {

    /** Log.tag */
    private static final String TAG = "CrashHandler";
    
    /** 发送模式：联网时发送 */
    private static final int MODE_SEND_IF_ONLINE = 0;
    
    /** 发送模式：仅存储 */
    private static final int MODE_SAVE_ONLY = 1;
     
    /** 系统默认的异常处理器 */
    private Thread.UncaughtExceptionHandler defaultHandler;

   /** 单例模式 */
    private static CrashHandler instance;
   
    /** 上下文 */
    private Context mContext;
    
    /** 处理完成标记 */
    private volatile boolean handlingDone = false;
   
    /** 获取CrashHandler实例 ,单例模式 */
    public static synchronized CrashHandler getInstance() {
      // getInstance is synchronized, so threads racing on the first call still get a single
      // instance.
      if (instance == null) {
          instance = new CrashHandler();
      }
      return instance;
    }
     
    /** 网络客户端     */
    private ReportClient reportClient;
    
    /** 保证只有一个CrashHandler实例 */
    private CrashHandler() {
        if (null == reportClient) {
            reportClient = new ReportClient();
        }
    }
     
    /** 初始化，注册Context对象，获取系统默认的UncaughtException处理器，用来处理未捕获的异常 */
    public final void init(Context context) {
        mContext = context;
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }
  
	/** 
	 * 创建CrashRecord实例 
	 * @param e 异常信息
	 * @return CrashRecord实例
	 */
	private synchronized CrashRecord buildCrashRecord(final Throwable e) {
        // Every setter runs inside one try; if a step throws, the error is logged and the record
        // is returned with only the fields set before it.
        CrashRecord cr = new CrashRecord();
        try {
            DeviceInfo deviceInfo = AgentCore.getInstance().getDeviceInfo();
            NetworkInfo networkInfo = AgentCore.getInstance().getNetworkInfo();
        	
            cr.setCrashType("0");
            // Gives whole seconds, truncated: 1234567 ms becomes "1234".
            cr.setTimestamp(String.valueOf(System.currentTimeMillis() / 1000));
            cr.setDataVersion("10");
            cr.setSdkVersion("4.0");
            cr.setDeviceInfo(deviceInfo.toJsonObject().toString());
            cr.setProcessInfo(DeviceUtils.getProcessInfo().toString());
            cr.setAppList(DeviceUtils.getAppList().toString());
            cr.setNetworkInfo(networkInfo.toJsonObject().toString());
            cr.setBatteryInfo(DeviceUtils.getBatteryInfo(mContext));
            cr.setExceptionInfo(DeviceUtils.getExceptionInfo(e));
            cr.setRuntimeEvents(DeviceUtils.getRuntimeEvents(mContext));
            cr.setRecentEvents(CrashUtils.getRecentEvents().toString());
            cr.setRetryCount(0);
            cr.setScanResult(ConfigUtils.getScanResult(mContext));
        } catch (Exception ex) {
            ErrorLogger.logError(ex);
        }
        return cr;
	}
	    
    /**
     * 当UncaughtException发生时会转入该函数来处理
     */
    @Override
    public final void uncaughtException(Thread thread, final Throwable ex) {
    	
    	// Runs before the flag check, so it happens on repeat entries too.
    	DeviceUtils.update(null);
    	
        // The flag is never cleared in this class, so only the first crash reaches the send or
        // save logic.
        if (!handlingDone) {
            //停掉Collector
            Collector.stop();
            //构建CrashRecord
			final CrashRecord cr = buildCrashRecord(ex);
			
			switch (ConfigUtils.getSendMode(mContext)) {
			case MODE_SEND_IF_ONLINE:
				if (NetworkUtils.isOnline(mContext)) {
					
					// The report text is built on the crashing thread; the worker only posts it
					// and saves cr on failure.
					final String reportData = CrashUtils.toReportData(cr);
					
					new Thread(new Runnable() {		
						@Override
						public void run() {
							try {
								DeviceUtils.update(null);
								
        						int timeout = ConfigUtils.getTimeout(mContext);
        		            	
    			                HttpResponse response = reportClient.post(
    									NetworkUtils.getApiUrl("/cpi/crash"),
    									reportData,
    									"submit",
    									timeout);
    							
    			                // Delivery counts only for status 200 with a JSON body whose "en"
    			                // is 0, e.g. {"en":0}. A body of {"en":3}, any other status, or a
    			                // body that fails to parse or lacks "en" ends with the record
    			                // saved locally.
    			                if (response.getStatusLine()
    			                		.getStatusCode() == 200) {
    			                	String body = EntityUtils.toString(
    			                			response.getEntity(), "UTF-8");
    			                	
    			                	JSONObject obj = new JSONObject(body);
    			                	int status = obj.getInt("en");
    		            	    	
    		            	    	switch (status) {
    				                	case 0:
    				                		break;
    				                	default:
    				                		CrashUtils.save(mContext, cr);
    				                		break;
    				                	}
    			                } else {
    			                	CrashUtils.save(mContext, cr);
    			                }
							} catch (Exception e) {
								//发送出现异常时保存日志
								CrashUtils.save(mContext, cr);
								ErrorLogger.logError(e);
							} finally {
								// Set in finally so every outcome of the worker releases the
								// waiting loop below.
								handlingDone = true;
							}
						}
					}).start();
				} else {
					// The offline path saves on this thread, so the loop below exits at once.
					handlingDone = true;
					CrashUtils.save(mContext, cr);
				}
				break;
			case MODE_SAVE_ONLY:
				try {
					CrashUtils.save(mContext, cr);
				} catch (Exception e) {
					ErrorLogger.logError(e);
				} finally {
					handlingDone = true;
				}
				break;
			default:
				break;
			}
        
            // 等待保存或发送结束
            while (!handlingDone) {
            	try {
					Thread.sleep(1);
				} catch (InterruptedException e) {
					ErrorLogger.logError(e);
				}
            }
        
            // 调用默认异常处理程序处理本异常
            defaultHandler.uncaughtException(thread, ex);
            // Returns so the first crash does not reach killProcess; that line runs only for
            // entries where handlingDone was already true.
            return;
        }
        
        // 已处理过一次崩溃，直接结束进程
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
