/*
 * Acts as the app's home screen. Each public method that takes a View is a click handler that
 * opens another screen, shows a popup dialog, or starts a background property search. The search
 * actions share the static isLoading flag: it is set to 1 when a task starts, and no further task
 * is launched while it is 1. The nearby and contact popups are kept in static Dialog fields, and
 * any earlier one is dismissed before a new one is created. Nearby and MLS searches may first
 * record a History row, and the broker values in Default decide which contact options appear.
 */
package com.welviro.WelviRoRE;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

/**
 * Shows list of option such as search,history,favorites etc.
 */

public class LandingPage extends Activity {

	/**
	 * The current popups are held here so their own click listeners can dismiss them, and so the
	 * next call can close an earlier instance.
	 */
	static Dialog mlsDialog = null;
	static Dialog dialog = null;
	static Dialog nearbydialog = null;
	/**
	 * Shared guard for the search tasks: 1 means a task was started, and no new one is launched
	 * until the flag changes.
	 */
	static int isLoading = 0;
	String content = "";
	static List<History> history;
	String favarr;
	int totalcount = 0;
	ProgressBar pDialog;
	RelativeLayout contactus;
	/**
	 * Both handlers are assigned in onCreate, so the click handlers that use history_db depend on
	 * onCreate having run first.
	 */
	static DatabaseHandler fav_db;
	static DatabaseHandler2 history_db;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.landing);
		fav_db = new DatabaseHandler(this);
		history_db = new DatabaseHandler2(this);
		contactus = (RelativeLayout) findViewById(R.id.contactus);
		// The contact entry is hidden only when both broker phone and email are empty, and
		// INVISIBLE keeps its layout space. These values are filled by MainActivity's loader
		// before this screen opens.
		if (Default.brokerphone.equals("") && Default.brokeremail.equals("")) {
			contactus.setVisibility(View.INVISIBLE);
		}
	}

	// Start Advance Search Activity.
	public void getAdvanceSearch(View v) {
		Intent advanceintent = new Intent(LandingPage.this,
				AdvanceSearch.class);
		advanceintent.putExtra("maplist", "0");
		startActivity(advanceintent);
	}

	// Show nearby home options.
	public void getNearByHome(View v) {
		// Dismissing before replacing the static reference means at most one nearby popup from
		// this method is on screen.
		if (nearbydialog != null) {
			nearbydialog.dismiss();
		}
		nearbydialog = new Dialog(LandingPage.this);
		nearbydialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		nearbydialog.setContentView(R.layout.nearbypopup);

		ImageView closeNear = (ImageView) nearbydialog
				.findViewById(R.id.closeNear);
		closeNear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				nearbydialog.dismiss();

			}
		});
		RelativeLayout near_sale = (RelativeLayout) nearbydialog
				.findViewById(R.id.near_sale);
		near_sale.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Get Nearby sale Property.
				nearbydialog.dismiss();
				// Sale and open searches pass an empty search type, while rent passes 'Rentals'
				// with the quotes as written. The second argument names the kind of nearby search.
				getNearPreperty("", "sell");
			}
		});

		RelativeLayout near_rent = (RelativeLayout) nearbydialog
				.findViewById(R.id.near_rent);
		near_rent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				// Get Nearby rent Property.
				nearbydialog.dismiss();
				getNearPreperty("'Rentals'", "rent");
			}
		});
		RelativeLayout near_open = (RelativeLayout) nearbydialog
				.findViewById(R.id.near_open);
		near_open.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				// Get Nearby open Property.
				nearbydialog.dismiss();
				getNearPreperty("", "open");
			}
		});

		nearbydialog.show();
	}

	/**
	 * Shows the progress indicator, then adds a History row only when getNearByType returns true
	 * for this kind. It then calls Default.getCurLocation with neartext as its last argument. In
	 * the History row, search_type is the fifth of the thirteen arguments and neartext the
	 * twelfth.
	 */
	public void getNearPreperty(String search_type, String neartext) {
		Default.progressDialog(LandingPage.this, "");

		if (history_db.getNearByType(neartext)) {
			history_db.addHistory(new History("yes", "", "", "", search_type,
					"", "", "", "", "", "", neartext, ""));
		}
		Default.getCurLocation(LandingPage.this, "", "", neartext);
	}

	// View History
	public void getHistoryList(View v) {
		// The list is kept in the static history field. When it is empty, an error is shown
		// instead of opening ShowHistory.
		history = history_db.getAllHistory();
		if (history.size() == 0) {
			Default.error("No result found.", LandingPage.this);
		} else {
			Intent historyintent = new Intent(LandingPage.this,
					ShowHistory.class);
			startActivity(historyintent);
		}
	}

	// View Agent Search List
	public void getAgentSearch(View v) {

		// The progress indicator is shown on every tap, even when isLoading is already 1 and no
		// new task starts.
		Default.progressDialog(LandingPage.this, "");
		if (isLoading != 1) {
			isLoading = 1;
			new Agentasync(LandingPage.this).execute();
		}
	}

	// View Favorites
	public void getFavorites(View v) {

		Default.progressDialog(LandingPage.this, "");
		// An empty string from getFavoriteList means there are no favorites. The indicator is
		// closed by passing "dismiss" before the error is shown.
		if ((Default.getFavoriteList(LandingPage.this)).equals("")) {
			Default.progressDialog(LandingPage.this, "dismiss");
			Default.error("No result found for Favorites.", LandingPage.this);
		} else {
			Default.displayFavList(LandingPage.this, "", 0);
		}
	}

	// Show open homes
	public void getOpemHome(View v) {

		Default.progressDialog(LandingPage.this, ""); // start

		/*
		 * check condition for more than one times on asyntask.For example if
		 * user click more than one time on button. asyntask call two time and
		 * blank list showing because list are repeat and failed loading of
		 * marker on map.
		 */
		if (isLoading != 1) {
			isLoading = 1;
			// Requests page 1 of open homes, with searchSortType=ph and a page size of
			// Default.recordDisply. The second execute argument tags the request as openhouse.
			new GetPropertyResult(LandingPage.this, "", 1, 0)
					.execute(Default.Solrurl + "limit=" + Default.recordDisply
							+ "&page=1&searchSortType=ph&openHome=openHome&listpage=1",
							"openhouse");
		}
	}

	public void getMlsPopup(View v) {

		// A new dialog is built on each call, and the cancel button dismisses whichever one the
		// static field holds at that moment.
		mlsDialog = new Dialog(LandingPage.this);
		mlsDialog.setTitle("Enter MLS #");
		mlsDialog.setContentView(R.layout.mlspopup);
		final EditText mlsnotext = (EditText) mlsDialog
				.findViewById(R.id.mlsnotext);

		final ImageView btn_close_info = (ImageView) mlsDialog
				.findViewById(R.id.btn_close_info);
		btn_close_info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the text fires afterTextChanged with length 0, which hides this clear
				// button again.
				mlsnotext.setText("");
			}
		});

		ImageView mlsdone = (ImageView) mlsDialog.findViewById(R.id.mlsdone);
		mlsdone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				String mlsno = mlsnotext.getText().toString();
				// An empty entry shows an error and starts no search, but whitespace-only text is
				// not treated as empty.
				if (mlsno.equals("")) {
					Default.error("Please Enter MLS #.", LandingPage.this);
				} else {

					Default.progressDialog(LandingPage.this, "");
					// A History row holding the MLS number and the tag mlsnosearch is added only
					// when getMlsByType returns true.
					if (history_db.getMlsByType(mlsno)) {
						history_db.addHistory(new History("", "", "", "", "",
								"", "", "", "", "", mlsno, "mlsnosearch", ""));
					}

					/*
					 * check condition for more than one times on asyntask.For
					 * example if user click more than one time on button.
					 * asyntask call two time and blank list showing because
					 * list are repeat and failed loading of marker on map.
					 */
					if (isLoading != 1) {
						isLoading = 1;
						// Uri.encode escapes the typed number for the query string, so for example
						// a space becomes %20.
						new GetPropertyResult(LandingPage.this, "", 1, 0)
								.execute(Default.AppUrl
										+ "Web_mlsSearch.php?mlsno=" + Uri.encode(mlsno)
										+ "&datatype=json", "mlssearch");
					}
				}

			}
		});

		mlsnotext.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable mlsedit) {

				final int len = mlsedit.length();
				// The clear button shows while any text is present. Typing "1" gives length 1 and
				// shows it; deleting back to nothing gives 0 and hides it.
				if (len > 0) {
					btn_close_info.setVisibility(View.VISIBLE);
				} else {
					btn_close_info.setVisibility(View.INVISIBLE);
				}
			}
		});

		ImageView mlscancel = (ImageView) mlsDialog.findViewById(R.id.mlscancel);
		mlscancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				if (mlsDialog != null) {
					mlsDialog.dismiss();
				}
			}
		});

		mlsDialog.show();
	}

	public void contactDetail(View v) {

		// Closes any earlier contact popup so that only the new one remains on screen.
		if (dialog != null) {
			dialog.dismiss();
		}
		dialog = new Dialog(LandingPage.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.contact_info);

		View seperator = dialog.findViewById(R.id.seperator);
		TextView brkorgname = (TextView) dialog.findViewById(R.id.brkorgname);
		brkorgname.setText(Default.brokerorgname);
		ImageView closedialog = (ImageView) dialog
				.findViewById(R.id.closecontact);
		LinearLayout callus = (LinearLayout) dialog.findViewById(R.id.callus);
		LinearLayout emailus = (LinearLayout) dialog.findViewById(R.id.emailus);

		// With no phone, the call row and the separator are hidden. The separator also hides when
		// email is empty, so it stays only when both options are shown.
		if (Default.brokerphone.equals("")) {
			callus.setVisibility(View.GONE);
			seperator.setVisibility(View.GONE);
		}
		callus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Each "E" in the stored phone becomes a comma before the tel: URI is built.
				// ACTION_CALL places the call directly and needs the CALL_PHONE permission.
				String brokerphone = Default.brokerphone.replace("E", ",");
				Intent callIntent = new Intent(Intent.ACTION_CALL);
				callIntent.setData(Uri.parse("tel:" + brokerphone));
				startActivity(callIntent);
			}

		});

		if (Default.brokeremail.equals("")) {
			emailus.setVisibility(View.GONE);
			seperator.setVisibility(View.GONE);
		}
		emailus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				try {

					// need this to prompts email client only
					Intent email = new Intent(Intent.ACTION_SEND);
					email.putExtra(Intent.EXTRA_EMAIL,
							new String[] { Default.brokeremail });
					email.setType("message/rfc822");
					startActivity(Intent.createChooser(email,
							"Choose an Email client :"));
				} catch (Exception e) {
					// Reached when starting the chooser throws; a short toast is shown instead of
					// the exception propagating.
					Toast.makeText(LandingPage.this,
							"There are no email clients installed.",
							Toast.LENGTH_SHORT).show();
				}

			}
		});

		closedialog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	// Ask for confirmation before exiting the app
	@Override
	public void onBackPressed() {

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(
				LandingPage.this);
		alertDialog.setMessage("Are you sure, do you want to exit?")
				.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Kills the whole process, not just this activity, so every screen
								// of the app closes at once.
								android.os.Process
										.killProcess(android.os.Process.myPid());
							}
						});

		alertDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Cancelling only closes the prompt and leaves the landing page open.
				dialog.cancel();
				
			}
		});

		alertDialog.show();
		
	}
}
