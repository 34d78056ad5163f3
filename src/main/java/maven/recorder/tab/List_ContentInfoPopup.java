/*
 * Shows a popup describing one recording: its base name, its full path, and one line with its
 * duration, file size and upper-cased extension. onCreate reads the path and the duration in
 * milliseconds from the launching intent. It splits the path into extension and base name, binds
 * the three text views, and then fills them. updateTimeSizeText depends on resources, filePath,
 * extension and timeSizeView, so it must run after onCreate has set all four.
 */
package maven.recorder.tab;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import java.io.File;

import maven.recorder.paid.R;
import maven.recorder.util.FormatUtil;

public class List_ContentInfoPopup extends Activity {

	private String filePath;
	private String extension;
	private String baseName;
	private long duration;
	TextView fileNameView;
	TextView timeSizeView;
	TextView filePathView;
	Resources resources;

	private void updateTimeSizeText() {
		// Время файла
		String durationString = "Error";
		try {
			// The cast applies before the division, so milliseconds become whole seconds; e.g.
			// 3,725,000 ms gives 3725.
			int secondCount = (int) duration / 1000;

			// Only the largest unit is shown, rounded down: 3725 s gives 1 hour, 125 s gives 2
			// minutes, and 45 s stays 45 seconds.
			if (secondCount >= 3600) {// Если время длится более 1 часа
				int hoursCount = secondCount / 3600;
				durationString = hoursCount
						+ resources.getString(R.string.FileInfo_second_unit_h);
			} else {
				if (secondCount >= 60) { // или более 1 минуты
					int minutesCount = secondCount / 60;
					durationString = minutesCount
							+ resources
									.getString(R.string.FileInfo_second_unit_m);
				} else { // Просто секунды
					durationString = secondCount
							+ resources.getString(R.string.FileInfo_second_unit_s);
				}
			}
		} catch (Exception ex) {
		}

		// Размер файла
		File fileObject = new File(filePath);
		// The size comes from the file on disk, not from the intent; File.length gives 0 for a
		// file that does not exist.
		String sizeString = FormatUtil.formatByteCount(fileObject.length());
		timeSizeView.setText(durationString + " / " + sizeString + " / "
				+ extension.toUpperCase());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// The background is fully transparent, so only the popup layout is visible.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		setContentView(R.layout.popup_content_info);
		resources = getResources();
		Intent intent = getIntent();
		filePath = intent.getStringExtra("filePath");

		// The extension is everything after the last dot, e.g. wav for /sdcard/rec/a.wav.
		extension = filePath.substring(filePath.lastIndexOf(".") + 1);
	
		baseName = filePath.substring(0, filePath.lastIndexOf("."));
		// Drops the folders by keeping only the text after the last slash, so /sdcard/rec/a.wav
		// yields a.
		baseName = baseName.substring(baseName.lastIndexOf("/") + 1);

		duration = intent.getLongExtra("duration", 0);

		fileNameView = (TextView) findViewById(R.id.tvFileName);
		timeSizeView = (TextView) findViewById(R.id.tvFileTimeSizeFormat);
		filePathView = (TextView) findViewById(R.id.tvFilePath);
		fileNameView.setText(baseName);
		updateTimeSizeText();
		filePathView.setText(filePath);
	}
}
