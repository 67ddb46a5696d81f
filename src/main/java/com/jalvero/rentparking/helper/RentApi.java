/*
 * Wraps every server call. Each method fills a request bean and hands it to post, which builds a
 * tagged OkGo POST to baseUrl plus the path, with the bean's JSON as body. init must run before
 * any call, because it initialises OkGo and reads the base URL that url prepends. syncServerTime
 * stores the offset between the server's clock and the device's, and post adds it to every
 * request's time field. Callers pass a tag so their requests can later be cancelled through OkGo
 * by that tag.
 */
package com.jalvero.rentparking.helper;

import android.app.Application;
import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.jalvero.rentparking.R;
import com.jalvero.rentparking.model.BaseRequest;
import com.jalvero.rentparking.model.BaseResult;
import com.jalvero.rentparking.model.GetVerificationRequestBean;
import com.jalvero.rentparking.model.LoginRequestBean;
import com.jalvero.rentparking.model.PageRequestBean;
import com.jalvero.rentparking.model.PublishRequestBean;
import com.jalvero.rentparking.model.RegionListRequestBean;
import com.jalvero.rentparking.model.RentFavoriteRequestBean;
import com.jalvero.rentparking.model.RentHistoryRequestBean;
import com.jalvero.rentparking.model.RentIdRequestBean;
import com.jalvero.rentparking.model.RentListRequestBean;
import com.jalvero.rentparking.model.ServerTimeResultBean;
import com.jalvero.rentparking.model.SetUserInfoRequestBean;
import com.jalvero.rentparking.model.SubmitVerificationRequestBean;
import com.jalvero.rentparking.model.WeChatLoginRequestBean;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.request.PostRequest;

/**
 * The app's server calls: each request bean is posted as JSON to server_url + path, stamped with
 * the server's clock. A cached call answers onCacheSuccess from the last reply first.
 */
public class RentApi {
    private static String baseUrl;
    /**
     * Server clock minus device clock, in milliseconds. It stays 0 until syncServerTime gets a
     * good answer, so requests carry plain device time until then.
     */
    private static long timeOffset;

    public static void init(Context context) {
        // OkGo's init takes an Application, so the context is narrowed to its application context
        // first.
        Application app = (Application) context.getApplicationContext();
        OkGo.getInstance().init(app);
        baseUrl = app.getString(R.string.server_url);
    }

    /**
     * Package-private, so ImageUploader can build its file post outside post.
     */
    static String url(String path) {
        return baseUrl + path;
    }

