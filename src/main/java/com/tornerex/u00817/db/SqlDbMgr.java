package com.tornerex.u00817.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.tornerex.u00817.dto.category.CategoryDetailData;
import com.tornerex.u00817.dto.push.PushData;
import com.tornerex.u00817.dto.store.PrdData;
import com.tornerex.u00817.dto.store.PrdOptData;

import java.util.ArrayList;

/**
 * 로컬 DB: 푸시, 장바구니, 예비(지난 주문) 장바구니, 입점사별 장바구니, 최근 검색어.
 * 장바구니 상품은 data 칸에 JSON 으로 두고, 수량과 단가만 따로 칸을 둔다.
 */
public class SqlDbMgr extends SQLiteOpenHelper {

    private static final String DB_NAME = "u00817.db";
    /**
     * onCreate runs only when the file does not exist yet. Raising the version calls onUpgrade,
     * which leaves existing tables as they are.
     */
    private static final int DB_VERSION = 1;

    private static SqlDbMgr instance;

    private final Context mContext;
    private final Gson gson = new Gson();

    /**
     * 앱 Context 하나에 하나 (테스트마다 새 앱이 뜨면 새로 만든다)
     */
    public static synchronized SqlDbMgr getInstance(Context context) {
        // The application context is used so the static instance holds no Activity.
        Context app = context.getApplicationContext();
        // A different application context replaces the helper, and the old one is closed first.
        if (instance == null || instance.mContext != app) {
            if (instance != null) instance.close();
            instance = new SqlDbMgr(app);
        }
        return instance;
    }

