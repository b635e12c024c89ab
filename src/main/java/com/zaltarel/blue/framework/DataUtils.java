package com.zaltarel.blue.framework;

import com.zaltarel.bean.Image;
import com.zaltarel.bean.JsonResult;
import com.zaltarel.bean.LetterDetail;
import com.zaltarel.bean.ListBean;
import com.zaltarel.bean.TextImage;
import com.zaltarel.bean.Toys;
import com.zaltarel.bean.User;
import com.zaltarel.blue.db.ChatDetail;
import com.zaltarel.blue.db.ToysHistory;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DataUtils {

    private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";
    private static final String DATE = "yyyy-MM-dd";

    public static <T> boolean listIsNotEmpty(JsonResult<ListBean<T>> result) {
        return result != null && result.getExtra() != null && result.getExtra().getItems() != null
                && !result.getExtra().getItems().isEmpty();
    }

    public static <T> boolean listIsEmpty(JsonResult<ListBean<T>> result) {
        return !listIsNotEmpty(result);
    }

    /**
     * Server messages as rows of the logged-in user's chat cache: a message from the user is
     * action_type 1 with the receiver as target, any other is action_type 2 with the sender as
     * target; face is always the sender's avatar.
     */
    public static List<ChatDetail> toChatDetail(List<LetterDetail> letters) {
        List<ChatDetail> list = new ArrayList<>();
        int me = Preference.getUser().getUser_id();
        for (LetterDetail letter : letters) {
            User from = letter.getFrom_user();
            boolean mine = from != null && from.getUser_id() == me;
            User other = mine ? letter.getTo_user() : from;
            ChatDetail item = new ChatDetail();
            item.setUser_id(me);
            item.setTarget_id(other == null ? 0 : other.getUser_id());
            item.setAction_type(mine ? 1 : 2);
            Image avatar = from == null ? null : from.getAvatar();
            item.setFace(avatar == null ? null : avatar.getThumbnail_url());
            item.setMsg_id(letter.getMessage_id());
            item.setCreate_date(letter.getSend_date());
            item.setSend_status(0);
            TextImage content = letter.getMessage_content();
            if (content != null) {
                item.setMsg_type(content.getType());
                item.setText(content.getText());
                item.setUrl(content.getUrl());
                item.setVideo_url(content.getVideo_url());
                item.setWidth(content.getWidth());
                item.setHeight(content.getHeight());
                item.setRedirect(content.getRedirect());
                item.setResource_id(content.getId());
            }
            list.add(item);
        }
        return list;
    }

    /** Browsing-history rows as toys for the toy list. */
    public static List<Toys> toToys(List<ToysHistory> history) {
        List<Toys> list = new ArrayList<>();
        for (ToysHistory h : history) {
            Toys toys = new Toys();
            toys.setToy_id(h.getToy_id());
            toys.setTitle(h.getTitle());
            toys.setPrice(h.getPrice());
            Image logo = new Image();
            logo.setThumbnail_url(h.getThumbnail_url());
            toys.setLogo(logo);
            list.add(toys);
        }
        return list;
    }

    /** A time in the server's form, "yyyy-MM-dd HH:mm:ss". */
    public static String dateFormat(Date date) {
        return new SimpleDateFormat(DATE_TIME, Locale.US).format(date);
    }

    /** The day of a server date: "2016-05-04 10:20:30" -> "2016-05-04"; other text as it is. */
    public static String dateFormat(String date) {
        Date d = str2Date(date);
        return d == null ? date : new SimpleDateFormat(DATE, Locale.US).format(d);
    }

    /** Minutes from the first date to the second; Long.MAX_VALUE when either is no date. */
    public static long diffDate(String from, String to) {
        Date a = str2Date(from), b = str2Date(to);
        if (a == null || b == null) return Long.MAX_VALUE;
        return (b.getTime() - a.getTime()) / 60000;
    }

    /** A size in bytes for people: 0KB, 512B, 1.50KB, 2.25MB, 1.00GB. */
    public static String formatCache(long bytes) {
        // Fresco's disk cache answers -1 until it has counted its files: count what its folder holds.
        if (bytes < 0) bytes = sizeOf(new File(StorageUtils.getCacheDirectory(Application.getInstance()), Application.IMAGE_CACHE));
        if (bytes == 0) return "0KB";
        if (bytes < 1024) return bytes + "B";
        if (bytes < 1024 * 1024) return String.format(Locale.US, "%.2fKB", bytes / 1024.0);
        if (bytes < 1024 * 1024 * 1024) return String.format(Locale.US, "%.2fMB", bytes / (1024.0 * 1024));
        return String.format(Locale.US, "%.2fGB", bytes / (1024.0 * 1024 * 1024));
    }

    private static long sizeOf(File file) {
        File[] files = file.listFiles();
        if (files == null) return file.length();
        long size = 0;
        for (File f : files) size += sizeOf(f);
        return size;
    }

    /** Age in whole years at today, as "N岁"; "" when the birthday is no date. */
    public static String countAge(String birthday) {
        Date d = str2Date(birthday);
        if (d == null) return "";
        Calendar born = Calendar.getInstance();
        born.setTime(d);
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - born.get(Calendar.YEAR);
        if (now.get(Calendar.MONTH) < born.get(Calendar.MONTH) || (now.get(Calendar.MONTH) == born.get(Calendar.MONTH)
                && now.get(Calendar.DAY_OF_MONTH) < born.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        return age + "岁";
    }

    /** Star sign of a birthday; "" when it is no date. */
    public static String getConstellation(String birthday) {
        Date d = str2Date(birthday);
        if (d == null) return "";
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        return Util.getConstellation(c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
    }

    /** Parses "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd"; null for anything else. */
    public static Date str2Date(String date) {
        if (date == null) return null;
        try {
            return new SimpleDateFormat(DATE_TIME, Locale.US).parse(date);
        } catch (ParseException e) {
            try {
                return new SimpleDateFormat(DATE, Locale.US).parse(date);
            } catch (ParseException e1) {
                return null;
            }
        }
    }

    /** Two digits at least: 5 -> "05". */
    public static String formatInteger(int n) {
        return String.format(Locale.US, "%02d", n);
    }
}
