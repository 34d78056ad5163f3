/*
 * Hosts three tabs (record, list and play) and a started and bound background service. onCreate
 * sets up ads, a media-readiness check, the service and the tab bar, then shows tab 0. Each tab
 * click runs selectTab, which restyles the tab views and swaps a fragment tagged "frag" into
 * fragmentFrame. The static service handle filled by MainServiceConnection gates the settings menu
 * and decides in onDestroy whether to stop the service. Fragments call back through onValue to
 * switch tabs and through onState to open the options menu.
 */
package maven.recorder.paid;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.f;

import maven.recorder.ads.AdBuilder;
import maven.recorder.callback.StateListener;
import maven.recorder.callback.ValueListener;
import maven.recorder.info.ActivityInfo;
import maven.recorder.receiversys.ExitApplicationReceiver;
import maven.recorder.service.IMavenService;
import maven.recorder.service.MavenService;
import maven.recorder.settings.SettingPreferenceActivity;
import maven.recorder.tab.PlayControlFragment;
import maven.recorder.tab.RecorderFragment;
import maven.recorder.tab.SoundListFragment;

public class RecorderMainActivity extends FragmentActivity implements ActionBar.TabListener, View.OnClickListener, StateListener, ValueListener {
	
	public static boolean dataReady;
	/* ServiceConnection이 연결된 직후 service에 실제 객체가 설정되고,
	 * serviceBound가 true가 된다. */
	public static IBinder serviceBinder;
	public static IMavenService service;
	/**
	 * serviceBound is set by MainServiceConnection once the connection callback has stored the
	 * service.
	 */
	public static boolean bootFlag, serviceBound;
	/**
	 * Created only when media isn't ready at start, and dismissed by BootWaitThread; otherwise it
	 * stays null.
	 */
	ProgressDialog loadingDialog;
	boolean systemReady;
	
	private FragmentTransaction fragmentTransaction;
	private FragmentManager fragmentManager;
	private ExitApplicationReceiver systemReceiver;
	private SharedPreferences preferences;
	private TextView recordTab, listTab, playTab;
	private f adLoader;
	private Resources resources;
	/**
	 * Holds AdBuilder.isPaidVersion; when it is true, loadAds and exitWithAd skip all work on
	 * adLoader.
	 */
	private boolean adsReady;
	/**
	 * Index 0 to 2 of the tab shown; selectTab and onState write it, while onBackPressed and
	 * onPrepareOptionsMenu read it.
	 */
	private int currentTab;
	
	/* Tab Index */
	private final int rootTabIndex 	= 0;
	private final int listTabIndex 	= 0x0000;
	private final int playTabIndex 	= 0x0001;
	
	/* Stream Type */
	public int volumeStream = AudioManager.STREAM_MUSIC;
	
	/**
	 * A single instance is passed to bindService and to both unbindService calls, because Android
	 * matches an unbind to the same connection object that was bound.
	 */
	private ServiceConnection serviceConnection = new MainServiceConnection(this);
	
	/* === Operated Methods === */
	
	private void setTabBackground(TextView tab, int state, int index) {
		// state 0 draws the selected background. state 1 picks an unselected drawable by
		// position. Any other value leaves the background as it is.
		switch(state) {
		case 0:
			tab.setBackgroundResource(R.drawable.buttonbar_bground_selected);
			break;
		case 1: 
			switch(index) {
			case 0:
				tab.setBackgroundResource(R.drawable.tab_head_left);
				break;
			case 1:
				tab.setBackgroundResource(R.drawable.tab_head_both);
				break;
			case 2: 
				tab.setBackgroundResource(R.drawable.tab_head_right);
				break;
			case 3: 
				tab.setBackgroundResource(R.drawable.tab_head_right);
				break;
			}
			break;
		}
	}
	
	/**
	 * With exit true, it first attaches an AdExitListener to adLoader, then calls adLoader.b when
	 * adLoader.a returns true.
	 */
	private void exitWithAd(boolean exit) {
		if(!adsReady) {
			if(exit) adLoader.a(new AdExitListener(this));
			if(adLoader != null && adLoader.a()) adLoader.b();
		}
	}
	
	private void setTabsEnabled(boolean e){
		
		recordTab.setEnabled(e);
		listTab.setEnabled(e);
		playTab.setEnabled(e);
	}
	/**
	 * Package-private so AdLoadListener can call it; each call builds a new loader from AdBuilder,
	 * replacing adLoader, and attaches a new AdLoadListener.
	 */
	final void loadAds() {
		if(!adsReady) {
			adLoader = AdBuilder.createInterstitialAd(this);
			adLoader.a(new AdLoadListener(this));
		}
	}
	
	/**
	 * Example: with currentTab 0, selectTab(2) gives playTab the selected background and green
	 * text, then disables it. recordTab goes back to grey with tab_head_left, and currentTab
	 * becomes 2. The fragment is replaced even when pos equals currentTab.
	 */
	private void selectTab(int pos) {
		TextView tabView = getTabView(pos);
		
		setTabBackground(tabView, 0, pos);
		
		tabView.setTextColor(Color.parseColor("#a6b228"));
		setTabsEnabled(true);
		tabView.setEnabled(false);
		
		if(pos != currentTab) {
			TextView oldTabView = getTabView(currentTab);
			
			oldTabView.setTextColor(Color.parseColor("#767676"));
			setTabBackground(oldTabView, 1, currentTab);
			
			oldTabView.setEnabled(true);
			currentTab = pos;
		}
		
		replaceFragment(pos);
	}
	
