/*
 * Shows a searchable list of named entries kept in a private app file, where each line holds a
 * name (spaces turned to underscores) followed by its hashtags. onCreate converts the older file
 * format, loads and optionally sorts the names, and binds them to the list; tapping a row opens
 * the Edit activity for that name. Menu actions append an entry, empty the file or choose a sort
 * order kept in shared preferences, and then rebuild the list from the file. A "paused" flag in
 * the same preferences makes onResume reload, so changes made in Edit show on return.
 */
package com.velvirix;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.auto.liker.free.fbuk.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Scanner;

public class Custom extends AppCompatActivity implements SearchView.OnQueryTextListener {
	private SharedPreferences prefs;
	private SearchView searchView;
	private ListView listView;
	private ArrayAdapter adapter;

	/**
	 * Current names in display order; row clicks index into this array, so it must match the
	 * adapter the list is showing.
	 */
	private String[] items;

	/**
	 * 0 keeps file order, 1 sorts A to Z and 2 sorts Z to A, matching the choices in the sort
	 * dialog.
	 */
	private int sortType;
	private AdView adView;

	// Converts the old file (entry count, then name and hashtags line pairs) to one "name hashtags" line per entry
	private void migrateOldFile() {
		// Stays true unless the old file is missing, in which case nothing is written and the
		// current file is left as it is.
		boolean didRead = true;
		FileInputStream inputStream = null;
		try {
			try {
				inputStream = openFileInput(getString(R.string.old_custom_file));
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				while (inputStream.available() > 0)
					baos.write(inputStream.read());

				String data = new String(baos.toByteArray());

				Scanner scanner = new Scanner(data);
				// The first line holds the entry count, and each entry then takes two lines: its
				// name, then its hashtags.
				String[][] tags = new String[Integer.parseInt(scanner.nextLine())][2];
				for (int i = 0; i < tags.length; i++) {
					// Spaces become underscores so the name is a single token, which is all
					// loadItems reads, e.g. "My Tags" becomes "My_Tags".
					tags[i][0] = scanner.nextLine().trim().replace(" ", "_");
					tags[i][1] = scanner.nextLine();
				}

				scanner.close();
				inputStream.close();
				// MODE_PRIVATE replaces any existing current-format file with the converted
				// entries.
				FileOutputStream outputStream = openFileOutput(getString(R.string.custom_file), MODE_PRIVATE);

				String newData = "";
				for (String[] t : tags) {
					newData += t[0] + " ";
					newData += t[1] + "\n";
				}

				outputStream.write(newData.getBytes());
				outputStream.close();
				// Deleting the old file makes later calls hit FileNotFoundException, so the
				// conversion happens only once.
				getApplicationContext().deleteFile(getString(R.string.old_custom_file));
			} catch (FileNotFoundException fileNotFoundException) {
				didRead = false;
			}
		} catch (IOException e) {
			Toast.makeText(this, getString(R.string.error_reading_file), Toast.LENGTH_LONG).show();
		}

		if (!didRead)
			if (inputStream != null)
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
	}

	private String[] loadItems() {
		String[] items = new String[0];
		boolean fileExist = false;
		FileInputStream inputStream = null;
		try {
			inputStream = openFileInput(getString(R.string.custom_file));
			fileExist = true;
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			while (inputStream.available() > 0)
				baos.write(inputStream.read());

			String data = new String(baos.toByteArray());
			Scanner scanner = new Scanner(data);
			ArrayList<String> strings = new ArrayList<>();
			// next() takes the first token of a line as the name and nextLine() skips the
			// hashtags, e.g. "Travel #trip #sea" yields "Travel".
			while (scanner.hasNext()) {
				strings.add(scanner.next());
				scanner.nextLine();
			}

			items = strings.toArray(new String[strings.size()]);
			scanner.close();
			inputStream.close();
		} catch (FileNotFoundException e) {
			fileExist = false;
		} catch (IOException e) {
			Toast.makeText(this, getString(R.string.error_reading_file), Toast.LENGTH_LONG).show();
		}

		// With no file yet, the list is seeded with the example entry, and addItem creates the
		// file so the next load finds it.
		if (!fileExist) {
			items = new String[] {getString(R.string.custom_example)};
			addItem(getString(R.string.custom_example));
			if (inputStream != null)
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}

		// Reads the saved preference, so the sort dialog's choice applies as soon as the list
		// reloads; with 1, ["beta","Alpha"] becomes ["Alpha","beta"].
		int sortType = prefs.getInt("sortType", 0);

		if (sortType == 1)
			Arrays.sort(items, new CaseInsensitiveComparator());
		else if (sortType == 2)
			Arrays.sort(items, Collections.reverseOrder(new CaseInsensitiveComparator()));

		return items;
	}

