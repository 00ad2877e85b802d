/*
 * Shows one saved hashtag list so it can be edited, copied, saved or deleted. The list name
 * arrives in the "custom" extra, and its tags are read from a private file in which each line is a
 * title token followed by the tags. Saving rewrites the file through saveEntry, and deleting goes
 * through removeEntry and then closes the screen. onPause stores the title and the text in the
 * "EditLifeCycle" preferences, and onResume puts them back if the views come back empty. Each copy
 * counts down towards a rating dialog whose state lives in the "Dialog" preferences.
 */
package com.velvirix;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.auto.liker.free.fbuk.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Scanner;

public class Edit extends AppCompatActivity {
    private AdView adView;
    /**
     * The "EditLifeCycle" preferences hold the paused flag plus the last title and tags, and are
     * shared by onCreate, onPause, onResume and onDestroy.
     */
    private SharedPreferences lifecycleData;
    private EditText tagsField;
    /**
     * The list name from the "custom" extra is the key for loadTags, saveEntry and removeEntry,
     * and onResume may replace it with the recovered title.
     */
    private String title;
    /**
     * The number of copies left before the rating dialog, mirrored to the "2.6count" key.
     */
    private int attempts;
    /**
     * Created lazily in copy and kept so that the dialog listeners can write through it after copy
     * returns.
     */
    private SharedPreferences.Editor editor;

    //WHEN EDIT ACTIVITY STARTED
    //GET THE TAGS OF THE LIST FROM THE FILE
    private String loadTags(String list){
        // Stays empty when no token matches the list name or the file cannot be read.
        String item="";
        try {
            // openFileInput throws FileNotFoundException, which is an IOException, when the file
            // was never written, so that case ends in the toast below.
            FileInputStream fis = openFileInput(getString(R.string.custom_file));
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            // Reads one byte at a time until available() reports nothing left, then decodes the
            // whole file with the platform default charset.
            while(fis.available()>0){
                buffer.write(fis.read());
            }
            byte[] data = buffer.toByteArray();
            String text = new String(data);
            Scanner loader = new Scanner(text);
            while(loader.hasNext()){
                // When a token equals the list name, the rest of its line is taken as the tags.
                // For example, "Travel #sun #sea" gives " #sun #sea" here.
                if(loader.next().equals(list)){
                    item=loader.nextLine();
                    if(item.length()!=0){
                        // Drops the single space between the title and the first tag, so the
                        // example becomes "#sun #sea".
                        item=item.substring(1);
                    }
                    // Only the first match is used.
                    break;
                }
            }
            loader.close();
            fis.close();
        }catch (IOException e){
            Toast.makeText(this,getString(R.string.error_reading_file), Toast.LENGTH_LONG).show();
        }
        return item;
    }

    //INSTALLED APPLICATIONS

    private boolean isAppInstalled(String packageName) {
        // Starts false, so either failure path reports the app as not installed.
        boolean installed = false;
        try {
            PackageManager pm = getPackageManager();
            // Only whether this throws matters. NameNotFoundException means the package is absent,
            // and the returned info is ignored.
            pm.getApplicationInfo(packageName, 0);
            installed=true;
        } catch (PackageManager.NameNotFoundException e) {
            Toast.makeText(this, getString(R.string.app_not_installed), Toast.LENGTH_SHORT).show();
        }catch(NullPointerException e){
            Toast.makeText(this, getString(R.string.unexpected_error), Toast.LENGTH_SHORT).show();
        }
        return installed;
    }

    //FILE OPERATIONS

