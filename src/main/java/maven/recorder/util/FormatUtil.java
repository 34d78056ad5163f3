/*
 * Static helpers that turn recorder values into display text: timestamps, position and duration
 * clocks, byte sizes, format names and record times, plus a file-name check. The methods do not
 * call one another except the two formatByteCount overloads. The only shared state is lastPiece,
 * set by isSafeFileName when it rejects a name.
 */
package maven.recorder.util;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

import maven.recorder.ads.AppInfo;

public class FormatUtil {
	/**
	 * caseNum 0 and 1 format the current time, using a fixed pattern or the caller's format, and
	 * ignore time; 2 formats time as epoch milliseconds and ignores format. Other values return
	 * "invalidate caseNum" instead of throwing.
	 */
	public static String formatDate(int caseNum, String format, long time) {
		String utilTime = "";
		SimpleDateFormat sdf;
		switch (caseNum) {
		case 0:
			sdf = new SimpleDateFormat("yyyMMdd-HHmmss");
			utilTime = sdf.format(new Date());
			break;
		case 1:
			sdf = new SimpleDateFormat(format);
			utilTime = sdf.format(new Date());
			break;
		case 2:
			// When AppInfo.isGlobal is set the clock is 12-hour with an AM/PM marker, otherwise
			// 24-hour.
			if (!AppInfo.isGlobal)
				sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
			else
				sdf = new SimpleDateFormat("yyyy.MM.dd a hh:mm:ss");

			utilTime = sdf.format(new Date(time));
			break;
		default:
			utilTime = "invalidate caseNum";
			break;
		}

		return utilTime;
	}

	/**
	 * Holds the piece behind the latest rejection; a later passing name does not clear it.
	 */
	private static String lastPiece = "";

	/**
	 * Tests every non-empty substring, lowercased, and returns false at the first banned one,
	 * after storing and logging it. The single characters \ : * ? " < > | % ( ) ' fail, while /
	 * and . pass. Whole names of length 3, 4 or 6 are also checked against device names, so "CON"
	 * fails. A null name throws NullPointerException. Example: "take(1)" fails at "(" but "rec
	 * 01.mp3" passes.
	 */
	public static boolean isSafeFileName(String fileName) {
		int length = fileName.length();

		// Names over 118 characters fail before any substring is built, which bounds the quadratic
		// number of pieces tested.
		if (length > 118)
			return false;

		for (int begin = 0; begin < length; begin++) {
			for (int end = begin; end <= length; end++) {
				if (begin != end) {

					boolean canLetter;
					String fileNamePiece = fileName.substring(begin, end)
							.toLowerCase();
					if (fileNamePiece.equals("\\"))
						canLetter = false;
					else if (fileNamePiece.equals("/")) 
						canLetter = true;
					else if (fileNamePiece.equals(":")) 
						canLetter = false;
					else if (fileNamePiece.equals("*")) // use to wildcard char.
						canLetter = false;
					else if (fileNamePiece.equals("?")) // use to wildcard char.
						 canLetter = false;
					else if (fileNamePiece.equals("\""))
						canLetter = false;
					else if (fileNamePiece.equals("<"))
						canLetter = false;
					else if (fileNamePiece.equals(">"))
						canLetter = false;
					else if (fileNamePiece.equals("|"))
						canLetter = false;
					else if (fileNamePiece.equals("%"))
						canLetter = false;
					else if (fileNamePiece.equals("."))
						canLetter = true;
					// reserved device names on Windows
					else if (length == 3 && fileNamePiece.length() == length) {
						// A piece can equal a device name only when it spans the whole name, so
						// "con" fails but "con.txt" passes. Shorter pieces go on to the checks
						// below.
						if (fileNamePiece.equals("con"))
							canLetter = false;
						else if (fileNamePiece.equals("prn"))
							canLetter = false;
						else if (fileNamePiece.equals("aux"))
							canLetter = false;
						else if (fileNamePiece.equals("nul"))
							canLetter = false;
						else
							canLetter = true;
					} else if (length == 4 && fileNamePiece.length() == length) {
						// Four-character names com0 to com9 and lpt0 to lpt9 fail; "com10" has
						// length 5 and passes.
						if (fileNamePiece.equals("com0"))
							canLetter = false;
						else if (fileNamePiece.equals("com1"))
							canLetter = false;
						else if (fileNamePiece.equals("com2"))
							canLetter = false;
						else if (fileNamePiece.equals("com3"))
							canLetter = false;
						else if (fileNamePiece.equals("com4"))
							canLetter = false;
						else if (fileNamePiece.equals("com5"))
							canLetter = false;
						else if (fileNamePiece.equals("com6"))
							canLetter = false;
						else if (fileNamePiece.equals("com7"))
							canLetter = false;
						else if (fileNamePiece.equals("com8"))
							canLetter = false;
						else if (fileNamePiece.equals("com9"))
							canLetter = false;
						else if (fileNamePiece.equals("lpt0"))
							canLetter = false;
						else if (fileNamePiece.equals("lpt1"))
							canLetter = false;
						else if (fileNamePiece.equals("lpt2"))
							canLetter = false;
						else if (fileNamePiece.equals("lpt3"))
							canLetter = false;
						else if (fileNamePiece.equals("lpt4"))
							canLetter = false;
						else if (fileNamePiece.equals("lpt5"))
							canLetter = false;
						else if (fileNamePiece.equals("lpt6"))
							canLetter = false;
						else if (fileNamePiece.equals("lpt7"))
							canLetter = false;
						else if (fileNamePiece.equals("lpt8"))
							canLetter = false;
						else if (fileNamePiece.equals("lpt9"))
							canLetter = false;
						else
							canLetter = true;
					} else if (length == 6 && fileNamePiece.length() == length) {
						if (fileNamePiece.equals("clock$"))
							canLetter = false;
						else
							canLetter = true;
					} else if (fileNamePiece.equals(")"))
						canLetter = false;
					else if (fileNamePiece.equals("("))
						canLetter = false;
					else if (fileNamePiece.equals("'"))
						canLetter = false;
					else if (fileNamePiece.equals(""))
						canLetter = false;
					else
						canLetter = true;

					if (canLetter == false) {
						lastPiece = fileNamePiece;
						Log.i("TTTT", "fileNamePiece(" + begin + "," + end + "/" + length + "):" + fileNamePiece + " , can:" + canLetter);
						return false;
					}

				}
			}
		}
		return true;
	}

