/*
 * Main activity built on KonyMain. It picks a theme by platform level, keeps a static reference to
 * itself, turns autofill off for its content, and records search queries that arrive through new
 * intents.
 */
package com.garsaza.SBISecure;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;
import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.search.SearchDataAdapter;

public class OnlineOTP extends KonyMain {

    private static OnlineOTP context;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
       // Only API 26 exactly gets AppTheme26; every lower or higher level gets AppTheme.
       // Set before super.onCreate, which already builds the window from the theme.
       if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O){
         	setTheme(R.style.AppTheme26);
       }
       else{
       		setTheme(R.style.AppTheme);
       }
        // Assigned before super.onCreate, so code run during the parent's setup can already reach
        // this instance through getActivityContext.
        context = this;
        super.onCreate(savedInstanceState);
        // Only for 8.0 and higher: exclude the content view and its descendants from autofill.
       if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            findViewById(android.R.id.content).setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
       }        
    }

    public static OnlineOTP getActivityContext() {
        // Returns the most recently created instance, or null before the first onCreate.
        return context;
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Search intents are handled here and not passed on to KonyMain; the query and its scope
        // id come from the intent extras.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            String scopeId = intent.getStringExtra("intent_extra_data_key");

            SearchRecentSuggestions suggestions = new SearchRecentSuggestions(this,
                    OnlineOTPSearchSuggestionProvider.AUTHORITY,
                    OnlineOTPSearchSuggestionProvider.MODE);
            // In the provider's two-line mode the scope id is stored as the suggestion's second
            // line, and the done callback below fires only after the save.
            suggestions.saveRecentQuery(query, scopeId);
            SearchDataAdapter.getInstance().raiseOnDoneCallback(query, scopeId);
        } else {
            super.onNewIntent(intent);
        }
    }

    public int getAppSourceLocation() {
        return 2;
    }
}
