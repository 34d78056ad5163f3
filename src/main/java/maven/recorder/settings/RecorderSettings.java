/*
 * Static entry point that owns one settings object per module (speed, noise suppression, PAMS and
 * basic player options), each backed by its own preferences file whose name includes the app
 * version. Each module must be initialised through its init method with a non-null Context before
 * its getters and setters work. Until then they log an error and return a fallback such as -1, 0
 * or false. Init methods run setup once and do nothing afterwards, and the last Context passed is
 * kept in one shared field. initVmsns also initialises PAMS.
 */
package maven.recorder.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import maven.recorder.ads.AppInfo;
import maven.recorder.util.RecorderLog;
import maven.recorder.jnis.MavenRecorderNS;

//各模块设置的初始化与读写
public class RecorderSettings {
	private static Context context = null;

	/**
	 * Each ready flag is set before setup and cleared again when the Context is null, so a failed
	 * init can be retried with a real Context.
	 */
	private static boolean pscReady = false;

	private static boolean vmsnsReady = false;
	
	private static boolean pamsReady = false;

	private static boolean basicReady = false;
	
	private static String pscKey = "kPSC" + AppInfo.versionName;
	private static SharedPreferences pscPrefs = null;
	private static SpeedSettings pscSettings = null;

	private static String vmsnsKey = "kVMSNS" + AppInfo.versionName;
	private static SharedPreferences vmsnsPrefs = null;
	private static VmsnsSettings vmsnsSettings = null;

	private static String pamsKey = "kPAMS" + AppInfo.versionName;
	private static SharedPreferences pamsPrefs = null;
	private static PamsSettings pamsSettings = null;

	private static String skipKey = "kSKIP" + AppInfo.versionName;
	private static SharedPreferences skipPrefs = null;
	private static PamsSettings skipSettings = null;

	private static String basicKey = "kBASIC" + AppInfo.versionName;
	private static SharedPreferences basicPrefs = null;
	private static BasicSettings basicSettings = null;	

	public static int getPscSpeed() { //获取音速
		if(pscReady) {
			if (pscSettings != null) {
				return pscSettings.getSpeed();
			}
			else {
				RecorderLog.error("PSC_GetSpeed::dPSC is null");
			}
		}
		else {
			RecorderLog.error("PSC_GetSpeed::init is false");
		}
		return -1;
	}
	
	//功能：设置音速
	public static int setPscSpeed(int speed, boolean dirty){
		// Stays 0 when PSC is not ready, and then no native call is made.
		int newValue = 0;
		
		if(pscReady){
			if(pscSettings != null){
				// The int is narrowed to short, so values outside -32768..32767 wrap before they
				// are saved and sent.
				newValue = pscSettings.setSpeed((short) speed, dirty);
				RecorderLog.info("PSC_SetSpeed(" + speed + "):" + newValue);
			}
			else{
				RecorderLog.error("PSC_SetSpeed::dPSC is null");
			}
		}
		else{
			RecorderLog.error("PSC_SetSpeed::init is false");			
		}
		return newValue;
	}
	
	//功能：设置VMSNS模式
	public static void setVmsnsMode(int mode){
		if(vmsnsReady) {
			if (vmsnsSettings != null) {
				vmsnsSettings.setMode(mode);
				Log.i("MavenTag", "VMSNS_SetMode(" + mode + ")");
			}
			else {
				RecorderLog.error("VMSNS_SetModes::dVMSNS is null");				
			}
		}
		else {
			RecorderLog.error("VMSNS_SetModes::init is false");
		}
	}

	//功能：保存并应用降噪参数 gain，threshold，flatness，rt60ms
	public static void setVmsnsStep(int gain, int threshold, int flatness, int rt60ms) {
		if(vmsnsReady) {
			if (vmsnsSettings != null) {
				vmsnsSettings.setStep(gain, threshold, flatness, rt60ms);
			}
			else {
				RecorderLog.error("VMSNS_SetStep::dVMSNS is null");				
			}
		}
		else {
			RecorderLog.error("VMSNS_SetStep::init is false");
		}
	}

	//功能：设置PAMS参数
	public static void setPamsStep(int thr, int step, boolean dirty) {
		if(pamsReady) {
			if (pamsSettings != null) {
				// setStep runs while this log message is built, so the save and the native update
				// depend on this line; removing the log call would drop them.
				RecorderLog.info("PAMS_SetStep(" + thr + "," + step + "):" + pamsSettings.setStep(thr, step, dirty));
			}
			else {
				RecorderLog.error("PAMS_SetStep::dPAMS is null");				
			}
		}
		else {
			RecorderLog.error("PAMS_SetStep::init is false");
		}		
	}
	
	public static void setBasicCycle(boolean cycle) {
		if(basicReady) {
			if (basicSettings != null) {
				basicSettings.setCycle(cycle);
			}
			else {
				RecorderLog.error("BASIC_SetCycle::dPAMS is null");				
			}
		}
		else {
			RecorderLog.error("BASIC_SetCycle::init is false");
		}				
	}

	//初始化PSC设置
	public static boolean initPsc(Context argContext) {
		// Once pscReady is true, later calls return at once and ignore the new Context.
		if(!pscReady){
			pscReady = true;
			
			context = argContext;
			// The key is rebuilt from AppInfo.versionName, so it uses the version as it stands at
			// init time rather than when the class was loaded.
			pscKey = "kPSC" + AppInfo.versionName;
			if(context != null) {
				setupPsc();
			}
			else{
				RecorderLog.error("mContext is null");
				pscReady = false;				
			}			
		}
		return pscReady;
	}