    /** The cache key leaves out the time, which differs on every call. */
    static void post(Object tag, String path, BaseRequest request, boolean cache, AbsCallback callback) {
        // Clearing time first makes two requests with equal fields share one cache key, for
        // example rent/list with the same filters sent at different moments.
        request.time = null;
        PostRequest<Object> post = OkGo.<Object>post(url(path)).tag(tag);
        if (cache) {
            // FIRST_CACHE_THEN_REQUEST answers any stored reply first, then sends the request and
            // answers again with the network reply.
            post.cacheKey(path + JSON.toJSONString(request)).cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST);
        }
        // Set after the key is built, so only the sent body carries the time. For example, a
        // device clock of 1000 with offset 250 stamps 1250.
        request.time = System.currentTimeMillis() + timeOffset;
        post.upJson(JSON.toJSONString(request)).execute(callback);
    }

    public static void get(Object tag, String url, AbsCallback callback) {
        // A plain GET of a full URL, with no base URL, JSON body or time stamp.
        OkGo.get(url).tag(tag).execute(callback);
    }

    public static void syncServerTime(Object tag) {
        post(tag, "time", new BaseRequest(), false, new ResultCallback<ServerTimeResultBean>(ServerTimeResultBean.class) {
            @Override
            public void onResult(ServerTimeResultBean result) {
                // A failed or non-positive answer keeps the old offset. Otherwise, for example, a
                // server time of 5000 against a device time of 4800 gives offset 200.
                if (result.isSuccess() && result.time > 0) {
                    timeOffset = result.time - System.currentTimeMillis();
                }
            }
        });
    }

    public static void getCityList(Object tag, AbsCallback callback) {
        RegionListRequestBean request = new RegionListRequestBean();
        // The city list always asks with parent id 1 and level 2. getRegionList differs only in
        // taking the parent from the caller and asking for level 1.
        request.parentId = 1L;
        request.level = 2;
        post(tag, "region/list", request, false, callback);
    }

    public static void getRegionList(Object tag, long cityId, AbsCallback callback) {
        RegionListRequestBean request = new RegionListRequestBean();
        request.parentId = cityId;
        request.level = 1;
        post(tag, "region/list", request, false, callback);
    }

    public static void getRentList(Object tag, RentListRequestBean request, boolean fromCache, AbsCallback callback) {
        post(tag, "rent/list", request, fromCache, callback);
    }

    /**
     * With fromCache true the detail can arrive twice: first from the cache keyed by path plus
     * rent id, then from the network.
     */
    public static void getDetail(Object tag, long rentId, boolean fromCache, AbsCallback callback) {
        post(tag, "rent/detail", new RentIdRequestBean(rentId), fromCache, callback);
    }

    public static void publish(Object tag, PublishRequestBean request, AbsCallback callback) {
        post(tag, "rent/publish", request, false, callback);
    }

    public static void isFavorite(Object tag, long rentId, AbsCallback callback) {
        post(tag, "favorite/is", new RentIdRequestBean(rentId), false, callback);
    }

    public static void addFavorite(Object tag, long rentId, AbsCallback callback) {
        post(tag, "favorite/add", new RentIdRequestBean(rentId), false, callback);
    }

    public static void deleteFavorite(Object tag, long rentId, AbsCallback callback) {
        post(tag, "favorite/delete", new RentIdRequestBean(rentId), false, callback);
    }

    public static void clearFavorite(Object tag, AbsCallback callback) {
        post(tag, "favorite/clear", new BaseRequest(), false, callback);
    }

    public static void queryFavorite(Object tag, int pageIndex, int pageSize, boolean fromCache, AbsCallback callback) {
        RentFavoriteRequestBean request = new RentFavoriteRequestBean();
        // Page index and size both go into the cache key, so each page is cached separately.
        request.pageIndex = pageIndex;
        request.pageSize = pageSize;
        post(tag, "favorite/list", request, fromCache, callback);
    }

    public static void queryHistory(Object tag, int pageIndex, int pageSize, boolean fromCache, AbsCallback callback) {
        RentHistoryRequestBean request = new RentHistoryRequestBean();
        request.pageIndex = pageIndex;
        request.pageSize = pageSize;
        post(tag, "history/list", request, fromCache, callback);
    }

    public static void deleteHistory(Object tag, long rentId, AbsCallback callback) {
        post(tag, "history/delete", new RentIdRequestBean(rentId), false, callback);
    }

    public static void clearHistory(Object tag, AbsCallback callback) {
        post(tag, "history/clear", new BaseRequest(), false, callback);
    }

    public static void queryPublished(Object tag, int pageIndex, int pageSize, boolean fromCache, AbsCallback callback) {
        post(tag, "published/list", new PageRequestBean(pageIndex, pageSize), fromCache, callback);
    }

    public static void deletePublished(Object tag, long rentId, AbsCallback callback) {
        post(tag, "published/delete", new RentIdRequestBean(rentId), false, callback);
    }

    public static void isPublished(Object tag, long rentId, AbsCallback callback) {
        post(tag, "published/is", new RentIdRequestBean(rentId), false, callback);
    }

    public static void login(Object tag, LoginRequestBean request, AbsCallback callback) {
        post(tag, "user/login", request, false, callback);
    }

    public static void loginWeChat(Object tag, String code, AbsCallback callback) {
        WeChatLoginRequestBean request = new WeChatLoginRequestBean();
        request.code = code;
        post(tag, "user/wechat_login", request, false, callback);
    }

    public static void getUserInfo(Object tag, AbsCallback callback) {
        post(tag, "user/info", new BaseRequest(), false, callback);
    }

    /** A null nick or avatar is left out of the request, so the server keeps that value. */
    public static void updateUserInfo(Object tag, String nick, String avatar, AbsCallback callback) {
        SetUserInfoRequestBean request = new SetUserInfoRequestBean();
        request.nick = nick;
        request.avatar = avatar;
        post(tag, "user/update", request, false, callback);
    }

    public static void logout(Object tag) {
        // The empty callback only satisfies post; the reply is never read.
        post(tag, "user/logout", new BaseRequest(), false, new ResultCallback<BaseResult>(BaseResult.class) {
            @Override
            public void onResult(BaseResult result) {
            }
        });
    }

    public static void getVerificationCode(Object tag, String phone, AbsCallback callback) {
        GetVerificationRequestBean request = new GetVerificationRequestBean();
        request.phone = phone;
        post(tag, "sms/send", request, false, callback);
    }

    public static void submitVerificationCode(Object tag, String phone, String code, AbsCallback callback) {
        SubmitVerificationRequestBean request = new SubmitVerificationRequestBean();
        request.phone = phone;
        request.code = code;
        post(tag, "sms/verify", request, false, callback);
    }
}
