/*
 * Runs a keyword search. The query is typed in the toolbar's text field and sent with the
 * keyboard's search action or Enter. The trimmed query is URL-encoded into the API's search
 * action, and a FragmentWallpapers for that URL replaces whatever is in the container. So each new
 * search swaps out the previous result grid.
 */
package com.prisanex.supercarswallpaper2020.activities;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.prisanex.supercarswallpaper2020.R;
import com.prisanex.supercarswallpaper2020.fragments.FragmentWallpapers;
import com.prisanex.supercarswallpaper2020.utilities.Tools;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ActivitySearch extends AppCompatActivity {

    EditText edtSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Tools.getTheme(this);
        setContentView(R.layout.activity_search);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationOnClickListener(v -> finish());

        edtSearch = findViewById(R.id.edt_search);
        edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // the IME's search action comes without an event; a hardware Enter comes as down and up
                if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) search();
                // Returning true consumes every editor action, including the ACTION_UP of a
                // hardware Enter. That key-up is swallowed and does not trigger a second search.
                return true;
            }
        });
    }

    void search() {
        // Trimming means input that is only spaces counts as empty and gets the toast instead of a
        // request.
        String query = edtSearch.getText().toString().trim();
        if (query.isEmpty()) {
            Tools.toastMessage(this, getString(R.string.msg_search_empty));
            return;
        }
        try {
            // URLEncoder turns spaces into "+" and escapes reserved characters. For example, "gt
            // 500" becomes "gt+500", so it can't break the query string.
            String url = FragmentWallpapers.API + "get_search&search=" + URLEncoder.encode(query, "UTF-8");
            // replace rather than add, so only the latest search's fragment is kept in the
            // container.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, FragmentWallpapers.newInstance(url))
                    .commit();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
}
