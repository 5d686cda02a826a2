/*
 * Lists other apps fetched from a web endpoint through WebClient. LoadAppListTask clears the
 * static apps list, requests the endpoint, and turns each "datalist" entry into an AppInfo. It
 * skips the entry whose path contains this app's package name. When the task's background step
 * returns, a new AppListAdapter over apps is set on the RecyclerView.
 */
package hdvideo.converter_editor.ui;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;

import com.AppInfo;
import com.AppListAdapter;
import com.WebClient;
import com.BaseActivity;

import hdvideo.converter_editor.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class MoreAppsActivity extends BaseActivity {
   /**
    * Static, so its contents are shared by every instance; each load clears it in onPreExecute
    * before refilling it.
    */
   public static ArrayList<AppInfo> apps = new ArrayList();
   private AppListAdapter appAdapter;
   private RecyclerView appListView;

   @Override
   public void onCreate(Bundle bundle) {
      super.onCreate(bundle);
      this.setContentView(R.layout.activity_more_apps);

      try {
         this.getSupportActionBar().setElevation(0.0F);
         this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
         Drawable drawable = this.getResources().getDrawable(R.drawable.d_round_select);
         this.getSupportActionBar().setHomeAsUpIndicator(drawable);
      } catch (Resources.NotFoundException e) {
         e.printStackTrace();
      }

      try {
         this.appListView = (RecyclerView)this.findViewById(R.id.listAppListFooter2);
         // This adapter is not attached; the list gets its adapter only in onPostExecute.
         this.appAdapter = new AppListAdapter(apps);
         LinearLayoutManager layoutManager = new LinearLayoutManager(this);
         this.appListView.setLayoutManager(layoutManager);
      } catch (Exception e) {
         e.printStackTrace();
      }

      try {
         (new MoreAppsActivity.LoadAppListTask()).execute(new String[0]);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      if (item.getItemId() == android.R.id.home) {
         this.onBackPressed();
      }

      // The home press is handled above and then still passed to the superclass.
      return super.onOptionsItemSelected(item);
   }

   final class LoadAppListTask extends AsyncTask<String, Void, String> {
      @Override
      protected final String doInBackground(String... params) {
         WebClient.request("videogo.php", new WebClient.Callback() {
            @Override
            public final void onResponse(String response) {
               try {
                  // The response must be a JSON object with a "datalist" array. An item missing
                  // any of the four keys throws JSONException, which ends parsing and keeps the
                  // entries already added.
                  JSONArray dataList = (new JSONObject(response)).getJSONArray("datalist");

                  for(int index = 0; index < dataList.length(); ++index) {
                     AppInfo appInfo = new AppInfo();
                     JSONObject item = dataList.getJSONObject(index);
                     String name = item.getString("al_name");
                     String path = item.getString("al_path");
                     String icon = item.getString("al_icn");
                     String description = item.getString("al_des");
                     appInfo.icon = icon;
                     appInfo.path = path;
                     appInfo.name = name;
                     appInfo.description = description;
                     // Skip the entry that points to this app itself
                     if (!path.contains(MoreAppsActivity.this.getPackageName())) {
                        MoreAppsActivity.apps.add(appInfo);
                     } else {
                        System.out.println("DD->notOK" + path);
                     }
                  }
               } catch (JSONException e) {
                  e.printStackTrace();
                  return;
               } catch (Exception e) {
                  e.printStackTrace();
                  return;
               }

            }
         });
         return null;
      }

      @Override
      protected final void onPostExecute(String result) {
         super.onPostExecute(result);

         try {
            // A fresh adapter is built over whatever apps holds at this point.
            MoreAppsActivity.this.appAdapter = new AppListAdapter(MoreAppsActivity.apps);
            MoreAppsActivity.this.appListView.setAdapter(MoreAppsActivity.this.appAdapter);
         } catch (Exception e) {
         }
      }

      @Override
      protected final void onPreExecute() {
         super.onPreExecute();
         // Clearing before the request keeps repeated loads from duplicating entries.
         MoreAppsActivity.apps.clear();
      }
   }
}
