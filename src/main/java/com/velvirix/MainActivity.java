/*
 * Shows a searchable list of categories and opens the chosen one. The list holds three fixed
 * entries from string resources, followed by the distinct first tokens of each line of a raw text
 * resource. The custom entry opens Custom, and any other name is passed to Category. Typing in the
 * search field swaps the list for a case-insensitive filtered copy. A paused flag in the
 * "MainLifecycle" preferences lets onResume reload the list if the categories were lost.
 */
package com.velvirix;

import de.cketti.library.changelog.ChangeLog;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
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
import java.util.Scanner;

public class MainActivity extends AppCompatActivity implements SearchView.OnQueryTextListener{
    /**
     * The "MainLifecycle" preferences hold only the paused flag.
     */
    private SharedPreferences lifecycleData;
    private AdView adView;
    //CATEGORY
    private String[] categories;
    private ListView mainList;
    private ArrayAdapter<String> adapter;

    /**
     * Holds the result of the last non-empty query. The click listener set in onQueryTextChange
     * indexes into it.
     */
    private String[] filteredCategories;

    //SEARCH FIELD
    private SearchView searchView;



    /**
     * Only the exact text "Custom" opens Custom, with no extras. Any other name goes to Category
     * as the "category" extra.
     */
    private void openCategory(String selectedList){

        Intent categoryInst;
        if(selectedList.equals("Custom")) {
            categoryInst = new Intent(MainActivity.this, Custom.class);
        }else{
            categoryInst = new Intent(MainActivity.this,Category.class);
            categoryInst.putExtra("category",selectedList);
        }
        startActivity(categoryInst);
    }

    private String[] loadCategories() throws IOException{

            // Reads the raw resource byte by byte while available() is above zero, then decodes it
            // with the default charset.
            InputStream fis = getResources().openRawResource(R.raw.hashtags);
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            while(fis.available()>0){
                buffer.write(fis.read());
            }
            fis.close();
            byte[] data = buffer.toByteArray();
            String text = new String(data);
            Scanner scanner = new Scanner(text);
            ArrayList<String> checkList = new ArrayList<>();
            // These three entries always lead the list, in this order.
            checkList.add(getString(R.string.custom));
            checkList.add(getString(R.string.all));
            checkList.add(getString(R.string.popular));
            // The first token of each line is the category, and the rest of the line is skipped.
            // For example, "Travel #a", "Food #b", "Travel #c" add Travel and Food once each.
            while(scanner.hasNext()){
                String category = scanner.next();
                scanner.nextLine();
                //SKIPS REPETITIONS
                if(!checkList.contains(category)) {
                    checkList.add(category);
                }
            }
        return checkList.toArray(new String[checkList.size()]);
    }

