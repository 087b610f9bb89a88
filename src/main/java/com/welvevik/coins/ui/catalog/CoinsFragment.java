/*
 * Shows one series' coins from the coins URI through loader 0, building the WHERE suffix from
 * filterMode and the use-MD preference and the ORDER BY from the sort preference. Row actions
 * arrive through the CoinsCallback methods: onCoinSelected opens details through the navigator or
 * a new activity, and onCoinDetails opens a dialog. Sharing stores the title and kind flags in
 * fields that NewCoinShareTask reads. onActivityResult resumes the share after login (code 1) or
 * captcha (code 2). The first load waits for a delayed runnable in onResume, and later resumes
 * restart the loader.
 */
package com.welvevik.coins.ui.catalog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.welvevik.coins.R;
import com.welvevik.coins.TheApp;
import com.welvevik.coins.api.SessionStore;
import com.welvevik.coins.provider.CoinUris;
import com.welvevik.coins.ui.CoinDetailsActivity;
import com.welvevik.coins.ui.CoinsCallback;
import com.welvevik.coins.ui.PreferencesActivity;
import com.welvevik.coins.ui.VKLoginActivity;
import com.welvevik.coins.ui.adapter.CoinListAdapter;

/**
 * Lists the coins of one series, filtered by ownership and sorted by a preference. It also starts
 * sharing, resuming it after the login and captcha activities.
 */
public class CoinsFragment extends BaseListFragment implements LoaderManager.LoaderCallbacks<Cursor>, CoinsCallback {
    /**
     * Asset path of the coin whose details were last opened; NewCoinShareTask opens this asset to
     * build the shared image.
     */
    String imagePath;
    /**
     * Set by startShare and read by NewCoinShareTask when it composes the caption.
     */
    String shareTitle;
    /**
     * Series name from the arguments. It prefixes coin names for series 7 to 14 and starts the
     * share caption.
     */
    String serieName;
    /**
     * Defaults to 1 when no arguments are given. It is bound as the serie selection argument in
     * both the list query and the share count.
     */
    int serieNum = 1;
    boolean hasMmd;
    boolean hasSpmd;
    boolean hasCommon;

    /**
     * Replaced with a new task on every share start, so CancelShareListener always cancels the
     * latest one.
     */
    NewCoinShareTask shareTask;
    /**
     * Shown by the task in onPreExecute and dismissed in its showResult; cancelling it cancels the
     * task.
     */
    ProgressDialog progressDialog;

    private CoinListAdapter adapter;
    private View loadingView;
    /**
     * Written by each onCreateLoader and used both to pick the filter clauses and as the flag
     * passed to CoinDialogFragment.
     */
    private boolean useMd;
    /**
     * Separates the delayed first load from later resumes in onResume.
     */
    private boolean firstResume = true;
    private int filterMode = 0;     // 0 - all, 1 - have (all), 2 - have multiple, 3 - want (all)

    /**
     * Reads an integer from a label. Any cast or parse failure yields 0.
     */
    static int parseCount(final TextView view) {
        // Example: label text "3" gives 3. Empty text, "abc", or text that is not a String, such
        // as a Spanned, throws inside the try and gives 0.
        int result = 0;
        try {
            String tmp = (String)view.getText();
            result = Integer.parseInt(tmp);
        }
        catch(Exception e) {
        }
        return result;
    }

    /**
     * The loader restarts only on a real change, since filterMode feeds the WHERE clause.
     */
    public void setFilter(final int mode) {
        // restartLoader is skipped while the fragment is not added, but the new mode is still
        // stored, so the next onCreateLoader uses it.
        if(this.filterMode != mode) {
            this.filterMode = mode;
            this.restartLoader(0, null, this);
        }
    }

    @Override public void onCoinSelected(final int coinId, String coinName) {
        // series 7 to 14 get the series name as a prefix
        if(serieNum > 6 && serieNum < 15) {
            coinName = serieName + " - " + coinName;
        }

        // With a navigator, the details open as a fragment inside it. Otherwise a separate
        // activity gets the same extras.
        if(this.navigator != null) {
            Bundle args = new Bundle();
            args.putInt("com.welvevik.coins.ui.fragments.COIN_ID", coinId);
            args.putString("com.welvevik.coins.ui.fragments.COIN_NAME", coinName);
            this.navigator.launch(args, CoinDetailsFragment.class);
        }
        else {
            Intent i = new Intent(TheApp.getAppContext(), CoinDetailsActivity.class);
            i.putExtra("com.welvevik.coins.ui.fragments.COIN_ID", coinId);
            i.putExtra("com.welvevik.coins.ui.fragments.COIN_NAME", coinName);
            startActivity(i);
        }
    }