	private boolean containsItem(String item) {
		// Normalizes input the same way addItem stores it, so "my tags" matches a stored "My_Tags"
		// regardless of case.
		String newItem = item.trim().replace(" ", "_").toLowerCase();
		boolean contains = false;
		for (int i = 0; i < items.length && !contains; i++) {
			if (items[i].toLowerCase().equals(newItem))
				contains = true;
		}

		return contains;
	}

	private String[] filterItems(String f) {
		ArrayList<String> filtered = new ArrayList<>();
		for (String s : items) {
			// Case-insensitive substring match, e.g. "tr" keeps "Travel" and "Astro".
			if (s.toUpperCase().contains(f.toUpperCase())) {
				filtered.add(s);
			}
		}

		return filtered.toArray(new String[filtered.size()]);
	}

	public void openEdit(String custom) {
		Intent intent = new Intent(Custom.this, Edit.class);
		// Edit receives the stored name, with underscores, under the "custom" extra.
		intent.putExtra("custom", custom);
		startActivity(intent);
	}

	public void addItem(String item) {
		if (!item.trim().equals("")) {
			try {
				// MODE_APPEND adds one line, and the new entry starts with the default hashtags; a
				// blank name only shows a toast and writes nothing.
				FileOutputStream outputStream = openFileOutput(getString(R.string.custom_file), MODE_APPEND);
				outputStream.write(((item.trim().replace(" ", "_") + " " + getString(R.string.default_hashtags) + "\n").getBytes()));
				outputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else
			Toast.makeText(this, getString(R.string.name_empty_error), Toast.LENGTH_LONG).show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prefs = getSharedPreferences("CustomLifecycle", MODE_PRIVATE);
		// Clears the flag so the onResume that follows does not reload a list that was just
		// loaded.
		prefs.edit().putBoolean("paused", false).apply();
		sortType = prefs.getInt("sortType", 0);

		setContentView(R.layout.custom);
		listView = findViewById(R.id.list);

		// Conversion runs before loading so entries from the old format appear on the first load.
		migrateOldFile();
		items = loadItems();
		adapter = new ArrayAdapter<>(this, R.layout.row, R.id.text, items);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> listView, View view, int p, long id) {
				// Reads the items field at click time, so it follows reloads that reassign the
				// array.
				openEdit(items[p]);
			}
		});

