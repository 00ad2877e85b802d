/*
 * Shows the hashtag list for one subcategory passed in the launching intent, read from a bundled
 * raw text resource, and lets the user copy it or open one of three social apps. Copying puts the
 * text on the clipboard and drives a rating prompt whose state lives in the "Dialog" preferences
 * file. A second preferences file, "TagsLifecycle", records whether the screen was paused along
 * with its title and tags, so onResume can put them back if they come back empty. Each lifecycle
 * callback also forwards to the ad view that onCreate loads.
 */
package com.velvirix;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.auto.liker.free.fbuk.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

public class Tags extends AppCompatActivity {
	private TextView tagsView;
	private SharedPreferences lifecyclePrefs;
	private String subCategory;
	private AdView adView;
	private SharedPreferences.Editor prefsEditor;    //Prefs may be null til first use
	private int rating_count;

	/**
	 * Reads the whole raw resource into a byte buffer, decodes it with the platform default
	 * charset, then scans it line by line. The second token of each line is compared with sub, so
	 * sub has to be a single token without whitespace to match. The error string is returned when
	 * nothing matches, including when sub is null.
	 */
	private String lookupTags(String sub) throws IOException {
		String value = getString(R.string.error_recover_tags);    //Default

		//Open the resources file
		InputStream in_s = getResources().openRawResource(R.raw.hashtags);
		ByteArrayOutputStream tags_stream = new ByteArrayOutputStream();    //Create buffer
		while(in_s.available() > 0){
			tags_stream.write(in_s.read());
		}
		in_s.close();
		byte[] b = tags_stream.toByteArray();    //Buffer's content
		String text = new String(b);

		//Each line: a leading word, the subcategory, then its tags
		Scanner s = new Scanner(text);
		while(s.hasNext()){
			s.next();
			// The first next() drops the leading word and this one reads the subcategory. For a
			// line "w food #a #b" and sub "food", nextLine() returns " #a #b" and substring(1)
			// gives "#a #b".
			if(s.next().equals(sub))	//Found the correct subcategory
			{
				value = s.nextLine().substring(1);
				//Rest of the line without the leading space
				break;
			}else{
				// Skips the rest of a non-matching line so the next pair of tokens is read from
				// the following line.
				s.nextLine();
			}
		}

		return value;
	}

	/**
	 * True only when the package manager knows the package. Otherwise a toast is shown and false
	 * is returned, so the launch methods below do nothing further.
	 */
	private boolean isAppInstalled(String appName){
		boolean exists = false;

		try{
			getPackageManager().getApplicationInfo(appName, 0);
			exists = true;
		}catch (PackageManager.NameNotFoundException nnfe)
		{
			Toast.makeText(this, R.string.application_not_installed, Toast.LENGTH_SHORT).show();
		}catch (NullPointerException npe){
			Toast.makeText(this, R.string.unexpected_error, Toast.LENGTH_SHORT).show();
		}

		return exists;
	}

