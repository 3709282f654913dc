/*
 * The view is created, then load checks connectivity and queues a GET through MyApplication. The
 * response's result array goes to show, which subclasses may override, and whose returned count
 * decides whether the empty message appears. Pull to refresh and Retry both call load again. A
 * nested instance, one with a parent fragment, also claims the back key to pop itself off the
 * parent's child back stack.
 */
package com.prisanex.supercarswallpaper2020.fragments;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.prisanex.supercarswallpaper2020.R;
import com.prisanex.supercarswallpaper2020.activities.MyApplication;
import com.prisanex.supercarswallpaper2020.adapters.AdapterWallpaper;
import com.prisanex.supercarswallpaper2020.models.Wallpaper;
import com.prisanex.supercarswallpaper2020.utilities.Tools;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The one wallpaper list: loads {"result":[...]} from getUrl() into a thumbnail grid, with a
 * spinner while loading and a message with Retry when offline, on an error or when empty.
 * The tabs only override getUrl(); other lists pass their URL to newInstance.
 */
public class FragmentWallpapers extends Fragment {

    /**
     * Root for both API calls and image paths. Adapters prepend it to the relative paths the API
     * returns.
     */
    public static final String BASE = "https://wallpapers.example/cars/";
    /**
     * Ends with "action=", so callers append an action name and any further parameters joined with
     * "&".
     */
    public static final String API = BASE + "api/api.php?action=";

    SwipeRefreshLayout swipeRefresh;
    RecyclerView recyclerView;
    View lytMessage;
    TextView txtMessage;
    /**
     * The same list object is given to AdapterWallpaper, so show refills it in place and then
     * notifies the adapter.
     */
    ArrayList<Wallpaper> items = new ArrayList<>();

    /**
     * The URL travels in the arguments Bundle, which the framework restores when it recreates the
     * fragment. A plain field would be lost.
     */
    public static FragmentWallpapers newInstance(String url) {
        FragmentWallpapers fragment = new FragmentWallpapers();
        Bundle args = new Bundle();
        args.putString("url", url);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * requireArguments throws when there are no arguments. So the base class only works when built
     * through newInstance, and subclasses that are built directly must override this.
     */
    protected String getUrl() {
        return requireArguments().getString("url");
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wallpapers, container, false);
        swipeRefresh = view.findViewById(R.id.swipe_refresh);
        recyclerView = view.findViewById(R.id.recycler_view);
        lytMessage = view.findViewById(R.id.lyt_message);
        txtMessage = view.findViewById(R.id.txt_message);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        recyclerView.setAdapter(new AdapterWallpaper(requireActivity(), items));
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                load();
            }
        });
        view.findViewById(R.id.btn_retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                load();
            }
        });
        // Loads each time the view is created, including when it is recreated after the fragment
        // returns from the back stack.
        load();
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A category's wallpapers sit in FragmentCategory's child back stack. MainActivity's
        // onBackPressed never pops it, so this list takes the back key itself while in focus.
        if (getParentFragment() == null) return;
        // A view must be focusable in touch mode to hold focus on a touch device, and only the
        // focused view receives key events.
        view.setFocusableInTouchMode(true);
        ((ViewGroup) view).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        // Posting delays the focus request until the view is attached and laid out. Called
        // straight away, it can be ignored.
        view.post(view::requestFocus);
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // While the parent fragment isn't resumed, the key is passed on by returning
                // false.
                if (keyCode != KeyEvent.KEYCODE_BACK || !requireParentFragment().isResumed()) return false;
                // Only the up event pops, but down is consumed too, so neither half of the back
                // press reaches the activity.
                if (event.getAction() == KeyEvent.ACTION_UP) getParentFragmentManager().popBackStack();
                return true;
            }
        });
    }

    void load() {
        // Any message left from an earlier attempt is hidden before each new try.
        lytMessage.setVisibility(View.GONE);
        if (!new Tools(requireActivity()).isNetworkAvailable()) {
            // A pull to refresh may have started the spinner, so it is stopped even though nothing
            // is requested.
            swipeRefresh.setRefreshing(false);
            showMessage(R.string.msg_offline);
            return;
        }
        swipeRefresh.setRefreshing(true);
        // Goes through the shared application queue. The listeners run on the main thread and may
        // fire after this fragment's view is gone.
        MyApplication.getInstance().addToRequestQueue(new JsonObjectRequest(Request.Method.GET, getUrl(), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // A null view means the view was destroyed while the request was pending, and the
                // fields would point to detached views.
                if (getView() == null) return;
                swipeRefresh.setRefreshing(false);
                try {
                    // A missing "result" key or a malformed entry throws JSONException and shows
                    // the error message. An empty array shows the empty message instead.
                    if (show(response.getJSONArray("result")) == 0) showMessage(R.string.msg_empty);
                } catch (JSONException e) {
                    showMessage(R.string.msg_error);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Same guard as on success: a response that arrives after the view is destroyed is
                // dropped.
                if (getView() == null) return;
                swipeRefresh.setRefreshing(false);
                showMessage(R.string.msg_error);
            }
        }));
    }

    /**
     * Takes a string resource id. The message layout stays visible until the next load hides it.
     */
    void showMessage(int message) {
        txtMessage.setText(message);
        lytMessage.setVisibility(View.VISIBLE);
    }

    /** Shows the API's result array; returns how many items it holds. */
    protected int show(JSONArray result) throws JSONException {
        // Old entries are cleared before parsing. A JSONException partway through leaves only the
        // entries parsed so far.
        items.clear();
        for (int i = 0; i < result.length(); i++) {
            JSONObject o = result.getJSONObject(i);
            Wallpaper wallpaper = new Wallpaper();
            // image_id is the only field read with getString, so an entry without it fails the
            // whole load. The other fields fall back to "" or 0.
            wallpaper.image_id = o.getString("image_id");
            wallpaper.type = o.optString("type");
            wallpaper.image_url = o.optString("image_url");
            wallpaper.image_upload = o.optString("image_upload");
            wallpaper.resolution = o.optString("resolution");
            wallpaper.size = o.optString("size");
            wallpaper.mime = o.optString("mime");
            wallpaper.tags = o.optString("tags");
            wallpaper.category_name = o.optString("category_name");
            wallpaper.views = o.optInt("views");
            wallpaper.downloads = o.optInt("downloads");
            items.add(wallpaper);
        }
        // The adapter was set up with this same list, so a notify is all it needs to redraw.
        recyclerView.getAdapter().notifyDataSetChanged();
        return items.size();
    }
}
