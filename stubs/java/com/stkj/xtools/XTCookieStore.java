// Stand-in for the xtools library's XTCookieStore (not served by any registry): a java.net.CookieStore kept in the app's SharedPreferences.
package com.stkj.xtools;

import android.content.Context;
import android.content.SharedPreferences;

import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** One preference entry per cookie (key name;domain;path), value name\nvalue\ndomain\npath\nexpiry-ms(-1 = session)\nversion. */
public class XTCookieStore implements CookieStore {
    private static final Object LOCK = new Object();
    private final SharedPreferences mPrefs;

    public XTCookieStore(Context context) {
        mPrefs = context.getSharedPreferences("xtools_cookies", Context.MODE_PRIVATE);
    }

    private static String key(HttpCookie c) {
        return c.getName() + ";" + c.getDomain() + ";" + c.getPath();
    }

    @Override
    public void add(URI uri, HttpCookie c) {
        if (c.getDomain() == null) c.setDomain(uri.getHost());
        if (c.getPath() == null) c.setPath("/");
        synchronized (LOCK) {
            if (c.hasExpired()) {
                mPrefs.edit().remove(key(c)).commit();
                return;
            }
            long expiry = c.getMaxAge() < 0 ? -1 : System.currentTimeMillis() + c.getMaxAge() * 1000;
            mPrefs.edit().putString(key(c), c.getName() + "\n" + c.getValue() + "\n" + c.getDomain() + "\n" + c.getPath()
                    + "\n" + expiry + "\n" + c.getVersion()).commit();
        }
    }

    /** Cookies whose domain domain-matches the host (RFC 6265 5.1.3; a leading dot is ignored). */
    @Override
    public List<HttpCookie> get(URI uri) {
        String host = uri.getHost() == null ? "" : uri.getHost().toLowerCase();
        List<HttpCookie> result = new ArrayList<>();
        for (HttpCookie c : getCookies()) {
            String d = c.getDomain().toLowerCase();
            if (d.startsWith(".")) d = d.substring(1);
            if (host.equals(d) || host.endsWith("." + d)) result.add(c);
        }
        return result;
    }

    /** All cookies not expired; expired ones are dropped from the store. */
    @Override
    public List<HttpCookie> getCookies() {
        List<HttpCookie> list = new ArrayList<>();
        long now = System.currentTimeMillis();
        synchronized (LOCK) {
            SharedPreferences.Editor editor = mPrefs.edit();
            for (Map.Entry<String, ?> entry : mPrefs.getAll().entrySet()) {
                String[] f = String.valueOf(entry.getValue()).split("\n", -1);
                long expiry = Long.parseLong(f[4]);
                if (expiry >= 0 && expiry <= now) {
                    editor.remove(entry.getKey());
                    continue;
                }
                HttpCookie c = new HttpCookie(f[0], f[1]);
                c.setDomain(f[2]);
                c.setPath(f[3]);
                c.setVersion(Integer.parseInt(f[5]));
                if (expiry >= 0) c.setMaxAge((expiry - now) / 1000);
                list.add(c);
            }
            editor.commit();
        }
        return list;
    }

    @Override
    public List<URI> getURIs() {
        List<URI> list = new ArrayList<>();
        for (HttpCookie c : getCookies()) list.add(URI.create("http://" + c.getDomain().replaceFirst("^\\.", "") + c.getPath()));
        return list;
    }

    @Override
    public boolean remove(URI uri, HttpCookie c) {
        if (c.getDomain() == null) c.setDomain(uri.getHost());
        if (c.getPath() == null) c.setPath("/");
        synchronized (LOCK) {
            boolean had = mPrefs.contains(key(c));
            mPrefs.edit().remove(key(c)).commit();
            return had;
        }
    }

    @Override
    public boolean removeAll() {
        synchronized (LOCK) {
            boolean had = !mPrefs.getAll().isEmpty();
            mPrefs.edit().clear().commit();
            return had;
        }
    }
}