    public void removeEntry(String selectedList){
        // Rewrites the private file without every line whose first token equals selectedList,
        // keeping the other lines in order. A read failure shows a toast and leaves the file as it
        // was.
        try {
            FileInputStream fis = openFileInput(getString(R.string.custom_file));
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            while(fis.available()>0){
                buffer.write(fis.read());
            }
            byte[] data = buffer.toByteArray();
            String text = new String(data);
            Scanner sc = new Scanner(text);
            ArrayList<String> items = new ArrayList<>();

            while(sc.hasNext()){
                String title = sc.next();
                // The rest of the line keeps its leading space, so title+tags rebuilds the
                // original text. For example, "Food" and " #a #b" become "Food #a #b".
                String tags = sc.nextLine();
                if(!title.equals(selectedList)){
                    items.add(title+tags);
                }
            }
            sc.close();
            fis.close();
            // MODE_PRIVATE output replaces the whole file, so the input has to be fully read and
            // closed before this point.
            FileOutputStream fos = openFileOutput(getString(R.string.custom_file), Context.MODE_PRIVATE);
            Iterator<String> i = items.iterator();
            String newText ="";
            while (i.hasNext()){
                // Each kept entry ends with a newline, so the next scan can split the entries
                // again with nextLine.
                newText=newText+i.next()+'\n';
            }
            fos.write(newText.getBytes());
            fos.close();
        }catch (IOException e){
            Toast.makeText(this,getString(R.string.error_reading_file), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Replaces the tags of each line whose first token equals title and copies the other lines
     * unchanged. A title that is not already in the file is not added. For example, title "Food"
     * with tags "#x #y" turns the line "Food #a" into "Food #x #y".
     */
    public void saveEntry(String title, String tags){
        try {
            FileInputStream fis = openFileInput(getString(R.string.custom_file));
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            while(fis.available()>0){
                buffer.write(fis.read());
            }
            byte[] data = buffer.toByteArray();
            String text = new String(data);
            Scanner sc = new Scanner(text);
            ArrayList<String> items = new ArrayList<>();
            String itemTitle;
            String itemTags;
            while(sc.hasNext()){
                itemTitle = sc.next();
                if(itemTitle.equals(title)){
                    // Discards the old tags of the matching line.
                    sc.nextLine();
                    itemTitle = itemTitle +" "+tags;
                    items.add(itemTitle);
                }else{
                    itemTags = sc.nextLine();
                    if(!itemTags.equals("")){
                        items.add(itemTitle+itemTags);
                    }else{
                        items.add(itemTitle);
                    }
                }
            }

            sc.close();
            fis.close();
            // Uses the same replace-the-whole-file write as removeEntry, after the input has been
            // closed.
            FileOutputStream fos = openFileOutput(getString(R.string.custom_file), Context.MODE_PRIVATE);
            Iterator<String> i = items.iterator();
            String newText ="";
            while (i.hasNext()){
                newText=newText+i.next()+'\n';
            }
            fos.write(newText.getBytes());
            fos.close();
        }catch (IOException e){
            Toast.makeText(this,getString(R.string.error_reading_file), Toast.LENGTH_LONG).show();
        }
    }


    //COPY BUTTON
    public void copy(View v){

        // Puts the field's current text on the clipboard, then advances the rating countdown.
        String tags = tagsField.getText().toString();
        ClipboardManager clipboard = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Copied Text",tags);
        clipboard.setPrimaryClip(clip);
        Toast.makeText(Edit.this, getString(R.string.hashtags_copied), Toast.LENGTH_SHORT).show();
        //TO DELETE PREVIOUS RATE
        SharedPreferences rating = getSharedPreferences("Dialog",MODE_PRIVATE);
        // Removes the earlier "2.5" and "2.5count" keys, so only the "2.6" pair controls the
        // prompt.
        rating.edit().remove("2.5").apply();
        rating.edit().remove("2.5count" ).apply();
        boolean rated = rating.getBoolean("2.6",false);
        // The counter defaults to 2. On a fresh install the first copy stores 1, the second stores
        // 0, and the third shows the dialog.
        attempts = rating.getInt("2.6count",2);
        if (!rated) {
            // Reused by the three button listeners below, so it must be set before the dialog is
            // built.
            if(editor==null){
                editor = getSharedPreferences("Dialog",MODE_PRIVATE).edit();
            }
            if(attempts>0){
                editor.putInt("2.6count", --attempts).apply();
            }else{
                AlertDialog.Builder builder = new AlertDialog.Builder(Edit.this);
                builder.setTitle(R.string.app_name);
                builder.setMessage(getString(R.string.rating));
                builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // The market: URI opens the store app. If no activity handles it,
                            // ActivityNotFoundException switches to the web page.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.velvirix")));
                        } catch (ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.velvirix")));
                        }
                        // The flag is set after either page is opened, so the dialog does not
                        // return.
                        editor.putBoolean("2.6",true).apply();

                    }

                });
                builder.setNeutralButton(getString(R.string.later), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // "Later" resets the counter to 2, so two more copies pass silently and
                        // the third shows the dialog again.
                        attempts = 2;
                        editor.putInt("2.6count",attempts).apply();
                    }
                });
                builder.setNegativeButton(getString(R.string.no_thanks), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Declining also sets the flag, which ends the prompts for good.
                        editor.putBoolean("2.6", true).apply();
                    }
                });
                builder.create().show();
            }

        }
    }

    //LAUNCH SOCIAL NETWORK
    public void launchFacebook(View v) {
        // Starts a named activity of the app only when its package is installed. Otherwise
        // isAppInstalled has already shown a toast.
        if(isAppInstalled("com.facebook.katana")) {
            Intent social = new Intent(Intent.ACTION_MAIN);
            social.setClassName("com.facebook.katana", "com.facebook.katana.LoginActivity");
            startActivity(social);
        }
    }

    public void launchInstagram(View v) {
        if(isAppInstalled("com.instagram.android")) {
            Intent social = new Intent(Intent.ACTION_MAIN);
            social.setClassName("com.instagram.android", "com.instagram.android.activity.MainTabActivity");
            startActivity(social);
        }
    }

    public void launchTwitter(View v) {
        if(isAppInstalled("com.twitter.android")) {
            Intent social = new Intent(Intent.ACTION_MAIN);
            social.setClassName("com.twitter.android", "com.twitter.android.ProfileActivity");
            // Any Throwable from the first component leads to a retry with the second class name.
            // If that also fails, the error is only logged.
            try {
                startActivity(social);
            } catch (Throwable t) {
                social.setClassName("com.twitter.android", "com.twitter.applib.ProfileActivity");
                Log.e("Twitter new Version", t.toString());
                try {
                    startActivity(social);
                }
                catch (Throwable t2) {
                    Log.e("Error: ", t2.toString());
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit);
        Bundle extras = getIntent().getExtras();
        tagsField = findViewById(R.id.testo);
        // Without extras, title stays null, loadTags matches no token, and the field starts empty.
        if(extras!=null){
            title = extras.getString("custom");
        }
        setTitle(title);
        String tags = loadTags(title);
        tagsField.setText(tags);

        lifecycleData = getSharedPreferences("EditLifeCycle",MODE_PRIVATE);
        // Clears the paused flag so that onResume after a fresh start does not replace the loaded
        // tags with data left by an earlier instance.
        lifecycleData.edit().putBoolean("paused", false).apply();
        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);




    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.edit_button, menu);
        // Returning true lets the inflated menu be shown.
        return true;
    }

    @Override
    protected void onDestroy() {
        // Re-fetched here in case this instance never set the field.
        if(lifecycleData==null){
            lifecycleData=getSharedPreferences("EditLifeCycle",MODE_PRIVATE);
        }
        // Clearing the flag stops the next launch from restoring stale saved data.
        lifecycleData.edit().putBoolean("paused",false).apply();
        adView.destroy();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean optionUsed = false;
        if(tagsField==null){
            tagsField = findViewById(R.id.testo);
        }

        switch(item.getItemId()){
            case R.id.add_hashtag:
                optionUsed=true;
                // Appends a space and "#", then moves the cursor to the end so the next tag can be
                // typed straight away.
                tagsField.setText(tagsField.getText().toString() + " #");
                tagsField.setSelection(tagsField.getText().length());break;

            case R.id.save:
                optionUsed=true;
                // Writes the field text under the current title. The toast appears whether or not
                // a matching entry existed.
                saveEntry(title,tagsField.getText().toString());
                Toast.makeText(Edit.this, getString(R.string.hashtags_saved), Toast.LENGTH_SHORT).show();
                break;

            case R.id.delete:
                optionUsed = true;
                AlertDialog.Builder deleteBldr = new AlertDialog.Builder(this);
                deleteBldr.setTitle(getString(R.string.delete));
                deleteBldr.setMessage(getString(R.string.delete_warning));
                // "Yes" is the neutral button: it deletes the entry and finish closes the editor.
                // "No" has a null listener and only dismisses the dialog.
                deleteBldr.setNeutralButton(getString(R.string.yes), new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        removeEntry(title);
                        finish();

                    }
                });
                deleteBldr.setNegativeButton(R.string.no,null);
                deleteBldr.show();
                break;
        }

        // Ids not handled above go to the superclass.
        if(!optionUsed) {
            optionUsed = super.onOptionsItemSelected(item);
        }

        return optionUsed;
    }

    @Override
    protected void onPause() {
        // Stores the paused flag, the visible title and the field text with separate apply calls,
        // so onResume can restore them if the views come back empty.
        lifecycleData=getSharedPreferences("EditLifeCycle",MODE_PRIVATE);
        lifecycleData.edit().putBoolean("paused",true).apply(); //necessary in case to recover of the saved data
        lifecycleData.edit().putString("title",getTitle().toString()).apply();
        lifecycleData.edit().putString("tags",tagsField.getText().toString()).apply();
        adView.pause();
        super.onPause();
    }

    @Override
    protected void onResume() {

        if(tagsField==null){
            tagsField = findViewById(R.id.testo);
        }
        if(lifecycleData==null){
            lifecycleData=getSharedPreferences("EditLifeCycle",MODE_PRIVATE);
        }
        // Recovery runs only when the flag is set and the title or the text is empty, and the flag
        // is cleared only there. After an ordinary pause and resume it stays true until onDestroy.
        // "Hashtags" and an error string are the fallbacks when keys are missing.
        if(lifecycleData.getBoolean("paused",false)) { //recover in case the data has been lost
            if (getTitle().equals("") || tagsField.getText().toString().equals("")) {
                title = lifecycleData.getString("title", "Hashtags");
                setTitle(title);
                tagsField.setText(lifecycleData.getString("tags",getString(R.string.error_recover_tags)));
                lifecycleData.edit().putBoolean("paused", false).apply();
            }
        }
        // Resumes the ad that was paused in onPause.
        adView.resume();
        super.onResume();
    }
}
