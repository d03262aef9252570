/*
 * Lets the user pick an online client and returns its tag to the caller as an activity result.
 * onCreate reads the factory's clients. With none, it shows a toast and finishes. With exactly
 * one, it returns that client at once if logged in, or else opens its login. With several, it
 * shows a dialog list in mode 3, or otherwise a column of icons, where mode 2 keeps only clients
 * that support upload. finishWithTag builds the result extras, and launchServiceLogin starts login
 * or add-account screens whose results return in onActivityResult.
 */
package com.tf.thinkdroid.manager.online;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tf.thinkdroid.common.app.LordedorActivity;
import com.tf.thinkdroid.manager.viewer.R;

import java.util.ArrayList;

public class SelectOnlineActivity extends LordedorActivity implements View.OnClickListener {
   /**
    * Set once a login or add-account screen has been launched; saved across recreation so that a
    * recreated activity does not launch another.
    */
   public boolean started;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      if(savedInstanceState != null) {
         this.started = savedInstanceState.getBoolean("startActivityStateKey", false);
      }

      // Display mode from the caller: 3 shows the dialog list, 2 filters the icon column to
      // upload-capable clients, and any other value shows every client as an icon.
      int dialogMode = this.getIntent().getIntExtra("mode", 0);
      ArrayList<OnlineClient> providers = null;

      int count;
      OnlineService service = OnlineServiceFactory.getService();
      if (service != null) {
         providers = service.getClients();
      }

