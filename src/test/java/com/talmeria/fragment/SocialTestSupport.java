/*
 * Lets Robolectric tests reach the local test server over plain HTTP and move through the app's
 * screens. ask and token build on fetch to reach the server directly. startSignedIn saves a fresh
 * token in preferences before MainActivity is built, so the activity's own start-up signs in with
 * it, and then waits for the user to be loaded. shown, rows and row wait for and read the
 * fragments and lists that later steps of a test click through.
 */
package com.talmeria.fragment;

import static com.talmeria.AppTestSupport.waitUntil;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;

import com.synoro.libary.helper.PreferenceHelper;
import com.talmeria.activity.MainActivity;
import com.talmeria.util.Config;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Test support for the account and social screens: the server's side of things and the app's screens. */
final class SocialTestSupport {
    private SocialTestSupport() {}

    /** What the local server answers to route with these form values (name, value, ...), sent with token. */
    static JSONObject ask(String route, String token, String... form) throws Exception {
        // The route is appended to Config's base URL, so it is a relative path. The body is parsed
        // as UTF-8 JSON, so an answer that is not a JSON object throws JSONException.
        return new JSONObject(new String(fetch(Config.getBaseUrl() + route, token, form), StandardCharsets.UTF_8));
    }

    /** The body of url, posted with the form values when there are some. */
    static byte[] fetch(String url, String token, String... form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // A null token sends no token header, as the login request needs.
        if (token != null) {
            c.setRequestProperty("token", token);
        }
        // form holds name/value pairs. With none the request stays a GET; setDoOutput makes
        // HttpURLConnection send a POST.
        if (form.length > 0) {
            StringBuilder body = new StringBuilder();
            // form must have an even length, or reading the missing last value throws
            // ArrayIndexOutOfBoundsException. Only values are URL-encoded and names go as given:
            // ("a", "x y") gives a=x+y.
            for (int i = 0; i < form.length; i += 2) {
                body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
            }
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        // A status of 400 or more reads the error stream, so a failing route still returns its
        // body for the caller to parse instead of getInputStream throwing.
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }

    /** A session token of the seed account, signed in as the app does (the MD5 of the password). */
    static String token(String username, String password) throws Exception {
        return ask("user/login", null, "username", username, "password",
                com.sina.weibo.sdk.f.d.a(password)).getJSONObject("resp").getString("token");
    }

    /** The main screen at a start after the user had signed in: its saved token signs it in again. */
    static MainActivity startSignedIn(String username, String password) throws Exception {
        // The token must be saved before the activity is built, because its start-up reads it from
        // preferences.
        PreferenceHelper.getInstance().putString(RuntimeEnvironment.getApplication(), "token", token(username, password));
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The sign-in finishes asynchronously, so this polls until the application holds a user.
        waitUntil("the sign-in with the saved token", () -> main.getmApplication().getUser_2() != null);
        return main;
    }

    /** The fragment shown in the container once it is one of type. */
    static <T extends Fragment> T shown(final MainActivity main, final int container, final Class<T> type)
            throws InterruptedException {
        // Polls until the container holds a fragment of that type, then looks it up again to
        // return it typed.
        waitUntil(type.getSimpleName(), () -> type.isInstance(main.getSupportFragmentManager().findFragmentById(container)));
        return type.cast(main.getSupportFragmentManager().findFragmentById(container));
    }

    /** Rows of a list, its header and footer views aside. */
    static int rows(ListView list) {
        Adapter a = list.getAdapter();
        // No adapter counts as zero rows. getCount includes the header and footer views: 7 with
        // one header and one footer gives 5.
        return a == null ? 0 : a.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The view of row i as the list shows it. */
    static View row(ListView list, int i) {
        // i counts from the first data row. convertView is null, so this builds a fresh view
        // rather than returning the one on screen.
        return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
    }
}
