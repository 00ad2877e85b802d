/*
 * Shows the hashtag entries of one category, read from a raw text resource, filters them as the
 * user types in the search view, and opens the Tags screen for a tapped entry. onCreate builds the
 * list from the "category" intent extra. onPause saves the category and a paused flag to shared
 * preferences, and onResume uses them to rebuild the list when tags is null. Each row click
 * listener indexes the array the list currently shows, so the adapter and listener are always
 * replaced together.
 */
package com.velvirix;

import de.cketti.library.changelog.ChangeLog;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.auto.liker.free.fbuk.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Scanner;

public class Category extends AppCompatActivity implements SearchView.OnQueryTextListener
{
	private String category;
	private String[] tags;
	private ListView listView;
	private ArrayAdapter adapter;
	private SearchView searchView;

	private SharedPreferences prefs;
	private AdView adView;

	/**
	 * Treats each line as whitespace-separated tokens: the first is the category and the second is
	 * the tag, and the rest of the line is skipped. Returns an empty array when no line matches.
	 */
	private String[] loadTags(String category) throws IOException
	{
		InputStream is = getResources().openRawResource(R.raw.hashtags);
		// filter hashtags text file by cagegory (tag)
		ByteArrayOutputStream barray = new ByteArrayOutputStream();
		while(is.available() > 0)
		{
			barray.write(is.read());
		}
		is.close();
		byte[] bytes = barray.toByteArray();
		// Decodes the bytes with the platform default charset.
		String content = new String(bytes);
		Scanner in = new Scanner(content);

		ArrayList<String> list = new ArrayList<>();
		boolean write = false;

		if(category.equals(getString(R.string.all)))
		{
			// For the "all" category, every line gives its second token, and the result is sorted.
			// Each line needs at least two tokens, or next() reads into the following line.
			while (in.hasNext())
			{
				in.next();
				list.add(in.next());
				in.nextLine();
			}

			Collections.sort(list);
		}
		else
		{
			// the hashtags file names this category "Popular"
			if(category.equals(getString(R.string.popular)))
			{
				category = "Popular";
			}

			while (in.hasNext())
			{
				String cat = in.next();
				// Lines for one category must be contiguous. Collection starts at the first
				// matching line and stops at the first non-matching line after it, so later
				// matching lines are ignored.
				if(cat.equals(category))
				{
					write = true;
					list.add(in.next());
				}
				else if(write)
				{
					break;
				}
				in.nextLine();
			}
		}

		return list.toArray(new String[list.size()]);
	}

	private void openTags(String subCategory)
	{
		Intent intent = new Intent(Category.this, Tags.class);
		intent.putExtra("subCategory", subCategory);
		startActivity(intent);
	}

	/**
	 * Matches case-insensitively on substrings and keeps the order of tags. For example, "cat"
	 * matches "#Cats". An empty filter matches every entry.
	 */
	private String[] filterTags(String filter)
	{
		ArrayList<String> list = new ArrayList<>();
		for(String t : tags)
		{
			if(t.toUpperCase().contains(filter.toUpperCase()))
			{
				list.add(t);
			}
		}
		return list.toArray(new String[list.size()]);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.category);
		Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
			category = extras.getString("category");
			try
			{
				// If loading throws, tags stays null.
				tags = loadTags(category);
			}
			catch(IOException e)
			{
				e.printStackTrace();
			}
		}

		setTitle(category);

		// display tags
		listView = findViewById(android.R.id.list);
		adapter = new ArrayAdapter(this, R.layout.row, R.id.text, tags);
		listView.setAdapter(adapter);

		// row click event
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
			{
				// Here position indexes the full tags array, because this adapter shows tags.
				openTags(tags[position]);
			}
		});

		prefs = getSharedPreferences("CategoryLifecycle", MODE_PRIVATE);
		// Clears any paused flag left from an earlier instance.
		prefs.edit().putBoolean("paused", false).apply();

		// load ad
		adView = findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build(); // Create ad request.
		adView.loadAd(adRequest); // Begin loading the ad.
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main, menu);

		// search
		searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.search));
		searchView.setOnQueryTextListener(this);
		searchView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

		return true;
	}

	@Override
	protected void onDestroy()
	{
		if(prefs == null)
		{
			prefs = getSharedPreferences("CategoryLifecycle", MODE_PRIVATE);
		}
		prefs.edit().putBoolean("paused", false).apply();

		adView.destroy();

		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch(item.getItemId())
		{
			case android.R.id.home:
				NavUtils.navigateUpFromSameTask(this);
				break;
			case R.id.search:
				searchView.setIconified(false);
				break;
			case R.id.request_category:
				// Opens an email composer addressed by a send-to URI from resources, with a preset
				// subject and body.
				Intent email = new Intent(Intent.ACTION_SENDTO);
				email.setType("text/plain");
				email.putExtra(Intent.EXTRA_SUBJECT, "Request category");
				email.putExtra(Intent.EXTRA_TEXT, "Category: ");
				email.setData(Uri.parse(getString(R.string.support_email)));
				email.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(email);
				break;
			case R.id.changelog:
				new ChangeLog(this).getFullLogDialog().show();
			break;
			default:
				return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	protected void onPause()
	{
		// Stores the flag and category that onResume reads to restore the list.
		prefs.edit().putBoolean("paused", true).apply();
		prefs.edit().putString("category", category).apply();
		adView.pause();
		super.onPause();
	}

	@Override
	public boolean onQueryTextChange(String text)
	{
		// Rebinds both adapter and listener so a tap maps to the filtered array. For example, with
		// tags {"#a","#ab","#b"} and text "b", filter is {"#ab","#b"}, and position 0 opens "#ab".
		if (text.length() > 0)
		{
			final String[] filter = filterTags(text);
			listView.setAdapter(new ArrayAdapter(this, R.layout.row, R.id.text, filter));
			adapter.notifyDataSetChanged();

			// row click event
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
				{
					openTags(filter[position]);
				}
			});
		}
		else
		{
			// An empty query restores the full list, and taps index tags again.
			listView.setAdapter(new ArrayAdapter(this, R.layout.row, R.id.text, tags));
			adapter.notifyDataSetChanged();

			// row click event
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
				{
					openTags(tags[position]);
				}
			});
		}
		return true;
	}

	@Override
	public boolean onQueryTextSubmit(String text)
	{
		searchView.clearFocus();
		// Filtering already happens on each change, so submit only drops focus and reports the
		// event handled.
		return true;
	}

	@Override
	protected void onResume()
	{
		if(prefs == null)
		{
			prefs = getSharedPreferences("CategoryLifecycle", MODE_PRIVATE);
		}
		// Rebuilds only when the paused flag is set and tags is null. The category falls back to
		// the "all" string when none was saved.
		if(prefs.getBoolean("paused", false))
		{
			if(tags == null)
			{
				if(listView == null)
				{
					listView = findViewById(android.R.id.list);
				}

				category = prefs.getString("category", getString(R.string.all));

				try
				{
					tags = loadTags(category);
				}
				catch(IOException e)
				{
					e.printStackTrace();
				}

				setTitle(category);

				// display tags
				adapter = new ArrayAdapter(this, R.layout.row, R.id.text, tags);
				listView.setAdapter(adapter);

				// row click event
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{
					@Override
					public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
					{
						openTags(tags[position]);
					}
				});

				// Clears the flag so later resumes skip the rebuild.
				prefs.edit().putBoolean("paused", false).apply();
			}
		}
		adView.resume();
		super.onResume();
	}
}