		adView = findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.custom_button, menu);
		MenuItem item = menu.findItem(R.id.search);
		searchView = (SearchView) MenuItemCompat.getActionView(item);
		searchView.setOnQueryTextListener(this);
		// Turns off keyboard suggestions while typing a search.
		searchView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

		return true;
	}

	@Override
	protected void onDestroy() {
		if (prefs == null)
			prefs = getSharedPreferences("CustomLifecycle", MODE_PRIVATE);

		// Resets the flag so a new instance does not start in the paused state.
		prefs.edit().putBoolean("paused", false).apply();

		adView.destroy();
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;

		switch (item.getItemId()) {
			case R.id.add:
				AlertDialog.Builder alert = new AlertDialog.Builder(this);
				alert.setTitle(getString(R.string.title));
				alert.setMessage(getString(R.string.custom_category));

				final EditText editText = new EditText(this);
				editText.requestFocus();
				alert.setView(editText);

				alert.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int button) {
						String newItem = editText.getText().toString();
						// Duplicate names are rejected with a toast, using the items loaded most
						// recently.
						if (!containsItem(newItem))
							addItem(newItem);
						else
							Toast.makeText(Custom.this, getString(R.string.custom_already_present), Toast.LENGTH_LONG).show();

						// Reloading from the file puts the new entry where the saved sort order
						// places it.
						items = loadItems();
						listView.setAdapter(new ArrayAdapter(getApplicationContext(), R.layout.row, R.id.text, items));
					}
				});
				alert.show();
				break;
			case R.id.delete_all:
				AlertDialog.Builder warningDialog = new AlertDialog.Builder(Custom.this);
				warningDialog.setTitle(getString(R.string.delete_all));
				warningDialog.setMessage(getString(R.string.delete_warning));
				warningDialog.setNeutralButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							// Opening in MODE_PRIVATE and closing at once leaves an empty file,
							// and since the file still exists, loadItems will not seed the example
							// again.
							openFileOutput(getString(R.string.custom_file), MODE_PRIVATE).close();
							items = new String[0];
							listView.setAdapter(new ArrayAdapter(getApplicationContext(), R.layout.row, R.id.text, items));
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				});
				warningDialog.setNegativeButton(getString(R.string.no), null);
				warningDialog.show();
				break;
			case R.id.sort:
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(getString(R.string.sorting_type));
				// The current sortType is preselected in the choice list.
				builder.setSingleChoiceItems(new CharSequence[]{getString(R.string.not_sorted), getString(R.string.a_z), getString(R.string.z_a)}, sortType, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						switch (item) {
							case 0:
								sortType = 0;
								break;
							case 1:
								sortType = 1;
								break;
							case 2:
								sortType = 2;
								break;
						}

						// The choice is saved on each tap, even if the dialog is later dismissed;
						// the list is reordered only when OK is pressed.
						prefs.edit().putInt("sortType", sortType).apply();
					}
				});

				builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// loadItems reads the order just saved to the preferences.
						items = loadItems();
						listView.setAdapter(new ArrayAdapter(getApplicationContext(), R.layout.row, R.id.text, items));
					}
				});

				AlertDialog alertDialog = builder.create();
				alertDialog.show();
				break;
			default:
				ret = super.onOptionsItemSelected(item);
		}

		return ret;
	}

	@Override
	protected void onPause() {
		// Marks the pause so onResume reloads, for example after returning from Edit.
		prefs.edit().putBoolean("paused", true).apply();
		adView.pause();
		super.onPause();
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		if (newText.length() > 0) {
			// The filtered list needs its own click listener because the row position indexes the
			// filtered array, not items. It opens the row that the list shows, so it stays right
			// after add or sort puts all items back in the list.
			final String[] filtered = filterItems(newText);
			listView.setAdapter(new ArrayAdapter<>(this, R.layout.row, R.id.text, filtered));
			adapter.notifyDataSetChanged();
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> listView, View view, int p, long id) {
					openEdit((String) listView.getItemAtPosition(p));
				}
			});
		} else {
			// An empty query restores the full list, and the listener once again indexes items
			// directly.
			listView.setAdapter(new ArrayAdapter<>(this, R.layout.row, R.id.text, items));
			adapter.notifyDataSetChanged();
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> listView, View view, int p, long id) {
					openEdit(items[p]);
				}
			});
		}

		return true;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// Removing focus leaves the query text and the filtered list in place.
		searchView.clearFocus();
		return true;
	}

	@Override
	protected void onResume() {
		if (prefs == null)
			prefs = getSharedPreferences("CustomLifecycle", MODE_PRIVATE);

		// Reloads only after a pause; on the first start, onCreate has already loaded the list.
		if (prefs.getBoolean("paused", false)) {
			if (listView == null)
				listView = findViewById(android.R.id.list);

			items = loadItems();
			adapter = new ArrayAdapter<>(this, R.layout.row, R.id.text, items);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> listView, View view, int p, long id) {
					openEdit(items[p]);
				}
			});

			// Clears the flag so resuming again without a pause skips the reload.
			prefs.edit().putBoolean("paused", false).apply();
		}

		adView.resume();
		super.onResume();
	}

	private class CaseInsensitiveComparator implements Comparator<String> {
		@Override
		public int compare(String lhs, String rhs) {
			return compareIgnoreCase(lhs, rhs);
		}

		public int compareIgnoreCase(String lhs, String rhs) {
			// Lowercases both sides before comparing, so "apple" sorts before "Banana" ("apple" <
			// "banana").
			return lhs.toLowerCase().compareTo(rhs.toLowerCase());
		}
	}
}
