/*
 * Holds the recording options (start call mode, recording type, save format and sample rate) and
 * builds numbered output file names, keeping each option in the default SharedPreferences. The
 * constructor loads the options and then calls initFileName, so a name is ready at once.
 * advanceFileName steps the count for the next recording, and saveFileName persists the suffix,
 * date and count so a later instance continues the sequence. Call mode and type are stored by
 * name, while format and sample rate are stored as index strings. Each setter commits its value
 * before it updates the in-memory field.
 */
package maven.recorder.options;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import maven.recorder.util.FormatUtil;

/**
 * 미디어 파일에대한 정보 설정관리 클래스
 *
 */
public class RecorderSettings {
	/**
	 * Every key built from className ends with this version string, so values stored under a
	 * different version are not read back.
	 */
	private final String version = "v3.4";
	private final String className = getClass().getSimpleName();
	private final String logTag = className+version;

	private SharedPreferences prefs =null;
    private final String prefsKey = "SPF_"+className+version;

	/**
	 * Call mode and type are persisted by name, so renaming an entry makes older stored values
	 * match no index and the matching getter returns -1.
	 */
	public static final String CALL_NAMES[] = { "Pause", "AutoStart", "None" }; //녹음 시작 상태값
	private final int initialCall = 0;
	private String call;
	private final String callKey = className+"_"+"Call"+version;
    private final int callCount = CALL_NAMES.length;

	public static final String TYPE_NAMES[] = { "Normal", "Voice", "Music" };//녹음 타입
	private final int initialType = 0;
	private String type;
	private final String typeKey = className+"_"+"Type"+version;
    private final int typeCount = TYPE_NAMES.length;

	/**
	 * Format and sample rate are persisted as indexes into these arrays under "rec_format" and
	 * "rec_sampling", so reordering either array changes what already stored values mean.
	 */
	public final static String FORMAT_NAMES[] = { "WAV", "MP3" };//저장 포멧 타입
	private final int initialFormat = 0;
	private String format;
	private final String formatKey = className+"_"+"Format"+version;
    private final int formatCount = FORMAT_NAMES.length;
 
	public final static String SAMPLE_RATE_NAMES[] = { "16000", "22050", "32000", "44100" };//녹음 주파수
	private final int initialSampleRate = 0;
	private String sampleRate;
	private final String sampleRateKey = className+"_"+"SampleRate"+version;
    private final int sampleRateCount = SAMPLE_RATE_NAMES.length;
 
	private final String fileDateKey = className+"_"+"FileDate"+version;
	private final String fileCountKey = className+"_"+"FileCount"+version;
	private final String fileTypeKey = className+"_"+"FileType"+version;
    private final String fileNameKey = className+"_"+"FileName"+version;

    private String storedDate;
    private String fileCount;
    private String storedTemplate;
    public String suffix;
    private String fileName;

    /**
     * These tokens are replaced inside a name template, and the first one is also the pattern
     * passed to FormatUtil.formatDate.
     */
    private final String namePlaceholders[] = { "MMdd", "COUNT" };
    /**
     * initFileName rebuilds template 0 with the current suffix, and only template 0 gets a
     * numbered name or is saved.
     */
    private String nameTemplates[] = { "_"+namePlaceholders[0]+"_"+namePlaceholders[1], "USER_NAMING" };

    private final int templateCount = nameTemplates.length;

	public RecorderSettings(Context context) {
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
        loadPreferences();
		// customNamed is declared at the end of the class, but its initializer runs before this
		// body, so this first call reads false and takes the stored count.
		initFileName(null);
	}
 
    private void loadPreferences() {
        call = prefs.getString(callKey,CALL_NAMES[initialCall]);
        type = prefs.getString(typeKey,TYPE_NAMES[initialType]);
        // A non-numeric stored index throws NumberFormatException and an index past the array end
        // throws ArrayIndexOutOfBoundsException; either one escapes from the constructor.
        int formatIndex = Integer.parseInt(prefs.getString("rec_format", "0"));
        int sampleRateIndex = Integer.parseInt(prefs.getString("rec_sampling", "0"));
        format = FORMAT_NAMES[formatIndex];
        sampleRate=SAMPLE_RATE_NAMES[sampleRateIndex];
 
    }
 
    /**
     * Returns fileCount plus one as a string, so "4" gives "5"; a non-numeric count throws
     * NumberFormatException.
     */
    private String incrementCount(String currentCount) {
        int count = Integer.parseInt(fileCount);
        return (""+(count+1));
	}

    private String formatDate() {
        return FormatUtil.formatDate(1, namePlaceholders[0], 0L);
    }
 
    /**
     * A linear search that returns -1 when the loaded name is not in the array; getTypeIndex,
     * getFormatIndex and getSampleRateIndex work the same way.
     */
    public int getCallIndex() {
        for (int i=0;i<callCount;i++) {
            if (call.equals(CALL_NAMES[i])) {
                return i;
            }
        }
        return -1;
    }
 
