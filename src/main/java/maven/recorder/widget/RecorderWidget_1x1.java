/*
 * Draws a one-cell home screen widget whose toggle button shows a stop image while the recording
 * service reports state 2 or 3 and a record image otherwise. The service's state arrives by
 * broadcast, is saved to private preferences and read back by onUpdate, which redraws every widget
 * instance and attaches the toggle request to the button.
 */
package maven.recorder.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.RemoteViews;

import maven.recorder.paid.R;

public class RecorderWidget_1x1 extends AppWidgetProvider {

	public void saveServiceState(final Context context, final int state) {
		final SharedPreferences.Editor edit = context
				.getSharedPreferences(
						"maven.recorder.service.STATE_PREF", Context.MODE_PRIVATE)
				.edit();
		edit.putInt("maven.recorder.service.STATE", state);
		// commit writes synchronously, so onUpdate reads the new state just below.
		edit.commit();
		// Null ids make onUpdate look up every instance of this provider itself.
		onUpdate(context, null, null);
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		// Only this action carries the service's "state" extra; other broadcasts, including the
		// framework's update requests, go to the base provider.
		if ("maven.recorder.widget.RECEIVE_FROM_SERVICE".equals(intent.getAction()))
			saveServiceState(context, intent.getExtras().getInt(
					"state"));
		else
			super.onReceive(context, intent);
	}

	@Override
	public void onUpdate(final Context context,
			final AppWidgetManager appWidgetManager, final int[] appWidgetIds) {
		final RemoteViews remoteView = new RemoteViews(
				context.getPackageName(), R.layout.record_widget_1x1);
		final SharedPreferences statePrefs = context.getSharedPreferences(
				"maven.recorder.service.STATE_PREF", Context.MODE_PRIVATE);
		// With no saved state the default -1 falls through to the record image.
		final int state = statePrefs.getInt("maven.recorder.service.STATE",
				-1);
		int imageResourceId = R.drawable.widget_rec_button;
		switch (state) {
		case 2:
		case 3:
			imageResourceId = R.drawable.widget_rec_button_stop;
			break;
		}
		remoteView.setImageViewResource(R.id.widgetToggleButton, imageResourceId);
		// The request code is the button id; FLAG_ONE_SHOT lets this pending intent be sent once,
		// and each redraw builds it again.
		final PendingIntent pendingIntent = PendingIntent.getService(context,
				R.id.widgetToggleButton, new Intent(
						"maven.recorder.widget.SEND_TOGGLE_REQUEST"),
				PendingIntent.FLAG_ONE_SHOT);
		remoteView.setOnClickPendingIntent(R.id.widgetToggleButton,
				pendingIntent);
		final AppWidgetManager widgetManager = AppWidgetManager
				.getInstance(context);
		if (appWidgetIds != null)
			widgetManager.updateAppWidget(appWidgetIds, remoteView);
		else {
			final int[] allWidgetIds = widgetManager
					.getAppWidgetIds(new ComponentName(context, this.getClass()));
			widgetManager.updateAppWidget(allWidgetIds, remoteView);
		}
	}
}