      if (providers != null && providers.size() != 0) {
         if (providers.size() == 1) {
            OnlineClient provider = providers.get(0);
            if (provider.isLoggedIn()) {
               // A lone logged-in client is returned straight away, with the sync flag set to
               // true.
               this.finishWithTag(provider.getTag(), true, provider.isOffline());
            } else {
               this.launchServiceLogin(provider);
            }
         } else {
            LinearLayout chooserLayout;
            if (dialogMode == 3) {
            	setTheme(android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
               this.setContentView(R.layout.select_online_dialog);
               this.findViewById(R.id.add_account).setOnClickListener(new View.OnClickListener() {
                  @Override
                  public final void onClick(View v) {
                     // A null provider makes launchServiceLogin ask the factory for an add-account
                     // screen.
                     launchServiceLogin(null);
                  }
               });
               ListView list = (ListView)this.findViewById(R.id.list);
               final ArrayAdapter<OnlineClient> adapter = new ArrayAdapter<OnlineClient>(this, android.R.layout.simple_list_item_1, providers) {

                  @Override
                  public final View getView(int position, View convertView, ViewGroup parent) {
                     // Reused rows keep their inflated layout; only the text, color, gravity and
                     // icon are set again.
                     if (convertView == null) {
                        convertView = LayoutInflater.from(this.getContext()).inflate(android.R.layout.select_dialog_item, null);
                     }
                     OnlineClient item = this.getItem(position);
                     TextView text = (TextView)convertView.findViewById(android.R.id.text1);
                     text.setTextColor(SelectOnlineActivity.this.getResources().getColor(R.color.default_filelist_text));
                     text.setGravity(Gravity.CENTER_VERTICAL);
                     // A drawable icon is placed beside the text; without one, the icon resource
                     // becomes the row background.
                     if (item.getIcon() != null) {
                        text.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), null, null, null);
                     } else {
                        text.setBackgroundResource(item.getIconResId());
                     }

                     text.setCompoundDrawablePadding(30);
                     text.setText(item.getTitle());
                     return convertView;
                  }
               };
               list.setAdapter(adapter);
               list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                  @Override
                  public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                     OnlineClient item = adapter.getItem(position);
                     // List picks return the tag with offline set to false, without checking
                     // login.
                     finishWithTag(item.getTag(), true, false);
                  }
               });
            } else {
               chooserLayout = new LinearLayout(this);
               chooserLayout.setOrientation(LinearLayout.VERTICAL);
               chooserLayout.setGravity(Gravity.CENTER);
               for (count = 0; count < providers.size(); ++count) {
                  OnlineClient provider = providers.get(count);
                  View serviceView;
                  // In mode 2, clients without upload support get no icon.
                  if (dialogMode != 2) {
                     serviceView = this.createServiceView(provider);
                     serviceView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                     chooserLayout.addView(serviceView);
                  } else if(provider.supportsUpload()) {
                     serviceView = this.createServiceView(provider);
                     serviceView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                     chooserLayout.addView(serviceView);
                  }
               }
               this.setContentView(chooserLayout);
            }
         }
      } else {
         Toast.makeText(this, "no online services", Toast.LENGTH_SHORT).show();
         this.finish();
      }
   }

   /**
    * The client tag is stored on the icon view so that onClick can find the client again.
    */
   private View createServiceView(OnlineClient provider) {
      ImageView view = new ImageView(this);
      view.setTag(provider.getTag());
      if (provider.getIcon() != null) {
         view.setImageDrawable(provider.getIcon());
      } else {
         view.setBackgroundResource(provider.getIconResId());
      }

      view.setOnClickListener(this);
      return view;
   }

   @Override
   public void onClick(View v) {
       // The tag comes from the clicked icon, and the login state is read from the client with
       // that tag.
       String tag = (String)v.getTag();
       // When no client's tag matches, the factory's current client is used for the login check.
       OnlineClient provider = OnlineServiceFactory.getService().getCurrentClient();
       for (OnlineClient client : OnlineServiceFactory.getService().getClients()) {
          if (tag != null && tag.equals(client.getTag())) {
             provider = client;
             break;
          }
       }
       if(provider.isLoggedIn()) {
          this.finishWithTag(tag, true, provider.isOffline());
       } else {
          this.launchServiceLogin(provider);
       }
   }

   @Override
   protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);

      switch(requestCode) {
      // A login result is passed on when there is only one client or the login was not cancelled.
      // A cancelled login with several clients leaves the chooser open. The caller's file paths
      // are copied into the returned data; if data is null, the exception is printed and the
      // result is set without extras.
      case 100:
         if(OnlineServiceFactory.getService().getClients().size() == 1 || resultCode != Activity.RESULT_CANCELED) {
            try {
               data.putExtra("filePaths", this.getIntent().getExtras().getStringArray("filePaths"));
            } catch (Exception e) {
               e.printStackTrace();
            }
            this.setResult(resultCode, data);
            this.finish();
         }
         break;
      case 101:
         OnlineServiceFactory.getService();
         break;
      }
   }

   /**
    * Does nothing after the first launch. A client's login intent carries the caller's mode.
    * Without a client, the add-account intent is used, and if there is none the activity finishes,
    * with `started` still set.
    */
   final void launchServiceLogin(OnlineClient provider) {
      if(this.started) {
         return;
      }

      if(provider != null) {
         Intent intent = provider.getLoginIntent();
         intent.putExtra("mode", this.getIntent().getIntExtra("mode", 0));
         this.startActivityForResult(intent, 100);
      } else
      {
         Intent intent = OnlineServiceFactory.getService().getAddAccountIntent();
         if(intent != null) {
            this.startActivityForResult(intent, 101);
         } else {
            this.finish();
         }
      }

      this.started = true;
   }

   /**
    * A null tag finishes without setting a result, so the caller receives RESULT_CANCELED. The
    * launching intent must carry extras, because the file paths are read from them. `available` is
    * sent as the background-sync flag.
    */
   final void finishWithTag(String providerTag, boolean available, boolean offline) {
      if(providerTag != null) {
         Intent intent = new Intent();
         intent.putExtra("onlineTag", providerTag);
         intent.putExtra("offlineMode", offline);
         intent.putExtra("onlineSyncInBackground", available);
         intent.putExtra("filePaths", this.getIntent().getExtras().getStringArray("filePaths"));
         this.setResult(Activity.RESULT_OK, intent);
      }
      this.finish();
   }

   @Override
   protected void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);
      outState.putBoolean("startActivityStateKey", this.started);
   }
}