    private SqlDbMgr(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE push (idx TEXT, message TEXT, img_url TEXT, full_image_url TEXT, category TEXT, "
                + "date TEXT, regdate TEXT, state TEXT, read TEXT, rsvt_date TEXT, type TEXT, use_idx TEXT)");
        db.execSQL("CREATE TABLE cart (idx TEXT PRIMARY KEY, cnt INTEGER, price INTEGER, data TEXT)");
        db.execSQL("CREATE TABLE cart_before (idx TEXT PRIMARY KEY, data TEXT)");
        db.execSQL("CREATE TABLE store_cart (store_idx TEXT, prd_idx TEXT, opt_idx TEXT, cnt INTEGER, price INTEGER, data TEXT)");
        db.execSQL("CREATE TABLE word (_id INTEGER PRIMARY KEY AUTOINCREMENT, word TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private int selectInt(String sql, String... args) {
        Cursor c = getReadableDatabase().rawQuery(sql, args);
        // No row gives 0. The "SELECT cnt" lookups rely on this when an item is not stored yet.
        int ret = c.moveToFirst() ? c.getInt(0) : 0;
        c.close();
        return ret;
    }

    /*************************************************************
     * 푸시. state "D" 는 지운 것, read "1" 은 읽은 것.
     *************************************************************/

    public void insertPushDatas(PushData data) {
        ContentValues v = new ContentValues();
        v.put("idx", data.getIdx());
        v.put("message", data.getMessage());
        v.put("img_url", data.getImg_url());
        v.put("full_image_url", data.getFull_image_url());
        v.put("category", data.getCategory());
        v.put("date", data.getDate());
        v.put("regdate", data.getRegdate());
        // The defaults "N" and "0" are needed because a NULL column never matches "state != ?" or
        // "read != ?". Without them, such pushes would drop out of the lists and counts.
        v.put("state", data.getState() == null ? "N" : data.getState());
        v.put("read", data.getRead() == null ? "0" : data.getRead());
        v.put("rsvt_date", data.getRsvt_date());
        v.put("type", data.getType());
        v.put("use_idx", data.getUseIdx());
        // idx is not unique here, so callers check existsPushData to avoid duplicates.
        getWritableDatabase().insert("push", null, v);
    }

    private ArrayList<PushData> selectPush(String where, String... args) {
        ArrayList<PushData> list = new ArrayList<>();
        // date is cast so it sorts numerically. As text, "9..." would sort after "10...". A blank
        // date casts to 0 and sorts last.
        Cursor c = getReadableDatabase().query("push", null, where, args, null, null, "CAST(date AS INTEGER) DESC");
        while (c.moveToNext()) {
            PushData data = new PushData();
            data.setIdx(c.getString(c.getColumnIndex("idx")));
            data.setMessage(c.getString(c.getColumnIndex("message")));
            data.setImg_url(c.getString(c.getColumnIndex("img_url")));
            data.setFull_image_url(c.getString(c.getColumnIndex("full_image_url")));
            data.setCategory(c.getString(c.getColumnIndex("category")));
            data.setDate(c.getString(c.getColumnIndex("date")));
            data.setRegdate(c.getString(c.getColumnIndex("regdate")));
            data.setState(c.getString(c.getColumnIndex("state")));
            data.setRead(c.getString(c.getColumnIndex("read")));
            data.setRsvt_date(c.getString(c.getColumnIndex("rsvt_date")));
            data.setType(c.getString(c.getColumnIndex("type")));
            data.setUseIdx(c.getString(c.getColumnIndex("use_idx")));
            list.add(data);
        }
        c.close();
        return list;
    }

    /**
     * 지우지 않은 푸시, 최신 순
     */
    public ArrayList<PushData> selectPushDatas() {
        // Rows with state "D" are hidden here but still count in existsPushData.
        return selectPush("state != ?", "D");
    }

    /**
     * 없으면 null
     */
    public PushData selectPushDataIdx(String idx) {
        ArrayList<PushData> list = selectPush("idx = ?", idx);
        // When several rows share idx, the one with the latest date is returned.
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * 지운 것까지 포함해 이미 받은 푸시인지
     */
    public boolean existsPushData(String idx) {
        return selectInt("SELECT COUNT(*) FROM push WHERE idx = ?", idx) > 0;
    }

    /**
     * Rows are matched by date, not idx, so every push with the same date is marked read.
     */
    public void updateReadPushData(String date) {
        ContentValues v = new ContentValues();
        v.put("read", "1");
        getWritableDatabase().update("push", v, "date = ?", new String[]{date});
    }

    public int selectNotReadPushCount() {
        return selectInt("SELECT COUNT(*) FROM push WHERE read != ? AND state != ?", "1", "D");
    }

    public void updateStateDelPushData(String idx) {
        ContentValues v = new ContentValues();
        v.put("state", "D");
        getWritableDatabase().update("push", v, "idx = ?", new String[]{idx});
    }

    public void updateStateDelPushData(ArrayList<PushData> list) {
        for (PushData data : list) {
            updateStateDelPushData(data.getIdx());
        }
    }

    /**
     * This removes rows for good, unlike updateStateDelPushData, which only marks them "D".
     */
    public void deletePushData(String date) {
        getWritableDatabase().delete("push", "date = ?", new String[]{date});
    }

    public void clearPushDatas() {
        getWritableDatabase().delete("push", null, null);
    }

    /*************************************************************
     * 장바구니
     *************************************************************/

    /**
     * 이미 담긴 상품이면 수량을 더한다.
     */
    public void insertCartData(CategoryDetailData data) {
        SQLiteDatabase db = getWritableDatabase();
        String[] args = {data.getIdx()};
        // Existence and the old count are read before the write, outside any transaction.
        boolean exists = selectInt("SELECT COUNT(*) FROM cart WHERE idx = ?", args) > 0;
        ContentValues v = new ContentValues();
        // For example, 2 already stored plus 1 new stores 3. price and data are replaced with the
        // latest values.
        v.put("cnt", Integer.parseInt(data.getCount()) + selectInt("SELECT cnt FROM cart WHERE idx = ?", args));
        v.put("price", Integer.parseInt(data.getPrice()));
        v.put("data", gson.toJson(data));
        if (exists) {
            db.update("cart", v, "idx = ?", args);
        } else {
            // idx is only set on insert, because the update's where clause already fixes it.
            v.put("idx", data.getIdx());
            db.insert("cart", null, v);
        }
    }

    public ArrayList<CategoryDetailData> selectCartDatas() {
        ArrayList<CategoryDetailData> list = new ArrayList<>();
        // rowid keeps insertion order, and updates do not change it.
        Cursor c = getReadableDatabase().rawQuery("SELECT data, cnt FROM cart ORDER BY rowid", null);
        while (c.moveToNext()) {
            CategoryDetailData data = gson.fromJson(c.getString(0), CategoryDetailData.class);
            // The cnt column overrides the count inside the JSON, because updateCartData writes
            // only cnt.
            data.setCount(String.valueOf(c.getInt(1)));
            list.add(data);
        }
        c.close();
        return list;
    }

    /**
     * 수량을 data.getCount() 로 바꾼다.
     */
    public void updateCartData(CategoryDetailData data) {
        ContentValues v = new ContentValues();
        v.put("cnt", Integer.parseInt(data.getCount()));
        getWritableDatabase().update("cart", v, "idx = ?", new String[]{data.getIdx()});
    }

    /**
     * 수량 x 단가의 합
     */
    public int selectTotalPriceCartDatas() {
        // price holds the unit price. For example, 2 x 1500 plus 1 x 3000 gives 6000.
        return selectInt("SELECT SUM(cnt * price) FROM cart");
    }

    /**
     * 담긴 상품 종류 수
     */
    public int selectCartDataCount() {
        return selectInt("SELECT COUNT(*) FROM cart");
    }

    public void deleteCartDatas(ArrayList<CategoryDetailData> list) {
        for (CategoryDetailData data : list) {
            getWritableDatabase().delete("cart", "idx = ?", new String[]{data.getIdx()});
        }
    }

    /**
     * 예비 장바구니를 이번 주문 상품으로 바꾼다.
     */
    public void putCartBeforeDatas(ArrayList<CategoryDetailData> list) {
        // The table is cleared first so it holds only the latest order. With idx as the primary
        // key, a repeated idx in the list is not inserted.
        clearCartBeforeDatas();
        for (CategoryDetailData data : list) {
            ContentValues v = new ContentValues();
            v.put("idx", data.getIdx());
            v.put("data", gson.toJson(data));
            getWritableDatabase().insert("cart_before", null, v);
        }
    }

    public ArrayList<CategoryDetailData> selectCartBeforeDatas() {
        ArrayList<CategoryDetailData> list = new ArrayList<>();
        Cursor c = getReadableDatabase().rawQuery("SELECT data FROM cart_before ORDER BY rowid", null);
        while (c.moveToNext()) {
            list.add(gson.fromJson(c.getString(0), CategoryDetailData.class));
        }
        c.close();
        return list;
    }

    public void clearCartBeforeDatas() {
        getWritableDatabase().delete("cart_before", null, null);
    }

    /*************************************************************
     * 입점사 장바구니 (store idx 별). 같은 상품이라도 옵션이 다르면 다른 줄.
     *************************************************************/

    private static String optIdx(PrdData data) {
        // No option is stored as "", not null. A NULL never equals in a WHERE clause, so a null
        // value could never match the row later.
        return data.getSelectedOpt() == null ? "" : data.getSelectedOpt().getIdx();
    }

    /**
     * 같은 상품, 같은 옵션이 있으면 수량을 더한다. 수량이 없으면 1개.
     * 단가는 상품가 + 옵션가 (옵션 idx "-1" 은 옵션 없음).
     */
    public void insertStoreData(String storeIdx, PrdData data) {
        SQLiteDatabase db = getWritableDatabase();
        String[] args = {storeIdx, data.getIdx(), optIdx(data)};
        String where = "store_idx = ? AND prd_idx = ? AND opt_idx = ?";
        // A null count adds 1. A non-numeric count throws.
        int cnt = data.getCount() == null ? 1 : Integer.parseInt(data.getCount());
        boolean exists = selectInt("SELECT COUNT(*) FROM store_cart WHERE " + where, args) > 0;
        int price = Integer.parseInt(data.getPrice());
        PrdOptData opt = data.getSelectedOpt();
        if (opt != null && !"-1".equals(opt.getIdx())) {
            price += Integer.parseInt(opt.getPrice());
        }
        ContentValues v = new ContentValues();
        // For example, 1 stored plus 2 new for the same product and option stores 3. The unit
        // price and data are replaced.
        v.put("cnt", cnt + selectInt("SELECT cnt FROM store_cart WHERE " + where, args));
        v.put("price", price);
        v.put("data", gson.toJson(data));
        if (exists) {
            db.update("store_cart", v, where, args);
        } else {
            v.put("store_idx", storeIdx);
            v.put("prd_idx", data.getIdx());
            v.put("opt_idx", optIdx(data));
            db.insert("store_cart", null, v);
        }
    }

    public ArrayList<PrdData> selectStoreDatas(String storeIdx) {
        ArrayList<PrdData> list = new ArrayList<>();
        Cursor c = getReadableDatabase().rawQuery("SELECT data, cnt FROM store_cart WHERE store_idx = ? ORDER BY rowid", new String[]{storeIdx});
        while (c.moveToNext()) {
            PrdData data = gson.fromJson(c.getString(0), PrdData.class);
            data.setCount(String.valueOf(c.getInt(1)));
            list.add(data);
        }
        c.close();
        return list;
    }

    /**
     * 수량을 data.getCount() 로 바꾼다.
     */
    public void updateStoreData(String storeIdx, PrdData data) {
        ContentValues v = new ContentValues();
        v.put("cnt", Integer.parseInt(data.getCount()));
        // The option idx must match the one used at insert, or no row is updated.
        getWritableDatabase().update("store_cart", v, "store_idx = ? AND prd_idx = ? AND opt_idx = ?",
                new String[]{storeIdx, data.getIdx(), optIdx(data)});
    }

    public void deleteStoreData(String storeIdx, PrdData data) {
        getWritableDatabase().delete("store_cart", "store_idx = ? AND prd_idx = ? AND opt_idx = ?",
                new String[]{storeIdx, data.getIdx(), optIdx(data)});
    }

    public int selectStorePrdTotalPrice(String storeIdx) {
        // This is the sum of count times unit price for one store. A store with no rows gives 0.
        return selectInt("SELECT SUM(cnt * price) FROM store_cart WHERE store_idx = ?", storeIdx);
    }

    /**
     * 담긴 줄 수
     */
    public int selectStorePrdCnt(String storeIdx) {
        return selectInt("SELECT COUNT(*) FROM store_cart WHERE store_idx = ?", storeIdx);
    }

    public void clearStoreDatas(String storeIdx) {
        getWritableDatabase().delete("store_cart", "store_idx = ?", new String[]{storeIdx});
    }

    /*************************************************************
     * 최근 검색어: 최신 순, 중복 없음
     *************************************************************/

    public void insertWordDatas(String word) {
        // The old entry is deleted first, so a repeated word gets a new, larger _id and moves to
        // the top.
        deleteWordDatas(word);
        ContentValues v = new ContentValues();
        v.put("word", word);
        getWritableDatabase().insert("word", null, v);
    }

    public ArrayList<String> selectWordDatas() {
        ArrayList<String> list = new ArrayList<>();
        // Newest first, because AUTOINCREMENT ids only grow.
        Cursor c = getReadableDatabase().rawQuery("SELECT word FROM word ORDER BY _id DESC", null);
        while (c.moveToNext()) {
            list.add(c.getString(0));
        }
        c.close();
        return list;
    }

    public void deleteWordDatas(String word) {
        getWritableDatabase().delete("word", "word = ?", new String[]{word});
    }
}