    //SEARCHFIELD
    private String[] filterCategories(String search){
        // Keeps the entries that contain the search text, ignoring case, in their original order.
        // For example, "tra" keeps "Travel". An empty search keeps every entry.
        ArrayList<String> categoryChecker = new ArrayList<>();
        for(int i = 0; i< categories.length;i++){
            if(categories[i].toUpperCase().contains(search.toUpperCase())){
                categoryChecker.add(categories[i]);
            }
        }
        return categoryChecker.toArray(new String[categoryChecker.size()]);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        if(this.getSupportActionBar()!=null){
            this.getSupportActionBar().setHomeButtonEnabled(true);
            this.getSupportActionBar().setDisplayShowHomeEnabled(true);
            this.getSupportActionBar().setIcon(R.drawable.ic_actionbar);
            this.getSupportActionBar().setTitle("  "+getResources().getString(R.string.app_name));
        }

        ChangeLog changeLog = new ChangeLog(this);
        // The dialog appears only when ChangeLog reports a first run.
        if(changeLog.isFirstRun()){
            changeLog.getLogDialog().show();
        }


        //GETTING THE CATEGORIES FROM THE RAW RESOURCES

        try {
            // On failure the stack trace is printed and categories keeps its previous value, null
            // at first.
            categories = loadCategories();
        } catch (IOException e) {
            e.printStackTrace();
        }
        //FILLING THE MAIN LIST
        mainList=findViewById(R.id.list);
        // Item positions match indexes in categories as long as this full-array adapter is shown.
        adapter=new ArrayAdapter<>(this, R.layout.row, R.id.text, categories);
        mainList.setAdapter(adapter);
        mainList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String selectedList = categories[position];
                openCategory(selectedList);
            }
        });
        //LIFECYCLE
        lifecycleData = getSharedPreferences("MainLifecycle",MODE_PRIVATE);
        // Clears the flag so that onResume of this fresh instance skips the reload.
        lifecycleData.edit().putBoolean("paused",false).apply();
        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.activity_main, menu);
        MenuItem searchItem = menu.findItem(R.id.search);
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        // Registering this activity as the listener makes every keystroke call onQueryTextChange.
        // Suggestions are turned off for the field.
        searchView.setOnQueryTextListener(this);
        searchView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        return true;
    }

    //LIFECYCLE
    @Override
    protected void onDestroy() {
        if(lifecycleData==null){
            lifecycleData=getSharedPreferences("MainLifecycle",MODE_PRIVATE);
        }
        lifecycleData.edit().putBoolean("paused", false).apply();
        adView.destroy();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Starts true, and only the default branch asks the superclass.
        boolean optionUsed = true;
        switch(item.getItemId()){
            case R.id.search:
                // setIconified(false) expands the search field for typing.
                searchView.setIconified(false);
                break;

            case R.id.request_category:
                // A SENDTO intent whose data comes from the support_email string, with the subject
                // and a "Category: " body prefilled.
                Intent emailInst = new Intent(Intent.ACTION_SENDTO);
                emailInst.setType("text/plain");
                emailInst.putExtra(Intent.EXTRA_SUBJECT, "Request category");
                emailInst.putExtra(Intent.EXTRA_TEXT, "Category: ");
                emailInst.setData(Uri.parse(getString(R.string.support_email)));
                emailInst.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(emailInst);
                break;

            case R.id.changelog:
                ChangeLog changelog = new ChangeLog(this);
                // Shows the full change log whenever it is chosen.
                changelog.getFullLogDialog().show();
                break;

            default:optionUsed = super.onOptionsItemSelected(item);
        }
        return optionUsed;
    }

    @Override
    protected void onPause() {
        if(lifecycleData==null){
            lifecycleData=getSharedPreferences("MainLifecycle",MODE_PRIVATE);
        }
        // A true flag tells onResume that this instance has been paused at least once.
        lifecycleData.edit().putBoolean("paused", true).apply(); //necessary in case to recover of the saved data
        adView.pause();
        super.onPause();
    }

    @Override
    public boolean onQueryTextChange(String s) {

        // A non-empty query gets a new adapter over the filtered array and a matching listener, so
        // a clicked position indexes filteredCategories. An empty query restores the full array
        // and its own listener. The adapter field keeps the adapter set in onCreate or onResume.
        if(s.length()>0){
            filteredCategories = filterCategories(s);
            mainList.setAdapter(new ArrayAdapter<>(this, R.layout.row, R.id.text, filteredCategories));
            adapter.notifyDataSetChanged();
            mainList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    String selectedList = filteredCategories[position];
                    openCategory(selectedList);
                }
            });
        }else{
            mainList.setAdapter(new ArrayAdapter<>(this, R.layout.row, R.id.text, categories));
            adapter.notifyDataSetChanged();
            mainList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    String selectedList = categories[position];
                    openCategory(selectedList);
                }
            });
        }

        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String s) {

        // Filtering already happened in onQueryTextChange, so submitting only removes focus from
        // the field.
        searchView.clearFocus();
        return true;
    }

    //LIFECYCLE
    @Override
    protected void onResume() {

        if(lifecycleData==null){
            lifecycleData = getSharedPreferences("MainLifecycle",MODE_PRIVATE);
        }
        //recover in case the data has been lost
        if(lifecycleData.getBoolean("paused",false)) {
                // Reloads and rebinds only when the flag is set and categories is null. The flag
                // is cleared only in this branch.
                if(categories==null) {
                    try {
                        categories = loadCategories();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    //FILLING THE MAIN LIST
                    if(mainList==null) {
                        mainList = findViewById(R.id.list);
                    }
                    // Rebuilds the full list the same way onCreate does, so positions index
                    // categories again.
                    adapter = new ArrayAdapter<>(this, R.layout.row, R.id.text, categories);
                    mainList.setAdapter(adapter);
                    mainList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            String selectedList = categories[position];
                            openCategory(selectedList);
                        }
                    });
                    lifecycleData.edit().putBoolean("paused", false).apply();
                }
        }
        // Resumes the ad that was paused in onPause.
        adView.resume();
        super.onResume();
    }
}
