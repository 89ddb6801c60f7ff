/*
 * Shows the home screen: a swipe-to-refresh list of articles and tweets from the "GetHome" API
 * call, framed by a profile header, a row of shortcut buttons, an optional current-promotion
 * header and a footer with legal links and the app version. onCreate either rebuilds the user from
 * the saved token on a background task or goes straight to refresh. refresh removes the old header
 * and footer views and calls fetch. On success, fetch's handler builds the Home rows, calls
 * setHeader, installs a new Adapter and then syncs promotions. The sync writes new, changed or
 * deleted promotions to the shared Realm, relabels the promotion header, may open
 * PromotionsActivity, and saves the sync time in shared preferences.
 */
package com.welsafen.zambia.customer.home;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.welsafen.zambia.c2.android.AsyncResponse;
import com.welsafen.zambia.c2.android.Utils;
import com.welsafen.zambia.customer.BaseActivity;
import com.welsafen.zambia.customer.MyApplication;
import com.welsafen.zambia.customer.R;
import com.welsafen.zambia.customer.account.Devices;
import com.welsafen.zambia.customer.account.Login;
import com.welsafen.zambia.customer.account.MyAccountLoggedInActivity;
import com.welsafen.zambia.customer.account.Payment;
import com.welsafen.zambia.customer.dao.Home;
import com.welsafen.zambia.customer.dao.User;
import com.welsafen.zambia.customer.database.Promotions;
import com.welsafen.zambia.customer.helpdesk.Contact;
import com.welsafen.zambia.customer.knowledgebase.Categories;
import com.welsafen.zambia.customer.locations.Map;
import com.welsafen.zambia.customer.promotions.PromotionsActivity;
import com.welsafen.zambia.customer.survey.Introduction;

import io.realm.Realm;
import io.realm.RealmResults;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

// =============================================================================
public class List extends BaseActivity 
{
    // ---------------------------------------------------------------------------------------------    
    private SwipeRefreshLayout swipeContainer;
    