	public void copy(View view)
	{
		final String copiedTags = tagsView.getText().toString();
		ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		ClipData clip = ClipData.newPlainText("Copied Text", copiedTags);
		clipboard.setPrimaryClip(clip);
		Toast.makeText(this, getString(R.string.hashtags_copied), Toast.LENGTH_SHORT).show();

		//Call rating AlertDialog:
        SharedPreferences dialogPrefs = getSharedPreferences("Dialog", MODE_PRIVATE);
        // Clears the "2.5" entries from the "Dialog" file on every copy. Only the "2.6" flag and
        // counter are read from here on.
        dialogPrefs.edit().remove("2.5").apply();
        dialogPrefs.edit().remove("2.5count").apply();
        boolean rated = dialogPrefs.getBoolean("2.6", false);
        // With the default of 2, the first copy lowers the counter to 1, the second lowers it to
        // 0, and the third shows the dialog. The counter stays 0, so each later copy shows the
        // dialog again until a button changes the stored state.
        rating_count = dialogPrefs.getInt("2.6count", 2);
        if(!rated)
        {
			// Created before the dialog is built, so the button listeners below always find it
			// non-null.
			if(prefsEditor == null){
				prefsEditor = getSharedPreferences("Dialog", MODE_PRIVATE).edit();
			}
            if(rating_count > 0){    //Count down copies before asking
                rating_count--;
                prefsEditor.putInt("2.6count", rating_count).apply();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.app_name);
                builder.setMessage(getString(R.string.rating));

                builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try{
                            // Opens the store listing through the market scheme. If no activity
                            // handles that scheme, the same page is opened over http instead.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.velvirix")));
                        }catch (ActivityNotFoundException anfe){
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.velvirix")));
                        }
                        // Marks the prompt as answered so later copies skip it.
                        prefsEditor.putBoolean("2.6", true).apply();
                    }
                });
                    builder.setNeutralButton(R.string.later, new DialogInterface.OnClickListener() {
                        //Ask again after the count runs out
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Resetting to 2 brings the prompt back on the third copy after this
                            // one.
                            rating_count = 2;
                            prefsEditor.putInt("2.6count", rating_count).apply();
                        }
                    });
                        builder.setNegativeButton(R.string.no_thanks, new DialogInterface.OnClickListener() {
                            //Never ask again
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                prefsEditor.putBoolean("2.6", true).apply();
                            }
                        });
                builder.create().show();
            }
        }
	}

	public void launchFacebook(View view) {
		// Starts a fixed activity of the package by explicit class name. When the package is
		// absent, only the toast from isAppInstalled appears.
		if(isAppInstalled("com.facebook.katana")){
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.setClassName("com.facebook.katana", "com.facebook.katana.LoginActivity");
			Tags.this.startActivity(intent);
		}
	}

	public void launchInstagram(View view)
	{
		if(isAppInstalled("com.instagram.android")){
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.setClassName("com.instagram.android", "com.instagram.android.activity.MainTabActivity");
			Tags.this.startActivity(intent);
		}
	}

	public void launchTwitter(View view)
	{
		if(isAppInstalled("com.twitter.android")){
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.setClassName("com.twitter.android", "com.twitter.android.ProfileActivity");
			try{
				startActivity(intent);
			}catch(Throwable t){
				intent.setClassName("com.twitter.android", "com.twitter.applib.ProfileActivity");
				Log.e("Twitter new Version", t.toString());
				try{
					startActivity(intent);
				}catch(Throwable t2) {
					Log.e("Error: ", t2.toString());
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tags);
		// subCategory stays null when the intent has no extras. The title is then null, and
		// lookupTags returns the error string.
		Bundle extras = getIntent().getExtras();
		if(extras != null) {
			subCategory = extras.getString("subCategory");
		}
		setTitle(subCategory);

		tagsView = findViewById(android.R.id.list);

		try {
			tagsView.setText(lookupTags(subCategory));
		} catch (IOException e) {
			e.printStackTrace();
		}
		// This file holds the paused flag, title and tags that onPause writes and onResume reads.
		lifecyclePrefs = getSharedPreferences("TagsLifecycle", MODE_PRIVATE);
		lifecyclePrefs.edit().putBoolean("paused", false).apply(); //Freshly created, so not paused

		// Lookup the AdView in the layout XML file.
		adView = findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		// Loads an ad with a default request. onPause, onResume and onDestroy forward to this
		// view.
		adView.loadAd(adRequest);
	}

	@Override
	protected void onDestroy(){

		if(lifecyclePrefs == null)	lifecyclePrefs = getSharedPreferences("TagsLifecycle", MODE_PRIVATE);
		// Clears the flag on the way out, as onCreate does, so only a pause followed by a resume
		// can trigger the restore.
		lifecyclePrefs.edit().putBoolean("paused", false).apply();

		adView.destroy();

		super.onDestroy();
	}

	@Override
	protected void onPause()
	{
		if(lifecyclePrefs == null)	lifecyclePrefs = getSharedPreferences("TagsLifecycle", MODE_PRIVATE);
		// Each value is written through its own editor with apply(), so the flag, title and tags
		// are queued as three separate writes.
		lifecyclePrefs.edit().putBoolean("paused", true).apply();

		//Save title and tags so they can be restored on resume
		lifecyclePrefs.edit().putString("title", getTitle().toString()).apply();
		lifecyclePrefs.edit().putString("tags", tagsView.getText().toString()).apply();

		adView.pause();
		super.onPause();
	}
	@Override
	protected void onResume()
	{
		if(lifecyclePrefs == null)	lifecyclePrefs = getSharedPreferences("TagsLifecycle", MODE_PRIVATE);
		if(tagsView == null)	tagsView = findViewById(android.R.id.list);
		// Restores only when a pause was recorded, falling back to "Hashtags" and the error string
		// if nothing was saved. Clearing the flag afterwards stops the stored copy from being
		// applied again until the next pause.
		if(lifecyclePrefs.getBoolean("paused", false)){
			if(getTitle().equals("") || tagsView.getText().equals(""))		//Restore lost title or tags
			{
				setTitle(lifecyclePrefs.getString("title", "Hashtags"));
				tagsView.setText(lifecyclePrefs.getString("tags", getString(R.string.error_recover_tags)));
				lifecyclePrefs.edit().putBoolean("paused", false).apply();
			}
		}
		// The ad view is resumed before super.onResume, just as onPause pauses it before
		// super.onPause.
		adView.resume();
		super.onResume();
	}
}