    /**
     * 파일명 설정
     * @param _suffix 사용자 지정 접두어, null 이면 저장된 값을 사용
     */
    public void initFileName(String _suffix) {
        // An explicit suffix restarts the count and sets customNamed, so later calls with null on
        // this instance also restart from "0" instead of the stored count.
        if (_suffix != null) {
            suffix = _suffix;
            fileCount = "0";
            customNamed = true;
        } else {
            suffix = prefs.getString("file_suffix","Maven");
            if (customNamed) {
                fileCount = "0";
            } else {
                fileCount = prefs.getString(fileCountKey,"0");
            }
        }
        // String.replace below substitutes every occurrence, so a suffix that itself contains
        // "MMdd" or "COUNT" is changed as well.
        nameTemplates[0] = suffix+"_"+namePlaceholders[0]+"_"+namePlaceholders[1];

        storedTemplate = prefs.getString(fileTypeKey,nameTemplates[0]);
        // With no stored date, the default comes from the same call that formatDate() makes, so a
        // first run takes the same-day branch whenever both calls return the same string.
        storedDate = prefs.getString(fileDateKey, FormatUtil.formatDate(1, namePlaceholders[0], 0L));

        String today = formatDate();
 
        // For example, suffix "Maven" with stored count "4" and a stored date equal to today's
        // string D gives "Maven_D_5"; any other stored date gives "Maven_D_1". Nothing is written
        // to prefs here.
        if(storedDate.equals(today)){
            fileCount = incrementCount(fileCount);
            fileName = nameTemplates[0];
            fileName = fileName.replace(namePlaceholders[0], today);
            fileName = fileName.replace(namePlaceholders[1], fileCount); // 1 씩 증가
        }else{
            storedDate = today;
            fileCount = "1";
            fileName = nameTemplates[0];
            fileName = fileName.replace(namePlaceholders[0], storedDate); // 오늘자 날자
            fileName = fileName.replace(namePlaceholders[1], fileCount); // 1로 초기화
        }
        Log.i(logTag, "initFileName() FileName1:" + fileName);
        Log.i(logTag, "initFileName() FileName2:" + namePlaceholders[0] + ","+namePlaceholders[1]);
        Log.i(logTag, "initFileName() FileName3:" + storedTemplate + "," + storedDate + "," + fileCount + "," + fileName);
 
    }
    /**
     * An out-of-range index returns false and changes nothing. Otherwise commit() writes
     * synchronously before the field changes, and setType, setFormat and setSampleRate follow the
     * same order.
     */
    public boolean setCall(int index) {
        if ((index >= callCount) || (index < 0)) {
            Log.e(logTag, "setCall() error : invalid scope");
            return false;
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(callKey, CALL_NAMES[index]);
        editor.commit();
        call = CALL_NAMES[index];
        return true;
    }
 
    public int getTypeIndex() {
        for (int i=0;i<typeCount;i++) {
            if (type.equals(TYPE_NAMES[i])) {
                return i;
            }
        }
        return -1;
    }
 
    public boolean setType(int index) {
        if ((index >= typeCount) || (index < 0)) {
            Log.e(logTag, "setType() error : invalid scope");
            return false;
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(typeKey, TYPE_NAMES[index]);
        editor.commit();
        type = TYPE_NAMES[index];
        return true;
    }
 
    public int getFormatIndex() {
        for (int i=0;i<formatCount;i++) {
            if (format.equals(FORMAT_NAMES[i])) {
                return i;
            }
        }
        return -1;
    }
 
    public boolean setFormat(int index) {
        if ((index >= formatCount) || (index < 0)) {
            return false;
        }
        SharedPreferences.Editor editor = prefs.edit();
        // Stored as the index string under the key that loadPreferences and the settings screen use.
        editor.putString("rec_format", String.valueOf(index));
        editor.commit();
        format = FORMAT_NAMES[index];
        return true;
    }
 
    public int getSampleRateIndex() {
        for (int i=0;i<sampleRateCount;i++) {
            if (sampleRate.equals(SAMPLE_RATE_NAMES[i])) {
                return i;
            }
        }
        return -1;
    }
 
    public boolean setSampleRate(int index) {
        if ((index >= sampleRateCount) || (index < 0)) {
            Log.e(logTag, "setSampleRate() error : invalid scope");
            return false;
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("rec_sampling", String.valueOf(index));
        editor.commit();
        sampleRate = SAMPLE_RATE_NAMES[index];
        return true;
	}
 
    public String getFileName() {
        return fileName;
	}
 
    /**
     * Steps to the next name: "Maven_D_5" becomes "Maven_D_6", or "Maven_E_1" once the date string
     * has changed to E. It does nothing unless storedTemplate equals template 0, and it writes
     * nothing to prefs.
     */
    public void advanceFileName() {
        // Builds from storedTemplate, so the suffix in use is the one set in initFileName.
        if(storedTemplate.equals(nameTemplates[0])){
            String today = formatDate();
            if(today.equals(storedDate)){
                storedDate = today;
                fileCount = incrementCount(fileCount);
            }else{
                storedDate = today;
                fileCount = "1";
            }
            fileName = storedTemplate;
            fileName = fileName.replace(namePlaceholders[0], storedDate);
            fileName = fileName.replace(namePlaceholders[1], fileCount);
        }
    }
 
    /**
     * Stores the suffix plus the date and count taken from the current fileName, so a fresh
     * instance on the same date turns a saved "Maven_D_6" into "Maven_D_7". Only template 0 is
     * persisted.
     */
    public void saveFileName() {
        if(storedTemplate.equals(nameTemplates[0])){
            // Date and count are the last two parts, so a suffix may itself contain "_".
            String[] temp = fileName.split("_");
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("file_suffix",suffix);
            editor.putString(fileDateKey, temp[temp.length - 2]);
            editor.putString(fileCountKey, temp[temp.length - 1]);
            editor.commit();
        }else if(storedTemplate.equals(nameTemplates[1])){
        }
    }

    /**
     * Once a non-null suffix sets this flag, it stays true for the lifetime of this instance.
     */
    private boolean customNamed = false;
}