	/**
	 * Both values are divided by 1000 and truncated to whole seconds. For the position, minutes
	 * are zero-padded to the digit count of the duration's minutes and never split into hours:
	 * 65000 against 725000 (12 minutes) gives "01:05". Otherwise only the duration prints, as
	 * "1:02:05" for 3725000 or "02:05" for 125000.
	 */
	public static String formatDuration(long currentPos, long duration,	boolean isCurrentPosition) {

		// calculate duration
		int durationTimeSecond = (int) (duration / 1000.0f);
		int durationSecond = durationTimeSecond % 60;
		int durationMinute = durationTimeSecond / 60;
		int extraCount = Integer.toString(durationMinute).length();

		// calculate currentTime
		int timeSecond = (int) (currentPos / 1000.0f);
		int second = timeSecond % 60;
		int minute = timeSecond / 60;

		String utilTime = "";
		if (isCurrentPosition)
			utilTime = String.format("%0" + extraCount + "d" + ":%02d", minute, second);

		else {
			if (durationMinute > 59) {
				int hour = durationMinute / 60;
				minute = durationMinute % 60;
				utilTime = String.format("%d" + ":%02d" + ":%02d", hour, minute, durationSecond);

			} else {
				utilTime = String.format("%02d" + ":%02d", durationMinute, durationSecond);

			}
		}
		return utilTime;
	}

	// transfer : 30303 => 30.3KB
	public static String formatByteCount(long byteCount) {
		return formatByteCount("" + byteCount);
	}

	/**
	 * Chooses the unit from the digit count rather than by dividing: 10 or more digits give GB, 7
	 * to 9 give MB and 4 to 6 give KB. It keeps the leading digits and one more after the dot.
	 * That digit is truncated, so "1999999" gives "1.9MB"; under four digits the suffix is "BT",
	 * as in "512BT".
	 */
	public static String formatByteCount(String byteCount) {
		int byteCountLength = byteCount.length();
		String cacheSize = "";

		if (byteCountLength >= 10) {

			int mark = byteCountLength - 9;
			cacheSize = byteCount.substring(0, mark) + "."
					+ byteCount.substring(mark, mark + 1) + "GB";
		} else if (byteCountLength >= 7) {

			int mark = byteCountLength - 6;
			cacheSize = byteCount.substring(0, mark) + "."
					+ byteCount.substring(mark, mark + 1) + "MB";
		} else if (byteCountLength >= 4) {
			int mark = byteCountLength - 3;
			cacheSize = byteCount.substring(0, mark) + "."
					+ byteCount.substring(mark, mark + 1) + "KB";
		} else {
			cacheSize = byteCount + "BT";
		}
		return cacheSize;
	}

	// text after the last "." of the description, then "/" and the part of the category after its first "/"
	public static String getFormatName(String description, String category) {
		String formatName = "";
		int descriptionLength;
		int dotLocation = description.lastIndexOf(".") + 1;
		descriptionLength = description.length();

		if (descriptionLength >= 3)
			formatName += description.subSequence(dotLocation, descriptionLength);

		if (category != null) {
			formatName += "/";
			String[] divide = category.split("/");

			if (divide.length > 1)
				formatName += divide[1];
			else
				formatName += divide[0];
		}
		return formatName;
	}

	// return {Record Time, Minute, Second}
	public static String[] computeRecordTime(int channelCount, int sampleRate, int bitRate, int dataSize, String format, long duration) {
		String result[] = new String[3];
		double recordTime = 0d;
		int minute = 0;
		int second = 0;
		boolean isNotWAVRecord = false;

		if (format.toUpperCase().equals("MP3") || !format.toUpperCase().equals("IGNORE"))
			isNotWAVRecord = true;

		if (isNotWAVRecord && duration >= 0)
			recordTime = duration / 1000000L;
		else
			recordTime = dataSize / (sampleRate * channelCount * 2.0);

		// time derived from the bit rate wins unless the other estimate is larger
		double bitRateTime = bitRate > 0 ? dataSize / bitRate * 8 : 0;
		// Because the comparison is negated, a NaN estimate, as from zero dataSize with zero
		// sampleRate, also gives way to bitRateTime.
		if (!(recordTime > bitRateTime))
			recordTime = bitRateTime;

		// The whole time is rounded to seconds first, so 59.6 s gives minute 1 and second 0.
		minute = (int) (Math.round(recordTime) / 60);
		second = (int) (Math.round(recordTime) % 60);

		// Example: 2.5 s gives "2500", minute "0" and second "3", as Math.round(2.5) is 3.
		result[0] = "" + (int) (recordTime * 1000);// result[0] RecordTime
		result[1] = "" + minute;// result[1] minute
		result[2] = "" + second;// result[2] second

		Log.i("TTTT","recordTime:"+ recordTime +"="+minute+":"+second);
		return result;
	}
}