	/**
	 * Maps 0, 1 and 2 to the record, list and play views; any other index returns null.
	 */
	private TextView getTabView(int pos) {
		TextView tab = null;
		
		switch(pos) {
		case 0: tab = recordTab; break;
		case 1: tab = listTab; break;
		case 2: tab = playTab; break;
		}
		
		return tab;
	}
	
	/**
	 * Must follow setContentView; it leaves all tabs disabled until the first selectTab enables
	 * them.
	 */
	private void bindTabViews() {
		recordTab = (TextView) findViewById(R.id.tab_rec);
		listTab = (TextView) findViewById(R.id.tab_list);
		playTab = (TextView) findViewById(R.id.tab_play);
		
		recordTab.setOnClickListener(this);
		listTab.setOnClickListener(this);
		playTab.setOnClickListener(this);
		
		setTabsEnabled(false);
	}
	
	/**
	 * Binds only when startService returns a component name; otherwise no bind is tried and true
	 * is returned.
	 */
	private boolean startAndBindService() {
		boolean flag = true;
		Intent service = new Intent(this, MavenService.class);

		if(startService(service) != null) {
			Intent toService = new Intent(this, MavenService.class);
			flag = bindService(toService, serviceConnection, Context.BIND_AUTO_CREATE);
		}
		
		return flag;
	}

	final void unbindMainService() {
		if(service != null) {
			unbindService(serviceConnection);
			
			service = null;
			serviceBinder = null;
		}
	}
	
	/**
	 * When media isn't ready, it shows an indeterminate dialog and hands the waiting to
	 * BootWaitThread.
	 */
	private void checkSystemReady() {
		systemReady = isMediaReady();
		
		if(!systemReady) {
			loadingDialog = ProgressDialog.show(this, "", getString(R.string.activity_system_not_yet_load), true);
			
			new BootWaitThread(this).start();
		}
	}

	/**
	 * Package-private so BootWaitThread can poll it; only _ID is queried, and the cursor is closed
	 * at once because only its presence matters.
	 */
	final boolean isMediaReady() {
		/* MediaProvider가 Cursor를 돌려주면 준비된 것으로 판단한다. */

		boolean flag = false;
		final Uri oContent = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		final ContentResolver oAudioResolver = getContentResolver();
		final Cursor oCursor = oAudioResolver.query(oContent, new String[]{MediaStore.Audio.Media._ID}, null, null, null);

		flag = oCursor != null;
		if (flag)
			oCursor.close();
		return flag;
	}
	
	/**
	 * Sets currentTab without restyling tabs or swapping fragments; onPrepareOptionsMenu reads it,
	 * so onState(1) shows the sort item.
	 */
	@Override public void onState(int value) {
		currentTab = value;
		
		openOptionsMenu();
	}
	
	@Override public void onValue(int value) {
		selectTab(value);
	}
	
	/**
	 * The tag "frag" is what onBackPressed and onOptionsItemSelected use to find the list
	 * fragment.
	 */
	public void replaceFragment(int value) {
		fragmentTransaction = fragmentManager.beginTransaction();
		Fragment frag = createFragment(value);

		switch(value){
			case 0:	TextView p = recordTab;	break;
			case 1:	TextView l = listTab;	break;
			case 2:	TextView t = playTab;	break;
		}

		fragmentTransaction.replace(R.id.fragmentFrame, frag, "frag");
		fragmentTransaction.commit();
	}
	
	/**
	 * 1 gives the list and 2 the player; any other value, including 0 or -1, gives the recorder.
	 */
	public Fragment createFragment(int v) {
		Fragment frag;
		
		switch(v) {
		case 1:
			frag = new SoundListFragment();
			break;
		case 2:
			frag = new PlayControlFragment();
			break;
		default:
			frag = new RecorderFragment();
		}
		
		return frag;
	}
	
