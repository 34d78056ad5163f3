/*
 * Lists recordings from the media store that sit directly in the configured save folder. It plays
 * one through the bound player service and switches to a multi-select mode for sharing or
 * deleting. onCreate prepares the content resolver, the preferences, the media scanner connection
 * and the broadcast receiver. onCreateView binds the views, sizes the list by layout weights,
 * builds the cursor adapter from querySounds and, when the main activity reports the service
 * bound, registers the service callback. selectedItems holds list positions that sharing and
 * deleting map back to rows by querying again, which is why changeSortOrder drops the selection.
 * onDestroy releases the receiver, the callback and the scanner connection.
 */
package maven.recorder.tab;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import maven.recorder.ads.AdBuilder;
import maven.recorder.callback.StateListener;
import maven.recorder.callback.ValueListener;
import maven.recorder.db.SoundDao;
import maven.recorder.paid.R;
import maven.recorder.paid.RecorderMainActivity;
import maven.recorder.service.IMavenService;
import maven.recorder.service.MavenService;
import maven.recorder.service.RemoteServiceCallback;
import maven.recorder.units.SoundUnit;
import maven.recorder.util.FormatUtil;

public class SoundListFragment extends Fragment implements View.OnClickListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	/**
	 * Static, so every instance shares the service reference that onCreateView copies from the
	 * main activity.
	 */
	static IMavenService playerService;
	// Массив возможных вариантов сортировки
	public static final String[] SORT_ORDERS = {
			MediaStore.Audio.Media.DATE_MODIFIED + " DESC",
			MediaStore.Audio.Media.DATE_MODIFIED + " ASC",
			MediaStore.Audio.Media.DISPLAY_NAME + " COLLATE LOCALIZED DESC",
			MediaStore.Audio.Media.DISPLAY_NAME + " COLLATE LOCALIZED ASC",
			MediaStore.Audio.Media.DURATION + " DESC",
			MediaStore.Audio.Media.DURATION + " ASC" };
	/**
	 * Assigned in onAttach, which the fragment lifecycle runs before onCreate uses it.
	 */
	Activity activity;
	/**
	 * Each instance keeps its own receiver, which its onDestroy unregisters.
	 */
	private ActionReceiver actionReceiver;
	/**
	 * Created on the first recording-in-progress warning; later warnings reuse it by resetting its
	 * text.
	 */
	private Toast toast;
	RecordingCursorAdapter adapter;
	/**
	 * Raw list of Integer list positions; onCreateView creates it only when not selecting, and
	 * after that it is cleared, never replaced.
	 */
	ArrayList selectedItems;
	SoundUnit currentSound;
	private AdView adView;
	private boolean hideAds;
	private FrameLayout adContainer;
	private float adWeight;
	private ContentResolver contentResolver;
	private SharedPreferences preferences;
	private String sortOrder;
	private String[] queryProjection;
	RefreshHandler helper;
	private SoundDao database;
	private MediaScannerConnection mediaScanner;
	ProgressDialog progressDialog;
	private ValueListener pageSwitchListener;
	private StateListener navigationListener;
	private LinearLayout defaultMenu, multiSelectMenu, deleteBottomBar,
			shareBottomBar;
	private LinearLayout topMenuIcon;
	private Resources resources;
	/**
	 * Weights come from the inflated layout in bindViews. listWeight grows by adWeight when ads
	 * are hidden. enterMultiSelect shrinks the list by deleteBottomWeight to make room for a
	 * bottom bar.
	 */
	private float defaultMenuWeight, deleteBottomWeight, listWeight;
	ListView listView;
	private ImageButton goToRecTabButton, shareButton, deleteButton;// Переключающие кнопки
	private ImageButton goListMainButton, unselectAllButton;
	private TextView deleteAllSelectButton, deleteConfirmButton;
	private TextView shareAllSelectButton, shareConfirmButton, shareCancelButton;
	ArrayList sounds = null;
	/**
	 * Kept as a field across view rebuilds, so onCreateView restores the multi-select menus and
	 * the bottom bar while it is still true.
	 */
	public boolean selectionMode;
	private boolean shareMode;
	String lastPlayedPath;
	private MediaScannerConnection.MediaScannerConnectionClient scanClient = new MediaScanListener(
			this);
	private AdapterView.OnItemLongClickListener longClickListener = new ItemLongClickListener(
			this);
	boolean scanning = false;
	/**
	 * onItemClick looks up the tapped row's path and duration here by list position.
	 */
	Map<Integer, RecordingItem> itemMap;
	/**
	 * Holds the last path sent for deletion, or the new path after a successful rename.
	 */
	String lastFilePath;
	/**
	 * Fallback used by querySounds when the save_path preference is unset.
	 */
	private String defaultSavePath = MavenService.savePath;
	/**
	 * Column indexes into cursors from querySounds; shareSelected and deleteSelected read paths
	 * and ids with them, so they must be set before either runs.
	 */
	int idColumn;
	int modifiedColumn;
	int durationColumn;
	int sizeColumn;
	int pathColumn;
	int displayNameColumn;
	boolean serviceBound;

	// Обратный вызов сервиса
	private RemoteServiceCallback serviceCallback = new ListSdCardCallback(this);
	private int selectedPosition = -1;

	// Привязываем элементы xml разметки к переменным.
	private void bindViews(View view) {
		defaultMenu = (LinearLayout) view
				.findViewById(R.id.list_default_top_menu_container);
		multiSelectMenu = (LinearLayout) view
				.findViewById(R.id.list_multiselect_top_menu_container);
		deleteBottomBar = (LinearLayout) view
				.findViewById(R.id.list_delete_mode_bottom_container);
		shareBottomBar = (LinearLayout) view
				.findViewById(R.id.list_share_mode_bottom_container);

		listView = (ListView) view.findViewById(R.id.listView1);
		goToRecTabButton = (ImageButton) view
				.findViewById(R.id.list_go_to_rectab_bt);
		shareButton = (ImageButton) view.findViewById(R.id.list_share_bt);
		deleteButton = (ImageButton) view.findViewById(R.id.list_delete_bt);
		topMenuIcon = (LinearLayout) view.findViewById(R.id.list_top_menu_icon);

		goListMainButton = (ImageButton) view
				.findViewById(R.id.list_go_list_main_bt);
		unselectAllButton = (ImageButton) view
				.findViewById(R.id.list_unselect_all_bt);
		deleteAllSelectButton = (TextView) view
				.findViewById(R.id.list_delete_all_select_bt);
		deleteConfirmButton = (TextView) view
				.findViewById(R.id.list_delete_confirm_bt);
		shareAllSelectButton = (TextView) view
				.findViewById(R.id.list_share_all_select_bt);
		shareConfirmButton = (TextView) view
				.findViewById(R.id.list_share_confirm_bt);
		shareCancelButton = (TextView) view
				.findViewById(R.id.list_share_cancle_bt);
		adContainer = (FrameLayout) view.findViewById(R.id.ll_adContainer);
		// получаем параметры таоблицы котрые зависят далее от них
		defaultMenuWeight = ((LinearLayout.LayoutParams) defaultMenu
				.getLayoutParams()).weight;
		// These weights are read before any setLayoutParams call here, so they keep the layout
		// file's values that the later resizing is computed from.
		deleteBottomWeight = ((LinearLayout.LayoutParams) deleteBottomBar
				.getLayoutParams()).weight;
		listWeight = ((LinearLayout.LayoutParams) listView.getLayoutParams()).weight;
		adWeight = ((LinearLayout.LayoutParams) adContainer.getLayoutParams()).weight;
	}

	// Метод проигрывания выбранной записи: displayName - путь к файлу,
	// durationString - длительность
	private void playSound(String displayName, String durationString) {
		// Если выбранное значение не пусто
		if (displayName != null) {
			// Copied to a local so every check and call below uses one reference.
			IMavenService ps = playerService;
			try {
				// Если сервис доступен
				if (ps != null) {
					// Starts true, so when the same file is already in state 1 no service call is
					// made, yet the path is still saved and the page still switches.
					boolean is_playing = true;
					try {
						Long.parseLong(durationString);
					} catch (Exception ex) {
					}
					Log.i("TTTT", "List Click song duration:" + durationString
							+ "," + playerService);
					// Comparing with the service's selected file decides between switching to a
					// new file and resuming the current one.
					if (!ps.getSelectedFilePath().equals(displayName)) {
						RecorderMainActivity.bootFlag = true;
						// For a different file: when getPlayState is 1 the file opens only if
						// stopPlayback returns true; otherwise opening is always tried.
						if (ps.getPlayState() == 1 ? ps.stopPlayback() : true) {
							if (ps.openFile(displayName)) {// Начинаем
															// проигрывание
								is_playing = ps.startPlayback();
							}
						}
					} else {
						// Same file: progress 2 only rechecks startPlayback, progress 1 changes
						// nothing, any other value calls stopPlayback and reopens.
						int pgs = ps.getPlayState();
						if (pgs == 2) {
							is_playing = ps.startPlayback();
						} else if (pgs != 1) {
							ps.stopPlayback();
							if (ps.openFile(displayName)) {
								is_playing = ps.startPlayback();
							}
						}
					}
					// On success the path is saved under lastPlayedFilePath, which onCreate reads
					// back; the rows are redrawn and the host activity is sent 2.
					if (is_playing) {
						SharedPreferences.Editor editor = preferences.edit();
						editor.putString("lastPlayedFilePath", displayName);
						editor.commit();
						lastPlayedPath = displayName;
						adapter.notifyDataSetChanged();
						// The host gets 2 here, while the go-to-record button sends 0.
						pageSwitchListener.onValue(2);
					}
				}
			} catch (RemoteException ex) {
			}

		}
	}

	// Метод передачи значения активности кнопок
	void setActionButtonsEnabled(boolean enabled) {
		shareButton.setEnabled(enabled);
		deleteButton.setEnabled(enabled);
	}

	// Метод расшаривания выбранных файлов
	final void shareSelected() {
		// Получаем адреса файлов для обмена
		ArrayList uris = new ArrayList();
		// Queries again with the saved sort order, so each stored position lands on the row the
		// list shows at that position.
		Cursor cursor = querySounds();// Читаем список файлов
		for (Integer selected : (ArrayList<Integer>) selectedItems) {
			cursor.moveToPosition(selected);
			String title = cursor.getString(pathColumn);
			// Each selected row's stored file path becomes a file URI for the send intent.
			uris.add(Uri.fromFile(new File(title)));
		}
		cursor.close();
		Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
		intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
		intent.setType("audio/*");// Для всех аудио файлов
		startActivity(Intent.createChooser(intent, "Select "));
		// Only the selection is cleared; the share menu stays open until the user leaves selection
		// mode.
		selectedItems.clear();
	}

	// Метод передачи списка файлов на удаление сервису
	final void deleteSelected() {
		// A non-cancelable spinner shows while the service deletes; this method leaves it open and
		// keeps its handle in progressDialog.
		progressDialog = ProgressDialog.show(activity, "", getActivity()
				.getString(R.string.list_file_delete_wait), true);
		progressDialog.setCancelable(false);
		ArrayList<String> deleteFilePaths = new ArrayList<String>();
		ArrayList<Integer> deleteFileIDs = new ArrayList<Integer>();
		// получаем список файлов для просмотра
		Cursor cursor = querySounds();
		// Выбираем каждый файл из списка отмеченых на удаление
		int count=0;
		for (Integer index : (ArrayList<Integer>) selectedItems) {
			cursor.moveToPosition(index);
			String path = cursor.getString(pathColumn);// путь
			Integer id = cursor.getInt(idColumn);// номер записи в БД
			deleteFilePaths.add(path);// Передаем путь в список на удаление
			deleteFileIDs.add(id);// Передаем номер записи в БД
			// Only the final pass matches, so lastFilePath ends as the last selected path; e.g.
			// with 3 selected, count is 2 on the third pass.
			if (count == selectedItems.size() - 1) {
				lastFilePath=path;// последний файл на удаление
			}
			count++;
		}
		cursor.close();
		// The request goes to the service by intent, with paths and media-store ids as parallel
		// lists in selection order.
		Intent intent = new Intent("maven.recorder.delete_request");
		intent.putExtra("what", "maven.recorder.delete_request");
		intent.putStringArrayListExtra("deleteFilePath", deleteFilePaths);
		intent.putIntegerArrayListExtra("deleteFileID", deleteFileIDs);
		activity.startService(intent);
		selectedItems.clear();// Очищаем список выделенных
	}
	// Метод диалогового сообщения об удалении файлов

	final void showDeleteConfirm() {
		// Not cancelable, so the user must pick one button; both listeners get this fragment to
		// act on.
		new AlertDialog.Builder(activity).setCancelable(false)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setMessage(R.string.list_delete_confirm)
				.setNegativeButton(R.string.list_cancel, new DialogCancelListener(this))
				.setPositiveButton(R.string.list_delete,
						new DialogOkListener(this)).show();
	}

	/**
	 * Starts a fresh RenameThread on each call and does not wait for it.
	 */
	private void reloadFiles() {
		RenameThread refreshThread = new RenameThread(this);
		refreshThread.start();
	}

	private void init() {
	}

	/**
	 * Adds serviceCallback to the service, and onDestroy removes it; playerService must already be
	 * set, because it is not checked for null here.
	 */
	final void registerPlayerCallback() {
		try {
			playerService.registerCallback(serviceCallback);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	// Обновление сведений о записях
	final void refreshRecordInfo() {
		// The service syncs first and then rebuilds its index; the index result is ignored here.
		syncRecordInfo();
		initRecordFileIndex();
	}

	// Синхронизация сведений о записях
	final void syncRecordInfo() {
		if (playerService != null)
			try {
				playerService.syncRecordInfo();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
	}

	/**
	 * Returns the service's answer, or true when the service is null or the remote call throws.
	 */
	final boolean initRecordFileIndex() {
		boolean s = true;
		if (playerService != null)
			try {
				s = playerService.initRecordFileIndex();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		return s;
	}

	// Проверка, есть ли выбранные файлы
	final boolean hasSelection() {
		// A null list counts as no selection, the same as an empty one.
		return (selectedItems != null && selectedItems.size() > 0);
	}

	private void setClickListeners() {
		goToRecTabButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		topMenuIcon.setOnClickListener(this);
		goListMainButton.setOnClickListener(this);
		unselectAllButton.setOnClickListener(this);
		deleteAllSelectButton.setOnClickListener(this);
		deleteConfirmButton.setOnClickListener(this);
		shareAllSelectButton.setOnClickListener(this);
		shareConfirmButton.setOnClickListener(this);
		shareCancelButton.setOnClickListener(this);
	}

	// Получение данных для отображения в списке воспроизведения
	final Cursor querySounds() {
		Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;// Получаем ссылку
																// на файлы в SD
																// карте
		String savePath = preferences.getString("save_path",
				defaultSavePath);// путь из памети
		// The same column list is kept in queryProjection.
		String projection[] = { MediaStore.Audio.Media._ID,
				MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATE_MODIFIED,
				MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.SIZE,
				MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DISPLAY_NAME };
		queryProjection = projection;
		// Quoted and given a trailing slash so it can be compared with the folder part of each
		// stored path.
		String quotationMarksSavePath = "\"" + savePath + "/" + "\"";
		String selection = "(_data LIKE \"%" + savePath + "%\")";// ищет пайлы
																	// только
																	// здесь
		String selection3 = " AND (" + quotationMarksSavePath
				+ " = rtrim(_data," + MediaStore.Audio.Media.DISPLAY_NAME + "))";
		// Full condition: the path contains the save folder, and rtrim strips the file name's
		// characters from the path's end back to the last slash, which must leave exactly the
		// folder plus a slash. The modification date must be nonzero, and the file must be WAV by
		// MIME type or end in .mp3 or .MP3. For /sdcard/Rec, /sdcard/Rec/a.mp3 passes, but
		// /sdcard/Rec/old/a.mp3 leaves /sdcard/Rec/old/ and fails.
		selection = selection
				+ selection3
				+ " AND ("
				+ MediaStore.Audio.Media.DATE_MODIFIED
				+ " != 0 ) AND (("
				+ MediaStore.Audio.Media.MIME_TYPE
				+ " LIKE \"%wav%\") OR ( "
				+ MediaStore.Audio.Media.DISPLAY_NAME
				+ " LIKE \"%.mp3\")  OR ( "
				+ MediaStore.Audio.Media.DISPLAY_NAME
				+ " LIKE \"%.MP3\" ))";
		// The sort comes from the orderBy preference, which changeSortOrder writes, and defaults
		// to newest modified first.
		sortOrder = preferences.getString("orderBy", SORT_ORDERS[0]);
		return contentResolver.query(uri, projection, selection, null,
				sortOrder);
	}

	// Метод выделения всех записей списка
	private void selectAll() {
		// Clearing first and then adding positions 0 to count-1 leaves no duplicates.
		selectedItems.clear();
		for (int i = 0; i < listView.getCount(); i++) {
			selectedItems.add(new Integer(i));
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Shows the multi-select menu and shrinks the list by the bottom bar's weight; the caller
	 * shows the share or delete bar. E.g. a list weight of 8 and a bar weight of 1 gives 7.
	 */
	private void enterMultiSelect() {
		defaultMenu.setVisibility(View.GONE);
		multiSelectMenu.setVisibility(View.VISIBLE);
		listView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0, listWeight
						- deleteBottomWeight));
		selectionMode = true;
	}

	/**
	 * Undoes enterMultiSelect: it restores the full list weight, hides both bottom bars and clears
	 * the selection.
	 */
	public void exitSelectionMode() {
		defaultMenu.setVisibility(View.VISIBLE);
		multiSelectMenu.setVisibility(View.GONE);
		listView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0, listWeight));
		shareBottomBar.setVisibility(View.GONE);
		deleteBottomBar.setVisibility(View.GONE);
		selectionMode = false;
		selectedItems.clear();
	}

	// Метод установки параметров сортировки строк
	public void changeSortOrder(int sort_id) {
		// An unknown id leaves ok false, so nothing is saved and the list is not queried again.
		boolean ok = true;
		switch (sort_id) {
		case R.id.sort_day_desc:
			sortOrder = SORT_ORDERS[0];
			break;
		case R.id.sort_day_asc:
			sortOrder = SORT_ORDERS[1];
			break;
		case R.id.sort_name_desc:
			sortOrder = SORT_ORDERS[2];
			break;
		case R.id.sort_name_asc:
			sortOrder = SORT_ORDERS[3];
			break;
		case R.id.sort_duration_desc:
			sortOrder = SORT_ORDERS[4];
			break;
		case R.id.sort_duration_asc:
			sortOrder = SORT_ORDERS[5];
			break;
		default:
			ok = false;
			break;
		}
		if (ok) {
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("orderBy", sortOrder);
			editor.commit();

			// After a re-sort the old positions would point at different rows, so the selection is
			// dropped.
			selectedItems.clear();
			// changeCursor swaps in the fresh query and closes the previous cursor.
			adapter.changeCursor(querySounds());
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			for (String key : savedInstanceState.keySet()) {

			}
		}
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Acts only on result code 2 when isRename is true.
		if (resultCode == 2 && data.getBooleanExtra("isRename", false)) {
			String newPath = data.getStringExtra("newPath");
			// A name that FormatUtil.isSafeFileName rejects returns here, before any file,
			// database or adapter change.
			if (!FormatUtil.isSafeFileName(newPath))
				return;// 新路徑不合法

			String newTitle = data.getStringExtra("newTitle");
			String oldPath = data.getStringExtra("oldPath");
			String oldTitle = data.getStringExtra("oldTitle");
			String oldFormat = data.getStringExtra("oldFormat");

			File oldFile = new File(oldPath);
			File newFile = new File(newPath);
			// 更新名稱
			// Rename actual file first: nothing else changes when it fails
			if (oldFile.exists() && oldFile.renameTo(newFile)) {
				// Update database
				database.updateSound(oldTitle, oldFormat, newTitle, newPath);
				// Reload file
				reloadFiles();
				// Both the old and the new path are handed to the scanner so it rescans each of
				// them.
				lastFilePath = newFile.getAbsolutePath();
				mediaScanner.scanFile(oldFile.getAbsolutePath(), null);
				mediaScanner.scanFile(newFile.getAbsolutePath(), null);

				try {
					// When the service drops the old path, the first SoundUnit with that path is
					// removed from sounds.
					if (playerService.removeFile(oldPath)) {
						int list_length = sounds.size();
						for (int i = 0; i < list_length; ++i) {
							SoundUnit sound = (SoundUnit) sounds.get(i);
							if (sound.getPath().equals(oldPath)) {
								sounds.remove(i);
								break;
							}
						}
						// Despite its name, this holds the service's selected file path.
						String lastError = playerService.getSelectedFilePath();
						// When getSelectedFilePath equals the old path, stopPlayback runs for
						// progress 1 or 2, and releasePlayback runs in every such case.
						if (lastError.equals(oldPath)) {
							switch (playerService.getPlayState()) {
							case 1:
							case 2:
								playerService.stopPlayback();
								break;
							}
							playerService.releasePlayback();
						}
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			// Runs for every result that passed the name check, even when the file rename itself
			// failed.
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
		// The host activity must implement ValueListener and StateListener, or these casts throw
		// ClassCastException.
		pageSwitchListener = (ValueListener) activity;

		navigationListener = (StateListener) activity;
	}

	@Override
	public void onClick(View view) {
		// Share and delete both enter multi-select; shareMode records which bottom bar
		// onCreateView should restore.
		switch (view.getId()) {
		case R.id.list_go_to_rectab_bt:
			pageSwitchListener.onValue(0);
			break;
		case R.id.list_share_bt:
			enterMultiSelect();
			shareBottomBar.setVisibility(View.VISIBLE);
			shareMode = true;
			break;
		case R.id.list_delete_bt:
			enterMultiSelect();
			deleteBottomBar.setVisibility(View.VISIBLE);
			shareMode = false;
			break;
		case R.id.list_top_menu_icon:
			navigationListener.onState(1);
			break;
		case R.id.list_delete_all_select_bt:
			selectAll();
			break;
		case R.id.list_delete_confirm_bt:
			// The confirm buttons do nothing while the selection is empty.
			if (hasSelection())
				showDeleteConfirm();
			break;
		case R.id.list_go_list_main_bt:
			exitSelectionMode();
			break;
		case R.id.list_unselect_all_bt:
			selectedItems.clear();
			adapter.notifyDataSetChanged();
			break;
		case R.id.list_share_all_select_bt:
			selectAll();
			break;
		case R.id.list_share_confirm_bt:
			if (hasSelection())
				shareSelected();
			break;
		case R.id.list_share_cancle_bt:
			exitSelectionMode();
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Uses the activity that onAttach stored.
		contentResolver = activity.getContentResolver();
		preferences = PreferenceManager.getDefaultSharedPreferences(activity);
		resources = getResources();
		// Connected here and disconnected in onDestroy; onActivityResult uses it to rescan renamed
		// files.
		mediaScanner = new MediaScannerConnection(activity,
				scanClient);
		mediaScanner.connect();

		helper = new RefreshHandler(this);

		actionReceiver = new ActionReceiver(this);
		database = new SoundDao(activity);

		sounds = new ArrayList();
		itemMap = new HashMap();

		// Filtering actions
		IntentFilter intentFilter = new IntentFilter(
				"maven.recorder.setting_SAVE_PATH_CHANGE");
		// Together with the constructor's action, the receiver hears save-path changes, finished
		// recordings, finished media scans, completed deletes, service start and boot broadcasts.
		intentFilter.addAction("maven.recorder.service.RECORD_FINISHED");
		intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
		intentFilter.addAction("maven.recorder.service.DELETE_COMPLTE");
		intentFilter.addAction("maven.recorder.main.SERVICE_STARTED");
		intentFilter.addAction("maven.recorder.main.BOOT_COMPLETED");
		activity.registerReceiver(actionReceiver, intentFilter);

		// null until something has been played.
		lastPlayedPath = preferences.getString("lastPlayedFilePath", null);

		init();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Construct container view.
		View v = inflater.inflate(R.layout.fragment_list, container, false);
		bindViews(v);

		// Paid builds hide the ad area and give its weight to the list; otherwise a banner built
		// with the container's default image view is added.
		hideAds = AdBuilder.isPaidVersion(activity);
		if (!hideAds) {
			ImageView defaultAdImage = (ImageView) adContainer
					.findViewById(R.id.iv_adDefaultImage);
			adView = AdBuilder.createBannerAd(activity, defaultAdImage);
			adContainer.addView(adView);
		} else {
			adContainer.setVisibility(View.GONE);
			listWeight += adWeight;
		}
		// Set after the ad adjustment, so the list uses the final listWeight.
		listView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0, listWeight));
		setClickListeners();
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		adapter = new RecordingCursorAdapter(this, activity,
				querySounds(), 1);
		adapter.registerDataSetObserver(new DataChangeObserver(this));
		listView.setAdapter(adapter);

		// A selection still active from before the view was rebuilt brings back the multi-select
		// layout and the matching bottom bar.
		if (selectionMode) {
			enterMultiSelect();
			if (shareMode)
				shareBottomBar.setVisibility(View.VISIBLE);
			else
				deleteBottomBar.setVisibility(View.VISIBLE);
			adapter.notifyDataSetChanged();
		} else {
			selectedItems = new ArrayList();
		}

		// When the service is already bound, the index is built and, on success, synced; the
		// callback is then registered, and refreshRecordInfo syncs and rebuilds once more.
		if (RecorderMainActivity.serviceBound) {
			playerService = RecorderMainActivity.service;
			if (initRecordFileIndex()) {
				syncRecordInfo();
			}
			playerService = RecorderMainActivity.service;
			registerPlayerCallback();
			refreshRecordInfo();
			serviceBound = true;
		}

		return v;
	}

	@Override
	public void onDestroy() {
		if (adView != null)
			adView.a();
		activity.unregisterReceiver(actionReceiver);

		// The callback is removed only when a service reference exists.
		if (playerService != null) {
			try {
				playerService.unregisterCallback(serviceCallback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		mediaScanner.disconnect();

		super.onDestroy();
	}

	// Обработка события выбора строки
	@Override
	public void onItemClick(AdapterView listView, View view, int position,
			long id) {
		// if in selection mode, track selected items
		if (selectionMode) {
			// In selection mode a tap toggles the position and swaps the row's icon directly.
			int selectRes;
			if (!selectedItems.contains(position)) {
				selectedItems.add(position);
				selectRes = R.drawable.list_ic_select_select;
			} else {
				// Boxing the position makes remove drop the matching element instead of the
				// element at that index.
				selectedItems.remove(new Integer(position));
				selectRes = R.drawable.list_ic_select_bg;
			}
			((ImageView) view.findViewById(R.id.list_item_icon))
					.setImageResource(selectRes);
		} else {
			// Outside selection mode, playback is refused with a toast while getRecordState is 2
			// or 3; any other state plays the row's path.
			if (playerService != null) {
				RecordingItem item = (RecordingItem) itemMap.get(position);
				try {
					switch (playerService.getRecordState()) {
					case 2:
					case 3:
						if (toast == null) {
							toast = Toast
									.makeText(activity,
											R.string.toast_caution_play_sound,
											Toast.LENGTH_SHORT);
						} else
							toast.setText(R.string.toast_caution_play_sound);
						toast.show();
						break;
					default:
						playSound(item.path, String.valueOf(item.duration));
						break;
					}
				} catch (RemoteException e) {

					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView adapterView, View view,
			int position, long id) {
		// Opens the options dialog for the pressed position only outside selection mode; returning
		// true consumes the long press either way.
		if (!selectionMode) {
			ItemOptionsDialog fragment = new ItemOptionsDialog(this,
					position);
			fragment.show(getFragmentManager(), "aaa");
		}
		return true;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
}
