/*
 * Settings screen whose preference tree is built in code. onCreate creates a Dropbox session from
 * any stored token pair and builds the tree: a VK account section when a session exists, then UI
 * options, sort order, a promo entry, local backup, Dropbox and statistics. It then fills the
 * Dropbox section from the link state and keeps it disabled until the purchase state is known.
 * onResume starts or retries the billing check and completes a pending Dropbox authentication,
 * saving its tokens. updatePurchaseState switches the Dropbox section and the unlock entry to
 * match. onCreateDialog builds the numbered confirmation, file-name and promo dialogs. The
 * connectivity receiver is registered from onResume to onPause, and the billing observer from
 * onStart to onStop.
 */
package com.welvevik.coins.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.welvevik.coins.R;
import com.welvevik.coins.TheApp;
import com.welvevik.coins.api.SessionStore;
import com.welvevik.coins.billing.BillingService;
import com.welvevik.coins.billing.ResponseDispatcher;
import com.welvevik.coins.util.DebugLog;
import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

public class PreferencesActivity extends PreferenceActivity {
	
	/**
	 * Fixed path at the root of external storage, used in the save confirmation and the
	 * file-not-found toast.
	 */
	final static String dataFilePath = Environment
			.getExternalStorageDirectory().getPath() + "/coins.data";

	/**
	 * App-folder access limits the Dropbox session to the app's own folder.
	 */
	private final static com.dropbox.client2.session.Session.AccessType accessType =  com.dropbox.client2.session.Session.AccessType.APP_FOLDER;

	/**
	 * Registered at the end of onResume and unregistered in onPause, so the two calls must stay
	 * paired.
	 */
	private BroadcastReceiver connectivityReceiver = new ConnectivityReceiver(this);
	private Handler handler;
    PreferenceCategory vkCategory;
    ProgressDialog progressDialog;
    /**
     * Mirrors the link state last passed to refreshDropboxPreferences.
     */
    boolean dropboxLoggedIn;
    DropboxAPI dropboxApi; 
    
	BillingService billingService;

	private PreferencesPurchaseObserver billingListener;

	/**
	 * null means billing support has not been checked, which makes onResume start the check.
	 * onResume sets false when billing isn't supported. When the value is true but isPurchased()
	 * is false, onResume asks billing to restore transactions.
	 */
	Boolean purchased;

	private PreferenceScreen rootScreen;

	/**
	 * Current unlock entry in optionsCategory. addUnlockPreference replaces it with a new instance
	 * rather than reusing it.
	 */
	private Preference unlockPreference;

	private PreferenceCategory optionsCategory;

	/**
	 * Maps each of the three promoted package names to a Boolean installed flag.
	 * buildPreferenceScreen fills it and buildPromoDialog reads it.
	 */
	private HashMap installedApps;
	/**
	 * Formats the date part of the default backup file name offered in dialog 3.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	private PreferenceCategory dropboxCategory;


	/**
	 * For each of the three promoted packages, the dialog hides the package's row when
	 * installedApps marks it installed. Otherwise it puts an open-listener on the row's promo
	 * view. A null map or an absent key leaves that row visible and clickable.
	 */
	private Dialog buildPromoDialog(PreferenceActivity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.promo_dialog, null);
		builder.setTitle(R.string.label_promo_welvevik);
		builder.setView(view);
		
		if (installedApps != null && installedApps.containsKey("com.welvevik.reader") && (Boolean) installedApps.get("com.welvevik.reader")) {
			view.findViewById(R.id.com_welvevik_reader).setVisibility(View.GONE);
		} else {
			view.findViewById(R.id.promo_app1).setOnClickListener(new OpenReaderAppClickListener(this));
		}

		if (installedApps != null && installedApps.containsKey("com.welvevik.money") && (Boolean) installedApps.get("com.welvevik.money")) {
			view.findViewById(R.id.com_welvevik_money).setVisibility(View.GONE);
		} else {
			view.findViewById(R.id.promo_app2).setOnClickListener(new OpenMoneyAppClickListener(this));
		}

		if (installedApps != null && installedApps.containsKey("com.go.food") && (Boolean) installedApps.get("com.go.food")) {
			view.findViewById(R.id.com_go_food).setVisibility(View.GONE);
		} else {
			view.findViewById(R.id.promo_app3).setOnClickListener(new OpenFoodAppClickListener(this));
		}
		
