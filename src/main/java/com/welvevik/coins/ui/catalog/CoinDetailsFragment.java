/*
 * Shows one catalog coin. The fragment takes its id and name from the arguments, and 300 ms after
 * the activity is created ReloadRunnable starts a cursor loader for that row. When the row
 * arrives, the fragment fills the text views, decodes the reverse and obverse images from the app
 * assets, and picks a horizontal or vertical image layout by width. The stored mint flags and coin
 * name feed the choice dialog opened by the search button. shareSearch and onActivityResult then
 * run a ShareImageTask, going through login first when no session is saved.
 */
package com.welvevik.coins.ui.catalog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvevik.coins.R;
import com.welvevik.coins.TheApp;
import com.welvevik.coins.provider.CoinUris;
import com.welvevik.coins.ui.VKLoginActivity;
import com.welvevik.coins.api.SessionStore;

import java.io.IOException;
import java.io.InputStream;

public class CoinDetailsFragment extends BaseFragment implements LoaderCallbacks<Cursor>
{

	/**
	 * Stays 1 when there are no arguments or the id key is absent.
	 */
	private int coinId = 1;

	private View loadingView;
	private ImageView imageAver;
	private ImageView imageRever;
	private LinearLayout imagesLayout;
	private TextView nameTextView;
	private TextView dateTextView;
	private TextView averTextView;
	private TextView reverTextView;
	private TextView priceTextView;
	private TextView materialTextView;
	private TextView diameterTextView;
	private TextView countTextView;
	private TextView infoTextView;
	private View countSeparator;
	private View priceSeparator;
	private View mmdButton;
	private View spmdButton;

	/**
	 * Pixel widths of the last decoded bitmaps. While either is zero, updateOrientation falls back
	 * to the image views' own widths.
	 */
	private int reverseWidth;
	private int averWidth;

	/**
	 * Set from the spmd and mmd columns (value 1 means true) and read by SearchClickListener when
	 * it builds the choice dialog.
	 */
	boolean hasSpmd;
	boolean hasMmd;

	String coinName;
	/**
	 * Set to the reverse asset path when that branch runs, otherwise to the obverse path once its
	 * asset opens. It is never reset, so on a later load a non-null value blocks the obverse
	 * assignment.
	 */
	String imagePath;
	String wantedMints;

	/**
	 * Replaced on every share attempt. DetailsCancelListener cancels whichever task is current.
	 */
	ShareImageTask shareTask;
	ProgressDialog progressDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		final View view = inflater.inflate(R.layout.details_fragment, container, false);

		loadingView = view.findViewById(R.id.loading);
		imageAver = (ImageView) view.findViewById(R.id.imageA);
		imageRever = (ImageView) view.findViewById(R.id.imageR);
		nameTextView = (TextView) view.findViewById(R.id.textName);
		dateTextView = (TextView) view.findViewById(R.id.textDate);
		countTextView = (TextView) view.findViewById(R.id.textCount);
		materialTextView = (TextView) view.findViewById(R.id.textMaterial);
		diameterTextView = (TextView) view.findViewById(R.id.textDiameter);
		averTextView = (TextView) view.findViewById(R.id.textAvers);
		reverTextView = (TextView) view.findViewById(R.id.textRevers);
		infoTextView = (TextView) view.findViewById(R.id.textInfo);
		priceTextView = (TextView) view.findViewById(R.id.textPrice);
		imagesLayout = (LinearLayout) view.findViewById(R.id.imagesLayout);
		countSeparator = view.findViewById(R.id.separatorCount);
		priceSeparator = view.findViewById(R.id.separatorPrice);
		mmdButton = view.findViewById(R.id.btn_photo_mmd);
		spmdButton = view.findViewById(R.id.btn_photo_spmd);

		final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(TheApp.getAppContext());
		// The preference defaults to true. When it is false, the search button and both vk views
		// are hidden and no click listener is attached.
		if (!sp.getBoolean("com.welvevik.coins.ui.PREF_UI_VK", true))
		{
			view.findViewById(R.id.searchButton).setVisibility(View.GONE);
			view.findViewById(R.id.vk1).setVisibility(View.GONE);
			view.findViewById(R.id.vk2).setVisibility(View.GONE);
		}
		else
		{
			view.findViewById(R.id.searchButton).setOnClickListener(new SearchClickListener(this));
		}

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		Bundle data = getArguments();
		if (data != null)
		{
			coinId = data.getInt("com.welvevik.coins.ui.fragments.COIN_ID", 1);
			coinName = data.getString("com.welvevik.coins.ui.fragments.COIN_NAME");
			nameTextView.setText(coinName);
		}