    /**
     * The name is kept for a later share. useMd is the value read by the last onCreateLoader.
     */
    @Override public void onCoinDetails(final int coinId, final String title, final boolean hasSpmd, final boolean hasMmd, final int spmd, final int mmd, final int common, final String imagePath) {
        this.imagePath = imagePath;

        CoinDialogFragment cdb = CoinDialogFragment.newInstance(coinId, title, hasSpmd, hasMmd, spmd, mmd, common, this.useMd);
        cdb.show(this.getFragmentManager(), "dialog");
    }

    public void setCursor(final Loader<Cursor> loader, final Cursor cursor) {
        // Ties the cursor to coinsUri so changes there make the loader deliver fresh data. The
        // loading view is hidden once data arrives.
        cursor.setNotificationUri(TheApp.getAppContext().getContentResolver(), CoinUris.coinsUri);
        this.adapter.changeCursor(cursor);
        this.loadingView.setVisibility(View.GONE);
    }

    /**
     * Without a session, login runs first with request code 1, and the share starts in
     * onActivityResult.
     */
    public void startShare(final String name, final boolean mmd, final boolean spmd, final boolean common) {
        // The flags and title must be stored before any task starts, because the task reads them
        // from this fragment on its background thread. On the login path they wait in these fields
        // until onActivityResult.
        this.hasSpmd = spmd;
        this.hasMmd = mmd;
        this.hasCommon = common;
        this.shareTitle = name;
        if(SessionStore.loadSession() == null) {
            Intent i = new Intent(this.getActivity(), VKLoginActivity.class);
            startActivityForResult(i, 1);
        }
        else {
            this.shareTask = new NewCoinShareTask(this);
            this.shareTask.execute();
        }

    }

    // -------------------------------------------------------

    @Override public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle args = this.getArguments();
        if(args != null) {
            // Missing arguments leave series 1 and a null series name.
            this.serieNum = args.getInt("com.welvevik.coins.ui.fragments.SERIE_NUM", 1);
            this.serieName = args.getString("com.welvevik.coins.ui.fragments.SERIE_NAME");
        }

        // Created once per activity creation and reused by every share task of this fragment.
        this.progressDialog = new ProgressDialog(this.getActivity());
        this.progressDialog.setMessage(this.getString(R.string.label_sending));
        // Cancelling the progress dialog cancels the running share task.
        this.progressDialog.setOnCancelListener(new CancelShareListener(this));

        // Needed for this fragment to receive onOptionsItemSelected for the menu items handled
        // below.
        this.setHasOptionsMenu(true);