		builder.setNegativeButton(R.string.button_label_cancel,
				new DialogIgnoreListener(this));

		return builder.create();
	}

	/**
	 * Adds one plain entry to the given category that opens the promo flow through
	 * PromoPreferenceListener.
	 */
	private Preference addPromoPreference(PreferenceCategory category) {
		Preference promoPref = new Preference(this);
		promoPref.setTitle(getString(R.string.label_promo_welvevik));
		
		promoPref.setOnPreferenceClickListener(new PromoPreferenceListener(this));
		category.addPreference(promoPref);
		
		return promoPref;
	}
	
	/**
	 * The token pair goes into the private db_prefs file rather than the default preferences, so
	 * clearDbCredentials can wipe that file without touching any other setting.
	 */
	private void saveDbCredentials(String key, String secret) {
		SharedPreferences sp = getSharedPreferences("db_prefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("com.welvevik.coins.PREF_DB_KEY", key);
		editor.putString("com.welvevik.coins.PREF_DB_SECRET", secret);
		editor.commit();
	}
	
	/**
	 * Rebuilds the Dropbox category from scratch; removeAll keeps repeated calls from stacking
	 * entries. When linked, the backup and restore entries come first. The account entry is always
	 * added last and is titled logout or login to match the link state. The category's enabled
	 * state is left unchanged.
	 */
	private void refreshDropboxPreferences(boolean linked) {
		dropboxLoggedIn = linked;
		dropboxCategory.removeAll();
		
		if (linked) {
			Preference backupDbPref = new Preference(this);
			backupDbPref.setTitle(getString(R.string.label_pref_backup_save_db));
			backupDbPref
					.setOnPreferenceClickListener(new DropboxBackupPreferenceListener(this));
			Preference restoreDbPref = new Preference(this);
			restoreDbPref.setTitle(getString(R.string.label_pref_backup_restore_db));
			restoreDbPref
					.setOnPreferenceClickListener(new DropboxRestorePreferenceListener(this));

			dropboxCategory.addPreference(backupDbPref);
			dropboxCategory.addPreference(restoreDbPref);
		} 
		
		Preference accountPref = new Preference(this);
		accountPref.setOnPreferenceClickListener(new DropboxLinkPreferenceListener(this));
		accountPref.setTitle(linked ? getString(R.string.label_pref_dropbox_logout) : getString(R.string.label_pref_dropbox_login));
		dropboxCategory.addPreference(accountPref);
	}

	/**
	 * setItems reports the clicked index, and the listener receives the same array, so index i
	 * refers to files[i].
	 */
	void showFileChooser(String[] files) {
		AlertDialog.Builder dialog  = new AlertDialog.Builder(this);
		dialog.setTitle(R.string.title_select_file);
		dialog.setItems(files, new RestoreChosenFileListener(this, files));
		dialog.create().show();
	}

	
	/**
	 * Any successful getPackageInfo lookup counts as installed, and NameNotFoundException leaves
	 * the result false.
	 */
	private boolean isPackageInstalled(String packagename) {
		boolean result = false;
		
	    PackageManager pm = getPackageManager();
	    try {
	        pm.getPackageInfo(packagename, PackageManager.GET_META_DATA);
	        result = true;
	    } catch (PackageManager.NameNotFoundException e) {
	    }
	    
	    return result;
	}
	
	@SuppressWarnings("deprecation")
    private PreferenceScreen buildPreferenceScreen() {
        PreferenceScreen root = getPreferenceManager().createPreferenceScreen(this);
        rootScreen = root;
        
        if (SessionStore.isLoggedIn()) {
        	vkCategory = new PreferenceCategory(this);
        	vkCategory.setTitle(R.string.label_pref_vk);
            root.addPreference(vkCategory);
            
        	Preference logoutPref = new Preference(this);
        	logoutPref.setTitle(getString(R.string.label_pref_vk_logout));
        	
         	// Summary shows the VK user id with an id prefix, for example id12345.
         	logoutPref.setSummary("id" + SessionStore.loadSession().getUserId());
         	
        	logoutPref.setOnPreferenceClickListener(new VkLogoutPreferenceListener(this));
        	vkCategory.addPreference(logoutPref);        	
        }        

        optionsCategory = new PreferenceCategory(this);
        optionsCategory.setTitle(R.string.label_ui_options);
        root.addPreference(optionsCategory);
        
        Preference collectionsPref = new Preference(this);
        collectionsPref.setTitle(getString(R.string.label_ui_collections));
        collectionsPref.setIntent(new Intent(getApplicationContext(), ViewSeriesListActivity.class));
        optionsCategory.addPreference(collectionsPref);
        
        // Keyed checkbox preferences persist to the default shared preferences, and the default of
        // true applies until the user first changes one.
        CheckBoxPreference cbPref = new CheckBoxPreference(this);
        cbPref.setDefaultValue(true);
        cbPref.setKey("com.welvevik.coins.ui.PREF_USE_MD");
        cbPref.setTitle(R.string.label_ui_use_md);
        cbPref.setSummary(R.string.label_ui_use_md_hint);
        optionsCategory.addPreference(cbPref);

        cbPref = new CheckBoxPreference(this);
        cbPref.setDefaultValue(true);
        cbPref.setKey("com.welvevik.coins.ui.PREF_UI_YEAR");
        cbPref.setTitle(R.string.label_ui_show_year);
        cbPref.setSummary(R.string.label_ui_show_year_hint);
        optionsCategory.addPreference(cbPref);

        cbPref = new CheckBoxPreference(this);
        cbPref.setDefaultValue(true);
        cbPref.setKey("com.welvevik.coins.ui.PREF_UI_VK");
        cbPref.setTitle(R.string.label_ui_show_vk);
        cbPref.setSummary(R.string.label_ui_show_vk_hint);
        optionsCategory.addPreference(cbPref);
        
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(TheApp.getAppContext());
        // Only the three known sort values are kept, and any other stored string falls back to
        // coins_sort_date_desc.
        String pref = sp.getString("com.welvevik.coins.ui.PREF_SORT_TYPE", "coins_sort_date_desc");
        if (pref == null || (!pref.equals("coins_sort_date_desc") && 
        		!pref.equals("coins_sort_date_asc") && !pref.equals("coins_sort_name"))) {
        	pref = "coins_sort_date_desc";
        }

        ListPreference listPref = new ListPreference(this);
        listPref.setKey("com.welvevik.coins.ui.PREF_SORT_TYPE");
        
        String sortDescLabel = getString(R.string.sort_option_date_desc);
        String sortAscLabel = getString(R.string.sort_option_date_asc);
        String sortByName = getString(R.string.sort_option_name);
        String[] sortOptions = new String[] {sortDescLabel, sortAscLabel, sortByName};
        String[] sortValues = new String[] {"coins_sort_date_desc", "coins_sort_date_asc", "coins_sort_name"};
		listPref.setEntries(sortOptions);
		listPref.setEntryValues(sortValues);

		listPref.setDialogTitle(R.string.sort_option_dlg_title);
		listPref.setTitle(R.string.sort_option_dlg_title);

		listPref.setDefaultValue(pref);
		
		// The initial summary is picked from the validated value, so coins_sort_name shows the
		// name label. Later changes go through PreferenceSummaryListener, which receives the same
		// three labels.
		if (pref.equals("coins_sort_date_asc")) {
			listPref.setSummary(sortAscLabel);
		} else if (pref.equals("coins_sort_name")) {
			listPref.setSummary(sortByName);
		} else {
			listPref.setSummary(sortDescLabel);
		}
		
		listPref.setOnPreferenceChangeListener(new PreferenceSummaryListener(this, listPref, sortDescLabel, sortAscLabel, sortByName));
		optionsCategory.addPreference(listPref);
        
        // needRecomendation turns true as soon as any package is missing, so the promo entry
        // appears unless all three are installed.
        String[] pkgNames = new String[] {"com.welvevik.reader", "com.welvevik.money", "com.go.food"};
 		installedApps = new HashMap();
        boolean needRecomendation = false;
        for (int i = 0; i < pkgNames.length; i++) {
        	boolean installed = isPackageInstalled(pkgNames[i]);
        	needRecomendation = needRecomendation || !installed;
        	installedApps .put(pkgNames[i], installed);
        }

		if (needRecomendation) {
        	addPromoPreference(optionsCategory);        	
        }
		
		PreferenceCategory backupCategory = new PreferenceCategory(this);
		backupCategory.setTitle(R.string.label_pref_backup);
        root.addPreference(backupCategory);

        Preference backupPref = new Preference(this);
        backupPref.setTitle(getString(R.string.label_pref_backup_save));
        backupPref.setOnPreferenceClickListener(new LocalBackupPreferenceListener(this));
        backupCategory.addPreference(backupPref);
        Preference restorePref = new Preference(this);
        restorePref.setTitle(getString(R.string.label_pref_backup_restore));
        restorePref.setOnPreferenceClickListener(new LocalRestorePreferenceListener(this));
        backupCategory.addPreference(restorePref);

        // Left empty here. onCreate fills it once the Dropbox session's link state is known.
        dropboxCategory = new PreferenceCategory(this);
        dropboxCategory.setTitle(R.string.label_pref_dropbox);
        root.addPreference(dropboxCategory);

        PreferenceCategory statCategory = new PreferenceCategory(this);
        statCategory.setTitle(R.string.label_pref_stat);
        root.addPreference(statCategory);
        
        cbPref = new CheckBoxPreference(this);
        cbPref.setDefaultValue(true);
        cbPref.setKey("com.welvevik.coins.ui.PREF_SEND_STAT");
        cbPref.setTitle(R.string.label_pref_stat_send);
        cbPref.setSummary(R.string.label_pref_stat_desc);
        statCategory.addPreference(cbPref);

        return root;
    }

	/**
	 * Tries the market: scheme first and, when no activity handles it, opens the web store page
	 * for the same package.
	 */
	final void openMarket(String pkgName) {
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, 
					Uri.parse("market://details?id=" + pkgName)));			
		} catch (ActivityNotFoundException anfe) {
			startActivity(new Intent(Intent.ACTION_VIEW, 
					Uri.parse("http://play.google.com/store/apps/details?id=" + pkgName)));
		}
	}
	
	/**
	 * Does nothing before buildPreferenceScreen has set rootScreen or when no unlock entry exists
	 * yet.
	 */
	private void removeUnlockPreference() {
		if (rootScreen != null) {
			if (unlockPreference != null)
				optionsCategory.removePreference(unlockPreference);
		}
	}

	/**
	 * Only the positive RestoreFileListener receives fileName, which is also shown in the message.
	 */
	final void confirmRestore(String fileName) {
		new AlertDialog.Builder(this)
        .setTitle(R.string.label_confirmation)
        .setMessage(String.format(getString(R.string.label_restore_confirm), fileName ))
        .setPositiveButton(R.string.alert_dialog_restore, 
                new RestoreFileListener(this, fileName))
        .setNegativeButton(R.string.alert_dialog_cancel, 
                new DialogCloseListener(this))
        .create().show();		
	}


	/**
	 * Always dismisses the progress dialog first, then handles three cases. When purchased is null
	 * or false, it disables Dropbox and adds an unlock entry that is disabled and marked
	 * unavailable. When purchased is true and the stored flag is set, it enables Dropbox and
	 * removes the unlock entry. When purchased is true but the stored flag is missing, it keeps
	 * Dropbox disabled and adds an active unlock entry.
	 */
	final void updatePurchaseState() {
		progressDialog.dismiss();
		if (purchased == null || !purchased) {
			addUnlockPreference();
			dropboxCategory.setEnabled(false);

			// The entry that addUnlockPreference just created is made unclickable and relabelled
			// as unavailable.
			unlockPreference.setEnabled(false);
			unlockPreference.setTitle(R.string.label_unlock_premium_features);
			unlockPreference.setSummary(R.string.label_unlock_premium_features_unavailable);
		} else {
			if (isPurchased()) {
				dropboxCategory.setEnabled(true);
				removeUnlockPreference();
			} else {
				dropboxCategory.setEnabled(false);
				addUnlockPreference();
			}
		}
	}

	/**
	 * Removes any previous entry first, so repeated calls leave a single unlock entry rather than
	 * stacking them.
	 */
	private void addUnlockPreference() {
		removeUnlockPreference();
		
		unlockPreference = new Preference(this);
		unlockPreference.setTitle(R.string.label_unlock_premium_features);
		unlockPreference.setSummary(R.string.label_unlock_premium_features_summary);
		unlockPreference.setOnPreferenceClickListener(new PremiumPreferenceListener(this));
        optionsCategory.addPreference(unlockPreference);		
	}

	/**
	 * The message names dataFilePath.
	 */
	final void showFileNotFound() {
		Toast.makeText(
		        this,
		        String.format(getString(R.string.label_file_not_found),
		                PreferencesActivity.dataFilePath), Toast.LENGTH_SHORT)
		        .show();
	}

	/**
	 * Persistent purchase flag, false when it has never been written. It is separate from the
	 * in-memory purchased field.
	 */
	final boolean isPurchased() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(TheApp.getAppContext());
		return sp.getBoolean("com.welvevik.coins.PURCHASED", false);
	}

	/**
	 * Returns {key, secret} only when both are stored. A pair with one half missing counts as no
	 * credentials and leads to an unlinked session.
	 */
	private String[] loadDbCredentials() {
		SharedPreferences sp = getSharedPreferences("db_prefs", Context.MODE_PRIVATE);
		String key = sp.getString("com.welvevik.coins.PREF_DB_KEY", null);
		String secret = sp.getString("com.welvevik.coins.PREF_DB_SECRET", null);
		
		if (key == null || secret == null)
			return null;
		
		String[] stored = new String[2];
		stored[0] = key;
		stored[1] = secret;
		return stored;
	}

	/**
	 * clear() empties the whole db_prefs file, in which this class writes only the token pair.
	 */
	private void clearDbCredentials() {
		SharedPreferences sp = getSharedPreferences("db_prefs", Context.MODE_PRIVATE);
		
		SharedPreferences.Editor editor = sp.edit();
		editor.clear();
		editor.commit();		
	}

	/**
	 * A stored token pair makes the session start linked. Without one, the session is unlinked and
	 * must go through authentication.
	 */
	private AndroidAuthSession buildDropboxSession() {
		AndroidAuthSession session;

		com.dropbox.client2.session.AppKeyPair appKeys = new com.dropbox.client2.session.AppKeyPair("YOUR_DROPBOX_APP_KEY", "YOUR_DROPBOX_APP_SECRET");
		String[] stored = loadDbCredentials();
		if (stored != null) {
			com.dropbox.client2.session.AccessTokenPair accessToken = new com.dropbox.client2.session.AccessTokenPair(stored[0], stored[1]);
			session = new AndroidAuthSession(appKeys, accessType, accessToken);
		} else {
			session = new AndroidAuthSession(appKeys, accessType);
		}

		return session;
	}

	/**
	 * Unlinks the live session, wipes the stored tokens and shows the login entry. Without
	 * clearDbCredentials, the next buildDropboxSession would start linked again.
	 */
	final void dropboxLogout() {
		AndroidAuthSession session = (AndroidAuthSession) dropboxApi.getSession();
		session.unlink();
		clearDbCredentials();
		refreshDropboxPreferences(false);
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// getActionBar exists only from Honeycomb on, hence the version check and the NewApi
		// suppression.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			getActionBar().setDisplayHomeAsUpEnabled(true); 
		
		setTitle(R.string.label_settings);

		// Non-cancelable, so it stays up until code dismisses it, as updatePurchaseState does.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.label_loading));
		progressDialog.setCancelable(false);

		AndroidAuthSession session = buildDropboxSession();
		dropboxApi = new DropboxAPI(session);
		
		setPreferenceScreen(buildPreferenceScreen());
		
		// Needs both dropboxCategory from buildPreferenceScreen and dropboxApi, so it must come
		// after both. The category then stays disabled until updatePurchaseState enables it.
		refreshDropboxPreferences(((AndroidAuthSession) dropboxApi.getSession()).isLinked());
		dropboxCategory.setEnabled(false);
		
		// these objects are required to listen for billing response to upgrade premium features
		handler = new Handler();
		// The Handler is created in onCreate, so it binds to the main thread's looper, and the
		// observer receives it.
		billingListener = new PreferencesPurchaseObserver(this, handler);
		billingService = new BillingService();
		billingService.setBaseContext(this);
		ResponseDispatcher.registerObserver(billingListener);
	}

	/**
	 * Dialog ids: 0 is the VK logout confirmation, 1 the local backup confirmation naming
	 * dataFilePath, 2 the Dropbox logout confirmation, 3 the file-name entry and 4 the promo
	 * dialog. Any other id goes to super.
	 */
	@Override
	protected Dialog onCreateDialog(int which) {
		Dialog dialog;
		switch (which) {
			case 0:
				dialog = new AlertDialog.Builder(this).setTitle(R.string.label_confirmation)
	                .setMessage(R.string.label_pref_vk_logout_confirm)
	                .setPositiveButton(R.string.alert_dialog_exit, 
	                        new VkLogoutConfirmListener(this))
	                .setNegativeButton(R.string.alert_dialog_cancel, 
	                        new DialogDismissListener(this))
	                .create();
				break;
			case 1:
		        dialog = new AlertDialog.Builder(this)
		                .setTitle(R.string.label_confirmation)
		                .setMessage(String.format(getString(R.string.label_save_confirm), PreferencesActivity.dataFilePath))
		                .setPositiveButton(R.string.alert_dialog_save, 
		                        new LocalBackupConfirmListener(this))
		                .setNegativeButton(R.string.alert_dialog_cancel, 
		                        new DialogNeutralListener(this))
		                .create();
				break;
			case 3:
		        LayoutInflater factory = LayoutInflater.from(this);
		        final View textEntryView = factory.inflate(
		            R.layout.alert_dialog_text_entry, null);
		        final EditText et = (EditText) textEntryView
		                .findViewById(R.id.filename_edit);
		        // Prefills a backup name made of the date in yyyy-MM-dd form followed by .data.
		        // append adds it after any text the layout already holds.
		        et.append(dateFormat.format(Calendar.getInstance().getTime()) + ".data");
		        
		        AlertDialog.Builder builder = new AlertDialog.Builder(this)
		                .setTitle(R.string.alert_dialog_filename_entry)
		                .setView(textEntryView)
		                .setPositiveButton(android.R.string.ok, 
		                        new EditTextSubmitListener(this, et))
		                .setNegativeButton(android.R.string.cancel, 
		                        new DialogCancelListener(this));

				// setIconAttribute requires Honeycomb or later.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) 
					builder.setIconAttribute(android.R.attr.alertDialogIcon);

				dialog = builder.create();
					break;
			case 2:
				dialog = new AlertDialog.Builder(this).setTitle(R.string.label_confirmation)
	                .setMessage(R.string.label_pref_db_logout_confirm)
	                .setPositiveButton(R.string.alert_dialog_exit, 
	                        new DropboxLogoutConfirmListener(this))
	                .setNegativeButton(R.string.alert_dialog_cancel, 
	                        new EmptyDialogClickListener(this))
	                .create();
				break;
			case 4:
				dialog = buildPromoDialog(this);
				break;
			default:
				dialog = super.onCreateDialog(which);
				break;
		}
		return dialog;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		billingService.unbindMarketService();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		// Undoes the registration made at the end of onResume.
		unregisterReceiver(connectivityReceiver);
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Handles three cases. When purchased is null, the method shows progress and checks
		// billing support; an unsupported result is recorded as false and applied at once. When
		// purchased is true without the stored flag, it shows progress and asks for a restore.
		// When purchased is false, nothing happens.
		if (billingService != null) {
			if (purchased == null) {
				progressDialog.show();
				boolean ok = billingService.checkBillingSupported();
				if (!ok) {
					// mark as NOT supported
					purchased = false;
					updatePurchaseState();
					progressDialog.dismiss();
				}
			} else if (purchased) {
				if (!isPurchased()) {
					progressDialog.show();
					// try again
					billingService.restoreTransactions();
				}
			}
		}
		
		
		// authenticationSuccessful reports a completed Dropbox auth flow. The token pair is then
		// saved so buildDropboxSession can restore the link later. An IllegalStateException is
		// only logged, and the category keeps its previous entries.
		AndroidAuthSession session = (AndroidAuthSession) dropboxApi.getSession();
		if (session.authenticationSuccessful()) {
			try {
				session.finishAuthentication();
				com.dropbox.client2.session.AccessTokenPair tokens = session.getAccessTokenPair();
				saveDbCredentials(tokens.key, tokens.secret);
				refreshDropboxPreferences(true);
			} catch(IllegalStateException e) {
				DebugLog.error("DbAuthLog", "Error authenticating");
			}
		}		
		
		registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		// Balanced by the unregister call in onStop.
		ResponseDispatcher.registerObserver(billingListener);
	}

	@Override
	protected void onStop() {
		super.onStop();

		ResponseDispatcher.unregisterObserver(billingListener);
	}

}