		// A cancel on this dialog reaches DetailsCancelListener, which expects shareTask to be
		// set.
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage(getString(R.string.label_sending));
		progressDialog.setOnCancelListener(new DetailsCancelListener(this));

		setHasOptionsMenu(true);

		// ReloadRunnable calls startLoader with id 0 and this fragment as callbacks.
		imagesLayout.postDelayed(new ReloadRunnable(this), 300);
	}

	/**
	 * Fits the two images side by side when they are narrower than imagesLayout's measured width.
	 * For example, with bitmaps 300 and 300 wide and a details_padding of 16 px, 300 + 300 + 16 ×
	 * 2 = 632 < 720 gives horizontal. The padding is truncated to int before doubling. It does
	 * nothing once the fragment has no activity.
	 */
	final void updateOrientation()
	{
		if (getActivity() != null)
		{
			int screenWidth = imagesLayout.getMeasuredWidth();

			int neededWidth = 0;
			if (reverseWidth != 0 && averWidth != 0)
			{
				final float px = TheApp.getAppContext().getResources().getDimension(R.dimen.details_padding);
				neededWidth = reverseWidth + averWidth + (int) px * 2;
			}
			else
			{
				neededWidth = imageAver.getWidth() + imageRever.getWidth();
			}

			// The comparison is strict, so an exact fit still goes vertical.
			if (neededWidth < screenWidth)
			{
				imagesLayout.setOrientation(LinearLayout.HORIZONTAL);
			}
			else
			{
				imagesLayout.setOrientation(LinearLayout.VERTICAL);
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);

		// LayoutRunnable reruns updateOrientation 500 ms after the change.
		imagesLayout.postDelayed(new LayoutRunnable(this), 500);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			// Home finishes the host activity, and the item still goes on to super.
			case android.R.id.home:
				final Activity activity = getActivity();
				if (activity != null)
				{
					activity.finish();
				}
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public Loader onCreateLoader(int id, Bundle args)
	{
		// Selects only the coins row whose _id equals coinId.
		return new CursorLoader(TheApp.getAppContext(), CoinUris.coinsUri, null, "_id=?", new String[] { String.valueOf(coinId) },
						"_id ASC");
	}

	@Override
	public void onLoadFinished(Loader loader, Cursor cursor)
	{
		bindCoinData(loader, cursor);
	}

	/**
	 * Fills the views from the first cursor row. With an empty cursor, only the loading view is
	 * hidden.
	 */
	public void bindCoinData(Loader loader, Cursor cursor)
	{
		if (cursor.moveToFirst())
		{
			hasSpmd = cursor.getInt(cursor.getColumnIndex("spmd")) == 1;
			hasMmd = cursor.getInt(cursor.getColumnIndex("mmd")) == 1;

			InputStream stream = null;
			Bitmap isr = null;
			Bitmap isa = null;

			int id = cursor.getInt(cursor.getColumnIndex("serie"));
			String serial = cursor.getString(cursor.getColumnIndex("serial"));

			// Series 7 through 14 get no reverse asset; for them the mmd and spmd buttons are used
			// instead. Other series read images/<serie>/<serial>R.jpg.
			if (!(id > 6 && id < 15))
			{
				try
				{
					imagePath = "images/" + id + "/" + serial + "R.jpg";
					stream = TheApp.getAppContext().getAssets().open(imagePath);
					isr = BitmapFactory.decodeStream(stream);
				}
				catch (Exception e)
				{
					// On a failed open or decode, isr stays null and the reverse view is cleared.
					e.printStackTrace();
				}
				finally
				{
					if (stream != null)
					{
						try
						{
							stream.close();
						}
						catch (IOException e)
						{
						}
					}
				}

				imageRever.setImageBitmap(isr);
			}

			try
			{
				String avers = cursor.getString(cursor.getColumnIndex("avers"));

				stream = TheApp.getAppContext().getAssets().open("images/a/" + avers);
				// The assignment follows open, so it only happens when the obverse asset exists.
				if (imagePath == null)
				{
					imagePath = "images/a/" + avers;
				}

				isa = BitmapFactory.decodeStream(stream);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				if (stream != null)
				{
					try
					{
						stream.close();
					}
					catch (IOException e)
					{
					}
				}
			}

			imageAver.setImageBitmap(isa);

			// A failed decode keeps the width from an earlier load, which is zero on the first
			// one.
			if (isr != null)
			{
				reverseWidth = isr.getWidth();
			}
			if (isa != null)
			{
				averWidth = isa.getWidth();
			}

			updateOrientation();

			String info = cursor.getString(cursor.getColumnIndex("info"));

			String avertext = cursor.getString(cursor.getColumnIndex("ainfo"));
			String revertext = cursor.getString(cursor.getColumnIndex("rinfo"));
			averTextView.setText(Html.fromHtml(avertext));
			reverTextView.setText(Html.fromHtml(revertext));

			infoTextView.setText(Html.fromHtml(info));

			dateTextView.setText(cursor.getString(cursor.getColumnIndex("date")));

			String count = cursor.getString(cursor.getColumnIndex("circulation"));

			// A circulation of exactly "0" hides the count and its separator.
			if (!count.equals("0"))
			{
				// insert a space between each group of three digits, counting from the right
				int groups = (count.length() - 1) / 3;
				// Each pass counts back three digits plus the i spaces already inserted. For
				// "1234567", groups = (7 - 1) / 3 = 2. i = 0 splits at 4, giving "1234 567". i = 1
				// splits at 8 - 6 - 1 = 1, giving "1 234 567".
				for (int i = 0; i < groups; i++)
				{
					count = count.substring(0, count.length() - (i + 1) * 3 - i) + " "
									+ count.substring(count.length() - (i + 1) * 3 - i);
				}

				countTextView.setText(count);
			}
			else
			{
				countTextView.setVisibility(View.GONE);
				countSeparator.setVisibility(View.GONE);
			}

			materialTextView.setText(cursor.getString(cursor.getColumnIndex("material")));

			diameterTextView.setText(cursor.getString(cursor.getColumnIndex("diameter")));

			String price = cursor.getString(cursor.getColumnIndex("price"));
			// A price of exactly "0" hides the price and its separator. Any other text is shown as
			// stored.
			if (price.equals("0"))
			{
				priceSeparator.setVisibility(View.GONE);
				priceTextView.setVisibility(View.GONE);
			}
			else
			{
				priceTextView.setText(price);
			}

			// Within series 7 through 14, each button stays visible only when its flag is set, and
			// it opens that web image. Outside that range, both buttons are hidden.
			if ((id > 6 && id < 15))
			{
				if (!hasMmd)
				{
					mmdButton.setVisibility(View.GONE);
				}
				else
				{
					mmdButton.setOnClickListener(new MmdClickListener(this, id, serial));
				}

				if (!hasSpmd)
				{
					spmdButton.setVisibility(View.GONE);
				}
				else
				{
					spmdButton.setOnClickListener(new SpmdClickListener(this, id, serial));
				}
			}
			else
			{
				mmdButton.setVisibility(View.GONE);
				spmdButton.setVisibility(View.GONE);
			}

		}

		// Runs whether or not a row was found.
		loadingView.setVisibility(View.GONE);
	}

	@Override
	public void onLoaderReset(Loader loader)
	{
	}

	/**
	 * Stores the wanted mints for the share task. With no saved session it opens login with request
	 * code 1, and onActivityResult starts the task after login.
	 */
	public void shareSearch(String wantedMints)
	{
		this.wantedMints = wantedMints;

		if (SessionStore.loadSession() == null)
		{
			startActivityForResult(new Intent(getActivity(), VKLoginActivity.class), 1);
		}
		else
		{
			shareTask = new ShareImageTask(this);
			shareTask.execute();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Code 1 is the login from shareSearch. Code 2 returns a captcha sid and key, which go to
		// a new ShareImageTask. Any result other than RESULT_OK is ignored.
		if (requestCode == 1 && resultCode == Activity.RESULT_OK)
		{
			// The session is read again after login. Without one, an auth error is shown and no
			// task starts.
			if (SessionStore.loadSession() == null)
			{
				showMessage(TheApp.getAppContext().getString(R.string.label_auth_error), 0);
			}
			else
			{
				shareTask = new ShareImageTask(this);
				shareTask.execute();
			}
		}
		else if (requestCode == 2 && resultCode == Activity.RESULT_OK)
		{
			String sid = data.getStringExtra("com.go.food.captcha_sid");
			String key = data.getStringExtra("com.go.food.captcha_key");

			shareTask = new ShareImageTask(this);
			shareTask.execute(sid, key);
		}
	}


}