        // The adapter gets this fragment as its callback, which is how row actions reach
        // onCoinSelected and onCoinDetails.
        this.adapter = new CoinListAdapter(this.getActivity(), this.serieNum, this);
        this.setListAdapter(this.adapter);
        // Lets focusable views inside rows take focus and clicks; onListItemClick is left empty.
        this.getListView().setItemsCanFocus(true);
    }

    @Override public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Login can return OK yet leave no session, so the session is checked again.
        if(requestCode == 1 && resultCode == Activity.RESULT_OK) {
            if(SessionStore.loadSession() == null) {
                this.showMessage(TheApp.getAppContext().getString(R.string.label_auth_error), 0);
            }
            else {
                // A new task is built each time because an AsyncTask instance can be executed only
                // once.
                this.shareTask = new NewCoinShareTask(this);
                this.shareTask.execute();
            }
        }
        else if(requestCode == 2 && resultCode == Activity.RESULT_OK) {
            // The captcha sid and key are passed to the task in that order.
            String captcha_sid = data.getStringExtra("com.go.food.captcha_sid");
            String captcha_key = data.getStringExtra("com.go.food.captcha_key");
            this.shareTask = new NewCoinShareTask(this);
            this.shareTask.execute(captcha_sid, captcha_key);
        }

    }

    @Override public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
        // Preferences are read on every load, which is why later resumes restart the loader
        // instead of reusing it.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(TheApp.getAppContext());
        // Unknown sort values fall back to serial DESC, the same as the default date_desc.
        String sort = prefs.getString("com.welvevik.coins.ui.PREF_SORT_TYPE", "coins_sort_date_desc");

        // Mode 0 or any unknown mode leaves the suffix empty, so every coin of the series matches.
        // useMd defaults to true when the preference is unset.
        String where = "";
        this.useMd = prefs.getBoolean("com.welvevik.coins.ui.PREF_USE_MD", true);
        // Without useMd, the three counts are summed. So mode 2 matches has_mmd=1 and has_spmd=1
        // (sum 2) even though no single kind is held twice.
        if(!this.useMd) {
            // Example with useMd off: has_mmd=1, has_spmd=0, has_common=0 sums to 1, so the coin
            // passes mode 1 and fails modes 2 and 3.
            if(this.filterMode == 2) {
                where = " AND (has_mmd+has_spmd+has_common > 1)";
            }
            else if(this.filterMode == 1) {
                where = " AND (has_mmd+has_spmd+has_common > 0)";
            }
            else if(this.filterMode == 3) {
                where = " AND (has_mmd+has_spmd+has_common = 0)";
            }
        }
        else {
            // With useMd, each kind is tested alone. Mode 3 keeps coins where mmd or spmd is above
            // zero but the matching has_ count is 0; common is not checked.
            if(this.filterMode == 2) {
                where = " AND (has_mmd > 1 OR has_spmd > 1 OR has_common > 1)";
            }
            else if(this.filterMode == 1) {
                where = " AND (has_mmd > 0 OR has_spmd > 0 OR has_common > 0)";
            }
            else if(this.filterMode == 3) {
                where = " AND ((mmd > 0 AND has_mmd = 0) OR (spmd > 0 AND has_spmd = 0))";
            }
        }

        // Only the sort order differs between branches. The series number is bound as the single
        // selection argument.
        CursorLoader cursorLoader;
        // where begins with " AND ", so it appends directly to "serie=?". Example for series 3 in
        // mode 1 with useMd on: "serie=? AND (has_mmd > 0 OR has_spmd > 0 OR has_common > 0)" with
        // args {"3"}.
        if(sort.equals("coins_sort_date_asc")) {
            cursorLoader = new CursorLoader(TheApp.getAppContext(), CoinUris.coinsUri, new String[]{"_id", "avers", "name", "date", "serial", "has_spmd", "price", "has_mmd", "has_common", "spmd", "mmd"}, "serie=?" + where, new String[]{String.valueOf(this.serieNum)}, "serial ASC");
        }
        else if(sort.equals("coins_sort_name")) {
            cursorLoader = new CursorLoader(TheApp.getAppContext(), CoinUris.coinsUri, new String[]{"_id", "avers", "name", "date", "serial", "has_spmd", "price", "has_mmd", "has_common", "spmd", "mmd"}, "serie=?" + where, new String[]{String.valueOf(this.serieNum)}, "name ASC");
        }
        else {
            cursorLoader = new CursorLoader(TheApp.getAppContext(), CoinUris.coinsUri, new String[]{"_id", "avers", "name", "date", "serial", "has_spmd", "price", "has_mmd", "has_common", "spmd", "mmd"}, "serie=?" + where, new String[]{String.valueOf(this.serieNum)}, "serial DESC");
        }

        return cursorLoader;
    }

    @Override public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // The layout must contain R.id.loading. That view is hidden when the first cursor arrives
        // and is also the view the first delayed load is posted on.
        View view = inflater.inflate(R.layout.list_fragment, container, false);
        this.loadingView = view.findViewById(R.id.loading);
        return view;
    }

    /**
     * Does nothing; row actions come in through onCoinSelected and onCoinDetails.
     */
    @Override public void onListItemClick(final ListView l, final View v, final int position, final long id) {
    }

    @Override public void onLoaderReset(final Loader<Cursor> loader) {
        // The loader closes its cursor, so the adapter lets go of it.
        adapter.swapCursor(null);
    }

    @Override public void onLoadFinished(final Loader<Cursor> loader, final Cursor cursor) {
        this.setCursor(loader, cursor);
    }

    @Override public boolean onOptionsItemSelected(final MenuItem item) {
        switch(item.getItemId()) {

        // Up finishes the hosting activity instead of navigating. The null check covers a fragment
        // that is no longer attached.
        case android.R.id.home:
            final Activity activity = this.getActivity();
            if(activity != null) {
                activity.finish();
            }
            break;

        // Changed settings take effect on return, because the next onResume restarts the loader.
        case R.id.menu_settings: {
            final Intent i = new Intent(TheApp.getAppContext(), PreferencesActivity.class);
            this.startActivity(i);
        }
            break;

        case R.id.menu_about:
            final AboutDialogFragment adb = new AboutDialogFragment();
            adb.show(this.getFragmentManager(), "aboutdialog");
            break;

        default:
            break;
        }

        // Every item also reaches the superclass, and its result is returned.
        return super.onOptionsItemSelected(item);
    }

    @Override public void onResume() {
        super.onResume();
        // The first load is deferred 300 ms via ReloadCoinsRunnable. Later resumes restart the
        // loader so changed sort or useMd preferences are read again.
        if(this.firstResume) {
            this.loadingView.postDelayed(new ReloadCoinsRunnable(this), 300);
        }
        else {
            this.restartLoader(0, null, this);
        }

        // Cleared after both branches, so only the very first resume uses the delay.
        this.firstResume = false;
    }
}