	//功能：读取模式
	public static int getVmsnsMode() {
		if(vmsnsReady) {
			if (vmsnsSettings != null) {
				return vmsnsSettings.getMode();
			}
			else {
				RecorderLog.error("VMSNS_GetMode::dVMSNS is null");
			}
		}
		else {
			RecorderLog.error("VMSNS_GetMode::init is false");
		}
		return -1;
	}
	//功能：读取步骤参数
	public static int getVmsnsStep(int index) {
		if(vmsnsReady){
			if (vmsnsSettings != null) {
				return vmsnsSettings.getStep(index);
			}
			else {
				RecorderLog.error("VMSNS_GetStep::dVMSNS is null");
			}
		}
		else {
			RecorderLog.error("VMSNS_GetStep::init is false");
		}
		return -1;
	}

	//初始化VMSNS设置，随后初始化PAMS设置
	public static void initVmsns(Context argContext) {
		if(!vmsnsReady){
			vmsnsReady = true;			

			context = argContext;
			vmsnsKey = "kVMSNS" + AppInfo.versionName;
			if(context != null) 
				setupVmsns();
			else {
				RecorderLog.error("mContext is null");
				vmsnsReady = false;
			}			
		}		
		// Runs on every call, whether or not VMSNS was set up here or earlier, so PAMS becomes
		// usable after any initVmsns call with a Context.
		initPams(argContext);
	}
	//读取PAMS步骤参数
	public static int getPamsStep(int index) {
		if(pamsReady){
			if (pamsSettings != null) {
				return pamsSettings.getStep(index);
			}
			else {
				RecorderLog.error("PAMS_GetStep::dPAMS is null");
			}
		}
		else {
			RecorderLog.error("PAMS_GetStep::init is false");
		}
		return -1;
	}
	
	//初始化PAMS设置
	public static void initPams(Context argContext) {
		if(!pamsReady){
			pamsReady = true;			

			context = argContext;
			pamsKey = "kPAMS" + AppInfo.versionName;
			if(context != null) 
				setupPams();
			else {
				RecorderLog.error("mContext is null");
				pamsReady = false;
			}
		}
	}

	//获取循环设置
	public static boolean getBasicCycle() {
		if(basicReady) {
			if (basicSettings != null) {
				return basicSettings.getCycle();
			}
			else {
				RecorderLog.error("BASIC_GetCycle::dPAMS is null");
			}
		}
		else {
			RecorderLog.error("BASIC_GetCycle::init is false");
		}
		return false;
	}	
	//获取排序方式
	public static int getBasicSort(){
		if(basicReady) {
			if (basicSettings != null) {
				return basicSettings.getSort();
			}
			else {
				RecorderLog.error("BASIC_GetSort::dPAMS is null");
			}
		}
		else {
			RecorderLog.error("BASIC_GetSort::init is false");
		}
		// Returns -1 when not ready, which differs from the stored default of 1.
		return -1;
	}	
	public static void setBasicSort(int order){
		if(basicReady) {
			if (basicSettings != null) {
				basicSettings.setSort(order);
			}
			else {
				RecorderLog.error("BASIC_SetSort::dPAMS is null");
			}
		}
		else {
			RecorderLog.error("BASIC_SetSort::init is false");
		}
	}
	//初始化基本设置
	public static void initBasic(Context argContext) {
		if (!basicReady) {
			basicReady = true;

			context = argContext;
			basicKey = "kBASIC" + AppInfo.versionName;
			if (context != null)
				setupBasic();
			else {
				RecorderLog.error("mContext is null");
				basicReady = false;
			}
		}
	}

	/**
	 * Reached only from initPsc after the Context has been checked for null.
	 */
	private static void setupPsc() {
		RecorderLog.info("PSC_InitSetting()");
		// Each module has its own file, so the PAMS and VMSNS "Threshold" keys do not collide.
		pscPrefs = context.getSharedPreferences(pscKey, Context.MODE_PRIVATE); 
		pscSettings = new SpeedSettings(pscPrefs);
		pscReady = true;
	}

	private  static void setupVmsns() {
		RecorderLog.info("VMSNS_InitSetting()");
		vmsnsPrefs = context.getSharedPreferences(vmsnsKey, Context.MODE_PRIVATE);	
		vmsnsSettings = new VmsnsSettings(vmsnsPrefs);
		// getVmsnsStep and setVmsnsStep below both check this flag, so it must be true before they
		// run.
		vmsnsReady = true;
		// Native Init runs first. Then the four stored noise values are read back and written
		// again, which saves them and applies them to the engine; on a first run these are the
		// defaults 0, 20, 4 and 304.
		MavenRecorderNS.Init();

		//应用已保存的降噪参数
		setVmsnsStep(getVmsnsStep(0), 
				getVmsnsStep(1), 
				getVmsnsStep(2), 
				getVmsnsStep(3));
	}

	private static void setupPams() {
		RecorderLog.info("PAMS_InitSetting()");
		pamsPrefs = context.getSharedPreferences(pamsKey, Context.MODE_PRIVATE);
		pamsSettings = new PamsSettings(pamsPrefs);
		pamsReady = true;
	}

	private static void setupBasic() {
		RecorderLog.info("BASIC_InitSetting()");
		basicPrefs = context.getSharedPreferences(basicKey, Context.MODE_PRIVATE);
		basicSettings = new BasicSettings(basicPrefs);
		basicReady = true;
		
	}
}