    private ListView listView;
    private int page_index = 0;
    private int page_size = 50;
    private Boolean load_more = true;
    /**
     * Replaced by a new Adapter after every load that returns at least one article or tweet; a
     * load with none keeps the previous one.
     */
    private Adapter adapter;
    /**
     * Rebuilt from scratch on every fetch; each successful load gives the list a new adapter over it.
     */
    private java.util.List<Home> homeList;
    /**
     * These four views are kept so refresh can detach them before setHeader adds new ones;
     * promotionsHeaderView stays null until some stored promotion's date range contains the
     * current time.
     */
    View footerView;
    View headerView;
    View shortcuts_headerView;
    View promotionsHeaderView;
    // ---------------------------------------------------------------------------------------------    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Passes the screen name and the home layout to BaseActivity, which supplies
        // titlebar_title, sharedPreferences, tasks and the loader and error helpers used below.
        super.onCreate(savedInstanceState, "Home", R.layout.activity_home);
        titlebar_title.setText("Sample Telecom");
        listView = findViewById(R.id.list);
        swipeContainer = findViewById(R.id.refresher);
        // Pull-to-refresh runs the same path as startup; refresh skips the loader dialog while the
        // swipe spinner is already showing.
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){
            @Override
            public void onRefresh(){
                refresh();
            }
        });
        showLoader("Working", "Loading details...");
        // With no token in the in-memory user, the user is rebuilt off the main thread from the
        // token saved in shared preferences, or from an empty string if none is saved; otherwise
        // the current user is reused and the home loads at once.
        if (MyApplication.CurrentUser.Token.isEmpty())
        {
            FetchData t = new FetchData();
            t.execute(sharedPreferences.getString("user_token", "")); 
            // Registered in the activity's task list alongside any other running tasks.
            tasks.add(t);
        }
        else
        {            
            refresh();
        }
    }
    // ---------------------------------------------------------------------------------------------    
    private class FetchData extends AsyncTask<String, Object, User>
    {
        @Override
        protected User doInBackground(String... params) 
        {
            // A task cancelled before it starts returns null; the framework then calls onCancelled
            // instead of onPostExecute.
            if (isCancelled())
            {
                return null;
            }
            
            return new User(params[0]); //Token
        }
        // ---------------------------
        @Override
        protected void onCancelled()
        {
            showError("Load cancelled", "");
        }        
        // ---------------------------
        @Override
        protected void onPostExecute(User user) 
        {            
            if (isCancelled())
            {
                showError("Load cancelled", "");
                return;
            }
            
            // An Id of zero keeps MyApplication.CurrentUser as it was; both branches hide the
            // feedback and load the home, so the screen still fills without a loaded user.
            if (user.Id == 0)
            {
                hideFeedback();
                refresh();
                return;
            }
            
            // The loaded user becomes the application-wide current user, which setHeader reads for
            // the name, id and balance.
            MyApplication.CurrentUser = user;
            hideFeedback();
            refresh();
        }
    }    
    // ---------------------------------------------------------------------------------------------    
    private void refresh()
    {
        // ListView keeps header and footer views across setAdapter calls, so each one is removed
        // here before setHeader adds fresh copies; without this, every refresh would stack another
        // set of headers and footers.
        if (headerView != null)
        {
            listView.removeHeaderView(headerView);            
        }
        if (shortcuts_headerView != null)
        {
            listView.removeHeaderView(shortcuts_headerView);            
        }
        if (footerView != null)
        {
            listView.removeFooterView(footerView);            
        }
        if (promotionsHeaderView != null)
        {
            listView.removeHeaderView(promotionsHeaderView);            
        }
        // Each refresh starts again from the first page.
        this.page_index = 0;
        // During a swipe the layout's own spinner is already visible, so the loader dialog only
        // appears for loads not started by a swipe.
        if (!swipeContainer.isRefreshing())
        {
            showLoader("Working", "Fetching the latest news...");            
        }        
        fetch();
    }
    // ---------------------------------------------------------------------------------------------    
    private void fetch()
    {
        // A new list per fetch keeps rows from earlier loads out of the new adapter; the list is
        // filled only in fetchFeedResponse.
        homeList = new ArrayList<>();
        // Sends no parameters; the outcome arrives in fetchFeedResponse's taskSuccess or
        // taskError.
        API("GetHome", new HashMap<String, String>(), fetchFeedResponse);
    }
    // ---------------------------------------------------------------------------------------------    
    AsyncResponse fetchFeedResponse = new AsyncResponse() 
    {
        @Override
        public void taskProgress(int progress) {}
        // ---------------------------
        @Override 
        public void taskSuccess(JSONObject result)
        {
            hideLoader();
            
            // The result must carry an "articles" array; each element becomes one Home row tagged
            // "articles", with fields copied as given.
            JSONArray articles = result.optJSONArray("articles");
            JSONObject articles_i = null;
            
            int articles_c = articles.length();
            for (int i=0; i<articles_c; i++)
            {
                articles_i = articles.optJSONObject(i);
                
                Home home = new Home();
                home.id = articles_i.optInt("id");
                home.json_array = "articles";
                home.time_ago = articles_i.optString("time_ago");
                home.title = articles_i.optString("title");
                // Photo path and ratio come from a nested "photo" object in each article.
                home.photo_path = articles_i.optJSONObject("photo").optString("path");
                home.photo_ratio = articles_i.optJSONObject("photo").optDouble("ratio");
                Log.d("PHOTO", home.photo_ratio + " " + home.photo_path);
                home.synopsis = articles_i.optString("synopsis");
                home.story = articles_i.optString("story");
                
                homeList.add(home);
            }
            
            // One marker row tagged "submit_ticket", with no other fields set, always sits between
            // the last article and the first tweet; for example 3 articles and 2 tweets give 6
            // rows with the marker at index 3.
            Home home = new Home();
            home.json_array = "submit_ticket";
            homeList.add(home);
            
            // Each tweet becomes a row tagged "tweets"; missing string fields become empty
            // strings, missing ints 0 and a missing ratio NaN, following the org.json opt
            // defaults.
            JSONArray tweets = result.optJSONArray("tweets");
            int tweets_c = tweets.length();
            JSONObject tweets_i = null;
            for (int j=0; j<tweets_c; j++)
            {
                tweets_i = tweets.optJSONObject(j);
                
                Home tweet = new Home();
                tweet.id = tweets_i.optInt("id");
                tweet.json_array = "tweets";
                tweet.title = tweets_i.optString("title");
                tweet.description = tweets_i.optString("description");
                tweet.media = tweets_i.optString("media");
                tweet.ratio = tweets_i.optDouble("ratio");
                tweet.youtube_id = tweets_i.optString("youtube_id");
                tweet.name = tweets_i.optString("name");
                tweet.avatar = tweets_i.optString("avatar");                
                tweet.date = tweets_i.optString("date");
                tweet.time_ago = tweets_i.optString("time_ago");
                tweet.source_url = tweets_i.optString("source_url");
                tweet.type = tweets_i.optString("type");
                tweet.comments = tweets_i.optInt("comments");
                tweet.likes = tweets_i.optInt("likes");
                
                homeList.add(tweet);
            }            
            
            // The marker row is not counted: with 0 articles and 0 tweets, no headers are added,
            // the old adapter stays, and an error is shown instead.
            if (articles_c + tweets_c > 0)
            {
                setHeader();
                
                if (adapter == null)
                {
                    // The adapter is created with this load's list and the raw article and tweet
                    // arrays; later refreshes replace it with one over their own.
                    adapter = new Adapter(List.this, homeList, List.this, getWindowSize().x, articles, tweets);
                    listView.setAdapter(adapter);                    
                }
                else
                {
                    // Setting the new adapter also makes the ListView pick up the header and
                    // footer views that setHeader just added.
                    adapter = new Adapter(List.this, homeList, List.this, getWindowSize().x, articles, tweets);
                    listView.setAdapter(adapter);
                }                
            }
            else
            {
                showError("There was an error", "No content found.");                          
            }
            // Stops the swipe spinner on success and on failure alike; hideLoader at the top of
            // this handler has already dismissed the dialog.
            swipeContainer.setRefreshing(false);
            // The promotions sync follows the home's load, so its header (if any) is there to relabel.
            fetchPromotions();
        }
        // ---------------------------
        @Override 
        public void taskError(String result) 
        {
            // On error the list keeps what it showed, and no promotions sync runs for this load.
            showError("There was an error", result);
            swipeContainer.setRefreshing(false);
        }
    };
    // ---------------------------------------------------------------------------------------------    
    public void setHeader()
    {
        // Picks the layout by whether a token is saved in shared preferences, not by the in-memory
        // user; the logged-out layout still shows CurrentUser.FirstName.
        if (sharedPreferences.getString("user_token", "").isEmpty())
        {
            
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);            
            headerView = layoutInflater.inflate(R.layout.row_profile_logged_out, null);

            TextView name = (TextView) headerView.findViewById(R.id.name);
            Button login_button = headerView.findViewById(R.id.login);
            name.setText(MyApplication.CurrentUser.FirstName);
            login_button.setOnClickListener(new View.OnClickListener() 
            {
                @Override
                public void onClick(View v) {
                    // Login opens and this activity finishes, so going back from Login does not
                    // return to this list; the shortcut buttons below leave this screen on the
                    // back stack.
                    Intent intent = new Intent(List.this, Login.class);
                    startActivity(intent);
                    finish();
                }
            });
        }
        else
        {
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);            
            headerView = layoutInflater.inflate(R.layout.row_profile, null);

            TextView name = (TextView) headerView.findViewById(R.id.name);
            TextView zol_id = (TextView) headerView.findViewById(R.id.zol_id);
            TextView balance = (TextView) headerView.findViewById(R.id.balance);
            
            name.setText(MyApplication.CurrentUser.FirstName);
            zol_id.setText(MyApplication.CurrentUser.ZolId);
            balance.setText(MyApplication.CurrentUser.getBalance());
            
            // Any balance text containing "-" is shown in one colour with every "-" removed, for
            // example "-50.00" becomes "50.00"; any other balance is shown as returned, in the
            // other colour.
            if(balance.getText().toString().contains("-")){
                balance.setTextColor(Color.parseColor("#008000"));
                balance.setText(MyApplication.CurrentUser.getBalance().replace("-", ""));
            }else{
                balance.setTextColor(Color.parseColor("#FF0000"));
            }
        }    
        
        headerView.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View v) {
               
            }
        });
        // ListView shows header views in the order they are added, so the profile comes first.
        listView.addHeaderView(headerView);
        
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);            
        shortcuts_headerView = layoutInflater.inflate(R.layout.row_home_shortcuts, null);
        
        Button my_account_button = shortcuts_headerView.findViewById(R.id.my_account_button);
        Button fibroniks_button = shortcuts_headerView.findViewById(R.id.fibroniks_button);
        Button payment_button = shortcuts_headerView.findViewById(R.id.payment_button);
        Button knowledgebase_button = shortcuts_headerView.findViewById(R.id.knowledgebase_button);
        Button contact_button = shortcuts_headerView.findViewById(R.id.contact_button);
        Button zolspots_button = shortcuts_headerView.findViewById(R.id.zolspots_button);
        Button survey_button = shortcuts_headerView.findViewById(R.id.survey_button);
        Button products_button = shortcuts_headerView.findViewById(R.id.products_button);
        Button social_media_button = shortcuts_headerView.findViewById(R.id.social_media_button);
       
        my_account_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(List.this, MyAccountLoggedInActivity.class);
				    startActivity(intent);
				
			}
		});
        
        fibroniks_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(List.this, Devices.class);
				    startActivity(intent);
				
			}
		});
        
        payment_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(List.this, Payment.class);
				startActivity(intent);
			  }
		});
        
        knowledgebase_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(List.this, Categories.class);
				startActivity(intent);			  }
		});
        
        contact_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(List.this, Contact.class);
						startActivity(intent);	
			}
		});
        
        zolspots_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(List.this, Map.class);
				startActivity(intent);
                // Only the map screen sets a custom enter animation, which must follow
                // startActivity to take effect.
                overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.hold);

			}
		});
        
        survey_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(List.this, Introduction.class);
				startActivity(intent);
			}
		});
         
        products_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The products and social media screens are also classes named List in other
				// packages, so they are named in full here and below.
				Intent intent = new Intent(List.this, com.welsafen.zambia.customer.products.List.class);
				startActivity(intent);
			}
		});
        
        social_media_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(List.this, com.welsafen.zambia.customer.socialmedia.List.class);
				startActivity(intent);
			}
		});
        
        listView.addHeaderView(shortcuts_headerView);
        
        // Reads every promotion stored by earlier syncs; this load's own sync runs only after
        // setHeader returns, so its changes show on the next refresh.
        RealmResults<Promotions> promotions_results = MyApplication.realm.where(Promotions.class).findAll();
        int promotions_results_count = promotions_results.size();
        if(promotions_results_count > 0){
            Calendar calendar = Calendar.getInstance();
            // The current local time is formatted in the same pattern the promotions sync uses for
            // its timestamps before the date-range check.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            String date_updated = dateFormat.format(calendar.getTime());
            // The first stored promotion whose range contains now wins, and break stops the loop,
            // so at most one promotion header is added per load, in Realm result order.
            for (int i = 0; i < promotions_results_count; i++){
                if (Utils.isWithinDates(date_updated, promotions_results.get(i).getStartDate(), promotions_results.get(i).getEndDate())){
                    String promotions_title = promotions_results.get(i).getTitle();
                    LayoutInflater layoutInflater_promotions = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);            
                    promotionsHeaderView = layoutInflater_promotions.inflate(R.layout.row_promotions_layout, null);
                    Button promotionsBtn = promotionsHeaderView.findViewById(R.id.promotions);
                    promotionsBtn.setText(promotions_title);
                    // The index is copied to a final local for the listener, which looks the
                    // promotion up again when clicked.
                    final int position = i;
                    promotionsBtn.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            showPromotionsActivity(promotions_results.get(position).getId());
                        }
                    });
                    listView.addHeaderView(promotionsHeaderView);
                    // Besides adding the header, the promotion screen opens at once when the
                    // promotion was last shown at least an hour ago; the sync that follows can
                    // open it again for the same promotion.
                    if(AnHourPassed(promotions_results.get(i).getLastShown())){
                        showPromotionsActivity(promotions_results.get(i).getId());
                    }
                    break;
                }
            }
        }
        
        LayoutInflater footerlayoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);            
        footerView = footerlayoutInflater.inflate(R.layout.row_home_terms_and_policy, null);
        
        Button terms_button = footerView.findViewById(R.id.terms_button);
        Button privacy_button = footerView.findViewById(R.id.privacy_button);
        
        TextView version_textview = footerView.findViewById(R.id.version);
  
        // get App version
        int version_code = 0;
        // If the package lookup fails, the footer shows these defaults: an empty name and build 0.
        String version_name = "";
        try 
        {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version_code = pInfo.versionCode;
            version_name = pInfo.versionName;
        } 
        catch (PackageManager.NameNotFoundException e) 
        {
            
        }
       
        // For example, versionName "2.1" and versionCode 14 make the text end with "v2.1 Build
        // #14".
        version_textview.setText("mySample App v" + version_name + " Build #" + version_code);
        
        
        // The terms and privacy buttons open fixed pages through web, outside this app.
        terms_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 web("https://www.sampletelecom.example/app/terms-and-conditions");				
			}
		});
        
        privacy_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				web("https://www.sampletelecom.example/app/app-privacy-policy");				
			}
		});
        // Added last, so it sits after the content rows.
        listView.addFooterView(footerView);
    }

    // ---------------------------------------------------------------------------------------------
    public boolean AnHourPassed(String last_shown) {
        Log.d("Last shown", last_shown);
        Date lastShownDate = Utils.formatStringAsDate(last_shown);
        
        // Cutoff is the current epoch time minus one hour in milliseconds.
        Long timeStampLong = Long.valueOf (System.currentTimeMillis() - 3600000);
        
        if ((lastShownDate.getTime() <= timeStampLong))
            System.out.println("last shown Timestamp is older than 1 hour");
        else {
            System.out.println("last shown Timestamp is not older than 1 hour");
            return false;
        }
        return true;
    }
    /**
     * Passes the promotion id as the "id" extra for PromotionsActivity to look up.
     */
    public void showPromotionsActivity(int id) {
        Intent mIntent = new Intent(this, PromotionsActivity.class);
        mIntent.putExtra("id", id);
        startActivity(mIntent);
    }

    /**
     * ACTION_VIEW with the page address lets the system choose which app opens it.
     */
    private void web(String url)
    {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
    }

    /**
     * Requests only promotions changed since the last successful sync time saved in preferences;
     * before any sync, a fixed early default date is sent instead.
     */
    private void fetchPromotions() {
        HashMap<String, String> properties = new HashMap<>();
        properties.put("date", sharedPreferences.getString("promotions_last_updated", "1999-01-01T00:00:00"));
        API("getinapppromoupdates", properties, fetchPromotionsResponse);
        
    }
    
    /**
     * For each returned item: a stored one marked Deleted is removed, a stored one not marked is
     * updated, and a new one not marked is created; a new item marked Deleted is skipped. Each
     * item whose date range contains now then relabels the promotion header and may open
     * PromotionsActivity.
     */
    AsyncResponse fetchPromotionsResponse = new AsyncResponse() 
    {
        @Override
        public void taskProgress(int progress) {}
        // ---------------------------
        @Override 
        public void taskSuccess(JSONObject result)
        {    
            Log.d("FETCH PROMOTIONS RESULT", "" + result.toString());            
            
            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            // One timestamp serves the whole sync: it becomes each row's last-updated value, the
            // time checked against each item's date range, and the next sync point.
            String dateTime = dateFormat.format(calendar.getTime());
                       
            // Promotions arrive in the "products" array.
            JSONArray products = result.optJSONArray("products");
            int products_count = products.length();
            for (int i = 0; i < products_count; i++) {
                JSONObject products_i = products.optJSONObject(i);
                // The id lookup decides between delete, update and create for this item.
                RealmResults<Promotions> results = MyApplication.realm.where(Promotions.class).equalTo("id",products_i.optInt("id")).findAll();
                final int id = products_i.optInt("id");
                final String title = products_i.optString("title");
                final String promoHtml = products_i.optString("promoHtml");
                final String detailHtml = products_i.optString("detailHtml");
                final String startDate = products_i.optString("startDate");
                final String endDate = products_i.optString("endDate");
                final String url = products_i.optString("url");

                
                if(results.size() > 0){
                    // Calling clear() on these results inside the explicit transaction removes the
                    // matching objects from Realm.
                    if(products_i.optBoolean("Deleted")){
                        RealmResults<Promotions> result_to_be_deleted = MyApplication.realm.where(Promotions.class).equalTo("id",id).findAll();
                        MyApplication.realm.beginTransaction();
                        result_to_be_deleted.clear();
                        MyApplication.realm.commitTransaction();
                    }else{                    
                    
                        // The stored row is fetched again through the realm passed to the
                        // transaction so the write goes through that realm; lastShown is left as
                        // it was on update.
                        MyApplication.realm.executeTransaction(new Realm.Transaction() {

                            @Override
                            public void execute(Realm realm) {
                                Promotions promotions = realm.where(Promotions.class).equalTo("id", id).findFirst();
                                promotions.setTitle(title);
                                promotions.setPromoHtml(promoHtml);
                                promotions.setDetailHtml(detailHtml);
                                promotions.setStartDate(startDate);
                                promotions.setEndDate(endDate);
                                promotions.setUrl(url);
                                promotions.setLastUpated(dateTime);
                            }
                        }, new Realm.Transaction.Callback() {
                            @Override
                            public void onSuccess() {
                                //Transaction successful

                            }
                        });
                    }
                }else{
                    // A Deleted item with no stored row needs no work; createObject makes the row,
                    // and setId then gives it the server id.
                    if(!products_i.optBoolean("Deleted")){
                        MyApplication.realm.beginTransaction();
                        Promotions promotions = MyApplication.realm.createObject(Promotions.class);
                        promotions.setId(id);
                        promotions.setTitle(title);
                        promotions.setPromoHtml(promoHtml);
                        promotions.setDetailHtml(detailHtml);
                        promotions.setStartDate(startDate);
                        promotions.setEndDate(endDate);
                        promotions.setUrl(url);
                        promotions.setLastUpated(dateTime);
                        // An early last-shown value makes AnHourPassed return true, so a new
                        // promotion opens the first time a sync finds it within its dates.
                        promotions.setLastShown("1999-01-01T12:59:59");
                        MyApplication.realm.commitTransaction();
                        }                             
                }
                
                 // The check uses the item's own start and end dates, whether it was created,
                 // updated or deleted; when several items qualify, each relabels the same header,
                 // so the last one's title and id stay.
                 if (Utils.isWithinDates(dateTime, startDate, endDate)) {
                    // The header exists only if setHeader found an in-range stored promotion
                    // during this load.
                    if(promotionsHeaderView != null){
                        Button promotionsBtn = promotionsHeaderView.findViewById(R.id.promotions);
                        promotionsBtn.setText(title);
                        promotionsBtn.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                showPromotionsActivity(id);
                            }
                        });
                    }
                    // Realm is queried again so an item deleted above finds no row and opens
                    // nothing.
                    RealmResults<Promotions> results_maybe_shown = MyApplication.realm.where(Promotions.class).equalTo("id",id).findAll();
                    if(results_maybe_shown.size() > 0){
                        if (AnHourPassed(results_maybe_shown.get(0).getLastShown())) {
                            showPromotionsActivity(id);
                        }
                    }
                }
            }
            // The sync time is saved only on success; taskError only logs, so the next sync asks
            // from the same earlier point.
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("promotions_last_updated", dateTime);
            editor.apply();
        }
        // ---------------------------
        @Override 
        public void taskError(String result) 
        {
            Log.d("FETCH PROMOTIONS ERROR", "" + result);
        }
    };
}
