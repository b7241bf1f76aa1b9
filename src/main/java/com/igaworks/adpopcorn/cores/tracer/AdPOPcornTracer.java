/*
 * Builds a signed tracking request from the device PUID and the stored app key, vendor and
 * activity, sends it on a background thread, and hands the parsed reply to a registered listener.
 * connect() gathers the values, signs them with HMAC-MD5 through calcHmac, encodes the query with
 * APBase64 and starts an HttpThread. The thread posts either the response text or the exception to
 * threadHandler, which runs on the thread that built this object. On success,
 * callbackActivateAdPOPcorn parses the reply with ATParserModel and passes result, message and
 * code through TracerConnectResult to eventCallback. The context and parameters are static, so
 * every instance shares them and each constructor overwrites the last values set.
 */
package com.igaworks.adpopcorn.cores.tracer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.igaworks.adpopcorn.cores.popicon.APBase64;
import com.igaworks.adpopcorn.interfaces.IAdPOPcornTracer;
import com.igaworks.adpopcorn.interfaces.IAdPOPcornTracerListener;
import com.kuaiyouxi.gamepad.sdk.shell.Build;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;

/**
 * AdPOPcornTracer API 
 */
@SuppressLint({"UseValueOf", "UseValueOf"})
public class AdPOPcornTracer
	implements IAdPOPcornTracer, IAdPOPcornTracerListener {
	
	/*************************************************************
	 ********************        CONSTANT        *****************
	 *************************************************************/
	
	private final static String CURRENT_VERSION = "1.3.3a";
	
	// The encoded query from connect() is appended right after the trailing "=" of this base
	// address, so it must stay the last part of the URL.
	private final static String CALL_MOBILE_SERVICE_URL =
			"http://live.adbrix.igaworks.com/AdPOPcorn/2/Api/Mobile/mobileservice.svc/"
			+ "MobileTracerEncode?querystring=";
	private static final String ADPOPCORNHTTP_TAG = "ADPOPCORNHTTP_TAG";
	
	// Message codes for threadHandler. GET_SUCCESS_DES is also the requestType given to
	// HttpThread, so it comes back in arg1 of an error message.
	static final int GET_ERROR_DES = 0;
	static final int GET_SUCCESS_DES = 1;
	
	/*************************************************************
	 ********************        VARIABLE        *****************
	 *************************************************************/
	
	/** Logging */
	private static ATLogger adv_Log = new ATLogger();
	
	/** Context */
	private static Context context;
	
	/** ATParameter */
	private static ATParameter param = new ATParameter();
	
	/*************************************************************
	 ********************        CONSTRUCTOR        ***************
	 *************************************************************/
	
	/**
	 * Constructor
	 * @param appkey
	 * 		AdPOPcorn appkey
	 * @param context
	 * 		activity context
	 */
	public AdPOPcornTracer(String appkey,
			Context context) {
		// Static field: building a second instance replaces the context that every instance uses
		// for toasts and the PUID lookup.
		AdPOPcornTracer.context = context;
		// This constructor sets only the app key. Hash key, vendor and activity keep whatever the
		// shared param already holds, and without a hash key calcHmac returns an empty signature.
		param.setAppkey(appkey);
	}
	
	/**
	 * Constructor
	 * @param appKey
	 * 		Tracer key 생성을 위한 대행사 제공 key
	 * @param hashKey
	 * 		Tracer key 생성을 위한 hash key
	 * @param vendor
	 * 		Tracer vendor  설정 값
	 * @param activity
	 * 		Tracer activity  설정 값
	 * @param context
	 * 		activity context
	 */
	public AdPOPcornTracer(String appKey, String hashKey,
			String vendor, String activity,
			Context context) {
		AdPOPcornTracer.context = context;
		param.setAppkey(appKey);
		// The hash key is the HMAC secret used in connect(). If it is null or empty, the request
		// is sent with an empty signedValue.
		param.setHashkey(hashKey);
		param.setVendor(vendor);
		param.setActivity(activity);
	}
	
	/****************************************************************
	 * Tracer Connect Related.
	 ****************************************************************/
	private ATParserModel ParsingActivateJSON(String JSONSTRING) throws Exception, JSONException {
		// 새로운 파싱 모델을 만들어주는부분
		ATParserModel activity_Json = new ATParserModel(JSONSTRING);
		// The model is analysed here, before callbackActivateAdPOPcorn reads its result, code and
		// message.
		activity_Json.AnalyzeActivateResponse();
		return activity_Json;
	}
	
	// Set by setEventListener. While it is null, connect results are only logged.
	IAdPOPcornTracerListener eventCallback = null;
	// Built with the no-argument Handler constructor, so it binds to the Looper of the thread that
	// constructs this object. That thread must have a Looper, and both outcomes of HttpThread are
	// handled there rather than on the network thread.
	Handler threadHandler = new Handler()
	{
	   @Override
	   public void handleMessage(Message msg) 
	   {
		   switch (msg.what) 
		   {
		   case GET_ERROR_DES:
		       ToastLog("connection error");
		       // The error payload is the exception caught in HttpThread.run, and arg1 carries the
		       // request type the thread was started with.
		       requestErrorHandler((Exception)msg.obj, msg.arg1);
			   break;
		   case GET_SUCCESS_DES:
		       ToastLog("connection success " +msg );
			   // On success, obj holds the full response body as text.
			   callbackActivateAdPOPcorn((String)msg.obj);
			   break;
		   } 
	   }
	};
	
	/**
	 * Response받은 Activate JSON을 Parsing하는 Method
	 * 
	 * @param httpResponse
	 */
	private void callbackActivateAdPOPcorn(String httpResponse) {

		String result = "";
		String resultcode = "";
		try {
			ToastLog("activate AdPOPCorn Serivce");
			
			// Any parse failure jumps to the catch below, so the listener is not told about
			// replies that cannot be parsed.
			ATParserModel Parsered_Model = ParsingActivateJSON(httpResponse);
			
			result = new Boolean(Parsered_Model.GetActivateResponseResult())
					.toString();
			resultcode = new Integer(
					Parsered_Model.GetActivateResponseResultCode()).toString();
			
			// This goes to the registered listener, if there is one. The toast logs below run
			// after the listener returns.
			TracerConnectResult(Parsered_Model.GetActivateResponseResult(), Parsered_Model.GetActivateResponseMessage(), Parsered_Model.GetActivateResponseResultCode());

			ToastLog("RESULT : " + result);
			ToastLog("RESULT CODE : " + resultcode);
			ToastLog("MESSAGE : "
					+ Parsered_Model.GetActivateResponseMessage());
			
		} catch (Exception e) {
			ToastLog("deactivate AdPOPcorn Service");
			e.printStackTrace();
			
			// A fresh Throwable captures the current call stack for ATLogger, not the stack of the
			// caught exception; the exception's message is passed separately.
			StackTraceElement[] Trace = (new Throwable()).getStackTrace();
			adv_Log.Logging(ADPOPCORNHTTP_TAG, Trace, e.getMessage(), 0);
		}
	}
	
    @Override
    public void connect() 
    { 
        ToastLog("call adPopcorn service");
        
        // This is read before the null check further down. When it is null the request is still
        // assembled, but the thread is never started.
        String puid = ATGetPUID.getAESPuid(context);
        String appKey = "";
        String signedValue = "";
        
        String vendor = param.getVendor();
        String hashKey = param.getHashKey();
        String activity = param.getActivity();
        String model = "";
        String ptype = "android";
        
        /* if use puid not deviceId - pudid add */
        String pudid = "";
        if(pudid == null){
        	pudid = "";
        }
        
        /* app key는 파라미터로 받아온다. */
		if (param.getAppKey() == null) {
        	Log.d("[ADPOPCORN]", "tracer appkey error : " + appKey + "..");
        } else {
        	appKey = param.getAppKey();
        }
        
        // The model stays empty when Build.MODEL is null or blank.
        if (Build.MODEL != null && !Build.MODEL.equalsIgnoreCase("")) {
            model = Build.MODEL;
        }
        
        try {
			// The signature covers only puid, appKey, vendor and pudid, joined in that order;
			// version, activity, model and ptype are sent unsigned. A null vendor becomes the text
			// "null" in the concatenation. If signing throws, signedValue stays empty and the
			// request still goes ahead.
			signedValue = calcHmac(hashKey, puid+appKey+vendor+pudid);
		} catch (Exception e1) {
			Log.d("[ADPOPCORN]", "tracer hmac error");
			e1.printStackTrace();
		}
        
        
		// The field order here must match the argument order in the format call below, since each
		// %s takes the value in the same position.
		String urlCode = "puid=%s&appKey=%s&vendor=%s&pudid=%s&signedValue=%s&version=%s&activity=%s&model=%s&ptype=%s";
        String RequestString = String.format(urlCode, puid, appKey
        		, vendor, pudid, signedValue, CURRENT_VERSION , activity, model, ptype);
        
        // The whole query is encoded as one value and appended to the base URL.
        String requestUrl = CALL_MOBILE_SERVICE_URL + APBase64.encodeString(RequestString);
        
        Log.d("[ADPOPCORN]", "TRACER URL : " + requestUrl);
        Log.d("[ADPOPCORN]", "Tracer Ver. "  + CURRENT_VERSION);
		Log.d("[ADPOPCORN]", "Tracer Act. "  + activity);
        ToastLog("TRACER CONNECT URL : " + RequestString);

        try {
			// These checks run after the URL is built, so a null PUID or app key only stops the
			// thread from starting. The exception thrown is caught and logged just below.
			if (puid == null) {
				throw new Exception("PUID Error");
			} else if (param.getAppKey() == null) {
				throw new Exception("APP KEY Error");
			} else {
				/* single connection */
				HttpThread thread = new HttpThread(requestUrl, GET_SUCCESS_DES);
				// As a daemon thread, it does not keep the process alive while the request is
				// pending.
				thread.setDaemon(true);
				thread.start();
			}
        } catch (Exception e) {
			ToastLog("ERROR : CONNECTION URL");
        	e.printStackTrace();
			StackTraceElement[] Trace = (new Throwable()).getStackTrace();
			adv_Log.Logging(ADPOPCORNHTTP_TAG, Trace, e.getMessage(), 0);
        }
    }

	/**
	 * Request Connection. It's Thread method.
	 */
	class HttpThread extends Thread {
		private String url = "";
		private int requestType = 1;

		public HttpThread(String url, int requestType) {
			this.url = url;
			this.requestType = requestType;
		}

		/**
		 * Runs the GET away from the calling thread and reports back only through threadHandler
		 * messages, so no listener code runs here.
		 */
		public void run() {

			HttpClient httpClient;
			HttpGet httpGet;
			HttpParams params;
			HttpResponse httpResponse;
			HttpEntity httpEntity;
			String httpResponseString;
			
			try {
				httpClient = new DefaultHttpClient();
				httpGet = new HttpGet(url);

				params = httpClient.getParams();
				// Allows 3000 ms each for connecting and for waiting on data. A timeout lands in
				// the catch and is reported as GET_ERROR_DES.
				HttpConnectionParams.setConnectionTimeout(params, 3000);
				HttpConnectionParams.setSoTimeout(params, 3000);

				httpResponse = httpClient.execute(httpGet);
				httpEntity = httpResponse.getEntity();
				// The whole body is read into memory as one string.
				httpResponseString = EntityUtils.toString(httpEntity);

				Message message = new Message();
				message.what = GET_SUCCESS_DES;
				message.obj = httpResponseString;
				threadHandler.sendMessage(message);
			} catch (Exception e) {
				Message message = new Message();
				message.what = GET_ERROR_DES;
				// requestType is returned in arg1 so the handler can tell which request failed.
				message.arg1 = this.requestType;
				message.obj = e;
				threadHandler.sendMessage(message);
			}

		}
	}
	
	/**
	 * HMAC-MD5 of the given text, as a hex string.
	 * 
	 * @param srcKey
	 *            hash key; an empty result is returned if it is missing
	 * @param srcText
	 *            text to sign
	 * @return String hex encoded HMAC, or "" without a key
	 * @throws Exception 
	 */
	private String calcHmac(String srcKey, String srcText) throws Exception {
		String resultStr = "";
		// A null key, or one equal to the empty string, skips signing and returns an empty string.
		if (srcKey != null && (!srcKey.equalsIgnoreCase(""))) {
			// getBytes() uses the platform default charset for both the key and the text.
			SecretKeySpec key = new SecretKeySpec(srcKey.getBytes(),
					"HmacMD5");
			Mac mac = Mac.getInstance("HmacMD5");
			mac.init(key);

			// HmacMD5 yields 16 bytes, so the hex result is 32 characters long.
			byte[] result = mac.doFinal(srcText.getBytes());
			resultStr = byteToString(result);
	        Log.e("[ADPOPCORN]", "TRACER : " + resultStr);
		} else {
	        Log.e("[ADPOPCORN]", "TRACER HASHING KEY ERROR");
		}

		return resultStr;
	}

	/**
	 * Converts bytes to a lowercase hex string.
	 * 
	 * @param b
	 *            bytes to convert
	 * @return String two hex digits per byte
	 */
	private String byteToString(byte[] b) {
		StringBuffer s = new StringBuffer();
		for (int i = 0; i < b.length; i++) {
			// Java bytes are signed, and adding 256 to negative values maps them into 0..255. For
			// example, byte -1 becomes 255 and prints as ff.
			int d = b[i];
			d += (d < 0) ? 256 : 0;
			// Pads single-digit values so every byte gives exactly two characters. For example, 10
			// becomes 0a rather than a.
			if (d < 16)
				s.append("0");
			s.append(Integer.toString(d, 16));
		}
		return s.toString();
	}
	
	
	/*************************************************************
	 ************* Method for using Interface       **************
	 *************************************************************/
	@Override
	public void setLog(boolean isLogging) {
		// ATLogger's toast switch is static, so this affects every instance and all later calls.
		if(isLogging) {
			ATLogger.EnableToastLog();
		} else {
			ATLogger.DisableToastLog();
		}
	}
	
	/**
	 * Toast Logging Method
	 * 
	 * @param ToastString
	 */
	private void ToastLog(String ToastString) {
		
		// Uses the shared static context, which is the one from the most recently built instance.
		ATLogger.ToastLog(ToastString, context);
		
	}
	
	
	/*************************************************************
	 ************* Implement methods of IAdPOPcornTracerListener  
	 *************************************************************/

	@Override
	public void TracerConnectResult(boolean isSuccess, String message,
			int statusCode) {
		// With no listener registered, the result is dropped.
		if (eventCallback != null) {
			eventCallback.TracerConnectResult(isSuccess, message, statusCode);
		}
	}
	
    /**
     * Set event listener
     * 
     * @param eventListener
     */
    @Override
    public void setEventListener(IAdPOPcornTracerListener eventListener) {
    	this.eventCallback = eventListener;
    }

    /****************************************************************
	 * Tracer Connect Related.
	 ****************************************************************/

	private void requestErrorHandler(Exception e, int requestType) {
		// Logs the exception's toString with the current call stack. No retry or listener call
		// follows, so the listener only hears about replies that arrived and parsed.
		StackTraceElement[] Trace = (new Throwable()).getStackTrace();
		adv_Log.Logging(ADPOPCORNHTTP_TAG, Trace, e.toString(), 0);
	}
	
}
