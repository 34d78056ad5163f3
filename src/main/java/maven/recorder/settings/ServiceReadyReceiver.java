package maven.recorder.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import maven.recorder.paid.RecorderMainActivity;

// Класс слушатель на готовность сервиса
class ServiceReadyReceiver extends BroadcastReceiver {
	final SettingPreferenceActivity activity;

	// Создаём конструктор с параметром текущим setting_preference_activity
	ServiceReadyReceiver(SettingPreferenceActivity activity) {
		this.activity = activity;
	}

	// Переопределяем метод выполнения броадкаста
	@Override
	public void onReceive(Context context, Intent intent) {
		// The flag makes onServiceReady run only once per activity, even if the ready broadcast
		// arrives repeatedly.
		if (!activity.serviceReady) {
			// The static field is set before onServiceReady is called.
			SettingPreferenceActivity.recorderService = RecorderMainActivity.service;
			activity.syncServiceSettings();
			activity.serviceReady = true;
		}

	}
}