	/* === Life Cycle === */
	
	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
	}
	
	/**
	 * On tab 1, a back press in selection mode only leaves selection mode; otherwise
	 * exitWithAd(true) runs before the default back handling.
	 */
	@Override public void onBackPressed() {
		boolean flag = true;
		
		if(currentTab == 1) {
			SoundListFragment frag = (SoundListFragment) fragmentManager.findFragmentByTag("frag");
			
			if(frag.selectionMode) {
				flag = false;
				frag.exitSelectionMode();
			}
		}
		
		if(flag == true) {
			exitWithAd(true);

			super.onBackPressed();
		}
	}


	/**
	 * Maps the three tab ids to 0 to 2; tab stays -1 for any other view.
	 */
	@Override public void onClick(View v) {
		int tab = -1;
		
		switch(v.getId()) {
		case R.id.tab_rec: tab = 0; break;
		case R.id.tab_list: tab = 1; break;
		case R.id.tab_play: tab = 2; break;
		}
		
		selectTab(tab);
	}

	/**
	 * Order matters: the layout is set before bindTabViews looks up views, adsReady before
	 * loadAds, and fragmentManager before selectTab(0) replaces the fragment.
	 */
	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.activity_main);
		
		/* 현재 Product Flavor가 PAID 인지 FREE인지 판단한다. */
		adsReady = AdBuilder.isPaidVersion(this);
		
		this.loadAds();
		this.checkSystemReady();
		
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		systemReceiver = new ExitApplicationReceiver(this);
		startAndBindService();
		
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		resources = getResources();
		bindTabViews();

		fragmentManager = getFragmentManager();
		
		selectTab(0);
	}

	@Override public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		
		return true;
	}

	@Override protected void onDestroy() {
		super.onDestroy();
		
		// 생성된 리시버를 해제하고,
		// 서비스 상태에 따라 서비스를 종료한다.
		
		int stat0 = 1;
		int stat1 = 1;
		
		systemReceiver.unregister();
		
		if(service != null) {
			this.unbindService(serviceConnection);
			
			try {
				// Example: record state 0 with play state 0 leaves both flags at 1, so stopService
				// runs; record state 2 keeps the service.
				switch(service.getRecordState()) {
				case 2:
				case 3:
					stat0 = 0; break;
				default:
					stat0 = 1; break;
				}
				
				switch(service.getPlayState()) {
				case 1:
					stat1 = 0; break;
				default:
					stat1 = 1; break;
				}
				
				// The service is stopped only when getRecordState is not 2 or 3 and getPlayState
				// is not 1.
				if(stat0 != 0 && stat1 != 0)
					service.stopService();
	
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override public boolean onMenuOpened(int featureId, Menu menu) {
		return super.onMenuOpened(featureId, menu);
	}
	
	@Override public boolean onOptionsItemSelected(MenuItem item) {
		
		boolean flag = true;
		int id = item.getItemId();
		
		switch(id) {
		case R.id.menu_info:
			/* 정보(Open ActivityInfo) */
			startActivity(new Intent(this, ActivityInfo.class));
			
			break;
		case R.id.menu_settings:
			/* 서비스 상태가 0 또는 4일 때만 설정을 열 수 있다. */

			int initCount = -1;

			// initCount stays -1 if getRecordState throws, which falls into the default case and
			// shows the caution toast.
			try {
				initCount = service.getRecordState();

			} catch (RemoteException e) {
				e.printStackTrace();
			}

			switch(initCount) {
			case 0:
			case 4:
				flag = true; break;
			default:
				flag = false; break;
			}
			
			if(flag) {
				startActivity(new Intent(this, SettingPreferenceActivity.class));
				// With false, no AdExitListener is attached.
				exitWithAd(false);
			}else {
				Toast.makeText(this, getString(R.string.toast_caution_open_settings),
						Toast.LENGTH_SHORT).show();
			}

			break;
		
		case R.id.menu_sort:
			break;
		
		// The service is stopped and unbound before finish; exitWithAd(true) then attaches
		// AdExitListener when adsReady is false.
		case R.id.menu_finish:
			try {
				service.stopService();
				unbindMainService();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			finish();
			
			exitWithAd(true);
			
			break;
		// Any other item id is taken as a sort choice and passed to the list fragment's
		// changeSortOrder.
		default:
			SoundListFragment soundList = (SoundListFragment) fragmentManager.findFragmentByTag("frag");
			soundList.changeSortOrder(id);
			break;
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Only tab 1 shows the first menu item. Its submenu items are matched by index to SORT_ORDERS,
	 * so the submenu needs at least that many items. A stored orderBy equal to SORT_ORDERS[2]
	 * checks only the third item.
	 */
	@Override public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem item = menu.getItem(0);
		
		if(currentTab == 1) {
			item.setVisible(true);
			SubMenu m = item.getSubMenu();
			String order = preferences.getString("orderBy", SoundListFragment.SORT_ORDERS[0]);
			int p = 0;
			
			for(String s : SoundListFragment.SORT_ORDERS) {
				MenuItem m2 = m.getItem(p);
				
				if(s.equals(order)) {
					m2.setChecked(true);
				}else {
					m2.setChecked(false);
				}
				
				p++;
			}
		}else {
			item.setVisible(false);
		}
		
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override protected void onResume() {
		super.onResume();
	}

	@Override public void onTabReselected(ActionBar.Tab arg0, FragmentTransaction arg1) {
	}
	
	/**
	 * ActionBar tab callbacks restyle the custom view as selectTab does: state 0 on select, state
	 * 1 on unselect.
	 */
	@Override public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		TextView view = (TextView) tab.getCustomView();
		int p = tab.getPosition();
		
		view.setTextColor(Color.parseColor("#a6b228"));
		
		setTabBackground(view, 0, p);
	}
	
	@Override public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
		TextView view = (TextView) tab.getCustomView();
		int p = tab.getPosition();
		
		view.setTextColor(Color.parseColor("#767676"));
		
		setTabBackground(view, 1, p);
	}
}
